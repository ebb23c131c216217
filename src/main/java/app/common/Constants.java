/*
 * Holds the app-wide default colour, opaque black from Android's Color class.
 */
package app.common;

import android.graphics.Color;

public final class Constants {
    public static final int DEFAULT_COLOR = Color.BLACK;
}
