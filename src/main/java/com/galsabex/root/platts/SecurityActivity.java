/*
 * Shows a screen inflated through the generated TwoTextBinding and forwards its lifecycle
 * callbacks and touches to LifecycleTracker. Every override calls the tracker and then the
 * superclass. The touch override returns the superclass's result, so tracking never decides
 * whether an event is consumed.
 */
package com.galsabex.root.platts;

import ServiceRegistry.LifecycleTracker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import app.ui.binding.TwoTextBinding;

/**
 * Each lifecycle callback and touch event is reported to LifecycleTracker before the framework handles it.
 */
public final class SecurityActivity extends FragmentActivity {

    /**
     * Set in onCreate after super.onCreate and kept for the activity's lifetime.
     */
    private TwoTextBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker receives the saved-state bundle before super restores state; on a fresh
        // start that bundle is null.
        LifecycleTracker.onCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // Inflated after super.onCreate, and its root becomes the content view.
        binding = TwoTextBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any result from the tracker is ignored; the return value is the superclass's.
        LifecycleTracker.dispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LifecycleTracker.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        // The tracker is told before the superclass tears the activity down.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LifecycleTracker.onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        LifecycleTracker.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        LifecycleTracker.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LifecycleTracker.onStop(this);
        super.onStop();
    }
}
