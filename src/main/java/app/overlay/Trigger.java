/*
 * Holds a flow item's trigger settings on top of FlowItem's own data: label, type, action,
 * call-to-action, capture position, input and swipe options, and flags for skipping, dismissal and
 * screen matching. A Trigger is built from JSON with the id passed separately, or copied from
 * another Trigger. toJson writes it back with the same keys over FlowItem's JSON. The action
 * "input" adds a next_step_trigger object, and "swipe" adds direction and sensitivity. isActive
 * reads the current visibility for this trigger's id from ElementStateManager.
 */
package app.overlay;

import android.text.TextUtils;

import org.json.JSONObject;

public class Trigger extends FlowItem {
    public String label;
    public String type;
    public String action;
    public String cta;
    public String capturePosition;
    public int ctaId;
    public boolean hybrid;
    public boolean inputAutoFocus;
    public boolean skippable;
    /**
     * The three next-step flags default to true. Only a non-empty next_step_trigger object
     * overrides them.
     */
    public boolean keyboardClosedTrigger = true;
    public boolean focusLostTrigger = true;
    public boolean keyboardEnterTrigger = true;
    public String uuid;
    public boolean dismissOnAnyTap = false;
    public boolean ignoreScreen;
    /**
     * Stored inverted, as 100 minus the JSON value.
     */
    public int swipeSensitivity;
    public String swipeDirection = "any_side";

