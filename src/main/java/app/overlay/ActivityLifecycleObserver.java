/*
 * Forwards Android activity lifecycle callbacks, and the UI-hidden memory trim signal, to a single
 * ActivityTracker delegate. Registration happens in the constructor, so callbacks start arriving
 * as soon as the observer is built. Every forwarded call is dropped until setDelegate supplies a
 * non-null delegate. Save-instance-state, configuration-change and low-memory callbacks are
 * received but do nothing.
 */
package app.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public ActivityTracker delegate;

    /**
     * Constructing the observer registers it with both callback systems on the given application,
     * and nothing in this class unregisters it. Each instance built therefore keeps receiving and
     * forwarding events.
     */
    public ActivityLifecycleObserver(Application app) {
        app.registerActivityLifecycleCallbacks(this);
        app.registerComponentCallbacks(this);
    }

    public void setDelegate(ActivityTracker delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (delegate != null)
            delegate.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (delegate != null)
            delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (delegate != null)
            delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (delegate != null)
            delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (delegate != null)
            delegate.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (delegate != null)
            delegate.onActivityDestroyed(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible, so it is the only
        // trim level used, as the background signal. All other levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (delegate != null)
                delegate.onBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
