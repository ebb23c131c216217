/*
 * Lazy initializer that gives PriceRemoteViewsService its ResourceProvider, fetched from the Koin
 * instance linked to the component, with the qualifier and parameter function given at
 * construction.
 */
package com.galsabex.root.platts.widget.price;

import app.preferences.ResourceProvider;

import kotlin.jvm.internal.Reflection;

/**
 * Resolves the {@link ResourceProvider} from the Koin scope of the given component.
 */
public final class ResourceProviderInjector extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final android.content.ComponentCallbacks callbacks;
    final org.koin.core.qualifier.Qualifier qualifier;
    final kotlin.jvm.functions.Function0 parameters;
    
    public ResourceProviderInjector(android.content.ComponentCallbacks callbacks, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 parameters) {
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
    
    @java.lang.Override()
    public final java.lang.Object invoke() {
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(callbacks).get(Reflection.getOrCreateKotlinClass(ResourceProvider.class), qualifier, parameters);
    }
}
