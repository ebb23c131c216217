/*
 * Keeps one shared tracker of ViewState entries keyed by string, and chooses which are active for
 * the current screen tag. Once a second, on its own worker thread, it updates their clicked,
 * dismissed and visible flags. update loads or refreshes states from JSON, re-applies the screen
 * tag through applyPendingState, which rebuilds activeStates with collectStates, and starts
 * polling. Active states that cannot dismiss are resolved by a native view search each poll. The
 * others are handed once to ElementFinder.startWatch, whose onElement adds the key to notified.
 * Only notified keys accept the state codes later delivered to onDataReceived. Callback work runs
 * on AsyncExecutors rather than the caller's thread.
 */
package app.overlay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ElementStateManager implements EventBus.BroadcastListener, ElementFinder.ActionCallback, ElementFinder.ObserverListener {

    /**
     * Holds the screen tag applied by the last applyPendingState run. It is written only inside
     * that asynchronous task, so it lags the call.
     */
    public String pendingState;
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    public static volatile ElementStateManager instance;
    public static final Object lock = new Object();

    public boolean bridgeLoaded = false;
    public boolean polling = false;
    public final WorkerThread handler;
    public Runnable pollTask;

    /**
     * states holds every known state by key. activeStates is the subset for the current screen tag
     * and is replaced as a whole map rather than edited.
     */
    public final ConcurrentHashMap states = new ConcurrentHashMap();
    public ConcurrentHashMap activeStates = new ConcurrentHashMap();
    /**
     * Keys whose element has been reported by startWatch. Being in this set stops a key being
     * watched again and lets onDataReceived apply codes to it.
     */
    public final Set notified = ConcurrentHashMap.newKeySet();

    public ElementStateManager() {
        EventBus.getInstance().register(this, "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED");
        handler = new WorkerThread("WMElementStateManager");
    }

    /**
     * Stops the old instance's polling, which also quits its worker thread, then installs a fresh
     * instance without taking the lock.
     */
    public static void recreate() {
        if (instance != null) {
            instance.stopPolling();
        }
        instance = new ElementStateManager();
    }

    public static ElementStateManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ElementStateManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.stopPolling();
            instance = null;
        }
    }

    /**
     * Each run checks all states and re-posts itself 1000 ms later while polling is on and
     * pollTask is set. The first check also waits 1000 ms.
     */
    public final void startPolling() {
        if (!polling) {
            polling = true;
            pollTask = new Runnable() {
                @Override
                public void run() {
                    checkAllStates();
                    if (polling && pollTask != null) {
                        handler.postDelayedOnWorker(pollTask, 1000);
                    }
                }
            };
            handler.postDelayedOnWorker(pollTask, 1000);
        }
    }

    /**
     * Clearing pollTask alongside the flag ends the rescheduling loop even if a run is already in
     * progress.
     */
    public void stopPolling() {
        polling = false;
        if (handler != null) {
            handler.quitThread();
        }
        pollTask = null;
    }

    public final void checkAllStates() {
        if (!hasStates()) {
            return;
        }
        try {
            for (Object o : activeStates.keySet()) {
                String key = (String) o;
                ViewState targetObj = (ViewState) activeStates.get(key);
                // States that cannot dismiss are resolved here every poll by searching the current
                // activity for the owner's element.
                if (targetObj != null && !targetObj.canDismiss()) {
                    ViewState state = (ViewState) states.get(key);
                    if (activeStates.get(key) != null && state != null) {
                        WeakViewBinding b = ViewFinder2.findAndShowElement(
                                new WeakReference(AppInspector.getInstance().getCurrentActivity()), ((ViewState) activeStates.get(key)).getOwner(), false, true);
                        // A flagged match counts as clicked and dismissed. A found view counts as
                        // dismissed and, as with no view, is made visible again if it was clicked
                        // before the click is cleared. No view resets both flags.
                        if (b != null && b.isFlagged()) {
                            state.setClicked(true);
                            state.setDismissed(true);
                        } else if (b != null && b.getView() != null) {
                            state.setDismissed(true);
                            if (state.getClicked()) {
                                state.setVisible(true);
                            }
                            state.setClicked(false);
                        } else {
                            if (state.getClicked()) {
                                state.setVisible(true);
                            }
                            state.setClicked(false);
                            state.setDismissed(false);
                        }
                    }
                } else if (!notified.contains(key)) {
                    if (targetObj == null) {
                        continue;
                    }
                    if (bridgeLoaded || ElementFinder.getInstance().isRunning() || targetObj.isReady()) {
                        ElementFinder.getInstance().startWatch(key, targetObj.getOwner(), states.get(key) != null && ((ViewState) states.get(key)).getRefreshed(), new ElementFinder.ElementCallback() {
                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onElement(UiElement element) {
                                ViewState state = (ViewState) states.get(key);
                                if (state != null && state.getSession() != null) {
                                    state.getSession().setWebElemDesc(element);
                                    // The key becomes notified only when its state has a session
                                    // to receive the element description, so a state without a
                                    // session is watched again on the next poll.
                                    notified.add(key);
                                }
                            }
                        }, this);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onSourceChanged(String key) {
    }

    /**
     * Marks the state pending and focused off the calling thread. Unknown or null keys are
     * ignored.
     */
    @Override
    public void onAction(final String key) {
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                if (key != null) {
                    ViewState state = (ViewState) states.get(key);
                    if (state != null) {
                        state.markPending();
                        state.setFocused(true);
                    }
                }
            }
        });
    }

    /**
     * Codes apply only to notified keys. Code 0 means clicked and dismissed. Code 4 means
     * dismissed, with a clicked state made visible again before the click is cleared. Any other
     * code drops the key from notified, so the next poll watches it again. For example, code 2 for
     * key "a" resets both flags and re-watches "a".
     */
    @Override
    public void onDataReceived(final HashMap data) {
        if (data == null) {
            return;
        }
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                for (Object ob : data.keySet()) {
                    String id = (String) ob;
                    if (!notified.contains(id)) {
                        continue;
                    }
                    if (data.get(id) == null) {
                        continue;
                    }
                    Integer state = (Integer) data.get(id);
                    if (state == null) {
                        state = -1;
                    }
                    ViewState realState = (ViewState) states.get(id);
                    if (realState == null) {
                        continue;
                    }
                    if (state == 0) {
                        realState.setClicked(true);
                        realState.setDismissed(true);
                    } else if (state == 4) {
                        realState.setDismissed(true);
                        if (realState.getClicked()) {
                            realState.setVisible(true);
                        }
                        realState.setClicked(false);
                    } else {
                        notified.remove(id);
                        if (realState.getClicked()) {
                            realState.setVisible(true);
                        }
                        realState.setClicked(false);
                        realState.setDismissed(false);
                    }
                }
            }
        });
    }

    /**
     * Walks the active states and uses only refreshed ones. It returns the first state whose
     * flagged element is the given view or passes the descendant check. It gives up with null as
     * soon as the weak reference is cleared.
     */
    public final ViewState findStateForView(WeakReference view) {
        Iterator it = activeStates.values().iterator();
        while (it.hasNext()) {
            ViewState state = (ViewState) it.next();
            if (view.get() == null) {
                return null;
            }
            if (!state.getRefreshed()) {
                continue;
            }
            WeakViewBinding match = ViewFinder2.findAndShowElement(
                    new WeakReference(AppInspector.getInstance().getCurrentActivity()), state.getOwner(), false, true);
            if (match != null && match.isFlagged()) {
                if (match.getView() == null) {
                    continue;
                }
                if (view.get() == null) {
                    continue;
                }
                if (match.getView().equals(view.get())) {
                    return state;
                }
                // The second check through ViewUtils.isDescendant lets a view other than the
                // exact match resolve to this state.
                if (ViewUtils.isDescendant(new WeakReference(match.getView()), view)) {
                    return state;
                }
            }
        }
        return null;
    }

    public final void refreshState(ViewState state) {
        if (state != null) {
            state.markPending();
            state.setFocused(true);
        }
    }

    /**
     * Clearing notified makes the next poll start a fresh watch for every dismissible active state
     * that meets the readiness check.
     */
    public void onEvent(String key, Bundle data) {
        if (key.equals("walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED")) {
            ElementFinder.getInstance().addObserver(this);
            bridgeLoaded = true;
            notified.clear();
        }
    }

    /**
     * Synchronized so concurrent updates don't interleave their state creation. A key in keys
     * marks its state with the flag passed to ViewState. A new state is created only when the
     * entry is a JSON object, while an existing one is refreshed even with a null entry.
     */
    public synchronized void update(List keys, JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject msg = data.optJSONObject(key);
                ViewState cached = (ViewState) states.get(key);
                if (cached == null) {
                    if (msg != null) {
                        FlowItem flowItem = new FlowItem(msg);
                        states.put(key, new ViewState(flowItem, (keys != null && keys.contains(key))));
                    }
                } else {
                    cached.refresh(msg, (keys != null && keys.contains(key)));
                }
            }
            // pendingState is cleared before the call so the equality guard in applyPendingState
            // passes. The last applied tag is then re-applied, and activeStates picks up states
            // added by this update.
            String state = pendingState;
            pendingState = null;
            applyPendingState(state);
            if (!polling) {
                startPolling();
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public ViewState getState(String key) {
        return (ViewState) states.get(key);
    }

    /**
     * Nothing is done when no state is active or the view is already gone. Web and Flutter views
     * are not matched here.
     */
    public void onViewInteracted(final WeakReference view) {
        if (!hasStates() || view.get() == null) {
            return;
        }
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    View target = (View) view.get();
                    if (!ElementFinder.getInstance().isWebOrFlutterView(target)) {
                        ViewState match = findStateForView(view);
                        refreshState(match);
                    }
                } catch (Exception e) {
                    Logger.error("updateStateForInteractedView() exception at: %s", e.getMessage());
                }
            }
        });

    }

    public final boolean hasStates() {
        return activeStates.size() > 0;
    }

    /**
     * A state with a session qualifies when its FE flags ignore the screen, its session screen
     * equals lastTag, or its session screen is empty. For example, with lastTag "home", states on
     * "home" and "" are kept and those on "cart" are left out.
     */
    public final ConcurrentHashMap collectStates(String lastTag) {
        ConcurrentHashMap collection = new ConcurrentHashMap();
        for (Object o : states.keySet()) {
            String key = (String) o;
            ViewState state = (ViewState) states.get(key);
            if (state != null && state.getSession() != null) {
                String sessionTag = state.getSession().getScreen();
                // && binds tighter than ||, so the first clause needs the FE flags to be non-null
                // and set to ignore the screen.
                if (state.getOwner().getFeFlags() != null && state.getOwner().getFeFlags().isIgnoreScreen() || (sessionTag != null && sessionTag.equals(lastTag)) || TextUtils.isEmpty(sessionTag)) {
                    collection.put(key, state);
                }
            }
        }
        return collection;
    }

    /**
     * A null tag, or the tag already applied, changes nothing.
     */
    public void applyPendingState(final String lastTag) {
        if (lastTag == null || lastTag.equals(pendingState)) {
            return;
        }
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    notified.clear();
                    // The old map is kept so states leaving the active set can be reset after the
                    // swap.
                    ConcurrentHashMap old = activeStates;
                    // With no states at all, the previous active set is kept rather than emptied.
                    if (states.size() > 0) {
                        activeStates = collectStates(lastTag);
                    }
                    for (Object o : old.keySet()) {
                        String key = (String) o;
                        ViewState state = (ViewState) states.get(key);
                        // A state dropping out of the active set loses its dismissed flag, and a
                        // clicked one is made visible and unclicked, so it starts fresh if its
                        // screen returns.
                        if (state != null && !activeStates.containsKey(key)) {
                            if (state.getClicked()) {
                                state.setClicked(false);
                                state.setVisible(true);
                            }
                            state.setDismissed(false);
                        }
                    }
                    pendingState = lastTag;
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }
}
