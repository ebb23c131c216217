/*
 * Holds the Koin module built once, at class initialization, from StorageModuleDefinition with
 * createdAtStart false. getModule always returns that instance.
 */
package app.di2;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class StorageModule {

    private static final Module module = ModuleDSLKt.module(false, StorageModuleDefinition.INSTANCE);

    public static final Module getModule() {
        return module;
    }
}
