/*
 * Parses a UI element description from JSON text into fields, recursing for a nested list
 * description, and serialises it back with toJson. The xpath is read as a JSON object through
 * CampaignNodePath and written back as a path string.
 */
package app.overlay;

import android.text.TextUtils;

import org.json.JSONObject;

public class UiElementNode {

    public String type;
    public String text;
    public Integer depth;
    public Integer placeOrder;
    public String testTag;
    public String contentDescription;
    public CampaignNodePath xpath;
    public UiElementNode listDesc;
    public boolean isTextField = false;

    public UiElementNode(String jsonString) {
        try {
            // On a parse failure the error is logged and any field not yet set stays null, with
            // isTextField false.
            JSONObject jsonObject = new JSONObject(jsonString);
            type = jsonObject.optString("type");
            // optString never returns null, so contains is always safe here; any type name
            // containing TextField counts.
            isTextField = type.contains("TextField");
            text = jsonObject.optString("text");
            // optInt yields 0 for a missing key, so depth and placeOrder are never null after a
            // successful parse.
            depth = jsonObject.optInt("depth");
            placeOrder = jsonObject.optInt("placeOrder");
            testTag = jsonObject.optString("testTag");
            contentDescription = jsonObject.optString("contentDescription");
            JSONObject xpathObj = jsonObject.optJSONObject("xpath");
            xpath = xpathObj != null ? new CampaignNodePath(xpathObj) : null;
            JSONObject listDescriptionObj = jsonObject.optJSONObject("list_desc");
            // The nested object is turned back into text so the same constructor can parse it
            // recursively.
            listDesc = listDescriptionObj != null ? new UiElementNode(listDescriptionObj.toString()) : null;
        } catch (Exception e) {
            Logger.error("failed to parse : " + e.getMessage());
        }

    }

    public boolean isTextField() {
        return isTextField;
    }

    public String getText() {
        // Empty text is reported as null, so callers only need to check for null.
        return !TextUtils.isEmpty(text) ? text : null;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("text", text);
            jsonObject.put("depth", depth);
            jsonObject.put("placeOrder", placeOrder);
            jsonObject.put("testTag", testTag);
            jsonObject.put("contentDescription", contentDescription);
            if (xpath != null) {
                // xpath is written as a string, while the constructor reads it only as an object,
                // so parsing this output again leaves xpath null.
                jsonObject.put("xpath", xpath.toPathString());
            }
            if (listDesc != null) {
                jsonObject.put("list_desc", listDesc.toJson());
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return jsonObject;
    }
}
