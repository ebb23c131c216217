/*
 * Koin singleton factory that builds the WatchlistSyncRepository from a PreferenceStore, a
 * WatchlistDiffer and a WatchlistChangeNotifier resolved from the scope, and returns it as
 * PriceWidgetCache.
 */
package app.di2;

import app.preferences.PreferenceStore;

import app.sync.PriceWidgetCache;
import app.sync.WatchlistSyncRepository;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

import widget.WatchlistChangeNotifier;
import widget.WatchlistDiffer;

final class SyncManagerDefinition extends Lambda implements Function2 {
    public static final SyncManagerDefinition INSTANCE = new SyncManagerDefinition();

    SyncManagerDefinition() {
        super(2);
    }

    /**
     * ModuleDefinition registers this under PriceWidgetCache only, yet WidgetManagerDefinition
     * reads the same instance back as WidgetManager, so the object built here must implement both
     * types.
     */
    public final PriceWidgetCache invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // All three dependencies are looked up by class, without qualifiers, when the singleton is
        // first requested.
        return new WatchlistSyncRepository((PreferenceStore) scopeInstance.get(Reflection.getOrCreateKotlinClass(PreferenceStore.class), null, null), (WatchlistDiffer) scopeInstance.get(Reflection.getOrCreateKotlinClass(WatchlistDiffer.class), null, null), (WatchlistChangeNotifier) scopeInstance.get(Reflection.getOrCreateKotlinClass(WatchlistChangeNotifier.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
