/*
 * Each constant pairs a JSON key of the style object with a fallback value. getKey gives the
 * exact, case-sensitive key, and getDefaultValue gives the fallback, or null when the key has
 * none.
 */
package app.overlay;

/**
 * The keys of a campaign element's style object (ViewStyleParser), with the value a missing key
 * gets: a String, or a Double, Integer or Boolean where the parser reads a number or a flag.
 */
public enum StyleKey {
    ACCESSIBILITY_HINT("accessibilityHint", null),
    ACCESSIBILITY_LABEL("accessibilityLabel", null),
    /**
     * 0.0 and 1.0 box to Double, 0 boxes to Integer and false boxes to Boolean, so a reader
     * casting a default must expect the type each key uses.
     */
    ASPECT_RATIO("aspectRatio", 0.0),
    BACKCOVER_COLOR("backcoverColor", null),
    BACKCOVER_OPACITY("backcoverOpacity", null),
    BACKGROUND_COLOR("backgroundColor", null),
    BORDER("border", false),
    BORDER_COLOR("borderColor", null),
    BORDER_GRADIENT("borderGradient", null),
    BORDER_OPACITY("borderOpacity", 1.0),
    /**
     * Size defaults are Strings such as "0" and "13px", not numbers.
     */
    BORDER_RADIUS("borderRadius", "0"),
    BORDER_WIDTH("borderWidth", "0"),
    BOTTOM("bottom", null),
    COLOR("color", null),
    CONTENT_MODE("contentMode", null),
    CORNER_RADIUS("cornerRadius", null),
    FONT_FAMILY("fontFamily", null),
    FONT_FAMILY_WEIGHT("fontFamilyWeight", null),
    FONT_SIZE("fontSize", "13px"),
    FONT_STYLE("fontStyle", null),
    FONT_WEIGHT("fontWeight", null),
    GRADIENT("gradient", null),
    GRAVITY("gravity", null),
    HEIGHT("height", null),
    /**
     * These flags default to the String "false", unlike BORDER's Boolean false, so readers of
     * these keys get text.
     */
    HIDE_CLOSE_BTN("hideCloseBtn", "false"),
    H_ALIGN("hAlign", null),
    H_ALIGN_ANCHOR("hAlignAnchor", null),
    H_ALIGN_OFFSET("hAlignOffset", null),
    LEFT("left", null),
    LINE_HEIGHT("lineHeight", null),
    MAIN_COLOR("mainColor", null),
    OFFSET_X("offsetX", null),
    OFFSET_Y("offsetY", null),
    OPACITY("opacity", null),
    PLACEHOLDER_COLOR("placeholderColor", null),
    RIGHT("right", null),
    SHADOW("shadow", null),
    SHOULD_SHOW_BACK_COVER("shouldShowBackCover", "false"),
    STRIKE_THROUGH("strikeThrough", null),
    /**
     * The only alignment key with a default, "center".
     */
    TEXT_ALIGNMENT("textAlignment", "center"),
    TEXT_DECORATION("textDecoration", null),
    TEXT_GRADIENT("textGradient", null),
    /**
     * An Integer 0, not a Double like ASPECT_RATIO.
     */
    TEXT_PADDING("textPadding", 0),
    TEXT_SHADOW("textShadow", null),
    TOP("top", null),
    V_ALIGN("vAlign", null),
    V_ALIGN_ANCHOR("vAlignAnchor", null),
    V_ALIGN_OFFSET("vAlignOffset", null),
    WIDTH("width", null),
    X("x", null),
    Y("y", null);

    private final String key;
    private final Object defaultValue;

    /**
     * The defaults are shared objects, not copies; each is an immutable value or null.
     */
    StyleKey(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
