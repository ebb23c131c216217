package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Draws a dimmed overlay with a highlight hole cut out around a view.
 */
public class SpotlightDrawable extends Drawable {
    /**
     * The CLEAR transfer mode makes anything drawn with this paint erase overlay pixels, which is
     * how the highlight shape becomes a hole.
     */
    public final Paint paint;
    public HighlightBounds spotlight;

    public ViewStyle style;
    public Bitmap bitmap;
    public Canvas canvas;

    /**
     * A weak reference, so the drawable does not keep the target view alive; refresh and
     * updateRect do nothing once the view is collected.
     */
    public WeakReference viewRef;

    public SpotlightDrawable(HighlightBounds bounds) {
        spotlight = bounds;
        viewRef = new WeakReference<View>(bounds.getView());
        paint = new Paint();
        paint.setColor(0x000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Applies the shape and padding of the given style to the bounds.
     */
    public SpotlightDrawable(HighlightBounds bounds, ViewStyle style) {
        spotlight = bounds;
        viewRef = new WeakReference<View>(bounds.getView());
        paint = new Paint();
        paint.setColor(0x000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.style = style;

        // Writes the style's padding onto the passed bounds object itself, so the caller's
        // instance changes too.
        if (style != null) {
            bounds.setPadding(this.style.getTextPadding());
        }
    }

    /**
     * A simple refresh method to mark the current drawable bounds dirty
     */
    public void refresh() {
        if (spotlight == null || spotlight.getActivity() == null || viewRef.get() == null) {
            return;
        }
        try {
            invalidateSelf();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Replaces the highlight rect and marks the drawable dirty.
     * @param rect If rect is null, the drawable is not updated
     */
    public void updateRect(final RectF rect) {
        if (spotlight == null || spotlight.getActivity() == null || rect == null
            || viewRef.get() == null) {
            return;
        }
        spotlight = new HighlightBounds(spotlight.getActivity(), (View)viewRef.get(), rect);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // The offscreen bitmap is allocated on the first draw and reused afterwards. Its size
            // comes from the spotlight at that moment and is not updated later.
            if (bitmap == null || canvas == null) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (spotlight != null) {
                    bitmap = Bitmap.createBitmap(spotlight.getWidth(), spotlight.getHeight(), Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(bitmap);
                }
            }
            if (this.canvas != null) {
                // Cleared every frame so a hole from the previous rect does not remain.
                this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int color = Theme.OVERLAY_BLACK_ALPHA;

                // A custom overlay colour is scaled by the style's opacity. If either value fails
                // to parse, the default overlay colour is kept.
                if (style != null && style.getLabel() != null) {
                    try {
                        color = ViewUtils.scaleAlpha(
                            Color.parseColor(style.getLabel()),
                            Float.parseFloat(style.getBackcoverOpacity())
                        );
                    } catch (Exception ex) {
                        // pass
                    }
                }

                // The overlay must be filled before the hole is cut; the reverse order would paint
                // over the hole.
                this.canvas.drawColor(color);
                if (spotlight != null) {
                    spotlight.draw(this.canvas, paint);
                }
            }
            if (canvas != null && bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }

        } catch (Exception ex) {
            Logger.error("Draw spotlight error: %s", ex.getMessage());
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Add implementation if you want your drawable to support alpha
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Add implementation if you want your drawable to support color filtering
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;  // Or TRANSPARENT, OPAQUE etc depending on your need
    }

}
