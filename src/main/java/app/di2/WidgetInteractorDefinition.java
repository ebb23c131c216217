/*
 * Koin definition that builds a WatchlistChangeNotifier from an IWidgetServiceInteractor and a
 * Context. StorageModuleDefinition registers it as a root-scope singleton.
 */
package app.di2;

import android.content.Context;

import com.galsabex.root.platts.widget.IWidgetServiceInteractor;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

import widget.WatchlistChangeNotifier;

final class WidgetInteractorDefinition extends Lambda implements Function2 {
    public static final WidgetInteractorDefinition INSTANCE = new WidgetInteractorDefinition();

    WidgetInteractorDefinition() {
        super(2);
    }

    public final WatchlistChangeNotifier create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // The interactor is resolved first, and it is the singleton that WidgetModuleDefinition
        // registers. Resolving it may in turn create that interactor, with its own Context,
        // PreferenceStore, IAppUserInteractor and ResourceProvider lookups.
        return new WatchlistChangeNotifier((IWidgetServiceInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IWidgetServiceInteractor.class), null, null), (Context) scopeInstance.get(Reflection.getOrCreateKotlinClass(Context.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
