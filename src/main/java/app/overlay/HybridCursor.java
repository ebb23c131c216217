/*
 * Tracks which element is selected, starting from a view under the user's touch and moving up or
 * down its hierarchy by index. For native views the index counts parent steps from viewRef, walked
 * by findView. For web or Flutter views, elements are requested from ElementFinder, cached in
 * elements by index and shown through showCurrent. searchAt starts a selection, moveForward and
 * moveBack shift the index, and each step reports a highlight to the listener. fallbackIndex
 * records the index at which the walk ran out, and isWithinRange compares against it.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import app.prefs.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible to manage the locating of the selected hybrid app element.
 * The user can access higher/lower elements, which will be handled by this class.
 */
public class HybridCursor {

    public interface FindCallback {
        void onFound(UiElement element, boolean inOrder);

        void onEmpty();
    }

    /**
     * Listener for showing highlight of the found element.
     */
    public interface HighlightListener {

        /**
         * Show the highlighter on the given view.
         *
         * @param ref view ref instance.
         * @param frame frame to highlight.
         * @param isNavigation is this a navigation request.
         */
        void onHighlight(WeakReference ref, RectF frame, boolean isNavigation);

        /**
         * Clear the highlighter if shown.
         */
        void onClear();
    }

    /**
     * Ref to a starting point of selection.
     */
    public WeakReference viewRef;

    /**
     * Currently selected description
     */
    public ContentData description;

    /**
     * Current identified index.
     */
    public int index = 0;

    /**
     * Index at which moving further stops (-1 when not set)
     */
    public int fallbackIndex = -1;

    /**
     * The highlighter listener instance
     */
    public final HighlightListener listener;

    /**
     * List of hybrid ui elements starting from the lowest layer.
     */
    public final List elements;

    public HybridCursor(HighlightListener listener) {
        this.listener = listener;
        this.elements = new ArrayList();
    }

