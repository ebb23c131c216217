package app.di2;

import app.preferences.PreferenceStore;

import app.sync.WatchlistSyncRepository;

import auth.WidgetManager;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

import widget.WatchlistChangeNotifier;
import widget.WatchlistDiffer;

final class WidgetManagerDefinition extends Lambda implements Function2 {
    public static final WidgetManagerDefinition INSTANCE = new WidgetManagerDefinition();

    WidgetManagerDefinition() {
        super(2);
    }

    public final WidgetManager invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // A second, separate WatchlistSyncRepository, exposed only as WidgetManager. Koin keeps
        // one instance per definition, not per implementation class.
        return new WatchlistSyncRepository((PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null), (WatchlistDiffer) scopeInstance.get(Reflection.getOrCreateKotlinClass(WatchlistDiffer.class), null, null), (WatchlistChangeNotifier) scopeInstance.get(Reflection.getOrCreateKotlinClass(WatchlistChangeNotifier.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
