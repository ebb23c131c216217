/*
 * Static helpers. getViewsInRect walks a view tree once and collects the shown views that meet a
 * rectangle, and findViewAt narrows that to a single point. The others scroll a list, find or
 * collapse an app bar, or score index paths.
 */
package app.overlay;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Scrolling and hit-testing helpers of the element finder and the capture views. */
public abstract class ScrollUtil {

    /**
     * Smooth scrolling: the list animates and the call returns before the list arrives.
     */
    public static void scrollToPosition(RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
    }

    /**
     * How far apart two index paths ("/0/3/1") are: each differing level counts one, each level
     * only one of them has counts one. 0 is the same path.
     */
    public static int comparePathScore(String path, String otherPath) {
        // Example: "/0/3/1" against "/0/2" splits into ["","0","3","1"] and ["","0","2"]; one
        // extra level plus "3" differing from "2" gives 2.
        String[] a = path.split("/");
        String[] b = otherPath.split("/");
        int score = Math.abs(a.length - b.length);
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) {
                score++;
            }
        }
        return score;
    }

    /** The AppBarLayout among the children of a CoordinatorLayout, or null. */
    public static Object getAppBar(ViewGroup coordinatorLayout) {
        // Only direct children are checked, and the first AppBarLayout wins.
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            if (coordinatorLayout.getChildAt(i) instanceof AppBarLayout) {
                return coordinatorLayout.getChildAt(i);
            }
        }
        return null;
    }

    public static void collapseAppBar(Object appBar) {
        if (appBar instanceof AppBarLayout) {
            ((AppBarLayout) appBar).setExpanded(false);
        }
    }

    /**
     * The shown views under root whose screen rectangle meets rect, in tree order. The SDK's own
     * views (those with its view tag) and what they hold are left out.
     */
    public static List<WeakReference<View>> getViewsInRect(WeakReference<ViewGroup> root, Rect rect) {
        List<WeakReference<View>> views = new ArrayList<>();
        if (root.get() != null) {
            collect(root.get(), rect, views);
        }
        return views;
    }

    private static void collect(View view, Rect rect, List<WeakReference<View>> views) {
        Rect bounds = new Rect();
        // A view that fails any test is skipped with its whole subtree, so children outside their
        // parent's visible area are never collected.
        if (!view.isShown() || "WALKME_VIEW".equals(view.getTag()) || !view.getGlobalVisibleRect(bounds) || !Rect.intersects(bounds, rect)) {
            return;
        }
        // Parents are added before their children, and the references are weak, so an entry may
        // read null once its view is gone.
        views.add(new WeakReference<>(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), rect, views);
            }
        }
    }

    /** The last shown view in tree order under the screen point (x, y), or null. */
    public static View findViewAt(WeakReference<ViewGroup> root, int x, int y) {
        // Uses a 1×1 rectangle at the point; because parents come before children, the last entry
        // is the deepest view on the last branch that covers the point.
        List<WeakReference<View>> views = getViewsInRect(root, new Rect(x, y, x + 1, y + 1));
        return views.isEmpty() ? null : views.get(views.size() - 1).get();
    }
}
