/*
 * Declares Koin singletons for the watch sync service and the sync lifecycle. None of their get()
 * arguments is declared here, so this module works only when loaded together with modules that
 * provide them.
 */
package di

import app.sync.SyncLifecycle
import app.sync.WearSyncService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The watch link and the app-session hooks of the main screen. */
object FeatureModule {
    private val module = module {
        single { WearSyncService(androidContext(), get(), get()) }
        single { SyncLifecycle(get(), get(), get()) }
    }

    @JvmStatic
    fun getModule() = module
}
