/*
 * Gives activities that extend it a fragment-swapping helper and reports touch dispatch,
 * configuration changes and onCreate, onStart, onRestart, onResume, onPause, onStop and onDestroy
 * to ServiceRegistry.LifecycleTracker. Each override calls the tracker first and only then the
 * superclass method. So the tracker sees onCreate before the framework's own creation work runs,
 * and onDestroy before teardown.
 */
package com.galsabex.root.platts.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Puts the given fragment into the R.id.content container in place of whatever is there.
     * commit only queues the transaction, so the new fragment is not yet attached when this
     * returns, and committing after the activity state is saved throws IllegalStateException.
     */
    public final void switchFragment(androidx.fragment.app.Fragment fragment) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "fragment");
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
        transaction.replace(com.galsabex.root.platts.R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        ServiceRegistry.LifecycleTracker.onTouch(
            this,
            motionEvent
        );
        // The tracker's call has no effect on the result. The return value is the framework's, so
        // whether the touch counts as consumed is unchanged.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ServiceRegistry.LifecycleTracker.onConfigurationChanged(
            this,
            configuration
        );
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        ServiceRegistry.LifecycleTracker.onCreate(
            this,
            bundle
        );
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        ServiceRegistry.LifecycleTracker.onDestroy(
            this
        );
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ServiceRegistry.LifecycleTracker.onPause(
            this
        );
        super.onPause();
    }

    @Override
    protected void onRestart() {
        ServiceRegistry.LifecycleTracker.onRestart(
            this
        );
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ServiceRegistry.LifecycleTracker.onResume(
            this
        );
        super.onResume();
    }

    @Override
    protected void onStart() {
        ServiceRegistry.LifecycleTracker.onStart(
            this
        );
        super.onStart();
    }

    @Override
    protected void onStop() {
        ServiceRegistry.LifecycleTracker.onStop(
            this
        );
        super.onStop();
    }
}
