/*
 * A full-size View that strokes the outline of a rectangle over its normal drawing, using an
 * anti-aliased paint whose color and rectangle can be changed later; each change triggers a
 * redraw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class BorderView extends View {

    public Paint paint = new Paint();
    public RectF rect;

    public int getColor() {
        return paint.getColor();
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
        invalidate();
    }

    public void setBorderColor(int color) {

        paint.setColor(color);
        invalidate();
    }

    public BorderView(Context context, int borderWidth) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);

        // The stroke width is in pixels, and in STROKE style the stroke is centred on the
        // rectangle's edges.
        paint.setStrokeWidth(borderWidth);

    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // Nothing is drawn until setRect supplies a rectangle.
        if (rect != null) {
            canvas.drawRect(rect, paint);
        }
    }
}
