/*
 * Android service that hands an app widget's collection view a RemoteViewsFactory for the
 * watchlist price list. Its three dependencies come from Koin through lazy delegates, so each is
 * resolved on first use rather than when the service is constructed. onGetViewFactory passes them,
 * with the application context and the request intent, into a PriceRemoteViewsFactory.
 */
package com.galsabex.root.platts.widget.price;

import app.sync.PriceWidgetCache;

import android.content.Context;
import android.content.Intent;

import app.preferences.ResourceProvider;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.WidgetType;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class PriceRemoteViewsService extends android.widget.RemoteViewsService {
    private final kotlin.Lazy appUserInteractorLazy$delegate;
    private final kotlin.Lazy cacheLazy$delegate;
    private final kotlin.Lazy resourcesLazy$delegate;
    
    public PriceRemoteViewsService() {
        super();
        // SYNCHRONIZED makes each lookup run at most once, even if getters race across threads.
        // The null qualifier and parameters ask Koin for the unqualified definition.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        appUserInteractorLazy$delegate = LazyKt.lazy(mode, new AppUserInteractorInjector(this, null, null));
        cacheLazy$delegate = LazyKt.lazy(mode, new PriceWidgetCacheInjector(this, null, null));
        resourcesLazy$delegate = LazyKt.lazy(mode, new ResourceProviderInjector(this, null, null));
    }
    
    private final com.galsabex.root.platts.wear.IAppUserInteractor getAppUserInteractor() {
        return (IAppUserInteractor) appUserInteractorLazy$delegate.getValue();
    }
    
    private final app.sync.PriceWidgetCache getCache() {
        return (PriceWidgetCache) cacheLazy$delegate.getValue();
    }
    
    private final app.preferences.ResourceProvider getResourceProvider() {
        return (ResourceProvider) resourcesLazy$delegate.getValue();
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public android.widget.RemoteViewsService.RemoteViewsFactory onGetViewFactory(@org.jetbrains.annotations.NotNull()
    android.content.Intent intent) {
        Context applicationContext = getApplicationContext();
        PriceWidgetCache cache = getCache();
        // The widget type is fixed to WATCHLIST whatever the intent contains.
        WidgetType type = WidgetType.WATCHLIST;
        IAppUserInteractor appUserInteractor = getAppUserInteractor();
        ResourceProvider resourceProvider = getResourceProvider();
        return new PriceRemoteViewsFactory(applicationContext, intent, cache, type, appUserInteractor, resourceProvider);
    }
}
