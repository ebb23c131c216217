/*
 * Koin definition that builds a RootDetector with no dependencies. It is registered as a
 * root-scope singleton, so SecurityChecks and any other caller share one instance.
 */
package app.di2;

import detect.RootDetector;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class MemoryStoreDefinition extends Lambda implements Function2 {
    public static final MemoryStoreDefinition INSTANCE = new MemoryStoreDefinition();

    MemoryStoreDefinition() {
        super(2);
    }

    public final RootDetector create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Neither the scope nor the parameter holder is used beyond the null checks.
        return new RootDetector();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
