/*
 * Shows an error screen with one action, which opens MainActivity with ACTION_VIEW. onCreateView
 * inflates IconTextBinding, stores it in the binding field, attaches the click handler to its
 * labelText view through LifecycleTracker and returns the root layout. Start, resume, pause and
 * stop are each reported to LifecycleTracker before the Fragment superclass handles them, and view
 * teardown leaves a cancelled result on the host activity.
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

import app.ui.binding.IconTextBinding;

import com.galsabex.root.platts.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LoginErrorFragment extends Fragment {
    /**
     * Set in onCreateView and read back there to return the root view; nothing in this class
     * clears it.
     */
    private IconTextBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        IconTextBinding inflate = IconTextBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        IconTextBinding iconTextBinding = null;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        // button action
        LifecycleTracker.setClickListener(inflate.labelText, view -> {
            // The intent is built at click time from the current context, so it names MainActivity
            // in this app.
            Intent appIntent = new Intent(getContext(), MainActivity.class);
            appIntent.setAction(Intent.ACTION_VIEW);
            Activity activity = getActivity();
            // Once the fragment is detached getActivity returns null, and a late click then does
            // nothing instead of throwing.
            if (activity != null) {
                activity.startActivity(appIntent);
            }
        });
        IconTextBinding iconTextBinding2 = this.binding;
        if (iconTextBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            iconTextBinding = iconTextBinding2;
        }
        ConstraintLayout root = iconTextBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        // Every view teardown sets the host result to RESULT_CANCELED with an empty intent,
        // including teardown after the action was used.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
        }
        super.onDestroyView();
    }

        @Override
    public void onPause() {
        // Each lifecycle override reports to LifecycleTracker first and then calls the superclass,
        // so the tracker sees the event before the Fragment handles it.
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
