/*
 * Koin definition that builds a HookDetector around the Context found in the resolving scope.
 */
package app.di2;

import android.content.Context;

import detect.HookDetector;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class FileStoreDefinition extends Lambda implements Function2 {
    public static final FileStoreDefinition INSTANCE = new FileStoreDefinition();

    FileStoreDefinition() {
        super(2);
    }

    public final HookDetector create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Context is resolved by class with no qualifier, so the running Koin graph needs a
        // Context definition. Because this definition is a singleton, the detector keeps that one
        // Context for its whole lifetime.
        return new HookDetector((Context) scopeInstance.get(Reflection.getOrCreateKotlinClass(Context.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
