/*
 * Holds one static method, noOp, which takes no arguments and does nothing.
 */
package com.galsabex.root.platts.widget.workers;

public abstract class WidgetWorkerHelpers {
    public static void noOp() {}
}
