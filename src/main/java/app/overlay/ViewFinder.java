/*
 * Does all its work in the constructor. It takes the activity's root view, follows the item's data
 * as a path from it, optionally scrolls the match into view, and keeps the result for
 * getFoundView.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

/**
 * Finds an element recorded with a version 1 description: by its path of child indexes from the
 * activity's root view (ViewUtils.findViewAtPath), optionally scrolling it into view.
 */
public class ViewFinder extends BaseViewFinder {
    private final View foundView;

    public ViewFinder(Activity activity, FlowItem item, boolean scrollToView) {
        View root = activity != null ? ViewUtils.getRootView2(activity) : null;
        View found = null;
        try {
            found = root != null ? ViewUtils.findViewAtPath(root, item.getData()) : null;
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, "path search failed: " + e.getMessage());
        }
        if (found != null && scrollToView) {
            ViewFinder2.scrollIntoView(found);
        }
        foundView = found;
    }

    public View getFoundView() {
        return foundView;
    }
}
