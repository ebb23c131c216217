/*
 * Draws a 3dp border round one rectangle and, when asked, shades the screen outside it while
 * leaving the rectangle itself clear. The pulse animates the whole view's alpha. It stops when the
 * view leaves the window and restarts if the view comes back.
 */
package app.overlay;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Marks the element power mode found (ElementPresenter): the screen dimmed around the element's
 * frame and a border round it, in the style's colour or the SDK's blue; startAnimation makes the
 * border pulse.
 */
public class HighlightFrame extends View {
    private final Rect frame;
    private final boolean dimOutside;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private ObjectAnimator pulse;

    public HighlightFrame(Activity activity, Rect frame, int width, int height, ViewStyle style, boolean dimOutside) {
        super(activity);
        this.frame = frame;
        this.dimOutside = dimOutside;
        // These are minimums only, and the shaded bands use the view's actual size from layout.
        setMinimumWidth(width);
        setMinimumHeight(height);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(ViewUtils.dpToPxInt(3));
        // parseColor throws on a malformed colour string, so the style's value must be a valid
        // colour.
        border.setColor(Color.parseColor(style != null && style.getBackgroundColor() != null ? style.getBackgroundColor() : Theme.COLOR_PRIMARY_BLUE));
        shade.setColor(Theme.OVERLAY_BLACK_ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dimOutside) {
            // Paints four bands: above, below, then left and right only between the frame's top
            // and bottom. Corners are therefore painted once and the frame stays clear.
            canvas.drawRect(0, 0, getWidth(), frame.top, shade);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        }
        canvas.drawRect(frame, border);
    }

    public void startAnimation() {
        // Cancels any running pulse first, so repeated calls never stack animators.
        if (pulse != null) {
            pulse.cancel();
        }
        // Fades alpha from 1 to 0.4 and back, 600 ms each way, without end, which fades the shade
        // along with the border.
        pulse = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);
        pulse.setDuration(600);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a pulse that an earlier detach cancelled.
        if (pulse != null && !pulse.isStarted()) {
            pulse.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulse != null) {
            pulse.cancel();
        }
        super.onDetachedFromWindow();
    }
}
