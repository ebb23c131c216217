/*
 * Singleton that finds on-screen elements for flow items and passes web-page events on to
 * registered observers. findElement first locates a native view through ViewFinder2. When that
 * view is a WebView, it asks JsBridge2 for the web element and judges its visibility from the
 * element's frame against the display. The other request methods call JsBridge2 only when the
 * given view is a WebView. addObserver registers this object with the bridge, so the
 * JsBridge.ScreenListener callbacks reach every observer in the list. startWatch stores an
 * ActionCallback per request id, which lets onScreenElementClicked route a click back by that id.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import webbridge.JsBridge2;
import webbridge.JsBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElementFinder implements JsBridge.ScreenListener {
    public static volatile ElementFinder instance;
    public static final Object lock = new Object();
    /**
     * Maps each request id passed to startWatch to its ActionCallback; onScreenElementClicked
     * reads it with the clicked uid as the key.
     */
    public final Map callbacksByKey = new HashMap();
    public final Map viewCache = new HashMap();
    /**
     * Copy-on-write, so the listener loops below can iterate while observers are added or removed
     * without a ConcurrentModificationException.
     */
    public final List<ObserverListener> observers = new CopyOnWriteArrayList<>();
    public final ElementTracker helper = ElementTracker.getInstance();
    public boolean initialized = false;

    public interface FindCallback {
        void onFound(WeakViewBinding instance);
    }

    public interface ObserverListener {
        void onRefresh();

        void onSourceChanged(String str);

        void onDataReceived(HashMap map);
    }

    public interface ElementCallback {
        void onFailed();

        void onElement(UiElement uiElement);
    }

    public interface ActionCallback {
        void onAction(String str);
    }

    /** Events of a web element the bridge tracks (JsBridge track listeners). */
    public interface NodeCallback {
        void onNode(UiElement uiElement);

        void onDone();

        void onResult(boolean visible);

        void onMatch(UiElement uiElement);

        void onMiss(UiElement uiElement);
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * read inside the lock stops two racing threads from each creating an instance.
     */
    public static ElementFinder getInstance() {
        ElementFinder result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new ElementFinder();
                }
            }
        }
        return result;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public Bitmap captureView(View view) {
        return null;
    }

    public boolean isFrozenView(View view) {
        return false;
    }

    public boolean isIgnoredView(View view) {
        return false;
    }

    /**
     * Depth-first search of the whole subtree; it returns true at the first WebView found at any
     * depth and false for an empty group.
     */
    public boolean hasWebViewChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof WebView) {
                return true;
            }
            if ((child instanceof ViewGroup) && hasWebViewChild((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWebOrFlutterView(View view) {
        if (view instanceof WebView) {
            return true;
        }
        // Any WebView qualifies; otherwise the class name must contain "flutter" in any case, and
        // the view must be a leaf: not a ViewGroup, or a ViewGroup with zero children.
        return view.getClass().toString().toLowerCase().contains("flutter") && (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() <= 0);
    }

    public void resetWebViewState() {
        JsBridge2.getInstance().reset();
    }

    /**
     * Registers the request with the bridge first, then with the tracker when the item's web
     * description has a composite element, and finally stores act under requestId for click
     * routing. An exception in an earlier step skips the later ones, including storing act, and is
     * only logged.
     */
    public void startWatch(String requestId, FlowItem item, boolean removeOnStain, ElementCallback cb, ActionCallback act) {
        try {
            JsBridge2.getInstance().findElementForSegmentation(requestId, item, cb);
            ContentData cd = item.getData();
            if (cd != null && cd.getWebElemDesc() != null && cd.getWebElemDesc().hasCompositeElem()) {
                helper.trackElement(requestId, item, removeOnStain, cb, act);
            }
            callbacksByKey.put(requestId, act);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Only a WebView triggers a bridge request, so for any other view cb is never called; an
     * exception from the bridge call is reported as onEmpty.
     */
    public void requestWebViewElement(View view, UiElement el, final HybridCursor.FindCallback cb) {
        try {
            if (view instanceof WebView) {
                JsBridge2.getInstance().requestParentElement(new HybridCursor.FindCallback() {
                    public void onEmpty() { cb.onEmpty(); }
                    public void onFound(UiElement el, boolean ok) { cb.onFound(el, ok); }
                });
            }
        } catch (Exception e) {
            Logger.h(Logger.LogCategory.FIND_ELEMENT, e.toString());
            cb.onEmpty();
        }
    }

    /**
     * Answers through cb at most once when cb is non-null: null when no view or no element is
     * found, the binding at once for a native view, and for a WebView the binding after the bridge
     * replies, flagged only if the element is visible.
     */
    public void findElement(FlowItem item, boolean isRid, final FindCallback cb) {
        final WeakReference activityRef = new WeakReference<>(AppInspector.getInstance().getCurrentActivity());
        WeakViewBinding result = ViewFinder2.findAndShowElement(activityRef, item, isRid, false);
        if (result == null || result.getView() == null) {
            if (cb != null) cb.onFound(null);
            return;
        }
        if (result.getView() instanceof WebView) {
            JsBridge2.getInstance().findElement(item, isRid, new ElementCallback() {
                public void onElement(UiElement el) {
                    try {
                        Point size = ViewUtils.getDisplaySize();
                        RectF frame = el.getFrame();
                        // screen is shrunk in place to its overlap with frame. Example: a 100x200
                        // element with 100x15 on screen gives 1500, below 0.1*20000=2000, so it is
                        // not flagged; with 100x20 showing, 2000 passes.
                        RectF screen = new RectF(0.0f, 0.0f, size.x, size.y);
                        boolean insert = false;
                        // Visible part must cover at least a tenth of the element
                        if (screen.intersect(frame) && screen.intersect(frame) && (screen.width() * screen.height()) >= (frame.width() * frame.height()) * 0.1d) {
                            insert = true;
                        }
                        // The web description is stored on the item's data whether or not the
                        // element turns out visible.
                        ContentData data = item.getData();
                        if (data != null) {
                            data.setWebElemDesc(el);
                        }
                        // An element whose visibility is not View.VISIBLE is never flagged, even
                        // when its frame lies fully on screen.
                        if (el.getVisibility() != View.VISIBLE || !insert) {
                            insert = false;
                        }
                        result.setFlagged(insert);
                        if (cb != null) cb.onFound(result);
                    } catch (Exception e) {
                        Logger.h(Logger.LogCategory.FIND_ELEMENT, e.toString());
                        if (cb != null) cb.onFound(null);
                    }
                }
                public void onFailed() {
                    if (cb != null) cb.onFound(null);
                }
            });
        } else if (cb != null) {
            cb.onFound(result);
        }
    }

    /**
     * Starts bridge tracking of elem for cb only when v is a WebView; unregisterListener with the
     * same callback ends it.
     */
    public void requestWebViewNode(String eventType, UiElement elem, View v, NodeCallback cb) {
        try {
            if (v instanceof WebView) {
                JsBridge2.getInstance().trackElement(elem, cb);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Each call registers this finder with the bridge again before appending; the list keeps
     * duplicates, so a listener added twice is notified twice.
     */
    public void addObserver(ObserverListener listener) {
        JsBridge2.getInstance().addElementChangeListener(this);
        observers.add(listener);
    }

    /**
     * Removes one occurrence; the bridge registration made by addObserver stays in place.
     */
    public void removeObserver(ObserverListener listener) {
        observers.remove(listener);
    }

    @Override
    public void onElementsVisibilityChanged(HashMap map) {
        for (ObserverListener l : observers) {
            l.onDataReceived(map);
        }
    }

    @Override
    public void onPageReady() {
        for (ObserverListener l : observers) {
            l.onRefresh();
        }
    }

    @Override
    public void onScreenChanged(String source) {
        for (ObserverListener l : observers) {
            l.onSourceChanged(source);
        }
    }

    @Override
    public void onScreenElementClicked(String uid) {
        // Looks up the callback stored by startWatch under the same id; a click for an id with no
        // entry is ignored.
        ActionCallback cb = (ActionCallback) callbacksByKey.get(uid);
        if (cb != null) {
            cb.onAction(uid);
        }
    }

    /**
     * Asks the bridge for the element under a touch, only for a WebView, passing flags and elapsed
     * through unchanged.
     */
    public void requestWebViewCapture(int flags, int elapsed, View v, ElementCallback cb) {
        try {
            if (v instanceof WebView) {
                JsBridge2.getInstance().getElementForTouch(flags, elapsed, cb);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Ends what requestWebViewNode started: the callback stops hearing the element under this key,
     * from the bridge and the helper.
     */
    public void unregisterListener(String eventType, NodeCallback cb) {
        try {
            JsBridge2.getInstance().untrackElement(eventType, cb);
            helper.untrackElement(eventType, cb);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }
}
