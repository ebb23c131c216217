/*
 * Koin definition that builds a ProxyDetector with no dependencies. StorageModuleDefinition
 * registers it as a root-scope singleton, so Koin runs it once, on the first lookup of
 * ProxyDetector.
 */
package app.di2;

import detect.ProxyDetector;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class DefaultStoreDefinition extends Lambda implements Function2 {
    public static final DefaultStoreDefinition INSTANCE = new DefaultStoreDefinition();

    DefaultStoreDefinition() {
        super(2);
    }

    /**
     * The parameter holder is only null-checked and never read, so no injected parameters reach
     * the detector.
     */
    public final ProxyDetector create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        return new ProxyDetector();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
