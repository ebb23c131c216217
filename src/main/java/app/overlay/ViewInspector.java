package app.overlay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.BaselineLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

/**
 * Builds an ContentData for a view. This holds the chain from the view upward, the index of
 * a list-like ancestor and the view's position in it.
 */
public final class ViewInspector extends BaseViewFinder {

	public final ContentData result;
	/**
	 * Entry 0 is the inspected view, and each later entry is the next parent with the child's
	 * index. Cutting replaces the list with a subList view.
	 */
	public List chain = new ArrayList();

	public ViewInspector(View view, Activity activity, boolean trim) {
		ViewPathNode mv = new ViewPathNode(view);
		chain.add(mv);
        int anchorIndex;
        // Fills the chain before it is trimmed or searched for an anchor, so this call must come
        // first.
        int positionAtAnchor = inspectParent(view);
		if(trim){
			anchorIndex = trimChain(mv, positionAtAnchor);
		}
		else{
			anchorIndex  = findAnchorIndex();
		}
		Fragment  fragment = null;
		fragment = findFragment(activity);
		String text = ViewUtils.getTextFromViewTree(new WeakReference<>(view));

		boolean special = false;
		// Special only for tag type 2, or for any positive type when the root view is small.
		if(view.getTag(ViewIds.viewTypeTag)!= null ) {
			Integer type = (Integer) view.getTag(ViewIds.viewTypeTag);
			if (type > 0 && (type == 2 || ViewUtils.isSmallView(view.getRootView()))) {
				special = true;
			}
		}
        result = new ContentData(activity, fragment, chain, anchorIndex, positionAtAnchor, text, special);
	}

	/**
	 * Returns the chain index of the last list-type entry before the first id-based entry above a
	 * list, or -1. Index 0, the view itself, is skipped. Example: [view, a, list, b(id)] keeps 4
	 * entries and returns 2.
	 */
	public final int findAnchorIndex() {
		int positionAt = -1;
		int i;
		for( i = 1; i < chain.size(); ++i) {
			ViewPathNode mappedView = (ViewPathNode) chain.get(i);
			if (mappedView.isListTypeSpecial()) {
				positionAt = i;

			} else if(positionAt != - 1 && mappedView.isIdBased()) {
				//cut the chain at the first id-based view above the list
				chain = chain.subList(0, i + 1);
				break;
			}
		}
		return positionAt;
	}

	/**
	 * Returning a position ends the upward walk, so the chain stops at this list. The drop-down
	 * check matches on the class name text.
	 */
	public final int resolveGroupPosition(int originalPosition, ViewPathNode mv, ViewGroup parent) {
		int positionAt = -1;
		//if we are in a Droplist, and the drop list was picked
		//give the result, if not ignore
		if(parent.getClass().toString().contains("DropDownListView")) {
			return originalPosition;
		}
		else if(mv.isListTypeSpecial() && originalPosition != -1 && mv.isIdBased()) {
			return originalPosition;
		}
		//we are special, but not the root, find the his anchor
		else if (!mv.isIdBased() && mv.isListTypeSpecial()) {
			// A list without its own id keeps walking up, and the position comes from a higher
			// container.
			return inspectParent(parent);
		}

		return positionAt;
	}

	/**
	 * Adds the parent of child to the chain and recurses upward until it reaches a list, a pager
	 * or a parent that is not a ViewGroup. Returns the child's position in that container, or -1.
	 */
	public final int inspectParent(View child) {

		ViewParent viewParent = child.getParent();
		if (!(viewParent instanceof ViewGroup)) {
			return -1;
		}
		ViewGroup parent = (ViewGroup) viewParent;
		ViewPathNode mv = new ViewPathNode(parent, parent.indexOfChild(child));
		chain.add(mv);

		if (parent instanceof AdapterView<?>) {
			mv.setListType(10);
			// getPositionForView gives the adapter position, not the child index.
			return resolveGroupPosition(((AdapterView<?>) parent).getPositionForView(child), mv, parent);
		}

		// isAssignableFrom also matches subclasses of RecyclerView.
		if (RecyclerView.class.isAssignableFrom(parent.getClass())) {

			try {
				mv.setListType(20);
				int position = getRecyclerPosition(child, parent);
				Logger.e("inspectParentView() position of view inside recycler-adapter: %s", position);
				return resolveGroupPosition(position, mv, parent);
			} catch (Exception e) {
				// On failure the walk goes on to the next parent, as it would for a plain group.
				Logger.i("inspectParentView() reflection error: " + e.getMessage());
			}
		} else if (ViewPager.class.isAssignableFrom(parent.getClass())) {
			mv.setListType(30);
			// The chain always has at least two entries here. The view is dropped only when it is
			// not a BaselineLayout but its direct parent is.
			if (!(((ViewPathNode)chain.get(0)).getViewClassName().equals(BaselineLayout.class.getCanonicalName())) &&
					(((ViewPathNode)chain.get(1)).getViewClassName().equals(BaselineLayout.class.getCanonicalName()))) {
				//remove initial selector button from chain
				chain.remove(0);
			}
			// A pager gives the raw child index and ends the walk.
			return parent.indexOfChild(child);
		}
		return inspectParent(parent);
	}

	public final int getRecyclerPosition (View view, ViewGroup parent) throws
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException {
		// getMethod finds public methods, including inherited ones.
		Method method = parent.getClass().getMethod("getChildLayoutPosition", View.class);
		return (int) method.invoke(parent, view);
	}

	/**
	 * With trimming, an id-based view with no list above keeps only itself. A view without an id
	 * and with no list keeps the chain up to its first id-based parent, or the whole chain if
	 * there is none. With a list above, findAnchorIndex decides.
	 */
	public final int trimChain(ViewPathNode mv, int originalPosition) {

        boolean special = originalPosition != -1;

        //if "this", is based on an id,
        if (mv.isIdBased()) {
            //check if there's a list
            if (!special) {
                //if there's no list in our chain
                chain.clear();
                chain.add(mv);
                return -1;
            } else {
                return findAnchorIndex();
            }
        } else {
            // else walk up the parents
            // until we find one with an id
            if (!special) {
                for (int i = 1; i < chain.size(); ++i) {
                    ViewPathNode mappedView = (ViewPathNode) chain.get(i);
                    if (mappedView.isIdBased()) {
                        //cut the chain at the first id-based parent
                        chain = chain.subList(0, i + 1);
                        return -1;
                    }
                }
            } else {

                return findAnchorIndex();
            }
        }
        return -1;
    }

	//find the fragment that holds the top of the view chain
	public Fragment findFragment(Activity activity) {
		if(activity instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) activity).
					getSupportFragmentManager()
					.getFragments();
			if (fragments != null && fragments.size() > 0) {
				// The last chain entry is matched against each fragment that has a view. The first
				// fragment that contains it wins.
				ViewPathNode mv = (ViewPathNode) chain.get(chain.size() - 1);
				for (int i = 0; i < fragments.size(); ++i) {
					Fragment fragment = fragments.get(i);
					if (fragment == null || fragment.getView() == null) {
						continue;
					}
					View v = mv.findView(activity, fragment);
					if (v != null) {
						return fragment;
					}
				}
			}
		}
		return null;
	}

	public ContentData getResult(){
		return result;
	}
}
