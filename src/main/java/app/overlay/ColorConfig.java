/*
 * Reads the "on-color" and "off-color" strings from a JSON object; with a null object both fields
 * stay null, and a missing key gives optString's empty string.
 */
package app.overlay;

import org.json.JSONObject;

/**
 * Holds the on/off colors read from a json config
 */
public class ColorConfig {

    public String onColor, offColor;

    public ColorConfig(JSONObject data){

        if(null != data) {
            this.onColor = data.optString("on-color");
            this.offColor = data.optString("off-color");
        }

    }

    public String getOffColor() {
        return offColor;
    }

    public String getOnColor() {
        return onColor;
    }
}
