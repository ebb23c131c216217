/*
 * Describes a UI element so that two descriptions can be compared and stored as JSON. It records
 * the element's activity, fragment, text, resource id, class, index on its parent, dialog flag,
 * view path or xpath, and optionally the description of an enclosing list. Instances come from
 * four constructors: a version-1 form built from live Activity and Fragment objects, a version-2
 * form built from names and ids, a copy constructor, and a JSON reader that pairs with toJson.
 * equals is a lenient match in which unset fields don't count against a match.
 */
package app.overlay;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentData {
    public String screen;
    public String activity;
    public boolean input = false;
    public String fragment;
    /**
     * A raw List filled from JSON by ViewPathNode.fromJsonArray and written back with
     * ViewPathNode.toJsonArray.
     */
    public List path;
    public ContentData listDesc;
    /**
     * hasListIndex treats -1 as "no list". A field left unset, or read from JSON that lacks the
     * key, is 0 instead.
     */
    public int indexOfListInPath;
    public int viewPositionInList;
    public String text;
    public UiElement webElemDesc;
    public boolean onDialog;
    /**
     * Null until setPosition is called; neither the JSON reader nor the copy constructor sets it.
     */
    public Integer position = null;
    /**
     * 1 for descriptions built from live objects or from JSON without a version, and 2 for those
     * built from names and ids.
     */
    public int version;
    public int id;
    public String idName;
    public String accessibilityId;
    public String className;
    public int indexOnParent;
    public CampaignNodePath xpath;

    public ContentData() {
        this.version = 1;
    }

    public String getAccessibilityId() {
        return accessibilityId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setWebElemDesc(UiElement webElemDesc) {
        this.webElemDesc = webElemDesc;
    }

    /**
     * Forwards the rule only when a web element description exists; otherwise the call does
     * nothing.
     */
    public void setWebElemListener(ScreenRules.WebRule listener) {
        if (webElemDesc != null) {
            webElemDesc.applyIgnoreOptions(listener);
        }
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * For className, text, idName, activity and fragment, a mismatch is found only when both sides
     * are non-empty and differ. For example, text "OK" against "" passes, while "OK" against
     * "Cancel" fails. xpath and listDesc likewise fail only when both are non-null and unequal.
     * indexOnParent and onDialog must always agree. screen, path, id, accessibilityId,
     * webElemDesc, position and version are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentData)) {
            return false;
        }

        ContentData elem = (ContentData) o;

        if (!TextUtils.isEmpty(className)
                && !TextUtils.isEmpty(elem.getClassName())
                && !className.equals(elem.getClassName())) {
            return false;
        }

        if (!TextUtils.isEmpty(text)
                && !TextUtils.isEmpty(elem.getText())
                && !text.equals(elem.getText())) {
            return false;
        }

        if (!TextUtils.isEmpty(idName)
                && !TextUtils.isEmpty(elem.getIdName())
                && !idName.equals(elem.getIdName())) {
            return false;
        }


        if (xpath != null
                && elem.getXpath() != null
                && !xpath.equals(elem.getXpath())) {
            return false;
        }

        // Nested list descriptions are compared with this same lenient equals, recursively.
        if (listDesc != null
                && elem.getListDesc() != null
                && !listDesc.equals(elem.getListDesc())) {
            return false;
        }

        if (!TextUtils.isEmpty(activity)
                && !TextUtils.isEmpty(elem.getActivity())
                && !activity.equals(elem.getActivity())) {
            return false;
        }

        if (!TextUtils.isEmpty(fragment)
                && !TextUtils.isEmpty(elem.getFragment())
                && !fragment.equals(elem.getFragment())) {
            return false;
        }

        if (indexOnParent != elem.getIndexOnParent()) {
            return false;
        }

        return onDialog == elem.isOnDialog();
    }

    public String getActivity() {
        return activity;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getFragment() {
        return fragment;
    }

    public UiElement getWebElemDesc() {
        return this.webElemDesc;
    }

    public int getId() {
        return id;
    }

    public String getIdName() {
        return idName;
    }

    public int getIndexOfListInPath() {
        return indexOfListInPath;
    }

    public Integer getPosition() {
        return this.position;
    }

    /**
     * When a web element description is present, it alone decides whether this is an input, and
     * the input flag is ignored.
     */
    public boolean isInputElement() {
        if (this.webElemDesc != null) {
            return this.webElemDesc.isInput();
        }

        return this.input;
    }

    public ContentData getListDesc() {
        return listDesc;
    }

    public List getPath() {
        return path;
    }

    public String getScreen() {
        return screen;
    }

    public String getText() {
        return text;
    }

    public int getVersion() {
        return version;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    @Override
    public String toString() {
        return "WMElementDescription {" +
                "mScreen=" + screen +
                ", mActivityCanonicalName=" + activity + "'" +
                ", mIsInput='" + input + "'" +
                ", mFragmentCanonicalName='" + fragment + "'" +
                ", mIndexOfListInPath='" + indexOfListInPath + "'" +
                ", mViewPositionInList='" + viewPositionInList + "'" +
                ", mText='" + text + "'" +
                ", mId='" + id + "'" +
                ", mAccessibilityId='" + accessibilityId + "'" +
                ", mIdName='" + idName + "'" +
                ", mClassName='" + className + "'" +
                ", mVersion='" + version + "'" +
                ", mViewIndexOnParent='" + indexOnParent + "'" +
                '}';
    }

    public int getIndexOnParent() {
        return indexOnParent;
    }

    public int getViewPositionInList() {
        return viewPositionInList;
    }

    public CampaignNodePath getXpath() {
        return xpath;
    }

    public boolean hasWebElemDesc() {
        return this.webElemDesc != null;
    }

    public boolean hasListIndex() {
        return indexOfListInPath != -1;
    }

    public boolean isOnDialog() {
        return onDialog;
    }

    /**
     * Stores canonical class names, so activity must not be null; a null fragment leaves fragment
     * null. id, idName, className and indexOnParent keep their defaults.
     */
    public ContentData(Activity activity, Fragment fragment, List path, int indexOfListInPath,
                int viewPositionInList, String text, boolean onDialog) {
        this.activity = activity.getClass().getCanonicalName();
        this.fragment = fragment != null ? fragment.getClass().getCanonicalName() : null;
        this.path = path;
        this.indexOfListInPath = indexOfListInPath;
        this.viewPositionInList = viewPositionInList;
        this.text = text;
        this.onDialog = onDialog;
        this.version = 1;
    }

    /**
     * Copy constructor
     */
    public ContentData(ContentData data) {
        // A null source leaves every field at its default, including version 0. listDesc is
        // deep-copied through this constructor, while path, webElemDesc and xpath point to the
        // source's objects. input takes isInputElement(), so a web description's answer replaces
        // the source's raw flag. position stays null.
        if (data != null) {
            this.screen = data.getScreen();
            this.activity = data.getActivity();
            this.input = data.isInputElement();
            this.fragment = data.getFragment();
            this.path = data.getPath();
            this.indexOfListInPath = data.getIndexOfListInPath();
            this.viewPositionInList = data.getViewPositionInList();
            if (data.getListDesc() != null) {
                this.listDesc = new ContentData(data.getListDesc());
            }
            this.text = data.getText();
            this.webElemDesc = data.getWebElemDesc();
            this.onDialog = data.isOnDialog();
            this.version = data.getVersion();
            this.idName = data.getIdName();
            this.id = data.getId();
            this.accessibilityId = data.getAccessibilityId();
            this.className = data.getClassName();
            this.indexOnParent = data.getIndexOnParent();
            if (data.getXpath() != null) {
                this.xpath = data.getXpath();
            }
        }
    }

    /**
     * screen, path and webElemDesc stay null here, and indexOfListInPath stays 0.
     */
    public ContentData(String activityName, String fragmentName, String text, int id, String accessibilityId,
                String idName, String className, int indexOnParent, boolean onDialog, CampaignNodePath xpathList, ContentData listDesc, int viewPositionInList) {
        this.id = id;
        this.accessibilityId = accessibilityId;
        this.idName = idName;
        this.className = className;
        this.text = text;
        this.onDialog = onDialog;
        this.activity = activityName;
        this.fragment = fragmentName;
        this.indexOnParent = indexOnParent;
        this.version = 2;
        this.xpath = xpathList;
        this.listDesc = listDesc;
        this.viewPositionInList = viewPositionInList;
    }

    /**
     * Reads the keys that toJson writes. Missing string keys become empty strings rather than
     * null, except accessibilityId; equals treats empty strings as unset. id defaults to -1 and
     * version to 1. An exception is logged, and the fields read before it are kept.
     */
    public ContentData(JSONObject o) {
        try {
            this.screen = o.optString("screen");
            this.activity = o.optString("activity");
            this.input = o.optBoolean("isInput");
            this.fragment = o.optString("fragment");
            JSONArray path = o.optJSONArray("path");
            if (path != null) {
                this.path = ViewPathNode.fromJsonArray(path);
            }
            this.indexOfListInPath = o.optInt("indexOfListInPath");
            this.viewPositionInList = o.optInt("viewPositionInList");
            this.text = o.optString("text");
            this.onDialog = o.optBoolean("isOnDialog");
            this.version = o.optInt("version", 1);
            this.id = o.optInt("id", -1);
            this.accessibilityId = o.optString("accessibilityId", null);
            this.idName = o.optString("id_name");
            this.className = o.optString("class_name");
            this.indexOnParent = o.optInt("index_on_parent");

            // webElemDesc is stored as a JSON string inside the object, matching the string that
            // toJson writes.
            String webElemDesc = o.optString("webElemDesc");
            if (!TextUtils.isEmpty(webElemDesc)) {
                this.webElemDesc = new UiElement(webElemDesc, null);
            }

            JSONObject xpath = o.optJSONObject("xpath");
            if (xpath != null) {
                this.xpath = new CampaignNodePath(xpath);
            } else {
                this.xpath = null;
            }

            // A nested list description is parsed recursively by this same constructor.
            JSONObject listDesc = o.optJSONObject("list_desc");
            if (listDesc != null) {
                this.listDesc = new ContentData(listDesc);
            } else {
                this.listDesc = null;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /*
     * Convert object to json string
     * */
    public JSONObject toJson() {
        // An empty fragment or idName is left out, as are a null path, webElemDesc, xpath or
        // listDesc. Android's JSONObject.put also drops a key whose value is null. sdk_ver is
        // written here but not read by the JSON constructor. On an exception, the partly filled
        // object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("screen", screen);
            json.put("activity", activity);
            json.put("isInput", input);
            if (!TextUtils.isEmpty(fragment)) {
                json.put("fragment", fragment);
            }
            if (path != null) {
                json.put("path", ViewPathNode.toJsonArray(path));
            }

            json.put("indexOfListInPath", indexOfListInPath);
            json.put("viewPositionInList", viewPositionInList);
            json.put("text", text);
            if (webElemDesc != null) {
                json.put("webElemDesc", webElemDesc.toJson().toString());
            }
            json.put("isOnDialog", onDialog);
            json.put("sdk_ver", UserData.getInstance().getSdkVersion());
            json.put("version", version);
            json.put("id", id);
            if (!TextUtils.isEmpty(idName)) {
                json.put("id_name", idName);
            }
            json.put("accessibilityId", accessibilityId);
            json.put("class_name", className);
            json.put("index_on_parent", indexOnParent);
            if (xpath != null) {
                json.put("xpath", xpath.toJson());
            }
            if (listDesc != null) {
                json.put("list_desc", listDesc.toJson());
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return json;
    }
}