    /**
     * Get the current view based on the index.
     *
     * @return current view
     */
    public final View findView(boolean callListener) {
        // For native views, climbs index parents from viewRef and returns null if the chain ends
        // early, without notifying the listener. Web or Flutter views are returned as they are,
        // since their depth is tracked in elements instead.
        View current = null;
        if (viewRef != null) {
            current = (View) viewRef.get();
        }
        if (current != null) {
            if (!ElementFinder.getInstance().isWebOrFlutterView(current)) {
                try {
                    for (int i = 0; i < index; i++) {
                        if (current != null && current.getParent() != null) {
                            current = (View) current.getParent();
                        } else {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                // Reaching a view whose parent is absent or not a View marks this index as the
                // limit, e.g. with index 3 at the root, fallbackIndex becomes 3 and isWithinRange
                // turns false.
                if (current.getParent() == null || !(current.getParent() instanceof View)) {
                    fallbackIndex = index;
                }
            }
        }
        if (callListener) {
            // Native views are highlighted by reference, with a null frame.
            listener.onHighlight(new WeakReference<>(current), null, true);
        }
        return current;
    }

    /**
     * Cached elements are shown directly. Past the end of the cache, the next element is requested
     * from ElementFinder relative to the last cached one (elements.get(index - 1)), so index must
     * be at most elements.size(). A found element is appended, making this index valid next time;
     * a null result changes nothing, and onEmpty clears the highlight.
     */
    public final void showCurrent() {
        // Stops when the referenced view has been collected; a null viewRef still goes on.
        if (viewRef != null && viewRef.get() == null) return;
        try {
            if (index < elements.size()) {
                UiElement elem = (UiElement) elements.get(index);

                // The cached element counts as in order only while index is before any recorded
                // limit.
                applyDescription(elem, fallbackIndex == -1 || index < fallbackIndex);

                RectF frame = elem.getFrame();
                listener.onHighlight(new WeakReference<>(null), frame, true);
                return;
            }
            /*
             * Index is past the known elements, query for more "child" elements
             */
            ElementFinder.getInstance().requestWebViewElement((View) viewRef.get(), (UiElement) elements.get(index - 1), new FindCallback() {
                @Override
                public void onFound(UiElement element, boolean inOrder) {
                    if (element != null) {
                        applyDescription(element, inOrder);
                        elements.add(element);
                        RectF frame = element.getFrame();
                        listener.onHighlight(new WeakReference<>(null), frame, true);
                    }
                }

                @Override
                public void onEmpty() {
                    listener.onClear();
                }
            });
        } catch (Exception e) {
            Logger.i("failed to find Current Hybrid Description " + e.getMessage());
        }
    }

    /**
     * Replaces description with a fresh one holding this element, the current activity's class
     * name when there is one, and the current screen. An element reported out of order sets
     * fallbackIndex to the current index.
     */
    public void applyDescription(UiElement element, boolean inOrder) {
        Activity activeActivity = AppInspector.getInstance().getCurrentActivity();
        description = new ContentData();
        description.setWebElemDesc(element);
        if (activeActivity != null) {
            description.setActivity(activeActivity.getClass().getCanonicalName());
        }
        description.setScreen(AnalyticsManager.getInstance().getCurrentView());
        if (!inOrder) {
            fallbackIndex = index;
        }
    }

    /**
     * @param ref           the current view ref.
     * @param x             the x coord.
     * @param y             the y coord.
     * @param isNavigation is this a navigation request.
     */
    public void searchAt(WeakReference ref, final int x, final int y, final boolean isNavigation) {
        // Every search restarts at depth 0, drops the cache and clears fallbackIndex.
        viewRef = ref;
        index = 0;
        fallbackIndex = -1;
        elements.clear();
        try {
            View draggedView = (View) ref.get();
            if (draggedView != null && ElementFinder.getInstance().isWebOrFlutterView(draggedView)) {
                // Converts window coordinates to view-local ones, e.g. a touch at (300, 500) on a
                // view placed at (100, 200) is asked for at (200, 300).
                int[] loc = ViewUtils.getLocationInWindow(draggedView);
                int newX = x - loc[0];
                int newY = y - loc[1];
                ElementFinder.getInstance().requestWebViewCapture(newX, newY, draggedView, new ElementFinder.ElementCallback() {
                    @Override
                    public void onElement(UiElement element) {
                        applyDescription(element, true);
                        // A navigation search keeps the found element as the cache's first entry
                        // at index 0; otherwise the cache stays empty and index stays 0.
                        if (isNavigation) {
                            elements.add(element);
                        } else {
                            index = 0;
                            elements.clear();
                        }
                        RectF frame = element.getFrame();
                        listener.onHighlight(new WeakReference<>(null), frame, isNavigation);
                    }

                    @Override
                    public void onFailed() {
                        listener.onClear();
                    }
                });
            } else {
                // A native view with no View parent, or a collected one, is already at the top, so
                // fallbackIndex becomes 0 and isWithinRange is false from the start.
                if (draggedView == null || !(draggedView.getParent() instanceof View)) {
                    fallbackIndex = index;
                }
                listener.onHighlight(viewRef, null, isNavigation);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public ContentData getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public View getCurrentView() {
        return findView(false);
    }

    /**
     * With fallbackIndex 3, indexes 0 to 2 are in range and 3 is not; -1 means no limit has been
     * found.
     */
    public boolean isWithinRange() {
        return fallbackIndex == -1 || index < fallbackIndex;
    }

    /**
     * Recaptures the description from the view at the current index. For web or Flutter views it
     * needs an existing description and carries its web element over into the new capture. Returns
     * false when the view is gone, no view is at this depth, or the capture throws.
     */
    public boolean refreshDescription() {
        if (viewRef == null || viewRef.get() == null) return false; // view is dead
        if (ElementFinder.getInstance().isWebOrFlutterView((View) viewRef.get()) && description == null) return false;
        View draggedView = findView(false);
        if (draggedView == null) {
            return false;
        }
        try {
            UiElement element = null;
            if (description != null && ElementFinder.getInstance().isWebOrFlutterView(draggedView)) {
                element = description.getWebElemDesc();
            }
            description = ViewHelper.captureElement(draggedView, true);
            if (description != null && element != null) {
                description.setWebElemDesc(element);
            }
            return true;
        } catch (Exception e) {
            Logger.i(e.toString());
            return false;
        }
    }

    /**
     * Web element selections move through the cached elements via showCurrent; native ones re-walk
     * the parents and highlight via findView(true).
     */
    public void moveBack() {
        index = index - 1;
        if (description != null && description.hasWebElemDesc()) {
            showCurrent();
        } else {
            findView(true);
        }
    }

    /**
     * Mirrors moveBack one step deeper; in the web case an index past the cache asks ElementFinder
     * for the next element.
     */
    public void moveForward() {
        index = index + 1;
        if (description != null && description.hasWebElemDesc()) {
            showCurrent();
        } else {
            findView(true);
        }
    }

    /**
     * Drops the selection entirely; a later searchAt sets viewRef again.
     */
    public void reset() {
        viewRef = null;
        description = null;
        index = 0;
        fallbackIndex = -1;
        elements.clear();
    }
}
