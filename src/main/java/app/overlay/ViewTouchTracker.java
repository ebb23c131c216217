/*
 * Installs itself as the touch listener on views across the current activity's window so that
 * ACTION_DOWN events reach registered TouchCallbacks before the view's own listener. Scans run on
 * a worker thread and walk the view tree recursively. Each listener swap is posted to the main
 * thread, and the view's previous listener is kept in a view tag and called when no callback
 * claims the event. A bounded queue of recent event keys lets only the first tagged view that
 * receives an event handle it. A scan also attaches visible WebViews to the bridge when
 * SessionConfig.isDebugMode() is true and records whether any were attached.
 */
package app.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import app.prefs.AnalyticsManager;
import webbridge.JsBridge2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ViewTouchTracker implements View.OnTouchListener, ViewPager.OnPageChangeListener {
    public static volatile ViewTouchTracker instance;
    public static final Object lock = new Object();

    /**
     * listenerTagKey stores the view's previous touch listener; indexTagKey stores the root type
     * passed to tagViewTree: 0 for a normal root, 1 for a small root, 2 for the front popup.
     */
    public final int listenerTagKey = ViewIds.listenerTagKey;
    public final int indexTagKey = ViewIds.indexTagKey;
    /**
     * Weak references, so registration does not keep a callback alive; cleared entries stay in the
     * list and are skipped during dispatch.
     */
    public final ArrayList<WeakReference> touchListeners = new ArrayList<>();
    /**
     * Capacity 20, and each handled event adds two keys, so only about the last ten events are
     * remembered before enqueueKey evicts the oldest.
     */
    public final Queue recentKeys = new ArrayBlockingQueue(20);
    /**
     * Volatile because it is reset and set on the worker thread during a scan and then read there
     * to report the session flag.
     */
    public volatile boolean hasWebView = false;
    public final WorkerThread worker = new WorkerThread("ViewsMapper");

    public interface TouchCallback {
        boolean onTouchTarget(View view, int x, int y);
    }

    public static ViewTouchTracker getInstance() {
        ViewTouchTracker result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new ViewTouchTracker();
                }
            }
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a move to the first page triggers the analytics update, which runs in parallel
        // after a 100 ms delay.
        if (position == 0) {
            AsyncExecutors.executeParallelDelay(new Runnable() {
                public void run() {
                    AnalyticsManager.getInstance().updateViewTransition();
                }
            }, 100L);
        }
    }

    /**
     * Scans at once; in debug mode it scans again 2000 ms later on the worker, which also tags
     * views attached after the first scan.
     */
    public void onActivityResumed(final Activity activity) {
        scanActivityViews(activity, true);
        if (SessionConfig.isDebugMode()) {
            worker.postDelayedOnWorker(new Runnable() {
                public void run() {
                    scanActivityViews(activity, true);
                }
            }, 2000);
        }
    }

    /**
     * Work runs on the worker thread. hasWebView is cleared before each scan, so the flag reported
     * afterwards reflects only this scan. With onlyTagTopRoot true, the window's decor view
     * replaces the top root view when one is available. The front popup, if it is a ViewGroup, is
     * walked as well with root type 2.
     */
    public final void scanActivityViews(Activity activity, boolean onlyTagTopRoot) {
        worker.runOnWorker(new Runnable() {
            public void run() {
                try {
                    hasWebView = false;
                    if (ViewUtils.isActivityReady(activity)) {
                        ViewGroup rootView = (ViewGroup) ViewUtils.getTopRootView(activity, true);
                        if (onlyTagTopRoot) {
                            ViewGroup mainDecorView = ViewUtils.getWindowDecorView(activity);
                            if (mainDecorView != null) {
                                rootView = mainDecorView;
                            }
                        }
                        if (rootView != null) {
                            boolean isSmallView = ViewUtils.isSmallView(rootView);
                            tagViewTree(new WeakReference(rootView), isSmallView ? 1 : 0);
                            View popupView = ViewUtils.getFrontPopupView();
                            if (popupView instanceof ViewGroup) {
                                WeakReference<ViewGroup> ref = new WeakReference<>((ViewGroup) popupView);
                                tagViewTree(ref, 2);
                            }
                            AnalyticsManager.getInstance().setSessionFlag(hasWebView);
                        }
                    }
                } catch (Exception e) {
                    Logger.i("error: %s", e.getMessage());
                }
            }
        });
    }

    /**
     * The key holds only the event time, and onTouch checks this time-only key, so every action at
     * that time is then rejected by all tagged views.
     */
    public void ignoreEvent(MotionEvent event) {
        String eventKey = "IGNORE_" + event.getEventTime();
        if (!recentKeys.contains(eventKey)) {
            enqueueKey(eventKey);
        }
    }

    /**
     * The alpha check rejects at 0.3 as well; for example, a visible view at alpha 0.5 inside a
     * parent at alpha 0.3 counts as hidden. Ancestors beyond five levels up, or above a DecorView,
     * are not checked.
     */
    public final boolean isViewVisible(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getAlpha() <= 0.3f) {
            return false;
        }
        // Check up to five ancestors below the decor view
        View parent = (View) view.getParent();
        int count = 0;
        while (count < 5 && parent != null && !parent.getClass().getName().contains("DecorView")) {
            if (parent.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (parent.getAlpha() <= 0.3f) {
                return false;
            }
            parent = (View) parent.getParent();
            count++;
        }
        return true;
    }

    /**
     * Skips any subtree whose root carries the overlay tag. A childless group is tagged itself.
     * Otherwise leaf children are tagged; Web or Flutter leaves are not tagged, though a visible
     * WebView is attached in debug mode; and child groups trigger a recursive call. The view is
     * re-read from the weak reference at each step, so the walk stops once it has been collected.
     */
    public final void tagViewTree(final WeakReference viewRef, final int rootType) {
        try {
            if (viewRef.get() != null && (((ViewGroup) viewRef.get()).getTag() == null || !(((ViewGroup) viewRef.get()).getTag() instanceof String) || !((ViewGroup) viewRef.get()).getTag().equals("WALKME_VIEW"))) {
                if (viewRef.get() == null || ((ViewGroup) viewRef.get()).getChildCount() <= 0) {
                    tagViewForTouch((View) viewRef.get(), rootType);
                    return;
                }
                for (int i = 0; viewRef.get() != null && i < ((ViewGroup) viewRef.get()).getChildCount(); i++) {
                    View child = ((ViewGroup) viewRef.get()).getChildAt(i);
                    if (!(child instanceof ViewGroup)) {
                        tagViewForTouch(child, rootType);
                    } else if (ElementFinder.getInstance().isWebOrFlutterView(child)) {
                        if ((child instanceof WebView) && SessionConfig.isDebugMode() && isViewVisible(child)) {
                            JsBridge2.getInstance().attachWebView((WebView) child);
                            hasWebView = true;
                        }
                    } else {
                        WeakReference weakParent;
                        // A ViewPager also gets this tracker as its page change listener, which is
                        // what makes onPageSelected fire.
                        if (child instanceof ViewPager) {
                            ((ViewPager) child).addOnPageChangeListener(this);
                            tagViewForTouch((View) viewRef.get(), rootType);
                            weakParent = new WeakReference((ViewGroup) child);
                        } else {
                            tagViewForTouch((View) viewRef.get(), rootType);
                            weakParent = new WeakReference((ViewGroup) child);
                        }
                        tagViewTree(weakParent, rootType);
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * The off-thread check returns early when the view already uses this tracker. The swap itself
     * is posted to the main thread, and it reads the listener again there because it may have
     * changed in the meantime.
     */
    public final void tagViewForTouch(View view, int rootType) {
        if (view != null && view.getTag() != null && (view.getTag() instanceof String) && view.getTag().equals("WALKME_VIEW")) {
            return;
        }
        final WeakReference viewWeakRef = new WeakReference(view);
        View.OnTouchListener touchListener = ViewUtils.getOnTouchListener2(view);
        if (touchListener != null && touchListener.equals(this)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    if (viewWeakRef.get() != null) {
                        ((View) viewWeakRef.get()).setTag(indexTagKey, Integer.valueOf(rootType));
                        // Keep the original listener so touches can be forwarded to it
                        View.OnTouchListener currentListener = ViewUtils.getOnTouchListener2((View) viewWeakRef.get());
                        // If the view has no listener, or its listener is already this tracker,
                        // the saved-listener tag is left as it was.
                        if (currentListener != null && currentListener != ViewTouchTracker.this) {
                            ((View) viewWeakRef.get()).setTag(listenerTagKey, currentListener);
                        }
                        ViewUtils.setTouchListener((View) viewWeakRef.get(), ViewTouchTracker.this);
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
    }

    /**
     * Example: view id 42, event time 1000 and ACTION_DOWN (0) give "42_1000_0"; a view without an
     * id uses its toString() instead of the id.
     */
    public final String buildEventKey(View view, MotionEvent event) {
        return (view.getId() != View.NO_ID ? String.valueOf(view.getId()) : view.toString()) + "_" + event.getEventTime() + "_" + event.getAction();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The key with the view id stops repeats on this view, and ignoreFullKey, which carries
        // only time and action, makes every other tagged view return false for the same event.
        // Only ACTION_DOWN is offered to callbacks, and notified keeps the last live callback's
        // answer, not an OR of all answers.
        boolean notified = false;
        Object originalListener = null;
        try {
            originalListener = view.getTag(listenerTagKey);
            String eventKey = buildEventKey(view, event);
            String ignoreFullKey = "IGNORE_" + event.getEventTime() + "_" + event.getAction();
            String ignoreTimeKey = "IGNORE_" + event.getEventTime();
            // Skip events already handled or marked as ignored
            if (recentKeys.contains(eventKey) || recentKeys.contains(ignoreTimeKey) || recentKeys.contains(ignoreFullKey)) {
                return false;
            }
            enqueueKey(eventKey);
            enqueueKey(ignoreFullKey);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (WeakReference ref : touchListeners) {
                    try {
                        if (ref.get() != null) {
                            notified = ((TouchCallback) ref.get()).onTouchTarget(view, (int) event.getX(), (int) event.getY());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e2) {
            Logger.i(e2.getMessage());
            return notified;
        }
        try {
            // When no callback claimed the event, the saved original listener decides the result,
            // so the view keeps its own touch behaviour; the check against this stops the tracker
            // from calling itself.
            if (!notified && (originalListener instanceof View.OnTouchListener) && originalListener != this) {
                return ((View.OnTouchListener) originalListener).onTouch(view, event);
            }
            return notified;
        } catch (Exception e3) {
            Logger.i(e3.getMessage());
            return notified;
        }
    }

    /**
     * offer returns false instead of blocking when all 20 slots are taken, so the oldest key is
     * dropped to make room.
     */
    public final void enqueueKey(String key) {
        // Drop the oldest key when the queue is full
        if (!recentKeys.offer(key)) {
            recentKeys.poll();
            recentKeys.offer(key);
        }
    }

    /**
     * Passes false, so the top root view is scanned as it is, without being replaced by the decor
     * view; in debug mode the scan repeats after 2000 ms.
     */
    public void scanCurrentActivity() {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            scanActivityViews(activity, false);
        }
        if (SessionConfig.isDebugMode()) {
            worker.postDelayedOnWorker(new Runnable() {
                public void run() {
                    if (activity != null) {
                        scanActivityViews(activity, false);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Ignores null and any listener already present by equals; a cleared reference matches
     * nothing, so it never blocks an add.
     */
    public void addTouchListener(TouchCallback listener) {
        if (listener != null) {
            try {
                for (WeakReference ref : touchListeners) {
                    if (ref.get() != null && ((TouchCallback) ref.get()).equals(listener)) {
                        return;
                    }
                }
                touchListeners.add(new WeakReference(listener));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes only the first live match and returns at once, so the loop never goes on iterating
     * the ArrayList after changing it.
     */
    public void removeTouchListener(TouchCallback listener) {
        if (listener != null) {
            try {
                for (WeakReference<?> ref : touchListeners) {
                    if (ref.get() != null && ((TouchCallback) ref.get()).equals(listener)) {
                        touchListeners.remove(ref);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
