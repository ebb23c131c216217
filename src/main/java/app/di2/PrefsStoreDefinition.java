/*
 * Koin definition that builds a DebuggerDetector from the scope's Context.
 */
package app.di2;

import android.content.Context;

import detect.DebuggerDetector;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class PrefsStoreDefinition extends Lambda implements Function2 {
    public static final PrefsStoreDefinition INSTANCE = new PrefsStoreDefinition();

    PrefsStoreDefinition() {
        super(2);
    }

    public final DebuggerDetector create(Scope scopeInstance, ParametersHolder parametersHolder) {
        // Unlike the other detectors, this one is registered with Kind.Factory. Koin therefore
        // calls create on every lookup, and each caller gets its own DebuggerDetector built around
        // the Context resolved at that moment.
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$factory");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        return new DebuggerDetector((Context) scopeInstance.get(Reflection.getOrCreateKotlinClass(Context.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
