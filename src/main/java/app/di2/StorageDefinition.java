/*
 * Koin singleton factory that builds a ReportStorageImpl over the ReportsApi resolved from the
 * scope and returns it as ReportStorage.
 */
package app.di2;

import app.repository.ReportStorage;
import app.repository.ReportStorageImpl;

import app.news.ReportsApi;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class StorageDefinition extends Lambda implements Function2 {
    public static final StorageDefinition INSTANCE = new StorageDefinition();

    StorageDefinition() {
        super(2);
    }

    public final ReportStorage invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Takes ReportsApi as its only dependency, as RepositoryDefinition does; each resolves it
        // from the scope at its own creation time.
        return new ReportStorageImpl((ReportsApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ReportsApi.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
