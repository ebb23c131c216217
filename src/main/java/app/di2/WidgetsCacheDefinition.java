/*
 * Koin definition that builds WidgetsCache from six dependencies resolved from the scope and
 * exposes it as IWidgetsCache. WidgetModuleDefinition registers it as a root-scope singleton, and
 * PricesWidgetDelegate receives this same instance. Its IWidgetServiceStateHolder is that module's
 * singleton too, so the cache and the delegate work on one shared state holder.
 */
package app.di2;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.article.IArticlesService;
import com.galsabex.root.platts.widget.report.IReportsService;
import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder;
import com.galsabex.root.platts.widget.service.IWidgetsCache;
import com.galsabex.root.platts.widget.service.WidgetsCache;

import app.preferences.PreferenceStore;
import app.sync.PriceWidgetCache;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class WidgetsCacheDefinition extends Lambda implements Function2 {
    public static final WidgetsCacheDefinition INSTANCE = new WidgetsCacheDefinition();

    WidgetsCacheDefinition() {
        super(2);
    }

    public final IWidgetsCache create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // The state holder is the only argument declared in the same module, so it resolves
        // without other modules. The other five, PreferenceStore, PriceWidgetCache,
        // IAppUserInteractor, IArticlesService and IReportsService, must come from modules loaded
        // alongside, or Koin throws here.
        return new WidgetsCache((PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null), (IWidgetServiceStateHolder) scopeInstance.get(Reflection.getOrCreateKotlinClass(IWidgetServiceStateHolder.class), null, null), (PriceWidgetCache) scopeInstance.get(Reflection.getOrCreateKotlinClass(PriceWidgetCache.class), null, null), (IAppUserInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, null), (IArticlesService) scopeInstance.get(Reflection.getOrCreateKotlinClass(IArticlesService.class), null, null), (IReportsService) scopeInstance.get(Reflection.getOrCreateKotlinClass(IReportsService.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
