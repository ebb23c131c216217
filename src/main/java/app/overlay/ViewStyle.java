/*
 * Holds the style settings of an overlay view; setters fill them from configuration strings and
 * JSON blocks, and getters read them back. Several setters convert on the way in: offsets and
 * margins go through ViewUtils.parseDimension, width and height through dpToPx, and the scale is
 * divided by 1.2. JSON objects become nested Shadow, Gradient and CornerRadius values. The screen
 * size is captured once in the constructor and is the base for offsets, and colors are combined
 * with opacities by getColorWithAlpha.
 */
package app.overlay;

import android.graphics.Point;
import android.text.TextUtils;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewStyle {

    public boolean hidden;
    public String gravity;
    public String backgroundColor;
    public boolean enabled;
    public String textColor;
    public String lineColor;
    /**
     * Null means no opacity was given, and resolveColor then uses full opacity.
     */
    public Float opacity;
    public double alpha;
    public String borderColor;

    /**
     * Set only when an activity is current at construction; while it is null, offsets are parsed
     * against a base of 1.
     */
    public Point screenSize;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * fillColor and strokeWidth are kept as raw strings and default to "0".
     */
    public String fillColor = "0";
    public String strokeWidth = "0";
    public int textPadding;
    public double fontSize = 0;
    public String icon = null;
    public String iconUrl = null;
    public String subtitle = null;
    public String imageSource = null;
    public String badgeText = null;
    public float scale = 1.0f;

    /**
     * Images stretch to fill their bounds unless another scale type is set.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public String dragMode;
    public boolean fitToContent = false;

    public boolean autoClose;
    public String description = null;
    public String colorValue = null;
    public Integer borderStrokeColor = null;

    public int width = 0;
    public int height = 0;
    public String text = null;
    public Integer maxWidth, maxHeight;
    public String iconName = null;
    /**
     * Margins that are never set stay 0, which differs from the -1 their setters store for null.
     */
    public int left = 0, right = 0, top = 0, bottom = 0;
    public Gradient textGradient;

    public String title = "";

    public String name = null;

    public BubbleConfig border = null;
    public CornerRadius corners = null;
    public ColorConfig animation = null;
    public StyleConfig action = null;
    public String alignment = "center";
    public Gradient backgroundGradient = null;
    public ViewStyle.Shadow shadow = null;
    public Gradient foregroundGradient = null;
    public ViewStyle.Shadow innerShadow = null;


    /**
     * Any failure reading the display size is logged and leaves screenSize null.
     */
    public ViewStyle() {

        try {
            if (AppInspector.getInstance().getCurrentActivity() != null){
                screenSize = ViewUtils.getDisplaySize();
            }
        } catch (Exception e){
            Logger.i("failed ro get screenSize " + e.getMessage());
        }
    }

    public Integer getBorderStrokeColor() {
        return borderStrokeColor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(String offsetX) {
        // The x offset is parsed with the screen width as its base; setOffsetY uses the screen
        // height the same way.
        this.offsetX = ViewUtils.parseDimension("x", offsetX, screenSize != null ? screenSize.x : 1);
    }

    public void setStrokeWidth(String strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(String offsetY) {
        this.offsetY = ViewUtils.parseDimension("y", offsetY, screenSize != null ? screenSize.y : 1);
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize, boolean acceptRelativeSize) {
        // When relative sizes are allowed, the value goes through parseDimension with base 1.
        // Otherwise it must be a plain number, and Double.parseDouble throws on anything else,
        // including null.
        this.fontSize = acceptRelativeSize ? ViewUtils.parseDimension("fontSize", fontSize, 1) : Double.parseDouble(fontSize);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String value) {
        this.iconName = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTextColor() {
        return textColor;
    }
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
    public void setScaleType(ImageView.ScaleType resizeBehavior) {
        this.scaleType = resizeBehavior;
    }

    public int getRight() {
        return right;
    }

    public void setRight(String right) {
        // The margins (left, right, top, bottom) are always parsed against a base of 1, never
        // against the screen size. A missing margin is -1, which positioning reads as unset.
        this.right = right == null ? -1 : ViewUtils.parseDimension("right", right, 1);
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom == null ? -1 : ViewUtils.parseDimension("bottom", bottom, 1);
    }

    public int getLeft() { return left; }

    public void setLeft(String left) {
        this.left = left == null ? -1 : ViewUtils.parseDimension("left", left, 1);
    }

    public int getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top == null ? -1 : ViewUtils.parseDimension("top", top, 1);
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public String getDragMode() {
        return dragMode;
    }
    public void setDragMode(String dragMode) {
        this.dragMode = dragMode;
    }

    public void setAutoClose(String value) {
        // Only a case-insensitive true gives true; null or any other text gives false.
        autoClose = Boolean.parseBoolean(value);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Float getOpacity() {
        return opacity;
    }

    public void setOpacity(Double opacity) {
        // Stored as a Float so that null can mean unset.
        this.opacity = opacity != null ? opacity.floatValue() : null;
    }

    public boolean isVisible() {
        // Visibility is the inverse of hidden, which defaults to false.
        return !hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float getScale() {
        return scale;
    }

    // the incoming scale is taken relative to a base of 1.2
    public void setScale(Double scale) {
        // For example, 1.2 gives 1.0 and 0.6 gives 0.5, while null resets the scale to 1.0.
        this.scale = (scale != null) ? scale.floatValue() / 1.2f : 1.0f;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public void setWidth(String value) {
        // The value must be non-null. A trailing px is removed and the number is passed to dpToPx,
        // so "12px" and "12" give the same width.
        width = (int) ViewUtils.dpToPx(Double.parseDouble((value.endsWith("px") ? value.replace("px", "") : value)));
    }

    public void setHeight(String value) {
        // Parses the value the same way as setWidth.
        height = ViewUtils.dpToPx(Double.parseDouble(value.endsWith("px") ? value.replace("px", "") : value));
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String label;

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(Object maxWidth) {
        // A non-null value must be an Integer, or the cast throws ClassCastException; null clears
        // the stored value.
        this.maxWidth = maxWidth != null ? (Integer) maxWidth : null;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(Object maxHeight) {
        this.maxHeight = maxHeight != null ? (Integer) maxHeight : null;
    }

    public Integer resolveColor(){
        // Combines colorValue with the opacity, using full opacity when none is set.
        return ViewUtils.getColorWithAlpha(colorValue, opacity != null ? opacity.floatValue() : 1f);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public StyleConfig getAction(){
        return action;
    }

    public void setAction(StyleConfig action){
        this.action = action;
    }

    public BubbleConfig getBorder() {
        return border;
    }

    public void setBorder(BubbleConfig value) {
        border = value;
    }

    public CornerRadius getCorners(){
        return corners;
    }

    public void setCorners(JSONObject cornersObj){
        // A null object clears the corners; otherwise each corner is read and converted to pixels.
        corners = cornersObj != null ? new CornerRadius(cornersObj) : null;
    }

    public Gradient getTextGradient() {
        return textGradient;
    }

    public void setTextGradient(JSONObject gradientObj) {
        this.textGradient = gradientObj != null ? new Gradient(gradientObj) : null;
    }

    public ColorConfig getAnimation(){
        return animation;
    }

    public void setAnimation(ColorConfig animation){
        this.animation = animation;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }


    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int getTextPadding() {
        return textPadding;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getStrokeWidth() {
        return strokeWidth;
    }

    public String getBorderColor() {
        return borderColor;
    }
    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public Gradient getBackgroundGradient() {
        return backgroundGradient;
    }

    public void setBackgroundGradient(JSONObject gradientObj) {
        this.backgroundGradient = gradientObj != null ? new Gradient(gradientObj) : null;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public void setShadow(JSONObject shadowObject) {
        this.shadow = shadowObject != null? new Shadow(shadowObject) : null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public void setBorderStrokeColor(String color, Double value){
        // value must be non-null because it is unboxed; the color and opacity are merged into one
        // stored color.
        float opacity = value.floatValue();
        borderStrokeColor = ViewUtils.getColorWithAlpha(color, opacity);
    }

    public String getBackcoverOpacity() {
        return backcoverOpacity;
    }

    public void setBackcoverOpacity(String backcoverOpacity) {
        this.backcoverOpacity = backcoverOpacity;
    }

    /**
     * Kept as the raw string; this class does no parsing of it.
     */
    public String backcoverOpacity;

    public void setFitToContent(boolean fitToContent) {
        this.fitToContent = fitToContent;
    }

    // the width only applies when fitting to content
    public int getResolvedWidth() {
        return fitToContent ? width : 0;
    }

    public Shadow getInnerShadow() {
        return innerShadow;
    }
    public void setInnerShadow(JSONObject innerShadow) {
        this.innerShadow = innerShadow!=null?new Shadow(innerShadow):null;
    }

    public Gradient getForegroundGradient() {
        return foregroundGradient;
    }
    public void setForegroundGradient(JSONObject foregroundGradient) {
        this.foregroundGradient = foregroundGradient!=null?new Gradient(foregroundGradient):null;
    }

    public static class Shadow {
        /**
         * Fields are read only when show is true; otherwise color stays null, angle, radius and
         * distance stay 0, and opacity stays null. A shown shadow defaults to angle 90, radius 10,
         * distance 4 and opacity 0.2.
         */
        public Shadow(JSONObject obj) {
            try {
                boolean show = obj.optBoolean("show", false);
                if (show) {
                    color = obj.optString("color");
                    angle = Double.valueOf(obj.optDouble("angle", 90)).floatValue();
                    radius = obj.optInt("radius", 10);
                    // A radius of 0 is raised to 1 so that a shown shadow keeps a nonzero radius.
                    if (radius == 0 ){
                        radius = 1;
                    }
                    distance = obj.optInt("distance", 4);
                    opacity = Double.valueOf(obj.optDouble("opacity", 0.2)).floatValue();
                    if (opacity == 1){
                        // full opacity is capped just below 1
                        opacity = 0.99f;
                    }
                }
            } catch (Exception e) {
                Logger.i("" + e.getMessage());
            }
        }

        public String color;

        public int getOffsetX() {
            // Splits the distance along the angle in degrees, truncates the result to whole dp,
            // then converts it to pixels. With the defaults of angle 90 and distance 4, cos gives
            // about 0, so x is 0; sin gives 1, so getOffsetY returns dpToPxInt(4).
            return ViewUtils.dpToPxInt(Double.valueOf(this.distance * Math.cos(this.angle * (Math.PI / 180))).intValue());
        }

        public int getOffsetY() {
            return ViewUtils.dpToPxInt(Double.valueOf(this.distance * Math.sin(this.angle * (Math.PI / 180))).intValue());
        }

        public int getRadius() {
            // Converts the stored dp radius to pixels.
            return ViewUtils.dpToPx(radius);
        }

        public float angle;
        public int radius;
        public int distance;
        public Float opacity;


        public Integer getResolvedColor(){
            // Null opacity means full opacity, as in the outer resolveColor.
            return ViewUtils.getColorWithAlpha(color, opacity != null ? opacity.floatValue() : 1f);
        }
    }

    /**
     * Gradient read from JSON; the type decides which extra field is filled, angle for linear and
     * position for radial.
     */
    public static class Gradient {
        public int getAngle() {
            return angle;
        }

        public int[] getColors() {
            // Builds one color int per entry of colors, each from its color and opacity, with
            // opacity defaulting to 1. Entries that are not objects, or whose color does not
            // resolve, stay 0, which is fully transparent. For example, a red entry at opacity 0.5
            // followed by a string gives two slots, and the second is 0. Returns null when no
            // colors were read or when reading fails.
            try {
                if (colors != null){
                    int[] colorsArray = new int[colors.length()];
                    for (int i = 0; i< colors.length(); i++){
                        JSONObject obj = colors.optJSONObject(i);
                        if (obj!= null){
                            String hexColor = obj.optString("color");
                            float opacity = Double.valueOf(obj.optDouble("opacity", 1)).floatValue();
                            Integer color = ViewUtils.getColorWithAlpha(hexColor, opacity);
                            if (color != null){
                                colorsArray[i] = color;
                            }
                        }
                    }
                    return colorsArray;
                }
            } catch (Exception e){
                Logger.i("failed to get gradient colors array "+ e.getMessage());
            }
            return null;
        }

        public Gradient(JSONObject obj) {
            try {
                type = obj.optString("type");
                // optString returns an empty string for a missing type, and then nothing else is
                // read, so colors stays null and getColors returns null.
                if (!TextUtils.isEmpty(type)){
                    if (type.equals("linear")){
                        // The angle defaults to 90 when absent.
                        angle = obj.optInt("angle", 90);
                    } else if (type.equals("radial")){
                        position = obj.optString("position");
                    }

                    // Colors are read for any non-empty type, including types other than linear
                    // and radial.
                    colors = obj.optJSONArray("colors");
                }
            } catch (Exception e) {
                Logger.i("" + e.getMessage());
            }
        }

        public String type;
        public int angle;
        public String position;
        public JSONArray colors;

        public String getType() {
            return type;
        }

        public String getPosition() {
            return position;
        }
    }
    /**
     * Per-corner radii read in dp from the keys bl, br, tl and tr and stored as pixels; a missing
     * key reads as 0.
     */
    public static class CornerRadius {
        public int topLeft;

        public CornerRadius(JSONObject cornerObj) {

            try {
                bottomLeft = ViewUtils.dpToPx(cornerObj.optInt("bl"));
                bottomRight = ViewUtils.dpToPx(cornerObj.optInt("br"));
                topLeft = ViewUtils.dpToPx(cornerObj.optInt("tl"));
                topRight = ViewUtils.dpToPx(cornerObj.optInt("tr"));
            } catch (Exception e) {
                Logger.i("" + e.getMessage());
            }
        }
        public int topRight;
        public int bottomLeft;
        public int bottomRight;

        public float[] toFloatArray() {
            // Eight values, with each corner's radius given twice (x then y), ordered top-left,
            // top-right, bottom-right, bottom-left, which is the layout
            // GradientDrawable.setCornerRadii takes.
            return  new float[]{ topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        }
    }
}
