/*
 * Koin singleton factory that builds a ReportsService from an ArticlesApi and a PreferenceStore
 * resolved from the scope; ModuleDefinition registers INSTANCE under IReportsService.
 */
package app.di2;

import com.galsabex.root.platts.widget.report.IReportsService;
import com.galsabex.root.platts.widget.report.ReportsService;

import app.news.ArticlesApi;
import app.preferences.PreferenceStore;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class ReportsServiceDefinition extends Lambda implements Function2 {
    public static final ReportsServiceDefinition INSTANCE = new ReportsServiceDefinition();

    ReportsServiceDefinition() {
        super(2);
    }

    public final IReportsService invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Dependencies are resolved at the moment the singleton is first created, by class with no
        // qualifier or parameters; a type with no definition makes this call throw, and the
        // service is not created.
        return new ReportsService((ArticlesApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticlesApi.class), null, null), (PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
