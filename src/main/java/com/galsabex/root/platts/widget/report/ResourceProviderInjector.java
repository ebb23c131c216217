/*
 * Supplies a ResourceProvider from the Koin container on demand, so report components can hold it
 * behind a synchronized Kotlin Lazy.
 */
package com.galsabex.root.platts.widget.report;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.preferences.ResourceProvider;

import org.koin.core.qualifier.Qualifier;

/**
 * Resolves the {@link ResourceProvider} for lazy injection.
 */
public final class ResourceProviderInjector extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;

    final Qualifier qualifier;

    final Function0 parameters;

    /**
     * super(0) declares that the function takes no arguments; the callbacks locate Koin, and
     * qualifier and parameters are passed through untouched.
     */
    public ResourceProviderInjector(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // A new lookup happens on every invoke, so reuse of one instance depends on the wrapping
        // lazy.
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(this.componentCallbacks).get(Reflection.getOrCreateKotlinClass(ResourceProvider.class), this.qualifier, this.parameters);
    }
}
