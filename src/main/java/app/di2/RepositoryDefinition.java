/*
 * Koin singleton factory that builds an ArticleRepositoryImpl over the ReportsApi resolved from
 * the scope and exposes it as ArticleRepository.
 */
package app.di2;

import app.repository.ArticleRepository;
import app.repository.ArticleRepositoryImpl;

import app.news.ReportsApi;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class RepositoryDefinition extends Lambda implements Function2 {
    public static final RepositoryDefinition INSTANCE = new RepositoryDefinition();

    RepositoryDefinition() {
        super(2);
    }

    /**
     * Returns the interface type, which matches the type ModuleDefinition indexes this factory
     * under; the parameters holder must be non-null but is never read.
     */
    public final ArticleRepository invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        return new ArticleRepositoryImpl((ReportsApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ReportsApi.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
