/*
 * An immutable pair of a touched view and its ContentData, both stored as given and returned
 * unchanged.
 */
package app.overlay;

import android.view.View;

/** The view the user last touched and its captured description (TouchEventDispatcher). */
public class TouchedViewDescription {
    /**
     * A strong reference, so this object keeps the view alive while it is held.
     */
    private final View currentView;
    private final ContentData description;

    public TouchedViewDescription(View currentView, ContentData description) {
        this.currentView = currentView;
        this.description = description;
    }

    public View getCurrentView() {
        return currentView;
    }

    public ContentData getDescription() {
        return description;
    }
}
