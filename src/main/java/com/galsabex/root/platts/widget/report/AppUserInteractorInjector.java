/*
 * Resolves the IAppUserInteractor from Koin on demand, so a component can defer the lookup behind
 * a Kotlin Lazy until first access.
 */
package com.galsabex.root.platts.widget.report;

import android.content.ComponentCallbacks;

import com.galsabex.root.platts.wear.IAppUserInteractor;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

/**
 * Resolves the {@link IAppUserInteractor} for lazy injection.
 */
public final class AppUserInteractorInjector extends Lambda implements Function0 {
    final ComponentCallbacks componentCallbacks;

    final Qualifier qualifier;

    final Function0 parameters;

    /**
     * super(0) records zero arity for Function0; the component is used only to reach its Koin
     * instance, and qualifier and parameters are forwarded unchanged.
     */
    public AppUserInteractorInjector(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.componentCallbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // Each invocation performs a fresh container lookup, so any caching comes from the lazy
        // that holds this object.
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(this.componentCallbacks).get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), this.qualifier, this.parameters);
    }
}
