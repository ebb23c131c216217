/*
 * Holds weak references to an activity and a view, plus a rectangle in screen coordinates. The
 * rectangle comes from explicit bounds or is measured from the view at construction, and it is
 * refreshed only by updateBounds. setLeft and setTop move it without resizing, and draw paints it
 * grown by the padding. The element getters round the rectangle, while the width and height
 * getters give the display size, never below 1.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The element a campaign or capture highlights: its view in the activity and its rectangle on
 * screen, with the padding of the hole a spotlight cuts around it.
 */
public class HighlightBounds {
    /**
     * Weak, so a highlight kept after its activity finishes does not hold that activity or its
     * views in memory.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<View> viewRef;
    private final RectF rect;
    private int padding;

    public HighlightBounds(Activity activity, View view) {
        this(activity, view, null);
    }

    public HighlightBounds(Activity activity, View view, RectF bounds) {
        activityRef = new WeakReference<>(activity);
        viewRef = new WeakReference<>(view);
        // Copies the given bounds so later edits here leave the caller's rectangle alone. With
        // neither bounds nor a view the rectangle is empty.
        rect = bounds != null ? new RectF(bounds) : view != null ? ViewUtils.getViewBoundsOnScreen(view) : new RectF();
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public View getView() {
        return viewRef.get();
    }

    public View getTargetView() {
        return viewRef.get();
    }

    public View getHostView() {
        return viewRef.get();
    }

    /** Takes the element's current place on screen again. */
    public void updateBounds() {
        View view = viewRef.get();
        if (view != null) {
            // Does nothing once the view has been collected, which leaves the last known
            // rectangle.
            rect.set(ViewUtils.getViewBoundsOnScreen(view));
        }
    }

    public RectF getRect() {
        // Returns the live rectangle, so a caller that changes it changes this object.
        return rect;
    }

    public RectF getTouchArea() {
        return rect;
    }

    public Rect getBounds() {
        Rect bounds = new Rect();
        rect.round(bounds);
        return bounds;
    }

    public void setLeft(int left) {
        // offsetTo keeps the size, so a rectangle 100 wide at left 20 moved to 50 now ends at 150.
        rect.offsetTo(left, rect.top);
    }

    public void setTop(int top) {
        rect.offsetTo(rect.left, top);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public int getTopMargin() {
        return padding;
    }

    /** Paints the hole: the element's rectangle grown by the padding. */
    public void draw(Canvas canvas, Paint paint) {
        RectF hole = new RectF(rect);
        // A negative inset grows every side, so padding 8 on a 100 by 40 rectangle paints 116 by
        // 56.
        hole.inset(-padding, -padding);
        canvas.drawRect(hole, paint);
    }

    public int getWidth() {
        // Floored at 1, so a display size of 0 still gives a non-zero divisor.
        return Math.max(1, ViewUtils.getDisplaySize().x);
    }

    public int getHeight() {
        return Math.max(1, ViewUtils.getDisplaySize().y);
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public int getElementWidth() {
        return Math.round(rect.width());
    }

    public int getElementHeight() {
        return Math.round(rect.height());
    }

    public int getX() {
        return Math.round(rect.left);
    }

    public int getY() {
        return Math.round(rect.top);
    }
}
