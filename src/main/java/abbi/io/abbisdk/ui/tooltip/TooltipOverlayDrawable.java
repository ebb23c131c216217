/*
 * Draws a filled circle centred in its bounds, its diameter set by the shorter side; alpha and
 * colour filter both go to the one Paint.
 */
package abbi.io.abbisdk.ui.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The mark over a tooltip's target (TooltipImageView): a translucent disc in the SDK's blue. */
public class TooltipOverlayDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TooltipOverlayDrawable(Context context) {
        // The top byte 0x66 is the alpha, 102 of 255 or about 40% opaque; a later setAlpha
        // replaces it.
        paint.setColor(0x66338FFC);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds of 100 by 60 from the origin give radius 30, centred at (50, 30).
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
