/*
 * Draws a five-pointed star in one color, either as an outline or filled, scaled to the view's
 * size. The paint and path are built on the first onDraw, when the width and height are known, and
 * setIsFilled switches the paint style and requests a redraw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class StarView extends View {

    public boolean filled = false;
    public Paint paint;
    public Path path;
    public int color;
    public StarView(Context context, int color) {
        super(context);
        this.color = color;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Paint and path are created only once, so the star keeps the size the view had at its
        // first draw.
        if(paint == null) {
            paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(ViewUtils.dpToPxInt(2));
            paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

            path = new Path();
            path.reset();
            final float width = getWidth();
            final float height = getHeight();
            // Ten vertices alternate between outer tips and inner corners, starting at top centre,
            // each given as a fraction of width and height.
            path.moveTo(width / 2, 0.0f);
            path.lineTo(width * 0.652f, height * 0.314f);
            path.lineTo(width, height * 0.3625f);
            path.lineTo(width * 0.75f, height * 0.639f);
            path.lineTo(width * 0.81f, height);
            path.lineTo(width / 2, height * 0.829f);
            path.lineTo(width * 0.2f, height);
            path.lineTo(width * 0.268f, height * 0.639f);
            path.lineTo(0, height * 0.3625f);
            path.lineTo(width * 0.347f, height * 0.314f);
            path.lineTo(width / 2, 0.0f);
            path.close();
        }
        if (paint != null && path != null) {
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Before the first draw the paint does not exist yet, so only the flag is stored and onDraw
     * applies it when it builds the paint.
     */
    public void setIsFilled(boolean isFilled) {
        filled = isFilled;
        if (this.paint != null) {
            this.paint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        }
        invalidate();
    }
}
