/*
 * A Step that also reads an optional docking value from the "draggable" object and a dismiss
 * action from the "dismissible" object in its JSON. The anchors start null and change only through
 * their setters.
 */
package app.overlay;

import app.model.Step;

import org.json.JSONObject;

public class DraggableCampaign extends Step {
    public Float anchorX = null;
    public Float anchorY = null;
    public String docking;
    public String dismissAction;

    public DraggableCampaign(JSONObject data, int formatVersion, String id) {
        super(data, formatVersion, id);
        // Each object is parsed in its own try block, so a failure in one does not skip the other.
        try {
            JSONObject draggable = data.optJSONObject("draggable");
            if (draggable != null) {
                // When the object exists but lacks the key, optString yields an empty string; when
                // the object is absent the field stays null.
                docking = draggable.optString("docking");
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        try {
            JSONObject dismiss = data.optJSONObject("dismissible");
            if (dismiss != null) {
                dismissAction = dismiss.optString("action");
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public String getDismissAction() {
        return dismissAction;
    }

    public String getDocking() {
        return docking;
    }

    public Float getAnchorX() {
        return anchorX;
    }

    public Float getAnchorY() {
        return anchorY;
    }

    public void setAnchorX(Float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY(Float anchorY) {
        this.anchorY = anchorY;
    }
}
