/*
 * Converts density-independent pixels to pixels with the system display density, either rounded up
 * to an int or as an exact float.
 */
package app.preferences;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayUtils {

    public static final DisplayUtils INSTANCE = new DisplayUtils();
    /**
     * private DisplayUtils()
     *
     * Disables instantiation.
     */
    private DisplayUtils() {
    }

    private DisplayMetrics getDisplayMetrics() {
        // Resources.getSystem() is not tied to any Context, so the density is the device's and
        // ignores app-level configuration overrides.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Intrinsics.checkNotNullExpressionValue(metrics, "getDisplayMetrics(...)");
        return metrics;
    }

    public int dpToPxRounded(float dp) {
        // Rounds up rather than to nearest: 10.1 dp at density 1.5 is 15.15, which gives 16.
        return (int)(float)Math.ceil((double)(dp * this.getDisplayMetrics().density));
    }

    public int dpToPx(int dp) {
        return dpToPxRounded(dp);
    }

    public float dpToPxExact(int dp) {
        return dp * this.getDisplayMetrics().density;
    }
}
