/*
 * Empty abstract class; it declares no fields or methods.
 */
package com.galsabex.root.platts.widget.workers;

public abstract class WidgetWorkerBase {
}
