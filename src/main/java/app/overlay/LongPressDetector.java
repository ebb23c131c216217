/*
 * Detects a multi-finger hold. A move event with exactly the configured number of pointers
 * schedules a callback on the main thread after the configured timeout, and that callback is
 * cancelled if the pointer count changes or the gesture ends. The timeout and the pointer count
 * are read once from AppInspector when the detector is built. The pending flag keeps a single
 * callback scheduled per hold; it is cleared on cancel and when the callback fires.
 */
package app.overlay;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class LongPressDetector {

    public interface LongPressListener {
        void onLongPress();
    }

    public final int timeoutMs, pointerCount;
    public LongPressListener listener;
    public Handler handler;
    public boolean pending;
    public LongPressDetector(LongPressListener listener){
        this.listener = listener;
        this.timeoutMs = AppInspector.getInstance().getPowerModeDuration();
        this.pointerCount =  AppInspector.getInstance().getPowerModeTapCount();
    }

     public void handleTouch(MotionEvent ev){

         try {
             int action = ev.getAction();
             int pointerCount = ev.getPointerCount();
             switch (action)
             {
                 case MotionEvent.ACTION_MOVE:
                     // Example: with a configured count of 2, the first two-finger move starts the
                     // timer, and later two-finger moves do nothing while pending is true.
                     if(pointerCount == this.pointerCount && !pending) {
                         pending = true;
                         //just once
                         handler = new Handler(Looper.getMainLooper());
                         handler.postDelayed(new Runnable() {
                             public void run() {
                                 try {
                                     fire(LongPressDetector.this);
                                 }
                                 catch (Exception e){
                                     Logger.i(e.getMessage());
                                 }
                             }

                         }, timeoutMs);
                     }

                     // A move with a different pointer count aborts the waiting long press by
                     // dropping every message on the handler.
                     if(pointerCount != this.pointerCount && pending){
                         pending = false;
                         if(handler == null){
                             return;
                         }
                         handler.removeCallbacksAndMessages(null);
                     }
                     break;
                 // Lifting the fingers or a cancelled gesture clears the flag and drops the
                 // scheduled callback, so a short hold never fires.
                 case MotionEvent.ACTION_CANCEL:
                 case MotionEvent.ACTION_UP:
                     pending = false;
                     if(handler == null){
                         return;
                     }
                     handler.removeCallbacksAndMessages(null);
                     break;
             }
         } catch (Exception ex) {
             Logger.i("dispatchTouchEvent() exception at: %s", ex.getMessage());
         }
    }

    public static void fire(LongPressDetector o){

         o.dispatchLongPress();
    }

    /**
     * pending is cleared before the listener runs, so if the fingers stay down the next matching
     * move event schedules a new long press.
     */
    public final void dispatchLongPress(){
        pending = false;
        if(listener!=null)
        listener.onLongPress();
    }
}
