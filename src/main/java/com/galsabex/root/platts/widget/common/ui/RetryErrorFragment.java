/*
 * Shows an error screen with a retry action and passes a click on its subtitleText view to an
 * OnRetryClickedListener. The listener is either the one given to the constructor or, when the
 * no-argument constructor was used, the host activity cast to that interface. onCreateView
 * inflates IconTwoTextBinding, wires the click through LifecycleTracker and returns the root.
 * Lifecycle events go to LifecycleTracker before the superclass handles them, and view teardown
 * marks the host result as cancelled.
 */
package com.galsabex.root.platts.widget.common.ui;

import ServiceRegistry.LifecycleTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui.binding.IconTwoTextBinding;

import com.galsabex.root.platts.widget.OnRetryClickedListener;

import kotlin.jvm.internal.Intrinsics;

public final class RetryErrorFragment extends Fragment {
    /**
     * Null only after the no-argument constructor, in which case getRetryClickedListener falls
     * back to the activity.
     */
    private final OnRetryClickedListener retryClickedListener;
    private IconTwoTextBinding binding;

    /**
     * For the fragment manager, which recreates the fragment with no arguments. The retry then
     * goes to the host activity, the listener the configuration screens pass.
     */
    public RetryErrorFragment() {
        this.retryClickedListener = null;
    }

    public RetryErrorFragment(OnRetryClickedListener retryClickedListener) {
        super();
        // A null argument is rejected at once, so a non-null field always means an explicit
        // listener was given.
        Intrinsics.checkNotNullParameter(retryClickedListener, "retryClickedListener");
        this.retryClickedListener = retryClickedListener;
    }

    /**
     * Resolved on each call, not cached. Without an explicit listener the fragment must be
     * attached, or requireActivity throws IllegalStateException. The host activity must also
     * implement OnRetryClickedListener, or the cast throws ClassCastException.
     */
    public final OnRetryClickedListener getRetryClickedListener() {
        return this.retryClickedListener != null ? this.retryClickedListener : (OnRetryClickedListener) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        IconTwoTextBinding inflate = IconTwoTextBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        IconTwoTextBinding iconTwoTextBinding = null;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        // button action
        LifecycleTracker.setClickListener(inflate.subtitleText, view -> getRetryClickedListener().onRetryClicked());
        IconTwoTextBinding iconTwoTextBinding2 = this.binding;
        if (iconTwoTextBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            iconTwoTextBinding = iconTwoTextBinding2;
        }
        ConstraintLayout root = iconTwoTextBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        // Every view teardown sets the host result to RESULT_CANCELED with an empty intent,
        // even after a retry was requested.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
        }
        super.onDestroyView();
    }

        @Override
    public void onPause() {
        // Each lifecycle override reports to LifecycleTracker first and then calls the superclass,
        // matching the order used in LoginErrorFragment.
        LifecycleTracker.trackPause(this);
        super.onPause();
 }

    @Override
    public void onResume() {
        LifecycleTracker.trackResume(this);
        super.onResume();
 }

    @Override
    public void onStart() {
        LifecycleTracker.trackStart(this);
        super.onStart();
 }

    @Override
    public void onStop() {
        LifecycleTracker.trackStop(this);
        super.onStop();
 }
}
