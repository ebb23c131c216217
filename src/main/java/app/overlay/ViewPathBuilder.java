/*
 * Describes where a view sits in the hierarchy as a CampaignNodePath. Walking up from the view
 * through its ViewGroup parents, it records one node per level (the view's id, its class name, and
 * how many earlier siblings share that class) together with the view's index in its parent. Both
 * lists come out ordered from the topmost level down to the starting view.
 */
package app.overlay;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPathBuilder {

    public static CampaignNodePath buildPath(View view) {
        List<CampaignPathNode> keys = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        ViewGroup parent;
        // Each entry is inserted at index 0, which puts the lists in top-down order; a view with
        // no parent yields two empty lists.
        while ((parent = (ViewGroup) view.getParent()) != null) {
            keys.add(0, keyForNode(view));
            indices.add(0, parent.indexOfChild(view));
            // stop once the next ancestor is no longer a ViewGroup
            if (!(parent.getParent() instanceof ViewGroup)) {
                break;
            }
            view = parent;
        }
        return new CampaignNodePath(keys, indices);
    }


    private static CampaignPathNode keyForNode(final View view) {
        final String cname;
        int n;
        final int id = view.getId();
        final ViewGroup p = (ViewGroup) view.getParent();
        n = 0;
        cname = ViewUtils.getClassName(view.getClass());
        // Counts only siblings before the view whose class names match ignoring case; for children
        // [TextView, Button, TextView], the third view gets n = 1.
        for (int i = 0; i < p.getChildCount() && p.getChildAt(i) != view; ++i) {
            if (ViewUtils.getClassName(p.getChildAt(i).getClass()) != null && ViewUtils.getClassName(p.getChildAt(i).getClass()).equalsIgnoreCase(cname)) {
                ++n;
            }
        }
        return new CampaignPathNode(id, cname, n);
    }
}
