/*
 * Finds the live View that matches a stored element description and can scroll or collapse its
 * containers so that view comes into sight. findAndShowElement picks a strategy by description
 * version; version 2 goes through findElementV2, which searches from the front root view via
 * findElementWithParents. That method first resolves any enclosing list description recursively,
 * narrows the search to the list item at the stored position, and then calls findElement.
 * findElement tries accessibility id, then resource id with text, class and path checks, then
 * class and text with a path-similarity score. Views are passed as WeakReferences and re-checked
 * before use, and every scroll is posted to the main looper.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds only static helpers; because the class is abstract it cannot be instantiated directly.
 */
public abstract class ViewFinder2 {

    // Resolve the Id number based on the Id name
    public static int resolveViewId(Context context, String idName) {
        int viewId = -1;

        try {
            if (idName != null) {
                viewId = context.getResources().getIdentifier(idName, "id", context.getPackageName());
                if (viewId == 0) {
                    // Retries against the framework resources from Resources.getSystem() when the
                    // app's own resources have no id of that name.
                    viewId = Resources.getSystem().getIdentifier(idName, "id", context.getPackageName());
                }
            }

        } catch (Exception e) {
        }

        return viewId;
    }

    public static Point getRelativePoint(ViewGroup parent, View child) {
        return computeRelativePoint(parent, child);
    }


    /**
     * Only AdapterView and RecyclerView containers are handled; any other ViewGroup yields null.
     */
    public static View findInContainer(ViewGroup container, int listIndex, boolean scrollToView) {
        if (container instanceof AdapterView) {
            return findInAdapterView((AdapterView) container, listIndex, scrollToView);
        } else if (container instanceof RecyclerView) {
            return findInRecyclerView((RecyclerView) container, listIndex, scrollToView);
        }
        return null;
    }

