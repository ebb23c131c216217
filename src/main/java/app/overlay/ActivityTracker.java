package app.overlay;

import android.app.Activity;

/**
 * Callback interface for activity lifecycle events and for the app
 * coming to the foreground
 */
public interface ActivityTracker {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    /**
     * Takes no activity argument and reports the app as a whole, not a single activity.
     */
    void onBackground();
}
