/*
 * Registers a BaseComponent as an observer on a lifecycle owner's lifecycle and returns the same
 * component, so registration and assignment fit in one expression.
 */
package com.galsabex.root.platts.core.base;

public abstract class LifecycleExtensionsKt {
    public static final com.galsabex.root.platts.core.base.BaseComponent
    bindLifecycle(
        com.galsabex.root.platts.core.base.BaseComponent component,
        androidx.lifecycle.LifecycleOwner lifecycleOwner
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            component,
            "<this>"
        );
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            lifecycleOwner,
            "lifecycleOwner"
        );
        // hands the component to the owner's lifecycle
        lifecycleOwner.getLifecycle().addObserver(component);

        // Returning the argument lets callers chain on the registered component.
        return component;
    }
}
