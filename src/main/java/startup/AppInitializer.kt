/*
 * Must run after Koin has started, because it takes SecurityChecks from the global Koin context.
 * The device check is launched as a main-thread coroutine, so it is only queued here. initialize
 * therefore returns, and the overlay setup below runs, before the check has finished and whatever
 * its result.
 */
package startup

import android.app.Application
import android.content.Intent
import app.overlay.ApiClient
import app.overlay.AppContext
import com.galsabex.root.platts.R
import com.galsabex.root.platts.SecurityActivity
import detect.SecurityChecks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * Start-up work that follows Koin: the device checks, which open the security screen when one
 * fails, and the overlay SDK, started with the app's key and code against the server its settings
 * name.
 */
object AppInitializer {
    fun initialize(application: Application) {
        // GlobalContext.get() throws IllegalStateException when Koin has not been started.
        val securityChecks: SecurityChecks = GlobalContext.get().get()
        CoroutineScope(Dispatchers.Main).launch {
            if (securityChecks.isDeviceCompromised()) {
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK. Without it, Android throws.
                application.startActivity(
                    Intent(application, SecurityActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        val settings = application.resources
        // The gateway URL, the key and the code all come from string resources.
        ApiClient.startWithProxyGateway(settings.getString(R.string.overlay_server_url))
        AppContext.initialize(settings.getString(R.string.overlay_app_key), settings.getString(R.string.overlay_app_code), application)
    }
}
