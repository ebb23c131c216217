/*
 * Full-screen dimming overlay with a transparent cut-out around a target rectangle. The
 * constructor fixes the geometry: an offscreen bitmap of the view size, the choice of rounded
 * rectangle or oval based on the target's shape, and the default radius and oval padding.
 * startAnimation ramps progress from 0 to the dim amount over 500 ms. On each frame, onDraw
 * refills the bitmap with the cover color, clears the cut-out with a CLEAR-mode paint, and copies
 * the bitmap to the screen.
 */
package app.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class SpotlightView extends View {

    /**
     * Offscreen buffer, so the CLEAR paint leaves transparent pixels in it before it is drawn over
     * the screen.
     */
    public Bitmap bitmap;
    public Canvas bitmapCanvas;
    public Paint clearPaint;
    public boolean shouldDraw;
    public Rect targetRect;
    public int targetWidth;
    public int targetHeight;
    public int screenWidth;
    public int screenHeight;
    public boolean useRoundRect;
    /**
     * Current alpha factor for a custom cover color, animated from 0 up to dimAmount.
     */
    public float progress = 0f;
    public int minRadius = ViewUtils.dpToPxInt(8);
    public String backColorText;
    public float dimAmount;
    public String dimAmountText;

    /**
     * defaultRadius is the corner radius of the rounded cut-out and, halved, the base radius of
     * the oval. ovalPadding is added to each oval radius so the oval reaches around the target.
     */
    public int defaultRadius, ovalPadding;
    /**
     * Style overrides for the cut-out radii; null keeps the computed defaults.
     */
    public Integer radiusX = null;
    public Integer radiusY = null;

    public SpotlightView(final Context context, Rect targetRect,
                         int viewWidth, int viewHeight, ViewStyle viewStyle, boolean shouldDraw) {
        super(context);
        this.shouldDraw = shouldDraw;
        clearPaint = new Paint();
        clearPaint.setColor(0);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Point size = ViewUtils.getDisplaySize();

        screenWidth = size.x;
        screenHeight = size.y;
        this.targetRect = targetRect;
        this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        this.bitmapCanvas = new Canvas(this.bitmap);
        this.targetWidth = targetRect.right - targetRect.left;
        this.targetHeight = targetRect.bottom - targetRect.top;
        this.useRoundRect = shouldUseRoundRect(targetWidth, targetHeight, screenWidth, screenHeight);
        this.defaultRadius = computeRadius(targetWidth, targetHeight);
        this.ovalPadding = computeMaxRadius(new RectF(this.targetRect.left, this.targetRect.top, this.targetRect.right, this.targetRect.bottom));

        if (viewStyle != null) {
            radiusX = viewStyle.getMaxHeight();
            radiusY = viewStyle.getMaxWidth();
            backColorText = viewStyle.getLabel();
            dimAmountText = viewStyle.getBackcoverOpacity();
        }
        // Without an opacity string, the dim amount is 0.2. An unparsable string makes
        // Float.parseFloat throw out of the constructor.
        dimAmount = dimAmountText != null ? Float.parseFloat(dimAmountText) : 0.2f;

    }

    /**
     * One twentieth of the shorter side, with a floor of minRadius (8 dp in pixels). For example,
     * a 400×100 px target gives 5 px, which is raised to that floor.
     */
    public final int computeRadius(int width, int height) {
        int r = Math.min(width, height) / 20;
        if (r < minRadius)
            r = minRadius;
        return r;
    }

    /**
     * The longer half-side times √2, which is the half-diagonal of a square with that half-side.
     * Half-sides 50 and 30 give 50 × 1.414 ≈ 70.
     */
    public final int computeMaxRadius(RectF targetRect) {
        int w = (int) targetRect.width() / 2;
        int h = (int) targetRect.height() / 2;
        return (int)(Math.max(w, h) * (Math.sqrt(2) / 2) * 2);
    }

    public void startAnimation() {
        animateProgress(0f, dimAmount);
    }

    /**
     * A new animator is created on each call. Each frame stores the value and invalidates the
     * view, so onDraw repaints with the new alpha.
     */
    public final void animateProgress(float from, float to) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Large targets get a rounded rectangle when the average side exceeds 40% of the shorter
     * screen side, for example over 288 px on a 720 px wide screen. Near-square targets, with each
     * side within 0.8–1.2 of the other, get an oval. Targets whose average side is under 40 dp
     * also get an oval. Everything else gets a rounded rectangle.
     */
    public final boolean shouldUseRoundRect(int width, int height, int screenWidth, int screenHeight) {
        int average = (width + height) / 2;
        int maxValue = Math.min(screenHeight, screenWidth) / 10 * 4;

        if (average > maxValue)
            return true;

        int minValue = ViewUtils.dpToPxInt(40);

        // nearly square targets get an oval
        double aratio = 1.2;
        if (width * aratio > height && height > width * 0.8)
            return false;

        if (height * aratio > width && width > height * 0.8)
            return false;

        if (average < minValue)
            return false;

        // default
        return true;
    }

    /**
     * The color onDraw reaches once progress equals dimAmount: the style color with its alpha
     * scaled by dimAmount. The theme default is used when the color is absent or unparsable.
     */
    public int getBackCoverColor() {
        int coverColor = Theme.OVERLAY_BLACK_ALPHA;

        if (backColorText != null) {

            try {
                int color = Color.parseColor(backColorText);
                coverColor = ViewUtils.scaleAlpha(color, dimAmount);
            } catch (Exception e) {

            }

        }
        return coverColor;
    }

    public Rect getRect() {
        return this.targetRect;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With shouldDraw false, no overlay or cut-out is drawn.
        if (!shouldDraw)
            return;

        // The bitmap persists across frames, so it is cleared first; otherwise earlier colors
        // would stay under a now-translucent cover.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int overlayColor = Theme.OVERLAY_BLACK_ALPHA;

        if (backColorText != null) {

            try {
                int color = Color.parseColor(backColorText);
                overlayColor = ViewUtils.scaleAlpha(color, progress);
            } catch (Exception e) {

            }

        }
        // Without a custom color, the fixed theme overlay is used, and progress has no effect.
        bitmapCanvas.drawColor(overlayColor);

        if (useRoundRect) {
            int targetRadiusX = radiusX != null ? radiusX : defaultRadius;
            int targetRadiusY = radiusY != null ? radiusY : defaultRadius;
            // An edge flag is set when padding the target by the radius would cross either screen
            // edge on that axis. In that case no padding is added on that axis. Example: with
            // target left 10 and radius 16, 10 - 16 ≤ 0, so the cut-out starts at 10 and is
            // exactly targetWidth wide.
            boolean isOnLeftEdge = targetRect.left - targetRadiusX <= 0 || targetRect.left + targetRadiusX + targetWidth >= screenWidth;
            boolean isOnTopEdge = targetRect.top - targetRadiusY <= 0 || targetRect.top + targetRadiusY + targetHeight >= screenHeight;
            int roundRectLeft = isOnLeftEdge ? targetRect.left : targetRect.left - targetRadiusX;
            roundRectLeft = roundRectLeft < 0 ? 0 : roundRectLeft;
            int roundRectTop = isOnTopEdge ? targetRect.top : targetRect.top - targetRadiusY;
            roundRectTop = roundRectTop < 0 ? 0 : roundRectTop;

            // Otherwise the cut-out extends by the radius on both sides. For example, left 100,
            // width 200 and radius 16 give a span from 84 to 316.
            int roundRectRight = isOnLeftEdge ? roundRectLeft + targetWidth : targetRect.left + targetWidth + targetRadiusX;
            int roundRectBottom = isOnTopEdge ? roundRectTop + targetHeight : targetRect.top + targetHeight + targetRadiusY;

            RectF roundRect = new RectF(roundRectLeft, roundRectTop, roundRectRight, roundRectBottom);

            bitmapCanvas.drawRoundRect(roundRect, targetRadiusX, targetRadiusY, clearPaint);
            Logger.debug("Spotlight: Left: " + roundRectLeft + "; Top: " + roundRectTop + "; Right: " + roundRectRight + "; Bottom: " + roundRectBottom);
        } else {
            int centerX = targetRect.centerX();
            int centerY = targetRect.centerY();
            // Each oval radius is half the default radius, or the style override, plus
            // ovalPadding, centered on the target. For example, a default of 16 and padding of 70
            // give 78 in each direction.
            int radiusX_ = radiusX != null ? radiusX : defaultRadius / 2;
            radiusX_ = radiusX_ + ovalPadding;
            int radiusY_ = radiusY != null ? radiusY : defaultRadius / 2;
            radiusY_ = radiusY_ + ovalPadding;
            RectF ovalRect = new RectF(centerX - radiusX_, centerY - radiusY_, centerX + radiusX_, centerY + radiusY_);
            bitmapCanvas.drawOval(ovalRect, clearPaint);
        }

        if (canvas != null) {
            // The bitmap is drawn at the view's origin, so the cut-out lands where targetRect lies
            // in this view's coordinates.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

}
