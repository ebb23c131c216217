/*
 * Koin singleton factory that builds an AppUserInteractor from the PreferenceStore resolved in the
 * calling scope; ModuleDefinition registers the shared INSTANCE.
 */
package app.di2;

import com.galsabex.root.platts.wear.AppUserInteractor;
import com.galsabex.root.platts.wear.IAppUserInteractor;

import app.preferences.PreferenceStore;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class AppUserInteractorDefinition extends Lambda implements Function2 {
    public static final AppUserInteractorDefinition INSTANCE = new AppUserInteractorDefinition();

    AppUserInteractorDefinition() {
        super(2);
    }

    /**
     * Both arguments must be non-null or the checks throw; the parameters holder is otherwise
     * unused, so the result depends only on what the scope resolves.
     */
    public final IAppUserInteractor invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        return new AppUserInteractor((PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
