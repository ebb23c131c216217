/*
 * One step of a recorded path to a view, storing its id, resource name, class, index among
 * siblings and list type, with JSON conversion so paths can be saved and restored. At capture time
 * the View constructor decides whether the id alone identifies the view. At replay, findView
 * searches under a fragment, the activity or the front popup, and findMappedView resolves the view
 * by numeric id and by resource name, breaking conflicts by the recorded class and then the
 * sibling index. equals and hashCode compare nodes while ignoring the index for special list types
 * or when either side has none.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewPathNode {

    // 0 = resolved by id, 1 = resolved through a list
    public int suspectType;
    /**
     * Numeric view id; when it reads as -1 from JSON, that constructor defaults suspectType to 1.
     */
    public int viewId;
    /**
     * Position among the parent's children, where -1 means not recorded. In that case
     * findMappedView takes the name lookup on a tie, and equals skips the index comparison.
     */
    public int indexOfChild;
    /**
     * Stays 0 after the View constructors and -1 after the JSON one unless setListType is called;
     * values 10 and 20 count as special.
     */
    public int listType;
    /**
     * Null from the View constructor when the node is not id-based, and "" after a failed name
     * lookup or a JSON read without the field.
     */
    public String idName;
    public String viewClassName;

    /**
     * When set, findView searches only the front popup and ignores the activity and fragment.
     */
    public boolean useGlobalView = false;

    public ViewPathNode(View view) {
        this(view, -1);
    }

    /**
     * The suspectType default depends on viewId, so viewId must be read first. A missing class
     * name stays null, which makes the class check in findMappedView throw and return the
     * name-based view.
     */
    public ViewPathNode(JSONObject jsonObject){
        listType = jsonObject.optInt("listType", -1);
        indexOfChild = jsonObject.optInt("indexOfChild", 0);
        idName = jsonObject.optString("idName", "");
        viewId = jsonObject.optInt("id", -1);
        suspectType = jsonObject.optInt("suspectType", viewId != -1 ? 0 : 1);
        viewClassName = jsonObject.optString("viewClassCanonicalName", null);
        // Create log message.
        Logger.e("findViewById() initialized ViewPathNode with data: %s", this.toString());
    }

    public ViewPathNode(View view, int indexOfChild) {

        // viewId must be set before findMappedView runs, since that lookup uses it. idName is
        // still null at this point, so only the numeric lookup takes part.
        this.viewId = view.getId();

        // Check if view id exists,
        if (this.viewId != View.NO_ID && findMappedView(view.getRootView()) == view && this.viewId > 1000) {
            this.suspectType = 0;
            this.idName = getResourceName(view.getContext(), viewId);
        } else {
            this.suspectType = 1;
        }
        this.indexOfChild = indexOfChild;
        this.viewClassName = view.getClass().getCanonicalName();

    }

    /**
     * Looks in the app's resources, then in the system resources under the app package name.
     * Returns 0 when neither has the name, and -1 for a null name or any other exception.
     */
    public static int getResourceIdByName(Context context, String idName) {
        try {
            if (idName == null) {
                Logger.e("resource name returned null. stopping.");
                throw new NullPointerException("ID name is null.");
            }

            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            if (id == 0) {
                return Resources.getSystem().getIdentifier(idName, "id", context.getPackageName());
            }
            return id;
        } catch (Exception e) {
           Logger.i("ERR  getResourceInt , Couldn't find id of resource name");
        }
        return -1;
    }

    /**
     * Returns "" when the id has no resource entry.
     */
    public static String getResourceName(Context context, int viewId) {
        String name = "";
        try {
            name = context.getResources().getResourceEntryName(viewId);
        } catch (Exception e) {
           Logger.i("ERR getResourceName ,"+"Couldn't find id of resource name" + e.getLocalizedMessage());
        }

        return name;
    }

    /**
     * Stops at the first element that fails to parse and keeps the nodes read before it.
     */
    public static List<ViewPathNode> fromJsonArray(JSONArray jsonArray) {
        List<ViewPathNode> mappedViews = new ArrayList<>();
        try {

            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                mappedViews.add(new ViewPathNode(jsonObject));
            }
        }catch (Exception e)
        {
            Logger.i("failed "+e.getMessage());
        }
        return mappedViews;
    }

    /**
     * Each node becomes an object with the keys the JSON constructor reads, so a list survives a
     * round trip.
     */
    public static JSONArray toJsonArray( List<ViewPathNode> views ){
        JSONArray jsonArray = new JSONArray();
        try {

            for( ViewPathNode v : views){
                jsonArray.put(v.toJson());
            }
        }catch (Exception e)
        {
            Logger.i("failed "+e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Searches only when ViewUtils reports a popup and the front popup root is present; otherwise
     * returns null.
     */
    public View findGlobalView() {
        View popupRoot = ViewUtils.getFrontPopupView();
        if (ViewUtils.hasPopup()) {
            if (null != popupRoot) {
                return findMappedView(popupRoot);
            }
        }
        return null;
    }

    public View findViewInActivity(Activity activity) {
        View rootView = ViewUtils.getRootView2(activity);
        if (rootView != null)
            return findMappedView(rootView);
        return null;
    }

    /**
     * A null activity gives null. The fragment's view is tried first, and the activity root from
     * getRootView2 serves as the fallback when the fragment has no view or no match.
     */
    public View findView(Activity activity, Fragment fragment) {
        if (activity == null) return null;

        if (useGlobalView) {
            return findGlobalView();
        } else {
            // Prioritize fragment's view if provided
            if (fragment != null && fragment.getView() != null) {
                View fragmentView = findMappedView(fragment.getView());
                if (fragmentView != null) {
                    return fragmentView;
                }
            }

            return findViewInActivity(activity);
        }
    }

    /**
     * Runs the numeric lookup under rootView, then under the current activity's decor view if that
     * misses; the name lookup runs only under rootView. With one hit, that hit is returned, and
     * with the same view from both lookups, that view. Two different views are settled by the
     * recorded class and then indexOfChild, defaulting to the name-based view. Any exception
     * outside the class check returns null.
     */
    public View findMappedView(View rootView) {
        try {
            View viewFromInt = rootView.findViewById(viewId);
            View viewFromString = null;
            if (idName != null) {
                try {
                    viewFromString = rootView.findViewById(getResourceIdByName(rootView.getContext(), idName));
                } catch (Exception e) {
                    Logger.e("ERR findViewById(getResourceInt " + e.getLocalizedMessage());
                }
            }

            if (viewFromInt == null) {
                Logger.e("findViewById()  viewFromInt is null try getDecorView");
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                if (null != activity) {
                    Window window = activity.getWindow();
                    View decorView = window.peekDecorView();
                    if (null != decorView) {
                        viewFromInt = decorView.findViewById(viewId);
                    }
                }
            }

            if (viewFromInt == null) {
                Logger.e("findViewById() viewFromInt is null.");
                return viewFromString;
            } else if (viewFromString == null) {
                Logger.e("findViewById() viewFromInt and viewFromString are null.");
                return viewFromInt;
            } else if (viewFromInt == viewFromString) {
                Logger.e("findViewById() both view options are the same. found view: %s", viewFromString.toString());
                return viewFromInt;
            }
            try {
                // Example of the tie-break: both views match the recorded class and indexOfChild
                // is 2. If the name view sits at index 2 it wins; otherwise the id view at index 2
                // wins; otherwise the name view is returned. A class name that cannot be loaded
                // lands in the catch and also returns the name view.
                Class<?> classToCompare = Class.forName(viewClassName);

                boolean stringResult = classToCompare.isAssignableFrom(viewFromString.getClass());
                boolean intResult = classToCompare.isAssignableFrom(viewFromInt.getClass());

                Logger.e("findViewById() both types of views were found with different view pointers. string-view class: %s, int-view class: %s. recorded view class: %s",
                        viewFromString.getClass().getCanonicalName(), viewFromInt.getClass().getCanonicalName(), viewClassName);
                if (stringResult) {
                    if (!intResult) {
                        Logger.e("findViewById() view-string has the same class, view-int doesn't.");
                        return viewFromString;
                    } else {
                        Logger.e("findViewById() both views had the same classes. searching via index");
                        // Try to search by index
                        if (indexOfChild == -1) return viewFromString;
                        if (viewFromString.getParent() instanceof ViewGroup) {
                            int stringViewIndex = ((ViewGroup) viewFromString.getParent()).indexOfChild(viewFromString);
                            if (stringViewIndex == indexOfChild) {
                                Logger.e("findViewById() view-string has the right index of %s", indexOfChild);
                                return viewFromString;
                            }
                        }

                        if (viewFromInt.getParent() instanceof ViewGroup) {
                            int intViewIndex = ((ViewGroup) viewFromInt.getParent()).indexOfChild(viewFromInt);
                            if (intViewIndex == indexOfChild) {
                                Logger.e("findViewById() view-int has the right index of", indexOfChild);
                                return viewFromInt;
                            }
                        }

                        Logger.e("findViewById() no view had the right index. returning default view-string.");
                        return viewFromString;
                    }
                } else if (intResult) {
                    Logger.e("findViewById() view-int has the right class.");
                    return viewFromInt;
                }
                Logger.e("findViewById() both views have the wrong type of class. returning view-string");
                return viewFromString;
            } catch (Exception e) {
                Logger.i("Failed to get proper view in findViewById#1. error: %s", e.getMessage());
                return viewFromString;
            }
        } catch (Exception e) {
            Logger.i("Failed to get proper view in findViewById#2. error: %s", e.getMessage());
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewPathNode)) return false;
        ViewPathNode other = (ViewPathNode) obj;

        // Id, suspectType and listType must match exactly. indexOfChild is compared only for
        // non-special list types when both sides recorded one, and idName must be non-null on this
        // side and equal to the other's.
        if ((this.viewId != other.viewId) || (this.suspectType != other.suspectType) || (this.listType != other.listType)) {
            return false;
        }

        if (!isListTypeSpecial() && indexOfChild != other.indexOfChild && other.indexOfChild != -1 && indexOfChild != -1) {
            return false;
        }

        return this.idName != null && this.idName.equals(other.idName)
                && Objects.equals(this.viewClassName, other.viewClassName);
    }

    @Override
    public int hashCode() {
        // Leaves out indexOfChild, which equals can ignore, so nodes that are equal under equals
        // share a hash.
        return Objects.hash(viewId, suspectType, listType, idName, viewClassName);
    }

    public void setUseGlobalView(boolean useGlobalView) {
        this.useGlobalView = useGlobalView;
    }

    public boolean matchesId(int id) {
        return id == this.viewId;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getIndexOfChild() {
        return indexOfChild;
    }

    public int getListType() {
        return listType;
    }

    public final boolean isListTypeSpecial() {
        // List types 10 and 20 make equals skip the index comparison.
        return listType == 20 || listType == 10;
    }

    public final boolean isIdBased() {
        return this.suspectType == 0;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("suspectType", this.suspectType);
            jsonObject.put("listType", this.listType);
            jsonObject.put("indexOfChild" , this.indexOfChild);
            // JSONObject.put drops the key when idName is null, so the JSON constructor reads it
            // back as "".
            jsonObject.put("idName", this.idName);
            jsonObject.put("id", this.viewId);
            jsonObject.put("viewClassCanonicalName",this.viewClassName);
        }catch (Exception e){
            Logger.i("failed to create json object "+e.getMessage());
        }
        return jsonObject;
    }


    @Override
    public String toString() {
        return "ViewPathNode{" +
                "type=" + suspectType +
                ", listType=" + listType +
                ", indexOfChild=" + indexOfChild +
                ", id=" + viewId +
                ", idName='" + idName + '\'' +
                ", className='" + viewClassName + '\'' +
                '}';
    }
}
