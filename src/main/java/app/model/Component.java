/*
 * Holds one on-screen element's id, type, canvas, tap-to-hide and visibility flags, and converts
 * it to and from a JSON object keyed elementid, type, canvasid and hideOnTap. The type travels as
 * its lowercase string and is mapped back to the enum by parseType.
 */
package app.model;

import app.overlay.Logger;

import org.json.JSONObject;

public class Component {

    public long elementId;
    public ComponentType type;
    public int canvasId;
    public boolean hideOnTap;
    public boolean visible;

    public Component (long elementId, ComponentType type,int canvasId, boolean hideOnTap) {
        // Components built directly always start visible.
        visible = true;
        this.elementId = elementId;
        this.type = type;
        this.canvasId = canvasId;
        this.hideOnTap = hideOnTap;
    }


    public int getCanvasId() {
        return canvasId;
    }

    /**
     * Unknown or empty names fall back to PROMOTION, so a missing type never fails the parse, but
     * a null name would throw from the String switch.
     */
    public final ComponentType parseType(String name) {
        switch (name) {
            case "tooltip": return ComponentType.COMPONENT_TYPE_TOOLTIP;
            case "promotion": return ComponentType.COMPONENT_TYPE_PROMOTION;
            case "mask": return ComponentType.COMPONENT_TYPE_MASK;
            case "backcover": return ComponentType.COMPONENT_TYPE_BACKCOVER;
            default: return ComponentType.COMPONENT_TYPE_PROMOTION;
        }
    }

    public ComponentType getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHideOnTap() {
        return hideOnTap;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("elementid", elementId);
            jsonObject.put("type", type.getValue());
            jsonObject.put("canvasid", canvasId);
            jsonObject.put("hideOnTap", hideOnTap);
        }
        catch (Exception e) {
            // A failing put is only logged, and the object is returned holding whatever keys were
            // added before the failure.
            Logger.i("Exception: " + e.getMessage());
        }
        return jsonObject;
    }

    public Component(JSONObject obj) {
        // optLong and optInt give 0 for missing or unparseable values, and optBoolean gives false.
        elementId = obj.optLong("elementid");
        // optString returns an empty string for a missing key, which parseType turns into
        // PROMOTION.
        type = parseType(obj.optString("type"));
        canvasId = obj.optInt("canvasid");
        hideOnTap = obj.optBoolean("hideOnTap");
        // Visibility is read from isVisible and defaults to true when absent.
        visible = obj.optBoolean("isVisible", true);
    }

    /**
     * Each constant's value is the string toJson writes and parseType matches.
     */
    public enum ComponentType {
        COMPONENT_TYPE_TOOLTIP ("tooltip"),
        COMPONENT_TYPE_MASK ("mask"),
        COMPONENT_TYPE_BACKCOVER ("backcover"),
        COMPONENT_TYPE_PROMOTION ("promotion");

        public final String value;

        ComponentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    };


}
