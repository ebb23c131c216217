/*
 * Installs itself as the Window.Callback of the resumed activity and of other root views,
 * remembers the callbacks it replaced, and forwards each window event to the one that belongs to
 * the focused root. onResume and onPause hook windows and record the replaced callback per
 * activity in a map keyed by weak references. scanViews records other root views with their
 * callbacks in a list of entries. resolveCallback chooses the target for each event, and
 * onPauseActivity puts the recorded callbacks back. Touch and focus events, and back key releases
 * while the inspector runs, go to the delegate before they are forwarded.
 */
package app.overlay;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import app.prefs.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowCallbackHook implements ActivityCallbacks, Window.Callback {

    public final WindowEventListener delegate;
    /**
     * Holds ViewCallbackEntry items for the root views hooked by onResume or scanViews.
     * onPauseActivity clears the list after restoring their callbacks.
     */
    public final List viewEntries;
    /**
     * Static, so it serializes hooking across every instance; it is only taken around the
     * check-and-replace in onResume.
     */
    public static final Object LOCK = new Object();
    /**
     * Maps a WeakReference to an activity onto the callback that window had before hooking. Each
     * save creates a new key object, so repeated saves add entries instead of replacing one.
     */
    public final Map callbackByActivity;
    /**
     * Holds the activity last passed to onResume, or the current child of an ActivityGroup. It is
     * empty until then, and getActivityCallback returns null in that state.
     */
    public WeakReference activityRef;
    /**
     * Class-name prefixes whose window callbacks are left in place; onRequestPermissions replaces
     * the whole array.
     */
    public String[] ignoredPrefixes;

    public WindowCallbackHook(WindowEventListener wl) {
        this.viewEntries = new ArrayList();
        this.activityRef = new WeakReference(null);
        this.callbackByActivity = new HashMap();
        this.ignoredPrefixes = new String[]{"clf.miracle", "io.sentry", "com.dynatrace", "com.instabug.library", "com.testfairy", "com.android.tools.profiler", "com.clarisite"};
        this.delegate = wl;
    }

    /**
     * Only adds entries; removeCallbacksFor is what prunes the map.
     */
    public final void saveCallback(Activity activity, Window.Callback callback) {
        try {
            this.callbackByActivity.put(new WeakReference(activity), callback);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onPauseActivity(Activity activity) {
        try {
            // Restores each view's recorded callback when both the view and the callback are still
            // reachable. Entries lost to garbage collection are dropped without restoring.
            for (ViewCallbackEntry entry : (List<ViewCallbackEntry>) this.viewEntries) {
                if (entry.getView() != null && entry.getCallback() != null) {
                    ViewUtils.setWindowCallback(entry.getView(), entry.getCallback());
                }
            }
            this.viewEntries.clear();
            // Unhooks the activity window only if it still points at this hook, so a callback
            // installed after the hook is not overwritten.
            if (activity != null && activity.getWindow().getCallback() != null && activity.getWindow().getCallback().equals(this)) {
                activity.getWindow().setCallback(getActivityCallback());
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onRequestPermissions(String[] permissions) {
        // The given array replaces the default prefixes entirely, so a prefix not in it is no
        // longer ignored.
        this.ignoredPrefixes = permissions;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Like the other forwarding methods, returns false, or null for the view and action-mode
        // methods, when no target can be resolved, so the event counts as unhandled.
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the inspector is running, a back key release stops here if the delegate reports
        // the back press consumed. In that case the app never sees the event.
        if ((AppInspector.getInstance().isStarted() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) && this.delegate.onBackPressed()) {
            return true;
        }
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchKeyShortcutEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees every touch before it is forwarded, and its result does not change the
        // value returned to the window.
        this.delegate.dispatchTouchEvent(event);
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.dispatchTrackballEvent(event);
        }
        return false;
    }

    @Override
    public void onResume(Activity activity) {
        try {
            // For an ActivityGroup, the hook targets the embedded current activity, if there is
            // one, rather than the container.
            if (activity instanceof ActivityGroup) {
                ActivityGroup grp = (ActivityGroup) activity;
                if (grp.getCurrentActivity() != null) {
                    activity = grp.getCurrentActivity();
                }
            }
            this.activityRef = new WeakReference(activity);
            // The callback is checked once outside the lock and again inside it, so two threads
            // hooking the same window cannot record this hook as its own original and then forward
            // events to itself.
            if (activity.getWindow() != null && (activity.getWindow().getCallback() == null || !activity.getWindow().getCallback().equals(this))) {
                synchronized (LOCK) {
                    if (activity.getWindow().getCallback() == null || !activity.getWindow().getCallback().equals(this)) {
                        View myDecor = activity.getWindow().peekDecorView();
                        if (isExternalCallback(activity.getWindow().getCallback())) {
                            if (myDecor != null) {
                                // The decor entry is created before setCallback, so it records the
                                // callback the view reports before the swap.
                                this.viewEntries.add(new ViewCallbackEntry(myDecor));
                            }
                            saveCallback(activity, activity.getWindow().getCallback());
                            activity.getWindow().setCallback(this);
                        }
                    }
                }
            }
        } catch (Exception theException) {
            Logger.i("failed to start " + theException.getMessage());
        }
    }

    @Override
    public void onStart(Activity activity) {
        // Drops the saved callbacks for this activity, plus every entry whose activity was
        // collected or destroyed, unless its window still goes through this hook: onResume saves a fresh
        // callback only for a window it hooks anew, and start comes on create and on each resume.
        if (activity.getWindow() == null || activity.getWindow().getCallback() != this) {
            removeCallbacksFor(activity);
        }
    }

    /**
     * Pairs a root view with the window callback it had when recorded, both held weakly. The
     * constructor stores null instead of this hook, so restoring never sets the hook as its own
     * original. updateView keeps the previous callback when the view now reports the hook.
     */
    public class ViewCallbackEntry {
        public WeakReference<View> view;
        public WeakReference<Window.Callback> callback;

        public ViewCallbackEntry(View v) {
            this.view = new WeakReference(v);
            Window.Callback callback = ViewUtils.getWindowCallback(v);
            if (callback != null && callback.equals(WindowCallbackHook.this)) {
                callback = null;
            }
            this.callback = new WeakReference(callback);
        }

        public Window.Callback getCallback() {
            if (this.callback != null) {
                return this.callback.get();
            }
            return null;
        }

        public void updateView(View v) {
            this.view = new WeakReference(v);
            Window.Callback windowCallback = ViewUtils.getWindowCallback(v);
            if (windowCallback != WindowCallbackHook.this) {
                this.callback = new WeakReference(windowCallback);
            }
        }

        public View getView() {
            return this.view.get();
        }
    }

    // Callbacks whose class starts with one of the ignored prefixes are not wrapped.
    public final boolean isExternalCallback(Window.Callback originalCallback) {
        // A null callback counts as external, so a window with no callback is still hooked, and
        // null is saved as its original.
        if (originalCallback == null) {
            return true;
        }
        String clsName = originalCallback.getClass().getName();
        for (String prefix : this.ignoredPrefixes) {
            if (clsName.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }


    public final Window.Callback resolveCallback() {
        try {
            View myDecor;
            View view = ViewUtils.getFrontRootView();
            // The saved activity callback is used directly only when the tracked activity's decor
            // view exists, has window focus and equals the front root view. Any other case
            // searches the view entries.
            if (this.activityRef.get() == null || ((Activity) this.activityRef.get()).getWindow() == null || ((Activity) this.activityRef.get()).getWindow().peekDecorView() == null || !((Activity) this.activityRef.get()).getWindow().peekDecorView().hasWindowFocus() || !((Activity) this.activityRef.get()).getWindow().peekDecorView().equals(view)) {
                // With no tracked activity, or when the front root has focus, the front root is
                // the target; otherwise the target is the view ViewUtils.getTopRootView returns
                // for the activity.
                if (this.activityRef.get() == null || (view != null && view.hasWindowFocus())) {
                    myDecor = view;
                } else {
                    myDecor = ViewUtils.getTopRootView((Activity) this.activityRef.get(), true);
                }
            } else {
                return getActivityCallback();
            }
            for (ViewCallbackEntry entry : (List<ViewCallbackEntry>) this.viewEntries) {
                View v = entry.getView();
                if (v instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) v;
                    // skip empty roots and roots whose activity is not focused or not active
                    if (group.getChildCount() == 0 || (group.getChildCount() > 0 && group.getChildAt(0).getContext() instanceof Activity && (!((Activity) group.getChildAt(0).getContext()).hasWindowFocus() || (((Activity) group.getChildAt(0).getContext()).getWindow() != null && !((Activity) group.getChildAt(0).getContext()).getWindow().isActive())))) {
                        continue;
                    }
                }
                // The first entry whose view equals the target and whose callback is still
                // reachable wins. If none matches, or an exception occurs, the activity callback
                // is returned.
                if (v != null && entry.getCallback() != null && v.equals(myDecor)) {
                    return entry.getCallback();
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return getActivityCallback();
    }

    public final Window.Callback getActivityCallback() {
        return findCallbackFor((Activity) this.activityRef.get());
    }

    public final Window.Callback findCallbackFor(Activity activity) {
        Window.Callback callback = null;
        if (activity == null) {
            return null;
        }
        try {
            // Scans every entry and lets a later match overwrite an earlier one. Because the keys
            // are distinct reference objects in a HashMap, "later" follows iteration order, not
            // the order of saving. Keys whose activity was collected are skipped.
            for (Map.Entry entry : (Set<Map.Entry>) this.callbackByActivity.entrySet()) {
                if (((WeakReference) entry.getKey()).get() != null && ((Activity) ((WeakReference) entry.getKey()).get()).equals(activity)) {
                    callback = (Window.Callback) entry.getValue();
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return callback;
    }

    public final void scanViews() {
        List<View> rootViews = ViewUtils.getRootViews();
        if (!rootViews.isEmpty()) {
            for (View v : rootViews) {
                // Root views carrying this tag are skipped, so they are never wrapped.
                if (v.getTag() == null || !v.getTag().equals("WALKME_VIEW")) {
                    boolean found = false;
                    // A view that is already recorded has its entry refreshed instead of being
                    // added a second time.
                    for (ViewCallbackEntry entry : (List<ViewCallbackEntry>) this.viewEntries) {
                        if (entry.getView() != null && entry.getView().equals(v)) {
                            entry.updateView(v);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ViewCallbackEntry newEntry = new ViewCallbackEntry(v);
                        // A new view is hooked only if it reports a callback other than this hook;
                        // views with no callback are neither recorded nor hooked.
                        if (newEntry.getCallback() != null && newEntry.getCallback() != this) {
                            this.viewEntries.add(newEntry);
                            ViewUtils.setWindowCallback(v, WindowCallbackHook.this);
                        }
                    }
                }
            }
        }
    }

    public final void removeCallbacksFor(Activity activity) {
        try {
            Iterator iterator = this.callbackByActivity.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Entries whose activity was collected or destroyed are pruned too, so the map does
                // not grow across activities.
                Activity saved = (Activity) ((WeakReference) entry.getKey()).get();
                if (saved == null || saved.isDestroyed() || saved.equals(activity)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onActionModeFinished(mode);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    @Override
    public void onContentChanged() {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onCreatePanelMenu(featureId, menu);
        }
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onCreatePanelView(featureId);
        }
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onMenuItemSelected(featureId, item);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onMenuOpened(featureId, menu);
        }
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        // While the inspector runs, each panel preparation is reported to AnalyticsManager as a
        // view transition before it is forwarded.
        if (AppInspector.getInstance().isStarted()) {
            AnalyticsManager.getInstance().updateViewTransition();
        }
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onPreparePanel(featureId, view, menu);
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onSearchRequested();
        }
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            callback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The delegate is told first, so an exception from it skips forwarding to the target.
        // Every exception here is logged and not rethrown.
        try {
            this.delegate.onWindowFocusChanged(hasFocus);
            Window.Callback callback = resolveCallback();
            if (callback != null) {
                callback.onWindowFocusChanged(hasFocus);
            }
        } catch (Exception theException) {
            Logger.i("failed to handle with onWindowFocusChanged " + theException.getMessage());
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        Window.Callback windowCallback = resolveCallback();
        if (windowCallback != null) {
            return windowCallback.onWindowStartingActionMode(callback);
        }
        // Returning null lets the platform start the action mode itself.
        return null;
    }

    @Override
    public void onPause() {
        try {
            // Unlike onPauseActivity, this hooks rather than restores. It first records and hooks
            // new root views, then rehooks the tracked activity's window if something has replaced
            // the hook, saving that newer callback as the original.
            scanViews();
            if (this.activityRef.get() != null && ((Activity) this.activityRef.get()).getWindow() != null) {
                Window.Callback callback = ((Activity) this.activityRef.get()).getWindow().getCallback();
                if (callback != null && !callback.equals(this)) {
                    saveCallback((Activity) this.activityRef.get(), callback);
                    ((Activity) this.activityRef.get()).getWindow().setCallback(this);
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        Window.Callback callback = resolveCallback();
        if (callback != null) {
            return callback.onSearchRequested(searchEvent);
        }
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        Window.Callback windowCallback = resolveCallback();
        if (windowCallback != null) {
            return windowCallback.onWindowStartingActionMode(callback, type);
        }
        return null;
    }
}
