/*
 * Koin definition that assembles SecurityChecks from five detector types, each looked up in the
 * scope by class. StorageModuleDefinition registers all five detectors and SecurityChecks itself.
 * That module satisfies these lookups except for the Context that the hook, emulator and debugger
 * detectors need.
 */
package app.di2;

import detect.DebuggerDetector;
import detect.EmulatorDetector;
import detect.HookDetector;
import detect.ProxyDetector;
import detect.RootDetector;
import detect.SecurityChecks;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class FacetsStoreDefinition extends Lambda implements Function2 {
    public static final FacetsStoreDefinition INSTANCE = new FacetsStoreDefinition();

    FacetsStoreDefinition() {
        super(2);
    }

    public final SecurityChecks create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // SecurityChecks is a singleton and DebuggerDetector is a Factory, so a fresh
        // DebuggerDetector is built for this call and then kept for the life of this
        // SecurityChecks. The other four detectors are shared singletons.
        return new SecurityChecks((DebuggerDetector) scopeInstance.get(Reflection.getOrCreateKotlinClass(DebuggerDetector.class), null, null), (RootDetector) scopeInstance.get(Reflection.getOrCreateKotlinClass(RootDetector.class), null, null), (EmulatorDetector) scopeInstance.get(Reflection.getOrCreateKotlinClass(EmulatorDetector.class), null, null), (HookDetector) scopeInstance.get(Reflection.getOrCreateKotlinClass(HookDetector.class), null, null), (ProxyDetector) scopeInstance.get(Reflection.getOrCreateKotlinClass(ProxyDetector.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
