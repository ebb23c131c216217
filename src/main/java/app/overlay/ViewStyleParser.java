/*
 * Turns a JSON style object into a ViewStyle by reading each StyleKey, with its default, and
 * passing it to a setter. It also maps a content-mode string to an ImageView.ScaleType. All reads
 * run in one try block, so the first exception stops parsing and the partly filled style is
 * returned.
 */
package app.overlay;

import android.widget.ImageView;

import org.json.JSONObject;

public abstract class ViewStyleParser {

    /**
     * Maps a content mode name to an image scale type.
     *
     * @param contentMode the content mode
     * @return the image scale type, FIT_XY when the mode is empty or unknown
     */
    public static ImageView.ScaleType parseScaleType(String contentMode) {
        // A null mode is switched as an empty string, because switching on a null String throws;
        // it then takes the default branch.
        switch (contentMode != null ? contentMode : "") {
            case "scale_aspect_fit":
                return ImageView.ScaleType.CENTER_INSIDE;
            case "scale_aspect_fill":
                return ImageView.ScaleType.CENTER_CROP;
            case "scale_to_fill":
                return ImageView.ScaleType.FIT_XY;
            case "center":
                return ImageView.ScaleType.CENTER;
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }

    /**
     * Each getDefaultValue() is cast to the type its opt call expects. A default of another type
     * throws ClassCastException, and parsing ends at that key.
     */
    public static ViewStyle parseViewStyle(JSONObject container) {
        ViewStyle style = new ViewStyle();
        try {
            style.setAutoClose(container.optString(StyleKey.SHOULD_SHOW_BACK_COVER.getKey(), (String) StyleKey.SHOULD_SHOW_BACK_COVER.getDefaultValue()));
            style.setHidden(Boolean.valueOf(container.optString(StyleKey.HIDE_CLOSE_BTN.getKey(), (String) StyleKey.HIDE_CLOSE_BTN.getDefaultValue())));
            style.setDragMode(container.optString(StyleKey.H_ALIGN.getKey(), (String) StyleKey.H_ALIGN.getDefaultValue()));
            style.setGravity(container.optString(StyleKey.V_ALIGN.getKey(), (String) StyleKey.V_ALIGN.getDefaultValue()));
            style.setTextColor(container.optString(StyleKey.H_ALIGN_ANCHOR.getKey(), (String) StyleKey.H_ALIGN_ANCHOR.getDefaultValue()));
            style.setBackgroundColor(container.optString(StyleKey.V_ALIGN_ANCHOR.getKey(), (String) StyleKey.V_ALIGN_ANCHOR.getDefaultValue()));
            style.setBorderColor(container.optString(StyleKey.H_ALIGN_OFFSET.getKey(), (String) StyleKey.H_ALIGN_OFFSET.getDefaultValue()));
            style.setLineColor(container.optString(StyleKey.V_ALIGN_OFFSET.getKey(), (String) StyleKey.V_ALIGN_OFFSET.getDefaultValue()));
            style.setTop(container.optString(StyleKey.TOP.getKey(), (String) StyleKey.TOP.getDefaultValue()));
            style.setBottom(container.optString(StyleKey.BOTTOM.getKey(), (String) StyleKey.BOTTOM.getDefaultValue()));
            style.setLeft(container.optString(StyleKey.LEFT.getKey(), (String) StyleKey.LEFT.getDefaultValue()));
            style.setRight(container.optString(StyleKey.RIGHT.getKey(), (String) StyleKey.RIGHT.getDefaultValue()));

                // Opacity is set only when the key is present, so ViewStyle keeps its own value
                // otherwise.
                if (container.has(StyleKey.OPACITY.getKey())) {
                    style.setOpacity(container.optDouble(StyleKey.OPACITY.getKey()));
                }


            style.setOffsetX(container.optString(StyleKey.X.getKey(), (String) StyleKey.X.getDefaultValue()));
            style.setOffsetY(container.optString(StyleKey.Y.getKey(), (String) StyleKey.Y.getDefaultValue()));

            // optDouble takes the Double default when the key is missing or not numeric.
            style.setAlpha(container.optDouble(StyleKey.ASPECT_RATIO.getKey(), (Double) StyleKey.ASPECT_RATIO.getDefaultValue()));
            style.setFillColor(container.optString(StyleKey.WIDTH.getKey(), (String) StyleKey.WIDTH.getDefaultValue()));
            style.setStrokeWidth(container.optString(StyleKey.HEIGHT.getKey(), (String) StyleKey.HEIGHT.getDefaultValue()));
            // COLOR is read with itself as fallback, so it yields an empty string when absent. An
            // empty color then falls back to MAIN_COLOR. For example, with COLOR absent and
            // MAIN_COLOR set to #fff, setDescription receives #fff.
            String color = container.optString(StyleKey.COLOR.getKey(), container.optString(StyleKey.COLOR.getKey()));
            style.setDescription(((color == null || "".equals(color)) ? container.optString(StyleKey.MAIN_COLOR.getKey(), container.optString(StyleKey.COLOR.getKey())) : color));

            style.setColorValue(container.optString(StyleKey.BACKGROUND_COLOR.getKey(), (String) StyleKey.BACKGROUND_COLOR.getDefaultValue()));

            // Border color and border opacity are read here and passed to one setter together.
            style.setBorderStrokeColor(container.optString(StyleKey.BORDER_COLOR.getKey(), (String) StyleKey.BORDER_COLOR.getDefaultValue()), container.optDouble(StyleKey.BORDER_OPACITY.getKey(), (Double) StyleKey.BORDER_OPACITY.getDefaultValue()));
            style.setWidth(container.optString(StyleKey.BORDER_WIDTH.getKey(), (String) StyleKey.BORDER_WIDTH.getDefaultValue()));
            style.setHeight(container.optString(StyleKey.BORDER_RADIUS.getKey(), (String) StyleKey.BORDER_RADIUS.getDefaultValue()));
            // optJSONObject yields null when the key is missing or not an object, so setCorners
            // can receive null; the object-valued setters further down behave the same way.
            style.setCorners(container.optJSONObject(StyleKey.CORNER_RADIUS.getKey()));
            style.setFitToContent(container.optBoolean(StyleKey.BORDER.getKey(), (Boolean) StyleKey.BORDER.getDefaultValue()));
            // A literal font_size key wins over StyleKey.FONT_SIZE. Only an empty or absent
            // font_size falls back to it.
            String fontSize = container.optString("font_size");
            if (fontSize == null || "".equals(fontSize)) {
                fontSize = container.optString(StyleKey.FONT_SIZE.getKey(), (String) StyleKey.FONT_SIZE.getDefaultValue());
            }

            // Any exception from setFontSize is caught here and 13 is used instead, so a bad size
            // does not end the outer parse.
            try {
                style.setFontSize(fontSize, true);
            } catch (Exception e) {
                style.setFontSize("13", true);

            }
            style.setImageSource(container.optString(StyleKey.FONT_FAMILY.getKey(), (String) StyleKey.FONT_FAMILY.getDefaultValue()));
            style.setIconUrl(container.optString(StyleKey.FONT_WEIGHT.getKey(), (String) StyleKey.FONT_WEIGHT.getDefaultValue()));
            style.setSubtitle(container.optString(StyleKey.FONT_FAMILY_WEIGHT.getKey(), (String) StyleKey.FONT_FAMILY_WEIGHT.getDefaultValue()));
            style.setIcon(container.optString(StyleKey.FONT_STYLE.getKey(), (String) StyleKey.FONT_STYLE.getDefaultValue()));
            style.setBadgeText(container.optString(StyleKey.TEXT_DECORATION.getKey(), (String) StyleKey.TEXT_DECORATION.getDefaultValue()));
            style.setAlignment(container.optString(StyleKey.TEXT_ALIGNMENT.getKey(), (String) StyleKey.TEXT_ALIGNMENT.getDefaultValue()));
            // The content-mode string goes through parseScaleType, e.g. scale_aspect_fill becomes
            // CENTER_CROP.
            style.setScaleType(parseScaleType(container.optString(StyleKey.CONTENT_MODE.getKey(), (String) StyleKey.CONTENT_MODE.getDefaultValue())));
            style.setLabel(container.optString(StyleKey.BACKCOVER_COLOR.getKey(), (String) StyleKey.BACKCOVER_COLOR.getDefaultValue()));
            style.setBackcoverOpacity(container.optString(StyleKey.BACKCOVER_OPACITY.getKey(), (String) StyleKey.BACKCOVER_OPACITY.getDefaultValue()));
            style.setTitle(container.optString(StyleKey.GRAVITY.getKey(), (String) StyleKey.GRAVITY.getDefaultValue()));
            // isNull is true for both a missing key and a JSON null, and either passes null.
            // Otherwise the raw value, number or string, is passed as-is.
            style.setMaxHeight(container.isNull(StyleKey.OFFSET_X.getKey()) ? null : container.opt(StyleKey.OFFSET_X.getKey()));
            style.setMaxWidth(container.isNull(StyleKey.OFFSET_Y.getKey()) ? null : container.opt(StyleKey.OFFSET_Y.getKey()));
            style.setText(container.optString(StyleKey.ACCESSIBILITY_LABEL.getKey(), (String) StyleKey.ACCESSIBILITY_LABEL.getDefaultValue()));
            style.setIconName(container.optString(StyleKey.ACCESSIBILITY_HINT.getKey(), (String) StyleKey.ACCESSIBILITY_HINT.getDefaultValue()));


            // The nested shape, divider and icon objects each build their config only when present
            // as a JSON object.
            if (container.optJSONObject("shape") != null) {
                style.setAnimation(new ColorConfig(container.optJSONObject("shape")));
            }

            if (container.optJSONObject("divider") != null) {
                style.setAction(new StyleConfig(container.optJSONObject("divider")));
            }

            if (container.optJSONObject("icon") != null) {
                style.setBorder(new BubbleConfig(container.optJSONObject("icon")));
            }

            // optInt takes the Integer default when the key is missing or not convertible to a
            // number.
            style.setTextPadding(container.optInt(StyleKey.TEXT_PADDING.getKey(), (Integer) StyleKey.TEXT_PADDING.getDefaultValue()));
            style.setName(container.optString(StyleKey.PLACEHOLDER_COLOR.getKey(), (String) StyleKey.PLACEHOLDER_COLOR.getDefaultValue()));
            // No default is given, so a missing key reads as false.
            style.setEnabled(container.optBoolean(StyleKey.STRIKE_THROUGH.getKey()));
            style.setBackgroundGradient(container.optJSONObject(StyleKey.GRADIENT.getKey()));
            style.setShadow(container.optJSONObject(StyleKey.SHADOW.getKey()));
            style.setForegroundGradient(container.optJSONObject(StyleKey.TEXT_GRADIENT.getKey()));
            style.setInnerShadow(container.optJSONObject(StyleKey.TEXT_SHADOW.getKey()));
            style.setTextGradient(container.optJSONObject(StyleKey.BORDER_GRADIENT.getKey()));
            // No default is given, so a missing or non-numeric LINE_HEIGHT makes optDouble return
            // NaN.
            style.setScale(container.optDouble(StyleKey.LINE_HEIGHT.getKey()));
        } catch (Exception e) {
            Logger.error("Could not parse view style : " + e.getLocalizedMessage());

        }
        return style;
    }


}
