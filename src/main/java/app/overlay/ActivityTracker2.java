/*
 * Gates an EventRouter behind an enabled flag, so starting and ending reach the router only after
 * enable and before stopTracking. The router is built with this object as its callback, so its
 * onComplete calls reach AnalyticsManager.
 */
package app.overlay;

import android.app.Activity;

import app.prefs.AnalyticsManager;

/**
 * Follows the host's activities for the SDK once enabled: hooks each activity's window and touches
 * through an EventRouter (a Compose runtime gets the Compose variant), and reports layout changes
 * as view transitions.
 */
public class ActivityTracker2 implements Callback {
    private final EventRouter router;
    /**
     * False from construction, so activities started before enable are not hooked.
     */
    private boolean enabled;

    public ActivityTracker2(Boolean isComposeRuntime) {
        router = new EventRouter(this, isComposeRuntime);
    }

    public void enable() {
        enabled = true;
    }

    /** Class-name prefixes of other libraries' window callbacks, which are left in place. */
    public void handleArgs(String[] prefixes) {
        router.configure(prefixes);
    }

    public void onActivityStarting(Activity activity) {
        if (enabled) {
            router.attach(activity);
            router.onActivityResume(activity);
        }
    }

    public void onActivityEnding(Activity activity) {
        if (enabled) {
            router.onActivityPause();
        }
    }

    /** The activity is gone: its hooks are taken off. */
    public void detachActivity(Activity activity) {
        // Not gated by enabled, so hooks left from before stopTracking are still taken off.
        router.onActivityStop(activity);
    }

    public void stopTracking() {
        enabled = false;
        router.stop();
    }

    @Override
    public void onComplete() {
        AnalyticsManager.getInstance().updateViewTransition();
    }
}
