/*
 * Koin definition that wires PricesWidgetDelegate from eleven dependencies and hands it out typed
 * as IPricesWidgetDelegate. WidgetModuleDefinition registers it as a root-scope singleton under
 * that interface only, so a lookup by the concrete PricesWidgetDelegate class finds nothing. Two
 * of its inputs, IWidgetServiceStateHolder and IWidgetsCache, are singletons from the same module.
 * WidgetsCache is itself built on that state holder, so the delegate and the cache see one shared
 * state holder instance.
 */
package app.di2;

import android.content.Context;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.article.IArticlesService;
import com.galsabex.root.platts.widget.report.IReportsService;
import com.galsabex.root.platts.widget.service.IPricesWidgetDelegate;
import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder;
import com.galsabex.root.platts.widget.service.IWidgetsCache;
import com.galsabex.root.platts.widget.service.PricesWidgetDelegate;

import app.news.ArticlesApi;

import app.preferences.PreferenceStore;
import app.preferences.ResourceProvider;

import app.sync.PriceWidgetCache;

import app.repository.ArticleRepository;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class PricesWidgetDelegateDefinition extends Lambda implements Function2 {
    public static final PricesWidgetDelegateDefinition INSTANCE = new PricesWidgetDelegateDefinition();

    PricesWidgetDelegateDefinition() {
        super(2);
    }

    public final IPricesWidgetDelegate create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Java evaluates the arguments left to right, so the state holder singleton is resolved
        // before IWidgetsCache, and WidgetsCache then receives that same instance. The other nine
        // types, Context through ArticlesApi, are not declared in the widget module. They must be
        // in the loaded graph, or Koin throws at the first resolution.
        return new PricesWidgetDelegate((Context) scopeInstance.get(Reflection.getOrCreateKotlinClass(Context.class), null, null), (IWidgetServiceStateHolder) scopeInstance.get(Reflection.getOrCreateKotlinClass(IWidgetServiceStateHolder.class), null, null), (PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null), (PriceWidgetCache) scopeInstance.get(Reflection.getOrCreateKotlinClass(PriceWidgetCache.class), null, null), (IWidgetsCache) scopeInstance.get(Reflection.getOrCreateKotlinClass(IWidgetsCache.class), null, null), (IAppUserInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, null), (IArticlesService) scopeInstance.get(Reflection.getOrCreateKotlinClass(IArticlesService.class), null, null), (IReportsService) scopeInstance.get(Reflection.getOrCreateKotlinClass(IReportsService.class), null, null), (ResourceProvider) scopeInstance.get(Reflection.getOrCreateKotlinClass(ResourceProvider.class), null, null), (ArticleRepository) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticleRepository.class), null, null), (ArticlesApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticlesApi.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
