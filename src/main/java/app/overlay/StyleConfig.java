/*
 * Reads a show flag and a color from JSON: missing keys default to visible and light grey, while a
 * null object leaves visible false.
 */
package app.overlay;

import org.json.JSONObject;

public class StyleConfig {

    public String color = Theme.COLOR_LIGHT_GREY;

    public boolean visible;

    public StyleConfig(final JSONObject json) {

        if (json != null) {

            this.visible = json.optBoolean("show", true);
            this.color = json.optString("color", Theme.COLOR_LIGHT_GREY);
        }
    }

    public String getColor() {

        return color;
    }

    public boolean isVisible() {

        return visible;
    }

}
