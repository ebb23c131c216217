package app.overlay;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide fan-out of touch and visibility events to registered listeners.
 */
public class TouchEventDispatcher {

    public interface TouchListener {
        void onTouch2(MotionEvent ev);
        void onVisibilityChanged(boolean visibility);

    }

    public List listeners;
    public static TouchEventDispatcher instance;

    /**
     * The instance is created lazily, on the first call.
     */
    public static TouchEventDispatcher getInstance() {

        if (instance == null) {
            instance = new TouchEventDispatcher();
        }
        return instance;
    }

    public TouchEventDispatcher() {

        listeners = new ArrayList<>();
    }

    /**
     * A listener must not add or remove listeners from its callback. The iterator would then throw
     * ConcurrentModificationException, which is logged, and the remaining listeners would miss
     * this event.
     */
    public void dispatchTouchEvent(MotionEvent ev) {

        try {

            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                TouchListener listener = (TouchListener)iterator.next();
                if (listener != null)
                    listener.onTouch2(ev);
            }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }



    /**
     * Duplicates, judged by equals, are ignored.
     */
    public void addListener(TouchListener listener) {
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void notifyVisibilityChanged(boolean visibility) {

        try {

            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                TouchListener listener = (TouchListener)iterator.next();
                if (listener != null)
                    listener.onVisibilityChanged(visibility);
            }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    public void removeListener(TouchListener listener) {

        try {

            if (listeners.contains(listener)){
                listeners.remove(listener);
            }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }
}