    /**
     * Returns the attached child for listIndex, or the selected view when that position is the
     * selection; otherwise, if scrolling is requested, schedules a scroll and still returns null.
     */
    public static View findInAdapterView(AdapterView container, int listIndex, boolean scrollToView) {
        View childView = null;
        try {
            childView = ViewUtils.getVisibleChild(listIndex, container);

            if (childView == null) {
                if (container.getSelectedItemPosition() == listIndex) {
                    childView = container.getSelectedView();
                } else if (scrollToView) {
                    // The scroll is posted to the main looper, so it runs on the UI thread after
                    // this method has already returned null.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // AbsListView subclasses get a smooth scroll; other AdapterViews can
                            // only jump to the position by selecting it.
                            if (container instanceof AbsListView) {
                                ((AbsListView) container).smoothScrollToPosition(listIndex);
                            } else {
                                container.setSelection(listIndex);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }
        return childView;
    }




    /**
     * Looks the item up by adapter position and returns its view only when scrollRecyclerToChild
     * accepts it as visible. When it is absent or not visible and scroll is true,
     * ScrollUtil.scrollToPosition is asked to bring the position in, and null is returned for this
     * call.
     */
    public static View findInRecyclerView(RecyclerView list, int position, boolean scroll) {
        View childView = null;


        try {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                //if is attached
                childView = holder.itemView;
            }
        } catch (Throwable t) {
            // This fallback reads the adapter position as a child index, which names the same item
            // only when the first attached child is adapter position 0.
            try {
                // Attempt to find by index and hope we resolve that position already attached
                if (position < list.getChildCount()) {
                    childView = list.getChildAt(position);
                }
            } catch (Exception e) {
                Logger.error(Logger.LogCategory.FIND_ELEMENT, "Error while trying to access RecyclerView via Reflection. error: %s", e.getMessage());
                return null;
            }
        }

        try {
            // Check visibility and scroll the item into view if requested
            if (scrollRecyclerToChild(childView, list, scroll)) {
                return childView;
            } else if (scroll) {
                ScrollUtil.scrollToPosition(list, position);
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, "Error while trying to access RecyclerView via Reflection. error: %s", e.getMessage());
        }

        return null;
    }


    /**
     * Matching order: accessibility id alone when that rule is on; otherwise resource id, then
     * class and text search. The flags start permissive-off (match id, text and class, no regex)
     * and are overridden only when a merged NativeRule is available. Returns null when the parent
     * has been collected, the description is missing, or no strategy yields a single or best
     * candidate.
     */
    public static View findElement(FlowItem root, WeakReference<View> parentRef, boolean scrollToView) {
        boolean ignoreId = false;
        boolean matchAccessibilityId = false;
        boolean ignoreText = false;
        boolean ignoreClassName = false;
        String textMatchRegex = null;

        try {
            // Make sure we still have the view
            if (parentRef.get() == null || root.getData() == null) {
                return null;
            }

            ContentData elementDescription = root.getData();
            ScreenRules feFlag = root.getFeFlags();

            String text = elementDescription.getText();
            ScreenRules.NativeRule nativeRule = null;
            try {

                // The app-wide rule from the config and the item's own rule are combined by
                // NativeRule.merge; if this throws, nativeRule stays null and the defaults above
                // remain.
                AppConfig config = AppInspector.getInstance().getConfigValue();
                ScreenRules.NativeRule globalRule = null;
                ScreenRules.NativeRule localRule = null;

                if (config != null && config.getFeatureFlags() != null) {
                    globalRule = config.getFeatureFlags().getNativeRule();
                }

                if (feFlag != null) {
                    localRule = feFlag.getNativeRule();
                }

                nativeRule = ScreenRules.NativeRule.merge(globalRule, localRule);

            } catch (Exception e) {
                Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
            }

            if (nativeRule != null) {
                ignoreId = nativeRule.isIgnoreId();
                matchAccessibilityId = nativeRule.isMatchAccessibilityId();
                ignoreText = nativeRule.isIgnoreText();
                ignoreClassName = nativeRule.isIgnoreClassName();

                // An empty regex is treated as absent, so exact text comparison is used instead.
                if (!TextUtils.isEmpty(nativeRule.getTextMatchRegex())) {
                    textMatchRegex = nativeRule.getTextMatchRegex();
                }
            }

            // try to find by accessibility id
            if (matchAccessibilityId) {
                Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Trying to find by accessibility id..");
                if (!TextUtils.isEmpty(elementDescription.getAccessibilityId())) {
                    if (parentRef.get() == null) {
                        return null;
                    }
                    View foundView = findByContentDescription(parentRef, elementDescription.getAccessibilityId());
                    if (foundView != null) {
                        Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Found by accessibility id!");
                        return foundView;
                    }
                }
                // With accessibility-id matching enabled, a miss, including an empty accessibility
                // id in the description, ends the search here without trying id or type.
                Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Failed to find by accessibility id");
                return null;
            }

            if (!ignoreId) {
                Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Trying to find by id..");
                View targetView = null;
                // The id path is skipped entirely when the description stores no id, leaving only
                // the type search.
                if (elementDescription.getId() != View.NO_ID) {
                    if (parentRef.get() == null) {
                        return null;
                    }

                    targetView = parentRef.get().findViewById(elementDescription.getId());
                    // Resolves the stored id name in the current activity; the resolved id is
                    // tried only when it differs from the stored id, because that id has just
                    // failed.
                    if (targetView == null && elementDescription.getIdName() != null) {
                        // fall back to resolving the id by its name in the current app
                        Activity activity = AppInspector.getInstance().getCurrentActivity();
                        if (activity != null) {
                            int viewId = resolveViewId(activity, elementDescription.getIdName());
                            if (viewId != View.NO_ID && viewId != elementDescription.getId()) {
                                targetView = parentRef.get().findViewById(viewId);
                                Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Trying to find by idName..");
                            }
                        }
                    }

                    // check if it has more than child with this id
                    // if is not displayed, try to find a better targetView in this case
                    if (targetView != null && (scrollToView || !isDisplayed(targetView))) {
                        // Duplicates are collected by the stored id, not by a name-resolved id.
                        // With zero or one match the found view stays the candidate; with several,
                        // each is filtered by text and class.
                        List<WeakReference<View>> views = collectViewsById(parentRef, elementDescription.getId());
                        if (views.size() > 1) {
                            List<WeakReference<View>> viewsWithText = new ArrayList<>();
                            for (WeakReference<View> view : views) {
                                boolean foundByText = true;
                                if (!ignoreText) {
                                    String viewText = ViewUtils.getTextFromViewTree(view);
                                    if (textMatchRegex != null) {
                                        foundByText = matchesRegex(textMatchRegex, ViewUtils.getTextFromViewTreeLimited(view));
                                    } else {
                                        // A null description text accepts any view here; otherwise
                                        // the view tree text must equal it exactly, e.g. "OK"
                                        // accepts only "OK".
                                        foundByText = !(text != null && !text.equals(viewText));
                                    }
                                }

                                if (foundByText && !ignoreClassName) {
                                    foundByText = false;
                                    String className = ViewUtils.getClassName(targetView.getClass());
                                    if (className == null || className.equalsIgnoreCase(elementDescription.getClassName())) {
                                        foundByText = true;
                                    }
                                }

                                if (foundByText) {
                                    viewsWithText.add(view);
                                }
                            }

                            // Exactly one survivor is returned at once, skipping the class and
                            // regex checks below; zero or several survivors clear targetView so
                            // the type search runs.
                            if (viewsWithText.size() == 1) {
                                return viewsWithText.get(0).get();
                            } else {
                                targetView = null;
                            }
                        }
                    }
                }

                // if the current path node is not the last item of the XPath we need to try a better match
                if (targetView != null && elementDescription.getXpath() != null && elementDescription.getXpath().getNodes() != null && elementDescription.getXpath().getNodes().size() > 1) {
                    try {
                        List<CampaignPathNode> nodes = elementDescription.getXpath().getNodes();
                        List<Integer> indexes = elementDescription.getXpath().getIndexPath();
                        // find the better matched ancestor
                        for (int i = nodes.size() - 2; i >= 0; i--) {
                            CampaignPathNode pathNode = nodes.get(i);
                            if (pathNode.getId() != View.NO_ID) {
                                if (parentRef.get() == null) {
                                    return null;
                                }
                                View ancestorView = parentRef.get().findViewById(pathNode.getId());
                                while (++i < indexes.size()) {
                                    // If a step reaches a non-ViewGroup, the remaining indexes are
                                    // skipped and the view reached so far is compared by id.
                                    if (ancestorView instanceof ViewGroup) {
                                        ancestorView = ((ViewGroup) ancestorView).getChildAt(indexes.get(i));
                                    }
                                }
                                if (ancestorView != null && ancestorView.getId() == targetView.getId()) {
                                    targetView = ancestorView;
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
                    }
                }

                // Final acceptance of the id match: the class must match ignoring case unless
                // class is ignored, and a regex, if present, must match. Plain text equality is
                // not checked on this path.
                if (targetView != null) {
                    String className = ViewUtils.getClassName(targetView.getClass());
                    boolean match = ignoreClassName || (className != null && className.equalsIgnoreCase(elementDescription.getClassName()));
                    boolean textMatch = true;
                    if (match) {
                        if (textMatchRegex != null) {
                            textMatch = matchesRegex(textMatchRegex, ViewUtils.getTextFromViewTreeLimited(new WeakReference<>(targetView)));
                            match = match && textMatch;
                        }
                    }

                    if (match) {
                        Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Found by id!");
                        return targetView;
                    }
                }
            }

            // Reached when ids are ignored, the description has no id, or the id candidate was
            // rejected.
            Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Trying to find by type..");
            // fall back to finding by type
            if (parentRef.get() == null) {
                return null;
            }
            // A null class name makes matchesClassName accept every view, so the whole subtree is
            // collected.
            String className = ignoreClassName ? null : elementDescription.getClassName();
            List<WeakReference<View>> views = collectViewsByClass(parentRef, className);
            List<WeakReference<View>> viewsWithText = new ArrayList<>();

            if (!ignoreText) {
                for (WeakReference<View> view : views) {
                    String viewText = ViewUtils.getTextFromViewTree(view);
                    boolean match;
                    if (textMatchRegex != null) {
                        match = matchesRegex(textMatchRegex, ViewUtils.getTextFromViewTreeLimited(view));
                    } else {
                        // Unlike the duplicate-id filter, a null description text matches nothing
                        // here.
                        match = text != null && text.equals(viewText);
                    }

                    if (match) {
                        viewsWithText.add(view);
                    }
                }
            } else {
                viewsWithText.addAll(views);
            }

            // When scrolling is requested, only a unique candidate is returned; several candidates
            // give null rather than a similarity guess.
            if (!scrollToView || viewsWithText.size() == 1) {
                if (viewsWithText.size() == 1) {
                    Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Found by type, one element: " + viewsWithText.get(0).get());
                    return viewsWithText.get(0).get();
                } else if (viewsWithText.size() > 1 && elementDescription.getXpath() != null) {
                    // try to find similar view
                    Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: Found by type number of elements: " + viewsWithText);
                    String xpathString = elementDescription.getXpath().toPathString();
                    int pathScore = -1;
                    View similarView = null;
                    // Keeps the candidate with the lowest path score. Because the comparison is
                    // <=, a tie goes to the later view. Views whose path depth differs by more
                    // than 5 (e.g. 8 versus 14) or that are not laid out and shown are skipped, so
                    // the result can be null.
                    for (WeakReference<View> v : viewsWithText) {
                        if (v.get() == null) {
                            continue;
                        }
                        CampaignNodePath otherXPath = ViewPathBuilder.buildPath(v.get());
                        otherXPath.setStrict(ignoreClassName);

                        if (Math.abs(otherXPath.getDepth() - elementDescription.getXpath().getDepth()) > 5) {
                            continue;
                        }

                        if (v.get() != null && (v.get().getWidth() <= 0 || v.get().getHeight() <= 0 || !v.get().isShown() || v.get().getVisibility() != View.VISIBLE)) {
                            continue;
                        }

                        String otherPathString = otherXPath.toPathString();
                        int score = ScrollUtil.comparePathScore(otherPathString, xpathString);
                        if (pathScore == -1 || score <= pathScore) {
                            pathScore = score;
                            similarView = v.get();
                        }
                    }
                    return similarView;
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }
        return null;
    }


    /**
     * Recursive: when the description names an enclosing list, that list is found first, together
     * with its own enclosing lists. The search root is then narrowed to the list item, and the
     * element is matched inside it with findElement.
     */
    public static View findElementWithParents(FlowItem root, boolean scrollToReferrer, WeakReference<View> parentRef) {
        try {
            ContentData descriptor = root.getData();

            if (descriptor != null && descriptor.getListDesc() != null) {
                // The list is looked up with a fresh ScreenRules, so the item's own rules do not
                // apply to the list search.
                ScreenRules localRule = new ScreenRules();
                // the list itself is looked up without matching its text
                if (localRule.getNativeRule() != null) {
                    localRule.getNativeRule().setIgnoreText(true);
                }
                FlowItem listElement = new FlowItem(descriptor.getListDesc(), localRule);
                View parentView = findElementWithParents(listElement, scrollToReferrer, parentRef);
                if (parentView != null) {
                    Integer position = descriptor.getPosition();

                    // if position is null and the item is visible we skip the scrolling step
                    if (position == null) {
                        // Without a stored position, the whole list is searched with scrollToView
                        // true. That forces the duplicate-id check and makes the type search
                        // return only a unique match.
                        View child = findElement(root, new WeakReference<>(parentView), true);
                        if (child != null) {
                            if (parentView instanceof RecyclerView) {
                                View itemView = child;
                                // Climbs from the match to the list's direct child, which is the
                                // item view that scrollRecyclerToChild measures.
                                while (itemView.getParent() != null && !itemView.getParent().equals(parentView)) {
                                    itemView = (View) itemView.getParent();
                                }

                                if (scrollRecyclerToChild(itemView, (RecyclerView) parentView, scrollToReferrer)) {
                                    return child;
                                }
                            } else {
                                return child;
                            }
                        }
                    }

                    // Reached when a position is stored, or when the position-less search failed
                    // or the item was not visible; the stored position in the list is used as the
                    // index then.
                    int listIndex = position != null ? position : descriptor.getViewPositionInList();
                    // A found list view that is not a ViewGroup throws here, and the outer catch
                    // returns null.
                    View childAtIndex = findInContainer((ViewGroup) parentView, listIndex, scrollToReferrer);

                    if (childAtIndex == null) {
                        return null;
                    }
                    // The item becomes the new search root, so findElement below only looks inside
                    // it.
                    parentRef = new WeakReference<>(childAtIndex);
                }
            }

            // The final search never scrolls; scrolling has already been requested by the
            // container lookups above.
            return findElement(root, parentRef, false);


        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return null;
    }


    /**
     * Returns null when there is no current activity or it is not ready. Otherwise it returns a
     * binding even if no view was found, so callers check the binding's view.
     */
    public static WeakViewBinding findElementV2(FlowItem root, boolean scrollToReferrer) {
        View referrerView = null;

        try {
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            if (currentActivity != null && ViewUtils.isActivityReady(currentActivity)) {
                Logger.debug(Logger.LogCategory.FIND_ELEMENT, "FE: using V2 with desc: " + root.getData());
                WeakReference<View> parentRef = new WeakReference<>(ViewUtils.getFrontRootView());
                referrerView = findElementWithParents(root, scrollToReferrer, parentRef);
            } else {
                return null;
            }


            return new WeakViewBinding(referrerView, root);
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }
        return null;
    }


    /**
     * Version 1 descriptions use the ViewFinder class, version 2 uses findElementV2, and any other
     * version leaves the binding null. A finishing or collected activity returns null before
     * searching.
     */
    public static WeakViewBinding findAndShowElement(WeakReference<Activity> activityRef, FlowItem root, boolean scrollToReferrer, boolean canFlag) {
        try {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) return null;

            //find the referrerView
            WeakViewBinding referrerBinding = null;

            if (root.getData() != null) {
                if (root.getData().getVersion() == 1) {
                    ViewFinder finder = new ViewFinder(activityRef.get(), root, scrollToReferrer);
                    referrerBinding = new WeakViewBinding(finder.getFoundView(), root);
                } else if (root.getData().getVersion() == 2) {
                    referrerBinding = findElementV2(root, scrollToReferrer);
                }
            }

            // Checked again because the activity may have started finishing during the search; the
            // binding is then returned without flagging.
            if (activityRef.get() == null || activityRef.get().isFinishing()) return referrerBinding;

            //handle flagged
            if (canFlag && referrerBinding != null && referrerBinding.getView() != null) {
                // Flagging uses the strict check: it may scroll, and the view must be topmost in
                // its root unless a popup is present.
                referrerBinding.setFlagged(isVisibleOnScreen(referrerBinding.getView(), scrollToReferrer, true));
            }

            return referrerBinding;

        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }


    /**
     * Pre-order depth-first collection of every view with resourceId, including the start view
     * itself. If the start view is not a ViewGroup, the cast throws and is logged, and only the
     * start view's own match is returned.
     */
    public static List<WeakReference<View>> collectViewsById(WeakReference<View> viewRef, int resourceId) {
        List<WeakReference<View>> views = new ArrayList<>();
        if (viewRef.get() == null) {
            return views;
        }

        try {
            if (viewRef.get().getId() == resourceId) {
                views.add(viewRef);
            }

            int childCount = ((ViewGroup) viewRef.get()).getChildCount();
            // The weak parent is re-checked on every iteration, so the loop stops if the parent is
            // collected mid-walk.
            for (int i = 0; i < childCount && viewRef.get() != null; ++i) {
                View childView = ((ViewGroup) viewRef.get()).getChildAt(i);

                if (childView instanceof ViewGroup) {
                    views.addAll(collectViewsById(new WeakReference<>(childView), resourceId));
                } else if (childView.getId() == resourceId) {
                    views.add(new WeakReference<>(childView));
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }


        return views;
    }

    /**
     * Same walk as collectViewsById but tolerant of a non-ViewGroup start view. A null className
     * collects every view in the subtree.
     */
    public static List<WeakReference<View>> collectViewsByClass(WeakReference<View> viewRef, String className) {
        // Depth-first search over the view tree
        List<WeakReference<View>> views = new ArrayList<>();
        if (viewRef.get() == null) {
            return views;
        }

        try {
            if (matchesClassName(viewRef.get(), className)) {
                views.add(viewRef);
            }

            if (viewRef.get() == null || !(viewRef.get() instanceof ViewGroup)) {
                return views;
            }

            int childCount = ((ViewGroup) viewRef.get()).getChildCount();
            for (int i = 0; i < childCount && viewRef.get() != null; ++i) {
                View childView = ((ViewGroup) viewRef.get()).getChildAt(i);

                if (childView instanceof ViewGroup) {
                    views.addAll(collectViewsByClass(new WeakReference<>(childView), className));
                } else if (matchesClassName(childView, className)) {
                    views.add(new WeakReference<>(childView));
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }
        return views;
    }


    /**
     * Finds the nearest CoordinatorLayout above parent, collapses its app bar when one exists, and
     * then posts a scroll of parent to targetView. parent must be a ViewGroup for the final cast.
     */
    public static void collapseAppBarAndScroll(View parent, View targetView) {
        try {
            ViewParent coordinatorLayout = parent.getParent();
            while (coordinatorLayout != null) {
                if (CoordinatorLayout.class.isInstance(coordinatorLayout)) {
                    break;
                }

                coordinatorLayout = coordinatorLayout.getParent();
            }

            Object appBarObj = null;
            if (coordinatorLayout != null) {
                appBarObj = ScrollUtil.getAppBar((ViewGroup) coordinatorLayout);
            }

            if (appBarObj != null) {
                collapseAppBarReflectively(parent, appBarObj, coordinatorLayout);
            }

            scrollToChild((ViewGroup) parent, targetView);
        } catch (Throwable t) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, t.getMessage());
        }
    }

    /**
     * Collapses the AppBarLayout by fetching its CoordinatorLayout behavior through reflection and
     * posting a call to onNestedPreScroll with a vertical delta of 1000, as if parent had started
     * a nested scroll. ScrollUtil.collapseAppBar is called afterwards in every case.
     */
    public static void collapseAppBarReflectively(View parent, Object appBarObj, Object coordinatorLayout) {
        try {
            if (appBarObj != null && coordinatorLayout != null && AppBarLayout.class.isInstance(appBarObj)) {
                final Object appBar = appBarObj;
                final View nestedScroll = parent;
                Method getLayoutParamsMethod = appBar.getClass().getMethod("getLayoutParams");
                getLayoutParamsMethod.setAccessible(true);
                final Object layoutParams = getLayoutParamsMethod.invoke(appBar);
                if (layoutParams != null) {
                    Method getBehaviorMethod = layoutParams.getClass().getMethod("getBehavior");
                    getBehaviorMethod.setAccessible(true);
                    final Object behavior = getBehaviorMethod.invoke(layoutParams);
                    if (behavior != null) {
                        // getMethod needs the exact runtime class of coordinatorLayout as the
                        // first parameter type; a lookup failure is caught below and only logged.
                        final Method onNestedPreScroll = behavior.getClass().getMethod("onNestedPreScroll", coordinatorLayout.getClass(), View.class, View.class, int.class, int.class, int[].class);
                        onNestedPreScroll.setAccessible(true);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onNestedPreScroll.invoke(behavior, coordinatorLayout, appBar, nestedScroll, 0, 1000, new int[2]);
                                } catch (Throwable t) {
                                    Logger.debug(Logger.LogCategory.FIND_ELEMENT, "handleAppBarLayoutCollapseUsingReflection Exception: " + t);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(Logger.LogCategory.FIND_ELEMENT, "handleAppBarLayoutCollapseUsingReflection Exception: " + e);
        }

        // Runs even when the reflective path failed or did not apply.
        if (appBarObj != null) {
            ScrollUtil.collapseAppBar(appBarObj);
        }
    }

    /**
     * Plain visibility test: it never scrolls and does not require the view to be topmost.
     */
    public static boolean isDisplayed(View view) {
        return isVisibleOnScreen(view, false, false);
    }


    /**
     * Returns true when the item exists and either the list passes the strict visibility check,
     * which may scroll the list's ancestors, or the item itself does. With scrollToReferrer, a
     * partly clipped item is nudged fully into view by a posted scrollBy.
     */
    public static boolean scrollRecyclerToChild(View itemView, RecyclerView list, boolean scrollToReferrer) {
        if (itemView != null && (isVisibleOnScreen(list, scrollToReferrer, true) || isVisibleOnScreen(itemView, false, true))) {

            if (!scrollToReferrer) return true;

            try {
                Rect rect = ViewUtils.getVisibleRect(itemView);
                int difWidth = Math.abs(itemView.getWidth() - rect.width());
                int difHeight = Math.abs(itemView.getHeight() - rect.height());
                // For example, item height 200 with visible height 150 gives difHeight 50. If
                // rect.top is 400 and |rect.bottom - list height| is |550 - 600| = 50, then 400 >
                // 50 and scrollY is +50; otherwise it would be -50.
                final int scrollX = difWidth > 0 && itemView.getWidth() < list.getWidth() ? rect.left > Math.abs(rect.right - list.getWidth()) ? difWidth : difWidth * -1 : 0;
                final int scrollY = difHeight > 0 && itemView.getHeight() < list.getHeight() ? rect.top > Math.abs(rect.bottom - list.getHeight()) ? difHeight : difHeight * -1 : 0;
                // Scrolls only when the item fits inside the list on a clipped axis; an axis where
                // the item is at least as large as the list contributes 0.
                if ((difWidth > 0 && list.getWidth() >= itemView.getWidth()) || (difHeight > 0 && list.getHeight() >= itemView.getHeight())) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                list.scrollBy(scrollX, scrollY);

                            } catch (Exception e) {
                                Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
            }

            return true;
        }
        return false;
    }

    /**
     * A null className matches every view; otherwise matching is exact and case-sensitive, unlike
     * the case-insensitive id path. A view with no class name never matches a non-null name.
     */
    public static boolean matchesClassName(View view, String className) {
        String viewClassName = ViewUtils.getClassName(view.getClass());
        return !(className != null && (viewClassName == null || !viewClassName.equals(className)));
    }


    /**
     * A view counts as visible when it is laid out, VISIBLE, and has a global visible rect. At
     * most 30% of its width and height may be cut off, unless it is at least as large as the
     * content area. With onFlag, it must also be topmost in its root unless a popup exists.
     * Scrolling happens only when requested, and a view that had to be scrolled to still returns
     * false.
     */
    public static boolean isVisibleOnScreen(View target, boolean scrollToView, boolean onFlag) {
        try {
            if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0 || target.getVisibility() != View.VISIBLE) {
                return false;
            }

            Rect anchorRect = new Rect();
            View rootView = target.getRootView();
            boolean hasPopUp = ViewUtils.hasPopup();

            Point size = ViewUtils.getContentSize(rootView);
            boolean hasVisibleRect = target.getGlobalVisibleRect(anchorRect);

            // For example, height 100 with visible height 75 gives heightDif 25, within the
            // 30-pixel limit (30% of 100).
            int heightDif = Math.abs(target.getHeight() - anchorRect.height());
            int widthDif = Math.abs(target.getWidth() - anchorRect.width());

            // && binds tighter than ||, so the size check reads (both difs within 30%) || content
            // width ≤ view width || content height ≤ view height.
            boolean visible = (hasVisibleRect && (heightDif <= target.getHeight() * 0.3f && widthDif <= target.getWidth() * 0.3f || size.x <= target.getWidth() || size.y <= target.getHeight()) &&
                    (hasPopUp || !onFlag || rootView != null && isTopmostInRoot(new WeakReference<>(target), new WeakReference<>(rootView))));

            // Clipped means any part is cut off on an axis where the content area is at least as
            // large as the view, so that scrolling could reveal it.
            boolean isClipped = (widthDif != 0 && size.x >= target.getWidth()) || (heightDif != 0 && size.y >= target.getHeight());

            if (visible) {
                if (scrollToView && isClipped) {
                    // here we'll scroll to view only if it's clipped
                    scrollIntoView(target);
                }
                return true;
            } else {
                if (scrollToView) {
                    // not visible enough, scroll towards the target
                    try {
                        scrollIntoView(target);
                    } catch (Exception e) {
                        Logger.error(Logger.LogCategory.FIND_ELEMENT, "Crashed while tyring to scroll. error: %s", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return false;
    }

    /**
     * Requires the whole text to match, since matches() is used rather than find(). A null text or
     * an invalid pattern gives false, and the pattern is compiled anew on every call.
     */
    public static boolean matchesRegex(String textMatchRegex, String viewText) {
        if (viewText != null) {
            try {
                return Pattern.compile(textMatchRegex).matcher(viewText).matches();
            } catch (Exception e) {
                Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
            }
        }

        return false;
    }


    /**
     * Collects the root's views inside the target's global visible rect and treats the last one as
     * topmost. The target counts as topmost when that view has the same id, including two views
     * that both have no id, or when ViewUtils.isDescendant holds for the pair. An empty list gives
     * false.
     */
    public static boolean isTopmostInRoot(WeakReference<View> target, WeakReference<View> rootView) {
        boolean isTopmost = false;
        try {
            Rect rect = new Rect();
            View view = null;
            if (target.get() != null) {
                target.get().getGlobalVisibleRect(rect);
                List<WeakReference<View>> views = ScrollUtil.getViewsInRect(new WeakReference<>((ViewGroup) rootView.get()), rect);
                if (views.size() > 0) {
                    view = views.get(views.size() - 1).get();
                    if (view != null && (view.getId() == target.get().getId() || ViewUtils.isDescendant(target, new WeakReference<>(view)))) {
                        isTopmost = true;
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return isTopmost;
    }


    /**
     * Sums left/top offsets from viewTarget up to fromParent, then subtracts half the size
     * difference so that scrolling to the point centres the target. For example, top offset 1500,
     * parent height 1000 and target height 200 give y = 1500 - 400 = 1100. If fromParent is not an
     * ancestor, the walk hits a null parent, which is caught, and the partial sum is returned.
     */
    public static Point computeRelativePoint(ViewGroup fromParent, View viewTarget) {
        Point relative = new Point(viewTarget.getLeft(), viewTarget.getTop());
        try {
            ViewParent parent = viewTarget.getParent();
            while (!parent.equals(fromParent)) {
                ViewGroup iter = (ViewGroup) parent;
                relative.x += iter.getLeft();
                relative.y += iter.getTop();
                parent = iter.getParent();
            }
            relative.x -= (fromParent.getWidth() - viewTarget.getWidth()) / 2;
            relative.y -= (fromParent.getHeight() - viewTarget.getHeight()) / 2;
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
        }
        return relative;
    }


    /**
     * Depth-first, pre-order search of the descendants, not the start view itself, returning the
     * first view whose content description equals accessibilityId. A match found in a subtree ends
     * the loop through the result check.
     */
    public static View findByContentDescription(WeakReference<View> parentRef, String accessibilityId) {
        View result = null;
        if (parentRef.get() == null || !(parentRef.get() instanceof ViewGroup)) {
            return result;
        }
        int childCount = ((ViewGroup) parentRef.get()).getChildCount();
        try {
            if (!TextUtils.isEmpty(accessibilityId)) {
                String foundId = null;
                for (int i = 0; i < childCount && result == null && parentRef.get() != null; ++i) {
                    if (!(parentRef.get() instanceof ViewGroup)) {
                        continue;
                    }

                    View childView = ((ViewGroup) parentRef.get()).getChildAt(i);
                    CharSequence contentDescription = childView.getContentDescription();
                    if (contentDescription != null) {
                        foundId = contentDescription.toString();
                    }
                    if (accessibilityId.equals(foundId)) {
                        return childView;
                    } else if (childView instanceof ViewGroup) {
                        WeakReference<View> viewRef = new WeakReference<>(childView);
                        result = findByContentDescription(viewRef, accessibilityId);
                    }
                }

            }
        } catch (Exception e) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, "Failed to find element by accessibility Id " + e.getMessage());
        }

        return result;
    }


    /**
     * Visits every ancestor, not just the nearest. Each ScrollView or HorizontalScrollView is
     * scrolled to the target, each NestedScrollView also has its coordinator's app bar collapsed,
     * and each CoordinatorLayout's AppBarLayout is collapsed.
     */
    public static void scrollIntoView(View target) {
        try {
            ViewParent current = target.getParent();
            while (current != null) {
                if (current instanceof ScrollView || current instanceof HorizontalScrollView) {
                    scrollToChild((ViewGroup) current, target);
                }

                if (current instanceof NestedScrollView) {
                    collapseAppBarAndScroll((View) current, target);
                }

                if (CoordinatorLayout.class.isInstance(current)) {
                    // collapse the coordinator layout's app bar, if it has one
                    Object appBarObj = ScrollUtil.getAppBar((ViewGroup) current);
                    if (appBarObj instanceof AppBarLayout) {
                        ScrollUtil.collapseAppBar(appBarObj);
                    }
                }
                current = current.getParent();
            }
        } catch (Throwable t) {
            Logger.error(Logger.LogCategory.FIND_ELEMENT, t.getMessage());
        }
    }

    /**
     * The offset is computed when the posted task runs, so it reflects the layout at that time.
     * Vertical containers scroll on y only, HorizontalScrollView scrolls on x only, and other
     * containers are left untouched.
     */
    public static void scrollToChild(final ViewGroup container, final View child) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Point relativePoint = getRelativePoint(container, child);
                    if (container instanceof ScrollView || container instanceof NestedScrollView) {
                        container.scrollTo(0, relativePoint.y);
                    } else if (container instanceof HorizontalScrollView) {
                        container.scrollTo(relativePoint.x, 0);
                    }
                } catch (Exception e) {
                    Logger.error(Logger.LogCategory.FIND_ELEMENT, e.getMessage());
                }
            }
        });
    }

}
