/*
 * Koin singleton factory for WidgetManager that creates nothing itself: it resolves the
 * PriceWidgetCache singleton from the scope and casts it.
 */
package app.di2;

import app.sync.PriceWidgetCache;

import auth.WidgetManager;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class WidgetManagerDefinition extends Lambda implements Function2 {
    public static final WidgetManagerDefinition INSTANCE = new WidgetManagerDefinition();

    WidgetManagerDefinition() {
        super(2);
    }

    /**
     * If the PriceWidgetCache object did not implement WidgetManager, the cast would throw
     * ClassCastException on the first WidgetManager lookup; after a successful cast Koin keeps the
     * returned reference, so later lookups reuse it.
     */
    public final WidgetManager invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // The same WatchlistSyncRepository that is bound as PriceWidgetCache, so the widgets and
        // the watchlist sync share one state.
        return (WidgetManager) scopeInstance.get(Reflection.getOrCreateKotlinClass(PriceWidgetCache.class), null, null);
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
