/*
 * Process-wide fan-out of touch events and visibility changes to registered TouchListeners,
 * reached through a lazily created shared instance. dispatchTouchEvent remembers the raw screen
 * position of each ACTION_DOWN before forwarding the event. getLastTouched later uses that
 * position to find the view under the last press in the current activity. An exception from one
 * listener is logged and ends delivery of that event to the listeners after it.
 */
package app.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TouchEventDispatcher {
    /**
     * Both coordinates are -1 until the first ACTION_DOWN arrives.
     */
    private int lastTouchX = -1;
    private int lastTouchY = -1;


    public interface TouchListener {
        void onGlobalTouch(MotionEvent ev);
        void onVisibilityChanged(boolean visibility);

    }

    public List listeners;
    public static TouchEventDispatcher instance;

    /**
     * Creates the shared instance on the first call. Instances built with the public constructor
     * keep separate listener lists.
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

    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) ev.getRawX();
            lastTouchY = (int) ev.getRawY();
        }

        try {

            // The list is iterated directly, so a listener that adds or removes listeners inside
            // its callback makes the iterator throw. That exception is caught here and ends this
            // dispatch.
            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                TouchListener listener = (TouchListener)iterator.next();
                if (listener != null)
                    listener.onGlobalTouch(ev);
            }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }



    public void addListener(TouchListener listener) {
        // Duplicates, judged by equals, are skipped, so a listener receives each event once.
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

    /** The view of the current activity under the last touch, with its description; null if none. */
    public TouchedViewDescription getLastTouched() {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        View root = activity != null ? ViewUtils.getRootView2(activity) : null;
        // Only a ViewGroup root is searched, and it is passed as a weak reference. Before any
        // press, the search point is (-1, -1).
        View view = root instanceof ViewGroup ? ScrollUtil.findViewAt(new WeakReference<>((ViewGroup) root), lastTouchX, lastTouchY) : null;
        return view == null ? null : new TouchedViewDescription(view, ViewHelper.captureElement(view, true));
    }
}
