/*
 * Koin singleton factory that builds an ArticlesService from an ArticlesApi and a PreferenceStore,
 * both resolved from the scope when the service is created. ModuleDefinition registers INSTANCE
 * under IArticlesService, so callers receive it through the interface.
 */
package app.di2;

import com.galsabex.root.platts.widget.article.ArticlesService;
import com.galsabex.root.platts.widget.article.IArticlesService;

import app.news.ArticlesApi;
import app.preferences.PreferenceStore;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class ArticlesServiceDefinition extends Lambda implements Function2 {
    public static final ArticlesServiceDefinition INSTANCE = new ArticlesServiceDefinition();

    ArticlesServiceDefinition() {
        super(2);
    }

    public final IArticlesService invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Each dependency is looked up by class with no qualifier and no parameters; if either
        // type has no definition in the loaded modules, Koin throws here and the service is not
        // created.
        return new ArticlesService((ArticlesApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticlesApi.class), null, null), (PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
