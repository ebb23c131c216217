/*
 * Koin definition that builds WidgetServiceInteractor from Context, PreferenceStore,
 * IAppUserInteractor and ResourceProvider, and exposes it as IWidgetServiceInteractor.
 * WidgetModuleDefinition registers it as a root-scope singleton, and WatchlistChangeNotifier in
 * the storage module receives this same instance.
 */
package app.di2;

import android.content.Context;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.IWidgetServiceInteractor;
import com.galsabex.root.platts.widget.WidgetServiceInteractor;

import app.preferences.PreferenceStore;
import app.preferences.ResourceProvider;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class WidgetServiceInteractorDefinition extends Lambda implements Function2 {
    public static final WidgetServiceInteractorDefinition INSTANCE = new WidgetServiceInteractorDefinition();

    WidgetServiceInteractorDefinition() {
        super(2);
    }

    public final IWidgetServiceInteractor create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // None of the four argument types is defined in the widget, storage or view-model modules,
        // so this call depends on other loaded modules. A failed lookup for any of them throws and
        // aborts creation of the interactor.
        return new WidgetServiceInteractor((Context) scopeInstance.get(Reflection.getOrCreateKotlinClass(Context.class), null, null), (PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null), (IAppUserInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, null), (ResourceProvider) scopeInstance.get(Reflection.getOrCreateKotlinClass(ResourceProvider.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
