/*
 * Shared style values for the overlay: paddings in pixels, a list limit, hex color strings, a
 * packed translucent black, the alert dialog style and a default color. Everything is static on an
 * abstract class, so values are read through the class, and the non-final ones can be reassigned
 * globally at runtime.
 */
package app.overlay;

import android.graphics.Color;

public abstract class Theme {

    public static String VERSION = "1.4.2";
    /**
     * Converted from dp to pixels once, when the class is first initialized. Nothing in this class
     * recomputes them.
     */
    public static int PADDING_4 = ViewUtils.dpToPxInt(4);
    public static int PADDING_8 = ViewUtils.dpToPxInt(8);
    public static int PADDING_16 = ViewUtils.dpToPxInt(16);
    public static int MAX_ITEMS = 15;

    /**
     * Colors are kept as hex strings rather than packed ints, so callers parse them where used.
     * Some carry an alpha byte before the RGB digits.
     */
    public static String COLOR_PRIMARY_BLUE = "#338FFC";
    public static String COLOR_RED_DARK = "#d64518";
    public static String COLOR_TEXT_DARK = "#222222";
    public static String COLOR_BORDER = "#c0c6d5";
    public static String COLOR_GREY = "#888888";
    public static String COLOR_ERROR = "#EF5350";
    /**
     * Packed ARGB int: black with alpha 200 out of 255.
     */
    public static final int OVERLAY_BLACK_ALPHA = Color.argb(200, 0, 0, 0);

    public static String COLOR_GREEN = "#FF00B768";
    public static String COLOR_MUTED_PINK = "#be6e96";
    public static String COLOR_PINK = "#FFFF76A7";
    public static String COLOR_LIGHT_GREY = "#E5E5E5";
    public static String COLOR_DEEP_BLUE = "#FF0062D8";
    public static String COLOR_BRIGHT_BLUE = "#FF0084FF";
    public static String COLOR_SILVER = "#cccccc";
    public static String COLOR_AZURE = "#FF0078FF";

    public static String COLOR_TRANSLUCENT_DARK = "#82333333";
    public static String COLOR_DARK_GREY = "#FF333333";
    public static String COLOR_SHADOW = "#4D000000";
    public static String COLOR_FROST_WHITE = "#f0ffffff";
    public static String COLOR_RASPBERRY = "#ff0960";

    public static String COLOR_CHARCOAL = "#FF3B3B3B";
    public static String COLOR_MID_GREY = "#FF939393";
    public static String COLOR_ROSE = "#FF7BB0";
    public static String COLOR_YELLOW = "#FFEF00";
    public static String COLOR_MINT = "#FF1CD986";
    public static String COLOR_NAVY = "#0006ee";
    public static String COLOR_PLUM = "#FF6B0B3E";
    public static String COLOR_WHITE = "#FFFFFF";
    public static String COLOR_AMBER = "#FFE235";
    public static String COLOR_NEAR_BLACK = "#313131";
    public static String COLOR_BLUE_ACCENT = "#FF0058CB";

    /**
     * Copies the string at initialization, so a later reassignment of COLOR_LIGHT_GREY does not
     * change the divider color.
     */
    public static String dividerColor = COLOR_LIGHT_GREY;

    /** Style of the SDK's alert dialogs. */
    public static int DIALOG_THEME = androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;

    /**
     * Mirrors the shared constant so overlay code can read it through Theme.
     */
    public static final int DEFAULT_COLOR = app.common.Constants.DEFAULT_COLOR;

}
