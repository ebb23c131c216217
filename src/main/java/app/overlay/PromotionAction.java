/*
 * Holds one promotion action's action, type and cta strings, read from JSON and written back as
 * JSON.
 */
package app.overlay;

import org.json.JSONObject;

public class PromotionAction {

    public String action;
    public String type;
    public String cta;

    /**
     * optString yields "" for a missing key. A null actionObject throws inside the try, is logged,
     * and leaves all three fields null.
     */
    public PromotionAction(JSONObject actionObject) {
        try {
            action = actionObject.optString("action");
            type = actionObject.optString("type");
            cta = actionObject.optString("cta");
        } catch (Exception e) {
            Logger.i("WMPromotionsActionsObject " + e.getMessage());
        }
    }

    public String getAction() {
        return action;
    }

    public String getCta() {
        return cta;
    }

    public String getType() {
        return type;
    }

    /**
     * A null field is left out, because JSONObject.put removes the key for a null value.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("action", this.action);
            json.put("type", this.type);
            json.put("cta", this.cta);
        }
        catch (Exception e) {
            Logger.i("Exception: " + e.getMessage());
        }
        return json;
    }
}
