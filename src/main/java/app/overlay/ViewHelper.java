/*
 * Records a tapped view as ContentData for element capture. captureElement reads the feature flags
 * to choose between a full inspection through ViewInspector and a lighter record of the view's id,
 * text, class, index, popup state and path. In the lighter mode it also walks up to any enclosing
 * list container, captures that container and stores the view's position in it.
 * captureElementAsync wraps this and, for web or Flutter views, adds the element that
 * ElementFinder reports before handing the result to a callback.
 */
package app.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

import app.prefs.AnalyticsManager;

public abstract class ViewHelper {

    public interface CaptureCallback {
        void onElementCaptured(ContentData contentData);
    }

    /**
     * Climbs from childAnchor until the next parent is parent, which leaves anchor as parent's
     * direct child, then asks the list for that child's position. For an attached view whose
     * ancestors do not include parent, the climb reaches the window root, whose parent is not a
     * ViewGroup, and the cast throws. That failure, any other exception and any container other
     * than AdapterView or RecyclerView all give 0, so 0 also stands for failure.
     */
    public static int getPositionInParent(View parent, View childAnchor) {
        try {

            /**
             * find the immediate child view that belongs
             * to the current view list
             */
            View anchor = childAnchor;
            ViewParent viewParent = anchor.getParent();
            while (viewParent != null) {
                viewParent = ((ViewGroup) viewParent);
                if (parent == viewParent) {
                    break;
                }

                anchor = (View) viewParent;
                viewParent = anchor.getParent();
            }

            if (parent instanceof AdapterView) {
                return ((AdapterView<?>) parent).getPositionForView(anchor);
            }

            /**
             * RecyclerView implementation
             */
            else if (parent instanceof RecyclerView) {

                // getChildLayoutPosition is reached by reflection on the runtime class, and
                // RecyclerView returns NO_POSITION (-1) for a child with no layout position.
                Method getChildLayoutPositionMethod = parent.getClass().getMethod("getChildLayoutPosition", View.class);
                Object result = getChildLayoutPositionMethod.invoke(parent, anchor);
                if (result instanceof Integer) {
                    return (int) result;
                }
                return (Integer) result;
            }

        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return 0;
    }

    /**
     * Returns the nearest AdapterView or RecyclerView above childView, or null once the climb
     * reaches a view whose parent is missing or is not a View. Only ancestors are tested, not
     * childView itself.
     */
    public static View findParentContainer(View childView) {
        View parent = null;
        /**
         * find the nearest ancestor that is a list container
         * (AdapterView or RecyclerView)
         */
        if (childView.getParent() == null) {
            return parent;
        }

        View anchor = childView;

        do {
            parent = (ViewGroup) anchor.getParent();
            if (parent == null) {
                parent = null;
                break;
            }

            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                break;
            }

            // Stopping before moving up to a non-View parent keeps the next loop's getParent cast
            // from reaching the window root.
            if (parent.getParent() == null || !(parent.getParent() instanceof View)) {
                parent = null;
                break;
            }
            anchor = parent;

        } while (true);

        return parent;
    }


