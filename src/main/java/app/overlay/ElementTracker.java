/*
 * Process-wide tracker of elements by key. trackElement locates an element on a serial executor,
 * creates a view tracker for it, records it under its key, registers the caller's action callback
 * and reports the element. untrackElement removes a key from both maps and quits the worker thread
 * once both maps are empty. On each touch down, the key of every stored rect containing the point
 * is passed to all registered action callbacks.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ElementTracker implements TouchEventDispatcher.TouchListener {

    /**
     * Entries of trackedElements are cast to this type when a key is untracked.
     */
    static public abstract class ElementCallback {
        public abstract void onElementUpdate(ElementFinder.NodeCallback callback);
        public abstract int getPriority();
    }

    /**
     * Volatile plus the synchronized second check in getInstance ensure only one instance is
     * created across threads.
     */
    public static volatile ElementTracker instance = null;
    public static final Object lock = new Object();
    public final HashMap trackedElements = new HashMap();

    /**
     * Key to the UiElement found by trackElement; a key already present here short-circuits later
     * trackElement calls.
     */
    public final HashMap segmentedElements = new HashMap();
    public final ArrayList<ElementFinder.ActionCallback> listeners = new ArrayList<>();

    public WorkerThread tracker = null;
    public Runnable pendingRunnable = null;
    /**
     * Key to screen RectF, read on a parallel executor in checkInteractedElements.
     */
    public final ConcurrentHashMap elementRects = new ConcurrentHashMap();

    static public ElementTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ElementTracker();
                }
            }
        }

        return instance;
    }

    public ElementTracker() {}

    public boolean isTracking = false;
    public void trackElement(String key , FlowItem elementRef, boolean isSegmentation, ElementFinder.ElementCallback callback, ElementFinder.ActionCallback actionCallback) {
        // For an already tracked key, the callback runs synchronously on the caller's thread with
        // the web description from elementRef's data, not from the map. Nothing is reported when
        // that data is null.
        if(segmentedElements.get(key) != null){
            if(elementRef.getData() != null){
                callback.onElement(elementRef.getData().getWebElemDesc());
            }
            return;
        }

        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    // The element is searched in the current activity; the callback fires only
                    // when a view, data and web description are all found. Failures are only
                    // logged, and the callback is then never called.
                    WeakViewBinding viewBinding = ViewFinder2.findAndShowElement(new WeakReference<Activity>(AppInspector.getInstance().getCurrentActivity()),  elementRef,false,false);
                    if(viewBinding != null && viewBinding.getView() != null){
                        ContentData desc = elementRef.getData();
                        if(desc != null){
                            UiElement webElement = desc.getWebElemDesc();
                            if(webElement != null) {
                                ViewTrackerFactory.createTracker(viewBinding.getView(), webElement, false);
                                segmentedElements.put(key, webElement);
                                // Each action callback is registered at most once, however many
                                // elements it tracks.
                                if(actionCallback != null && !listeners.contains(actionCallback)){
                                    listeners.add(actionCallback);
                                }
                                callback.onElement(webElement);
                            }
                        }
                    }
                }catch(Exception e){
                    Logger.i("failed to trackElementForSegmentation " + e.getMessage());
                }
            }
        });
    }
    public void untrackElement(String key , ElementFinder.NodeCallback callback) {
        try {
                ElementCallback tracked = (ElementCallback) trackedElements.get(key);
                trackedElements.remove(key);
                segmentedElements.remove(key);

                // The worker thread is stopped only when neither map holds any key; any exception,
                // including one from tracker, is only logged.
                if((trackedElements.size() == 0 && segmentedElements.size() == 0)){
                    isTracking = false;
                    tracker.quitThread();
                }
        } catch (Exception e) {
            Logger.i("failed to unTrackElement");
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        //nothing to do
    }
    public  void checkInteractedElements(final float x, final float y) {
        // With no rects stored, the tracker unregisters itself from the touch dispatcher and stops
        // receiving touches.
        if (elementRects.isEmpty()) {
            TouchEventDispatcher.getInstance().removeListener(ElementTracker.this);
            return;
        }
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every rect containing the point fires every listener. For example, a rect
                    // (0,0,100,100) and a touch at (50,50) call onAction with that rect's key, and
                    // overlapping rects give one call per key.
                    for (Object keyObj : elementRects.keySet()) {
                        String key = (String) keyObj;
                        RectF rect = (RectF) elementRects.get(key);
                        if(rect != null && rect.contains(x,y)){
                            for(ElementFinder.ActionCallback callback: listeners){
                                callback.onAction(key);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.i("updateStateForInteractedView() exception at: %s", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onGlobalTouch(MotionEvent event) {
        // Only ACTION_DOWN is checked, using the event's getX and getY.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkInteractedElements(event.getX(),event.getY());
                break;
        }
    }
}
