/*
 * Declares a static createTracker factory that takes a view, a UiElement and an include flag; the
 * shown body returns null.
 */
package app.overlay;

import android.view.View;

import app.tracking.ViewTracker;

public abstract class ViewTrackerFactory {

    public static ViewTracker createTracker(View view, UiElement element, boolean includeView) {
        return null;
    }
}
