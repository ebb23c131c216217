/*
 * Koin definition that builds a WatchlistDiffer with no dependencies. As a root-scope singleton,
 * one instance serves every lookup of WatchlistDiffer.
 */
package app.di2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

import widget.WatchlistDiffer;

final class SessionDefinition extends Lambda implements Function2 {
    public static final SessionDefinition INSTANCE = new SessionDefinition();

    SessionDefinition() {
        super(2);
    }

    public final WatchlistDiffer create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Nothing from the scope or the parameter holder is consumed, so creation depends on no
        // other definition.
        return new WatchlistDiffer();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
