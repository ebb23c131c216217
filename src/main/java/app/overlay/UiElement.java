/*
 * Wraps the JSON object of one web element. The getters read fields with fallbacks, and setFlagged
 * and applyIgnoreOptions write into that same object. toJson hands the object back to the page,
 * and toBasicJson hands back a subset of it.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.RectF;

import org.json.JSONObject;

/**
 * An element of a web page inside a WebView, as the injected bridge script describes it in JSON:
 * key, type, label, desc, visibility (0 when shown), isInput, isReady, hasCompositeElem and frame
 * {x, y, width, height} in CSS pixels of the page. getFrame gives the frame on screen, from the
 * WebView's window location.
 */
public class UiElement {
    private final JSONObject json;
    private final int[] windowLocation;

    /** Text that is not a JSON object gives an element with no properties. */
    public UiElement(String json, int[] windowLocation) {
        // Unparseable text is logged and replaced with an empty object, so every getter then
        // returns its fallback.
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (Exception e) {
            Logger.error("not an element: " + json);
            parsed = new JSONObject();
        }
        this.json = parsed;
        this.windowLocation = windowLocation;
    }

    public String getKey() {
        return json.optString("key", null);
    }

    public String getType() {
        return json.optString("type", null);
    }

    public String getLabel() {
        return json.optString("label", null);
    }

    public String getDesc() {
        return json.optString("desc", null);
    }

    public int getVisibility() {
        // A missing visibility reads as 0, that is, shown.
        return json.optInt("visibility", 0);
    }

    public boolean isInput() {
        return json.optBoolean("isInput");
    }

    public boolean isReady() {
        // A missing isReady counts as ready, unlike the other flags, which default to false.
        return json.optBoolean("isReady", true);
    }

    public boolean hasCompositeElem() {
        return json.optBoolean("hasCompositeElem");
    }

    /** The frame in screen pixels, or null when the page gave none. */
    public RectF getFrame() {
        JSONObject frame = json.optJSONObject("frame");
        if (frame == null) {
            return null;
        }
        // Page pixels are scaled by the system display density, then shifted by the window
        // location, which is already in screen pixels. Example: density 2, frame {x 10, y 20,
        // width 100, height 50} and location [0, 80] give left 20, top 120, right 220, bottom 220.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float left = (float) frame.optDouble("x", 0) * density;
        float top = (float) frame.optDouble("y", 0) * density;
        // The offset is skipped when the location is null or has fewer than two entries.
        if (windowLocation != null && windowLocation.length > 1) {
            left += windowLocation[0];
            top += windowLocation[1];
        }
        return new RectF(left, top, left + (float) frame.optDouble("width", 0) * density, top + (float) frame.optDouble("height", 0) * density);
    }

    /** Whether the page should focus the element when it is an input. */
    public void setFlagged(boolean focus) {
        try {
            json.put("inputAutoFocus", focus);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /** Tells the page's matcher to leave out what the screen's rule ignores. */
    public void applyIgnoreOptions(ScreenRules.WebRule rule) {
        try {
            if (rule != null) {
                // A null rule leaves the element unchanged.
                json.put("ignoreOptions", rule.toJson());
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public JSONObject toJson() {
        // Returns the live object, not a copy, so later writes show in it.
        return json;
    }

    /** What the page needs to find the element again: its key and description. */
    public JSONObject toBasicJson() {
        JSONObject basic = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a missing key or desc is left
            // out; ignoreOptions appears only after applyIgnoreOptions has stored it.
            basic.put("key", getKey());
            basic.put("desc", getDesc());
            basic.putOpt("ignoreOptions", json.opt("ignoreOptions"));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return basic;
    }
}
