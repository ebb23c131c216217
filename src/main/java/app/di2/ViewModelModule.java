/*
 * Holds the Koin module built once, at class initialization, from ViewModelModuleDefinition with
 * createdAtStart false. getModule returns that instance.
 */
package app.di2;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class ViewModelModule {
    private static final Module module = ModuleDSLKt.module(false, ViewModelModuleDefinition.INSTANCE);

    public static final Module getModule() {
        return module;
    }
}
