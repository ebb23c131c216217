/*
 * Holds one Koin module, built once when the class loads from ModuleDefinition's registrations;
 * the false flag leaves each singleton to be created on first request.
 */
package app.di2;

import org.koin.core.module.Module;

import org.koin.dsl.ModuleDSLKt;

public abstract class AppModule {

    private static final Module appModule = ModuleDSLKt.module(false, ModuleDefinition.INSTANCE);

    public static final Module getAppModule() {
        return appModule;
    }

}
