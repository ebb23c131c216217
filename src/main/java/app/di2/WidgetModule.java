/*
 * Holds the Koin module built once, at class initialization, from WidgetModuleDefinition with
 * createdAtStart false. getModule returns that same instance every time.
 */
package app.di2;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class WidgetModule {
    private static final Module module = ModuleDSLKt.module(false, WidgetModuleDefinition.INSTANCE);

    public static final Module getModule() {
        return module;
    }
}
