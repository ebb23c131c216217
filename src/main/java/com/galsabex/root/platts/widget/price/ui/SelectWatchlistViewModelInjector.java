/*
 * Resolves the SelectWatchlistViewModel from the Koin container reached through the given
 * component, for use inside a synchronized Kotlin Lazy.
 */
package com.galsabex.root.platts.widget.price.ui;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

/**
 * Resolves the {@link SelectWatchlistViewModel} for lazy injection.
 */
public final class SelectWatchlistViewModelInjector extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;

    final Qualifier qualifier;

    final Function0 parameters;

    /**
     * super(0) marks the lambda as taking no arguments; the three fields are kept as given and
     * forwarded on every lookup, so null qualifier and parameters reach Koin as null.
     */
    public SelectWatchlistViewModelInjector(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // The lookup is not cached here; one instance per fragment comes only from the wrapping
        // lazy.
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(this.componentCallbacks).get(Reflection.getOrCreateKotlinClass(SelectWatchlistViewModel.class), this.qualifier, this.parameters);
    }
}
