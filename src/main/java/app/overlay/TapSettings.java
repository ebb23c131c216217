/*
 * Tap behaviour settings read from JSON and written back by toJson. tapHandled starts false on
 * every construction and is kept out of toJson, so it only tracks runtime state through
 * setTapHandled.
 */
package app.overlay;

import org.json.JSONObject;

public class TapSettings {
    public boolean enabled;
    public int delay;
    public boolean tapEffect;
    public boolean tapHandled;

    public TapSettings(JSONObject json) {
        try {
            this.enabled = json.optBoolean("enabled");
            // Delay is 400 when the key is absent; enabled and tap_effect default to false.
            this.delay = json.optInt("delay", 400);
            this.tapEffect = json.optBoolean("tap_effect");
            this.tapHandled = false;
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public int getDelay() {
        return this.delay;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isTapEffect() {
        return this.tapEffect;
    }

    public boolean isTapHandled() {
        return this.tapHandled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTapHandled(boolean tapHandled) {
        this.tapHandled = tapHandled;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Keys match those read by the constructor, so the output parses back into the same
            // settings, apart from tapHandled.
            json.put("enabled", this.enabled);
            json.put("delay", this.delay);
            json.put("tap_effect", this.tapEffect);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return json;
    }
}
