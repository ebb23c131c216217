/*
 * Ties sign-in and widget refresh to the screen's lifecycle. onStart, when not yet authenticated,
 * and onCredentialsSet both reach signIn. signIn needs a stored user config, then signs in on the
 * main dispatcher and forces a widget update. onLogout clears auth, widget state and stored user
 * data, in that order.
 */
package app.sync

import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.IWidgetServiceInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import sync.AuthInteractor

/**
 * The app session as the main screen and the React side report it: sign-in with the stored
 * credentials, the widgets' menu and their refresh, and sign-out.
 */
class SyncLifecycle(
    private val authInteractor: AuthInteractor,
    private val appUserInteractor: IAppUserInteractor,
    private val widgetServiceInteractor: IWidgetServiceInteractor,
) {
    /**
     * SupervisorJob keeps one failed sign-in from cancelling the scope, so later calls can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun onStart() {
        if (authInteractor.state.value != AuthInteractor.AuthState.AUTHENTICATED) signIn()
    }

    fun onDestroy() {
        // Stops running sign-ins but leaves the scope usable for a later onStart.
        scope.coroutineContext.cancelChildren()
    }

    fun onCredentialsSet() {
        signIn()
    }

    fun onLmeSessionChanged() {
        widgetServiceInteractor.forceUpdate()
    }

    fun updateMenuItems(items: ArrayList<String>) {
        appUserInteractor.saveBottomMenuItems(items)
    }

    fun onLogout() {
        authInteractor.onLogout()
        widgetServiceInteractor.onLogout()
        appUserInteractor.clear()
    }

    private fun signIn() {
        val config = appUserInteractor.userConfig ?: return
        scope.launch {
            authInteractor.signIn(config.email, config.password)
            // Runs only after signIn returns; if signIn throws, no refresh happens.
            widgetServiceInteractor.forceUpdate()
        }
    }
}
