/*
 * Draws a ripple at a point as a filled circle and a stroked ring in the same blue, centered on
 * centerX and centerY in a view that fills its RelativeLayout parent. startAnimation starts two
 * 600 ms animators together. Each grows its radius from 3dp to 40dp while fading alpha from 255 to
 * 0. The fill decelerates and the ring accelerates, so the fill leads and the ring catches up at
 * the end. Each frame stores the new radius and invalidates, and onDraw paints each circle whose
 * radius has been set.
 */
package app.overlay;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class RippleView extends View{
    /**
     * Both radii are static, so they are worked out once when the class loads.
     */
    public static int minRadius = ViewUtils.dpToPxInt(3);
    public static int maxRadius = ViewUtils.dpToPxInt(40);
    public int centerY;
    public int centerX;
    /**
     * -1 means not yet animated, and onDraw skips this circle until the first frame sets a radius.
     */
    public int fillRadius = -1;
    public Paint fillPaint;

    public int strokeRadius = -1;
    public Paint strokePaint;

    public RippleView(Context context, int centerX, int centerY) {
        super(context);
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.centerX = centerX;
        this.centerY = centerY;

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#3393D2"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#3393D2"));
        strokePaint.setStyle(Paint.Style.STROKE);
        // The ring's stroke width is 4 raw pixels, not dp.
        strokePaint.setStrokeWidth(4);
    }


    /**
     * Calling this again starts two more animators on the same fields, so frames from both runs
     * overwrite each other's radius and alpha.
     */
    public void startAnimation()  {
        try {

            ValueAnimator fAnimator =
                    ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("opacity", 255, 0),
                            PropertyValuesHolder.ofInt("radius", minRadius, maxRadius)
                    );

            fAnimator.setInterpolator(new DecelerateInterpolator());
            fAnimator.setDuration(600);
            fAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    fillRadius = (Integer) animation.getAnimatedValue("radius");
                    fillPaint.setAlpha((Integer) animation.getAnimatedValue("opacity"));
                    invalidate();
                }
            });
            fAnimator.start();

            ValueAnimator sAnimator =
                    ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("opacity", 255, 0),
                            PropertyValuesHolder.ofInt("radius", minRadius, maxRadius)
                    );

            sAnimator.setInterpolator(new AccelerateInterpolator());
            sAnimator.setDuration(600);
            sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    strokeRadius = (Integer) animation.getAnimatedValue("radius");
                    strokePaint.setAlpha((Integer) animation.getAnimatedValue("opacity"));
                    invalidate();
                }
            });
            sAnimator.start();
        }
        catch (Exception e){
            Logger.i(e.getMessage());
        }
      }


    /**
     * Nothing is redrawn here; the new center appears at the next draw, such as the next animation
     * frame.
     */
    public void setCenter(int x, int y){
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // After the animation ends, both radii stay at maxRadius with alpha 0, so the circles are
        // still drawn but fully transparent.
        if(fillRadius != -1){
            canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);
        }
        if(strokeRadius != -1){
            canvas.drawCircle(centerX, centerY, strokeRadius, strokePaint);
        }
    }

}
