/*
 * Supplies the article widget's collection views. When the system asks for a factory, it builds an
 * ArticleRemoteViewsFactory from the application context, the request intent, WidgetType.ARTICLES
 * and three collaborators taken from Koin. Each collaborator sits behind a synchronized lazy, so
 * the container is queried only when the first factory is requested. Later factories reuse the
 * cached instances.
 */
package com.galsabex.root.platts.widget.article;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.WidgetType;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import org.koin.core.qualifier.Qualifier;

import app.preferences.ResourceProvider;

public final class ArticleRemoteViewsService extends RemoteViewsService {

    /**
     * Every lookup uses this service as the Koin component. SYNCHRONIZED mode makes concurrent
     * first reads wait for one resolved value instead of each resolving its own.
     */
    private final Lazy serviceDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ArticleServiceLookup(this, (Qualifier) null, (Function0) null));
    private final Lazy appUserInteractorDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ArticleAppUserInteractorLookup(this, (Qualifier) null, (Function0) null));
    private final Lazy resourceProviderDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ArticleResourceProviderLookup(this, (Qualifier) null, (Function0) null));

    private final IAppUserInteractor getAppUserInteractor() {
        return (IAppUserInteractor) this.appUserInteractorDelegate$delegate.getValue();
    }

    private final ResourceProvider getResourceProvider() {
        return (ResourceProvider) this.resourceProviderDelegate$delegate.getValue();
    }

    private final IArticlesService getService() {
        return (IArticlesService) this.serviceDelegate$delegate.getValue();
    }

    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // A new factory is built on every call, but each one receives the same cached service,
        // interactor and resource provider.
        return new ArticleRemoteViewsFactory(applicationContext, intent, getService(), WidgetType.ARTICLES, getAppUserInteractor(), getResourceProvider());
    }
}
