/*
 * Fakes a tap on a view by dispatching down, move and up events at one point, in the view's own
 * coordinates, synchronously through dispatchTouchEvent.
 */
package app.overlay;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchSimulator {

    public static void dispatchTap(View view, float x, float y){
        int[] actions = new int[]{
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP
        };

        for (int action : actions) {
            // Each event gets a down time of now and an event time 200 ms later, with no meta
            // state.
            MotionEvent ev = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() + 200,
                    action, x, y, 0);
            view.dispatchTouchEvent(ev);
        }
    }
 }
