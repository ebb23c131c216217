/*
 * Callbacks for activity lifecycle events, permission requests and teardown; only three receive
 * the activity.
 */
package app.overlay;

import android.app.Activity;

public interface ActivityCallbacks {
    void onPause();

    void onPauseActivity(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRequestPermissions(String[] permissions);

    void onDestroyed();
}
