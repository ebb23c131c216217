/*
 * Base for data-bound fragments. onCreateView inflates the layout named by getLayoutId, ties the
 * binding to the view lifecycle and sets the subclass's view model as the layout's viewModel
 * variable. It then lets configureLayout adjust the binding and returns its root. The fragment is
 * also a coroutine scope on the main dispatcher whose job is cancelled in onDestroy, and it
 * reports start, resume, pause and stop to ServiceRegistry.LifecycleTracker before the superclass
 * runs.
 */
package com.galsabex.root.platts.base;

import android.view.View;

public abstract class BaseFragment<VM extends androidx.lifecycle.ViewModel, DB extends androidx.databinding.ViewDataBinding> extends androidx.fragment.app.Fragment implements kotlinx.coroutines.CoroutineScope {
    /**
     * Null until onCreateView sets it, so getBinding returns null before the view is created.
     */
    protected DB binding;
    /**
     * Parent job of the coroutines launched through this scope. It is created with no parent, and
     * this class cancels it only in onDestroy.
     */
    private final kotlinx.coroutines.CompletableJob fragmentJob = kotlinx.coroutines.JobKt.Job(null);
    /**
     * Adding Dispatchers.Main makes launched coroutines run on the main thread as children of
     * fragmentJob.
     */
    private final kotlin.coroutines.CoroutineContext coroutineContext = fragmentJob.plus(kotlinx.coroutines.Dispatchers.getMain());

    public abstract int getLayoutId();

    public abstract VM getViewModel();

    protected final DB getBinding() {
        return this.binding;
    }

    protected final void setBinding(DB db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "<set-?>");
        this.binding = db;
    }

    @Override
    public kotlin.coroutines.CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. A cancelled job is never reset, so anything launched later
        // from this scope on the same instance is cancelled at once.
        fragmentJob.cancel((java.util.concurrent.CancellationException) null);
    }

    @Override
    public android.view.View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Inflates with LayoutInflater.from(getContext()) rather than the given inflater, with a
        // null parent and attach false. The root's XML layout params are therefore not resolved
        // against the container here, and the framework attaches the returned root itself.
        DB binding =
            androidx.databinding.DataBindingUtil
                .inflate(
                    android.view.LayoutInflater.from(getContext()),
                    getLayoutId(),
                    null,
                    false
                );

        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(
            binding,
            "inflate(...)"
        );

        setBinding(binding);

        // The view lifecycle, not the fragment's, is the owner, so LiveData bound in the layout
        // stops updating once the view is destroyed even if the fragment lives on.
        getBinding().setLifecycleOwner(getViewLifecycleOwner());

        // BR.viewModel (id 1) must be the view model variable in every subclass layout. setVariable
        // returns false for an id the layout does not declare.
        getBinding().setVariable(
            com.galsabex.root.platts.BR.viewModel,
            getViewModel()
        );

        configureLayout(getBinding());

        View root = getBinding().getRoot();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");

        return root;
    }


    /**
     * Hook for subclasses, called after the view model is bound and before the root is returned.
     * The default only checks for null.
     */
    public void configureLayout(DB binding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    public void onPause() {
        ServiceRegistry.LifecycleTracker.onFragmentPause(
            this
        );
        super.onPause();
    }

    @Override
    public void onResume() {
        ServiceRegistry.LifecycleTracker.onFragmentResume(
            this
        );
        super.onResume();
    }

    @Override
    public void onStart() {
        ServiceRegistry.LifecycleTracker.onFragmentStart(
            this
        );
        super.onStart();
    }

    @Override
    public void onStop() {
        ServiceRegistry.LifecycleTracker.onFragmentStop(
            this
        );
        super.onStop();
    }
}