    /**
     * Get the label
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the type
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    public boolean isDismissOnAnyTap() {
        return dismissOnAnyTap;
    }

    public void setDismissOnAnyTap(boolean dismissOnAnyTap) {
        this.dismissOnAnyTap = dismissOnAnyTap;
    }

    public boolean isIgnoreScreen() {
        return ignoreScreen;
    }

    public boolean isInput() {
        return action != null && action.equals("input");
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isSwipe() {
        return action != null && action.equals("swipe");
    }

    public boolean isKeyboardClosed() {
        return keyboardClosedTrigger;
    }

    public boolean isKeyboardEnterClicked() {
        return keyboardEnterTrigger;
    }

    /*
     * Convert Trigger object back to JSONObject
     * */
    @Override
    public JSONObject toJson() {
        JSONObject item = new JSONObject();
        try {
            // The FlowItem JSON replaces the empty object, so if super.toJson throws, the empty
            // object is returned.
            item = super.toJson();
            item.put("data", getData() != null ? getData().toJson().toString() : null);
            item.put("label", this.getLabel());
            item.put("type", this.getType());
            item.put("action", this.getAction());
            if (isSwipe()) {
                item.put("swipe_direction", swipeDirection);
                // Reverses the inversion and writes the result as a string: a stored 70 is written
                // as "30".
                item.put("swipe_sensitivity", Integer.toString(100 - swipeSensitivity));
            }

            // The next-step flags are written only for input actions.
            if (isInput()) {
                JSONObject nextStepJson = new JSONObject();
                nextStepJson.put("keyboard_closed", keyboardClosedTrigger);
                nextStepJson.put("focus_lost", focusLostTrigger);
                nextStepJson.put(
                        "keyboard_enter_clicked", keyboardEnterTrigger);
                item.put("next_step_trigger", nextStepJson);
            }
            // Triggers built from JSON always have a non-null uuid, possibly empty, because
            // optString returns an empty string for a missing key.
            if (uuid != null) {
                item.put("uuid", uuid);
            }
            item.put("cta", this.getCta());
            item.put("capture_position", this.getCapturePosition());
            item.put("cta_id", this.getCtaId());
            item.put("elementid", this.getId());
            item.put("is_hybrid", this.isHybrid());
            item.put("input_auto_focus", this.isInputAutoFocus());
            item.put("skippable", this.isSkippable());
            item.put("dismiss_on_any_tap", this.isDismissOnAnyTap());
            item.put("ignore_screen", this.isIgnoreScreen());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return item;
    }

    /**
     * Construct class object from JSONObject
     *
     * @param jo the element JSON
     * @param id the element id
     */
    public Trigger(JSONObject jo, String id) {
        // super(jo) runs before any field here is set. setId at the end runs even when the parsing
        // below fails and is logged.
        super(jo);

        try {
            label = jo.optString("label");
            type = jo.optString("type");
            action = jo.optString("action");
            cta = jo.optString("cta");
            // An empty or missing cta falls back to the fixed step URI; the copy constructor
            // applies the same fallback.
            if (TextUtils.isEmpty(cta)) {
                cta = "abbi://wt/step";
            }
            capturePosition = jo.optString("capture_position");
            ctaId = jo.optInt("cta_id");
            hybrid = jo.optBoolean("is_hybrid");
            // inputAutoFocus defaults to true when absent, while skippable, dismissOnAnyTap and
            // ignoreScreen default to false.
            inputAutoFocus = jo.optBoolean("input_auto_focus", true);
            skippable = jo.optBoolean("skippable", false);
            dismissOnAnyTap = jo.optBoolean("dismiss_on_any_tap", false);
            ignoreScreen = jo.optBoolean("ignore_screen", false);
            // Inverted on read: the default 50 stays 50, and a JSON value of 30 becomes 70. optInt
            // also accepts the numeric string that toJson writes.
            swipeSensitivity = 100 - jo.optInt("swipe_sensitivity", 50);
            swipeDirection = jo.optString("swipe_direction", "any_side");
            uuid = jo.optString("uuid");
            JSONObject nextStepJson = jo.optJSONObject("next_step_trigger");
            // A missing or empty next_step_trigger keeps the field defaults, and each flag inside
            // it also defaults to true.
            if (nextStepJson != null && nextStepJson.length() != 0) {
                keyboardClosedTrigger =
                        nextStepJson.optBoolean("keyboard_closed", true);
                focusLostTrigger =
                        nextStepJson.optBoolean("focus_lost", true);
                keyboardEnterTrigger =
                        nextStepJson.optBoolean(
                                "keyboard_enter_clicked", true);
            }

        } catch (Exception e) {
            Logger.error("Couldn't parse element object: " + e.toString());
        }

        setId(id);
    }

    /**
     * Copy constructor to create object from another object
     */
    public Trigger(Trigger t) {
        // Copies each field through the getters, including the already inverted swipeSensitivity,
        // so the inversion is not applied twice.
        super(t);

        label = t.getLabel();
        type = t.getType();
        action = t.getAction();
        cta = t.getCta();
        if (TextUtils.isEmpty(cta)) {
            cta = "abbi://wt/step";
        }
        capturePosition = t.getCapturePosition();
        ctaId = t.getCtaId();
        hybrid = t.isHybrid();
        inputAutoFocus = t.isInputAutoFocus();
        skippable = t.isSkippable();
        ignoreScreen = t.isIgnoreScreen();
        uuid = t.uuid;
        dismissOnAnyTap = t.isDismissOnAnyTap();
        keyboardClosedTrigger = t.isKeyboardClosed();
        focusLostTrigger = t.isFocusLost();
        keyboardEnterTrigger = t.isKeyboardEnterClicked();
        swipeDirection = t.getSwipeDirection();
        swipeSensitivity = t.getSwipeSensitivity();
    }

    // Setters

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCapturePosition(String capturePosition) {
        this.capturePosition = capturePosition;
    }

    // Getters

    public boolean isFocusLost() {
        return focusLostTrigger;
    }

    public String getAction() {
        return action;
    }

    public String getCapturePosition() {
        return capturePosition;
    }

    public String getCta() {
        return cta;
    }

    public int getCtaId() {
        return ctaId;
    }

    public boolean isHybrid() {
        return hybrid;
    }

    public boolean isInputAutoFocus() {
        return inputAutoFocus;
    }

    public void setSwipeSensitivity(int swipeSensitivity) {
        this.swipeSensitivity = swipeSensitivity;
    }

    public int getSwipeSensitivity() {
        return swipeSensitivity;
    }

    public String getSwipeDirection() {
        return swipeDirection;
    }

    public void setSwipeDirection(String swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /** Whether the element is shown on the screen now, as the element state poll last saw it. */
    public boolean isActive() {
        ViewState state = ElementStateManager.getInstance().getState(getId());
        // With no state recorded for this id, the element counts as not visible.
        return state != null && state.getVisible();
    }
}
