/*
 * Turns a stream of touch events into dismiss notifications for an overlay view. A touch outside
 * the view notifies the listener at once. Inside it, handleTouch tracks a down, move, up sequence,
 * and on release compares swipe speed and distance against thresholds derived from the
 * constructor's sensitivity, then checks the required direction. Events must be fed in order,
 * since the release step relies on the copy saved at the down event. The listener and view are
 * held weakly.
 */
package app.overlay;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class TouchDismissDetector {

    public WeakReference listenerRef;
    public WeakReference viewRef;

    public int minThreshold = 10;
    public int maxThreshold = 240;
    public float minScale = 0.5f;
    public float maxScale = 8;

    /**
     * slop is a distance threshold in dp, as converted by ViewUtils.pxToDpInt. scaledSlop is a
     * speed threshold in raw pixels per millisecond. The constructor sets both.
     */
    public int slop;
    public float scaledSlop;

    public String direction;
    public MotionEvent downEvent = null;
    public boolean swiping = false;

    public interface OutsideTouchListener {
        void onOutsideTouch(MotionEvent event);
    }

    public final boolean isInsideView(View view, MotionEvent event) {

        if(view == null){
            return false;
        }

        // Always return true for WebViews

        if(view instanceof WebView){
            return true;
        }

        try {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            return rect.contains((int) event.getRawX(), (int) event.getRawY());
        } catch (Exception e){
            Logger.i(e.getMessage());
        }

        return false;
    }

    public void handleTouch(MotionEvent event){

        try {
            // The outside check runs for every action, so a finger that leaves the view
            // mid-gesture reports an outside touch and cancels the swipe. The listener gets a copy
            // from MotionEvent.obtain, not the caller's event.
            if (viewRef.get() != null && !isInsideView((View) viewRef.get(), event)) {
                swiping = false;
                if (listenerRef.get() != null) {
                    ((TouchDismissDetector.OutsideTouchListener) listenerRef.get()).onOutsideTouch(MotionEvent.obtain(event));
                }
                return;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A copy is kept because the framework may reuse the original event object
                    // after dispatch.
                    downEvent = MotionEvent.obtain(event);
                    swiping = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    swiping = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (swiping && downEvent != null) {

                        // Speed is pixels per millisecond: 300 px in 100 ms gives 3.0.
                        float speedX = Math.abs(downEvent.getRawX() - event.getRawX()) / (event.getEventTime() - downEvent.getEventTime());
                        float speedY = Math.abs(downEvent.getRawY() - event.getRawY()) / (event.getEventTime() - downEvent.getEventTime());
                        int distanceX = ViewUtils.pxToDpInt((int) Math.abs(downEvent.getRawX() - event.getRawX()));
                        int distanceY = ViewUtils.pxToDpInt((int) Math.abs(downEvent.getRawY() - event.getRawY()));

                        // Either axis being fast enough or long enough is sufficient for the swipe
                        // to qualify.
                        if (speedX > scaledSlop || distanceX > slop || speedY > scaledSlop || distanceY > slop) {

                            if (listenerRef.get() != null) {

                                int directionCode = -1;
                                // Any other direction string leaves the code at -1, which matches
                                // no case below, so nothing is dismissed.
                                switch (direction) {
                                    case "left":
                                        directionCode = 0;
                                        break;
                                    case "right":
                                        directionCode = 1;
                                        break;
                                    case "top":
                                        directionCode = 2;
                                        break;
                                    case "bottom":
                                        directionCode = 3;
                                        break;
                                    case "any_side":
                                        directionCode = 4;
                                }

                                boolean dismiss = false;

                                switch (directionCode) {
                                    case 0:
                                        // Horizontal directions also require the horizontal
                                        // distance to dominate, and vertical ones the vertical
                                        // distance, so a diagonal drag counts only toward its
                                        // larger axis.
                                        dismiss = downEvent.getRawX() > event.getRawX() && distanceX > distanceY;
                                        break;
                                    case 1:
                                        dismiss = downEvent.getRawX() < event.getRawX() && distanceX > distanceY;
                                        break;
                                    case 2:
                                        dismiss = downEvent.getRawY() > event.getRawY() && distanceX < distanceY;
                                        break;
                                    case 3:
                                        dismiss = downEvent.getRawY() < event.getRawY() && distanceX < distanceY;
                                        break;
                                    case 4:
                                        dismiss = true;
                                        break;
                                }

                                if (dismiss) {
                                    ((TouchDismissDetector.OutsideTouchListener) listenerRef.get()).onOutsideTouch(MotionEvent.obtain(event));
                                }
                            }
                        }
                    }

                    // Reset after every release so the next gesture must move again to count as a
                    // swipe.
                    swiping = false;
                    break;
            }

        } catch (Exception e){
            Logger.i(e.getMessage());
        }
    }

    public TouchDismissDetector(int sensitivity, String direction, View view, OutsideTouchListener listener) {

        this.listenerRef = new WeakReference<>(listener);
        this.viewRef = new WeakReference<>(view);

        // Sensitivity is treated as a percentage. 50 gives scaledSlop 0.5 + 0.5 × 7.5 = 4.25 and
        // slop 10 + (int)(0.5 × 230) = 125. 0 gives 0.5 and 10, and 100 gives 8 and 240.
        float sensitivityRaw = ((float)sensitivity) / 100f;

        scaledSlop = minScale + sensitivityRaw * (maxScale - minScale);
        slop = minThreshold + (int)(sensitivityRaw * (maxThreshold - minThreshold));

        this.direction = direction;
    }
}
