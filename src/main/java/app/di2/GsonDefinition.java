/*
 * Koin singleton factory that wraps the Gson instance resolved from the scope in a GsonWrapper;
 * ModuleDefinition registers it under GsonWrapper.
 */
package app.di2;

import com.google.gson.Gson;

import app.json.GsonWrapper;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class GsonDefinition extends Lambda implements Function2 {
    public static final GsonDefinition INSTANCE = new GsonDefinition();

    GsonDefinition() {
        super(2);
    }

    public final GsonWrapper invoke(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Gson is not one of the bindings in ModuleDefinition, so it has to be defined in another
        // module loaded into the same Koin application.
        return new GsonWrapper((Gson) scopeInstance.get(Reflection.getOrCreateKotlinClass(Gson.class), null, null));
    }

    @Override
    public Object invoke(Object receiver, Object parameters) {
        return invoke((Scope) receiver, (ParametersHolder) parameters);
    }
}
