/*
 * Swaps a paint's typeface for one loaded through FontCache for the current activity, and fakes
 * any bold or italic that the new face lacks but the old paint had. It is applied in both the
 * measure pass and the draw pass.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    public Typeface typeface;

    /**
     * Loads the {@link Typeface} of the given family through the current activity.
     */
    public CustomTypefaceSpan(String family) {
        super(family);
        // When no activity is current, the typeface stays null and applyTypeface leaves every
        // paint unchanged, so the text keeps its existing font.
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            typeface = FontCache.getInstance().getTypeface(activity, family);
        }
    }

    public static void applyTypeface(Paint p, Typeface newType) {
        if (p != null && newType != null) {
            Typeface old = p.getTypeface();
            int oldStyle = 0;
            if (old != null) {
                oldStyle = old.getStyle();
            }
            // The fake bits are the styles the old face had and the new one lacks. For example, an
            // old BOLD_ITALIC (3) and a new ITALIC (2) give 3 & ~2 = 1, so only fake bold is
            // added.
            int fake = oldStyle & ~newType.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants glyphs to the right, which stands in for an italic the
                // face doesn't provide.
                p.setTextSkewX(-0.25f);
            }
            p.setTypeface(newType);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    /**
     * Measuring with the same typeface keeps the text width consistent with what updateDrawState
     * draws.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
