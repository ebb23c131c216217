/*
 * Holds the bubble's display settings read from a JSON object: direction, URL, size, left and
 * right padding and an accessibility label, each exposed through a getter.
 */
package app.overlay;

import org.json.JSONObject;

public class BubbleConfig {
    public String direction = "left";
    public String url;
    public int size;
    public int paddingLeft;
    public int paddingRight;
    public String accessibilityLabel;

    /**
     * Missing keys fall back to the org.json opt defaults: direction becomes "left", the other
     * strings empty and the integers 0. Any exception is logged, and the fields not yet read keep
     * their initial values.
     */
    public BubbleConfig(JSONObject jsonBack) {
        try {
            this.direction = jsonBack.optString("direction", "left");
            this.url = jsonBack.optString("url");
            this.size = jsonBack.optInt("size");
            this.paddingLeft = jsonBack.optInt("padding-left");
            this.paddingRight = jsonBack.optInt("padding-right");
            this.accessibilityLabel = jsonBack.optString("accessibilityLabel");
        }
        catch (Exception ex){
            Logger.i(ex.getMessage()+"");
        }
    }

    public int getSize() {
        return size;
    }

    public String getDirection() {
        return direction;
    }

    public String getUrl() {
        return url;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }


}