    public static ContentData captureElement(View view, boolean shouldCaptureCms) {
        try {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) return null;
            ContentData contentData = null;
            // Falls back to the ScreenRules default when the config, flags or native rule is
            // missing, or when reading them throws. A value other than 1 or 2 leaves contentData
            // null, so the method returns null.
            int feMethod = ScreenRules.defaultFeMethod;

            try {
                AppConfig config = AppInspector.getInstance().getConfigValue();
                ScreenRules screenRules = config != null ? config.getFeatureFlags() : null;
                if (null != screenRules) {
                    ScreenRules.NativeRule nativeRule = screenRules.getNativeRule();
                    if (null != nativeRule) {
                        feMethod = nativeRule.getFeMethod();
                    }
                }
            } catch (Exception ignore) {
            }

            // 1 = full tree capture, 2 = path-only capture
            if (feMethod == 1) {
                ViewInspector inspector = new ViewInspector(view, activity, shouldCaptureCms);
                ContentData result = inspector.getResult();
                // The round trip through JSON yields a new ContentData built from the inspector's
                // result.
                JSONObject jsonObject = result.toJson();
                contentData = new ContentData(jsonObject);
            } else if (feMethod == 2) {
                int viewId = view.getId();
                CharSequence contentDescription = view.getContentDescription();
                String sContentDesc = !TextUtils.isEmpty(contentDescription) ? contentDescription.toString() : null;
                String sActivity = ViewUtils.getClassName(activity.getClass());
                String sText = ViewUtils.getTextFromViewTree(new WeakReference<>(view));
                String sClassType = ViewUtils.getClassName(view.getClass());
                String sResourceId = null;
                // The lookup throws for ids with no resource entry, which leaves sResourceId null.
                if (viewId != View.NO_ID) {
                    try {
                        sResourceId = view.getContext().getResources().getResourceEntryName(viewId);
                    } catch (Exception ignore) {
                    }
                }

                // Recursion climbs one container per level. The container is captured with CMS
                // capture off, and its own capture looks for a container above it. Nested lists
                // therefore give a chain of cell contents that ends where no list ancestor
                // remains.
                View cellView = findParentContainer(view);

                ContentData cellContent = null;
                int cellPosition = -1;

                if (cellView != null) {
                    cellContent = captureElement(cellView, false);
                    // This is the position of the row that holds view, not of view itself, since
                    // getPositionInParent first climbs to cellView's direct child.
                    cellPosition = getPositionInParent(cellView, view);
                }
                int viewIndex = -1;
                if (view.getParent() instanceof ViewGroup) {
                    viewIndex = ((ViewGroup) view.getParent()).indexOfChild(view);
                }

                boolean isPopupView = false;
                // The tag holds a window type as an Integer. The view counts as a popup when the
                // type is 2, or when the type is any other positive value and the root view is
                // small.
                if (view.getTag(ViewIds.tagKey) != null) {
                    int windowType = (int) view.getTag(ViewIds.tagKey);

                    if (windowType > 0) {
                        if(windowType == 2 || ViewUtils.isSmallView(view.getRootView())){
                            isPopupView = true;
                        }
                    } 
                }

                /**
                 * Ignore IDs less than 100
                 */
                if(viewId < 100){
                    // This runs after the resource name lookup, so an id of 42 is stored as NO_ID
                    // while sResourceId still holds the name found for 42.
                    viewId = View.NO_ID;
                }

                contentData = new ContentData(sActivity, null,
                        sText, viewId, sContentDesc, sResourceId,
                        sClassType, viewIndex, isPopupView,
                        ViewPathBuilder.buildPath(view), cellContent, cellPosition
                );
            }

            // Both capture modes reach here, so either result is stamped with the activity class
            // name and the current screen from AnalyticsManager.
            if (null != contentData) {
                contentData.setActivity(ViewUtils.getClassName(activity.getClass()));
                contentData.setScreen(AnalyticsManager.getInstance().getCurrentView());
            }
            return contentData;
        } catch (Exception e) {
            Logger.i(e.toString());
        }
        return null;
    }


    /**
     * The local capture runs first, on the caller's thread. For views that are neither web nor
     * Flutter, the callback runs right away with that result. x and y are used only for the web
     * request.
     */
    public static void captureElementAsync(int x, int y, View view, boolean shouldCaptureCms , CaptureCallback captureCallback) {
        ContentData contentData = captureElement(view, shouldCaptureCms);
        if (ElementFinder.getInstance().isWebOrFlutterView(view)) {
            // Whether the web lookup succeeds or fails, the callback gets the same contentData. It
            // carries the web element only on success, and only when the local capture was not
            // null.
            ElementFinder.getInstance().requestWebViewCapture(x, y, view, new ElementFinder.ElementCallback() {
                @Override
                public void onElement(UiElement element) {
                    if (contentData != null) {
                        contentData.setWebElemDesc(element);
                    }
                    captureCallback.onElementCaptured(contentData);
                }
                @Override
                public void onFailed() {
                    captureCallback.onElementCaptured(contentData);
                }
            });
        } else {
            captureCallback.onElementCaptured(contentData);
        }
    }

}
