/*
 * Detects the soft keyboard being shown and hidden by watching layout changes of an activity's
 * content view, and reports this to a KeyboardToggleCallback. registerListener keeps one monitor
 * per callback in a static map and detaches any older monitor for that callback. The constructor
 * picks the content root, or the one beneath a popup, and adds the global layout listener. On each
 * layout pass a serial executor measures how much of the root view lies outside the visible frame
 * and decides whether the change is worth reporting. The result is then posted to the main thread,
 * and detach removes the hook and clears the callback.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftKeyboardMonitor implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Smallest covered height seen by any monitor; a return to it does not count as a height
     * change.
     */
    public static int minHeight = -1;
    public static int keyboardHeight = 0;
    public int lastHeight = -1;
    /**
     * Shared by all monitors: the time of the last processed layout pass.
     */
    public static long lastChangeTime = System.currentTimeMillis();
    public float density = 1;

    /**
     * Null until the first pass, which always reports.
     */
    public AtomicBoolean keyboardVisible = null;

    /**
     * Keyed by callback, so registering the same callback again replaces its monitor.
     */
    public static HashMap<KeyboardToggleCallback, SoftKeyboardMonitor> listeners = new HashMap<>();

    /**
     * Held weakly so the monitor does not keep a destroyed activity's views alive.
     */
    public WeakReference watchedView;
    public KeyboardToggleCallback callback;
    /**
     * Set after a repeated same-height report and cleared on the next real height change.
     */
    public boolean isSettling = false;

    public static void hideKeyboard(View view) {
        try {
            View focusedView = view;
            InputMethodManager imm = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.error("forceCloseKeyboard " + e.getMessage());
        }
    }

    public static void hideActiveKeyboard() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
                    if (currentActivity != null) {
                        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focusedView = currentActivity.getCurrentFocus();
                        if (focusedView == null)
                            focusedView = new View(currentActivity);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    Logger.error("forceCloseKeyboard " + e.getMessage());
                }
            }
        });
    }

    public static void unregisterListener(KeyboardToggleCallback callback) {
        Logger.debug("KeyboardUtils() remove - KeyboardToggleListener");
        if (listeners.containsKey(callback)) {
            listeners.get(callback).detach();
            listeners.remove(callback);
        }
    }

    public static void registerListener(final WeakReference activity, KeyboardToggleCallback callback) {
        Logger.debug("KeyboardUtils() add - KeyboardToggleListener");
        // Detaches any monitor already tied to this callback before a new one is made.
        unregisterListener(callback);
        // If the activity is already gone, no monitor is kept and the callback stays unregistered.
        if (activity.get() != null) {
            listeners.put(callback, new SoftKeyboardMonitor((Activity) activity.get(), callback));
        }
    }

    public final void detach() {
        Logger.debug("KeyboardUtils() remove - removeListener");
        // Clearing the callback also stops results already posted to the main thread from being
        // delivered.
        callback = null;
        if (watchedView != null && watchedView.get() != null && ((View) watchedView.get()).getViewTreeObserver() != null)
            ((View) watchedView.get()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public SoftKeyboardMonitor(Activity activity, KeyboardToggleCallback callback) {
        this.callback = callback;
        View rootView = ViewUtils.getFrontRootView();
        // With a popup on top, the window beneath it, second from the end of the root list, is
        // watched instead.
        if (ViewUtils.hasPopup()) {
            List<View> rootViews = ViewUtils.getRootViews();
            if (rootViews.size() > 1)
                rootView = rootViews.get(rootViews.size() - 2);
        }
        ViewGroup contentView = ViewUtils.getContentRootView(rootView);
        // Falls back to the activity's content view without forcing the decor view to be created.
        if (contentView == null) {
            View peekDecorView = activity.getWindow().peekDecorView();
            if (peekDecorView != null)
                contentView = peekDecorView.findViewById(android.R.id.content);
        }
        // With no content child the layout listener is never added and the monitor stays idle.
        if (contentView != null && contentView.getChildCount() > 0) {
            watchedView = new WeakReference(contentView.getChildAt(0));
            if (contentView.getViewTreeObserver() != null)
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            this.density = activity.getResources().getDisplayMetrics().density;
        }
    }

    @Override
    public void onGlobalLayout() {

        // Work leaves the layout pass for a serial executor, so passes are processed one at a time
        // and in order.
        AsyncExecutors.executeSerial(new Runnable() {
            public synchronized void run() {
                try {
                    if (watchedView != null && watchedView.get() != null) {
                        Rect r = ViewUtils.getWindowVisibleFrame((View) watchedView.get());
                        // Covered height is the root height minus the visible frame height: a root
                        // of 2400 and a frame of 1500 give 900 px, which at density 3 is 300 dp,
                        // so the keyboard counts as shown.
                        SoftKeyboardMonitor.this.keyboardHeight = ((View) watchedView.get()).getRootView().getHeight() - (r.bottom - r.top);
                        if (SoftKeyboardMonitor.this.lastHeight == -1)
                            SoftKeyboardMonitor.this.lastHeight = SoftKeyboardMonitor.this.keyboardHeight;
                        if (minHeight == -1 || SoftKeyboardMonitor.this.keyboardHeight < minHeight)
                            minHeight = SoftKeyboardMonitor.this.keyboardHeight;
                    }
                    // The keyboard counts as shown when more than 200dp of the window is covered
                    boolean kboardShowing = ((float) SoftKeyboardMonitor.this.keyboardHeight) / SoftKeyboardMonitor.this.density > 200;
                    // A change counts only if the height differs from the last pass and is not a
                    // return to the smallest height seen.
                    boolean heightChanged = SoftKeyboardMonitor.this.keyboardHeight != SoftKeyboardMonitor.this.lastHeight && SoftKeyboardMonitor.this.keyboardHeight != minHeight;
                    if (heightChanged)
                        isSettling = false;
                    // Same height again within a second: report once more, then wait for a real change
                    boolean isPopup = SoftKeyboardMonitor.this.keyboardHeight == SoftKeyboardMonitor.this.lastHeight && System.currentTimeMillis() - lastChangeTime < 1000 && !isSettling;
                    // Reports on the first pass, when visibility flips, on a real height change,
                    // or on one quick repeat of the same height.
                    boolean shouldTriggerCallback = SoftKeyboardMonitor.this.keyboardVisible == null || SoftKeyboardMonitor.this.keyboardVisible.get() != kboardShowing || heightChanged || isPopup;

                    if (shouldTriggerCallback) {
                        if (SoftKeyboardMonitor.this.keyboardVisible == null) {
                            keyboardVisible = new AtomicBoolean(kboardShowing);
                        } else {
                            SoftKeyboardMonitor.this.keyboardVisible.set(kboardShowing);
                        }

                        // Delivery reads keyboardVisible when it runs on the main thread, so it
                        // reports the latest state and not necessarily the one that triggered it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null && keyboardVisible != null)
                                        callback.onToggleSoftKeyboard(keyboardVisible.get());
                                } catch (Exception e) {
                                    Logger.error("failed to call to onToggleSoftKeyboard " + e.getMessage());
                                }
                            }
                        });

                    }
                    // Set after reporting, so the next same-height pass within a second is not
                    // reported again.
                    if (isPopup)
                        isSettling = true;
                    lastHeight = SoftKeyboardMonitor.this.keyboardHeight;
                    // Updated on every pass, reported or not, so the one-second window counts from
                    // the latest layout.
                    lastChangeTime = System.currentTimeMillis();
                } catch (Exception e) {
                    Logger.error("failed to getWindowVisibleDisplayFrame " + e.getMessage());
                }
            }
        });
    }

    /**
     * Last covered height measured by any monitor; 0 before any pass.
     */
    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static int getCurrentKeyboardHeight() {
        return getKeyboardHeight();
    }

    public interface KeyboardToggleCallback {
        void onToggleSoftKeyboard(boolean visible);
    }
}
