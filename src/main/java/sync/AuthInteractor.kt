/*
 * Holds the sign-in state and the flags that other components watch. On creation it gives
 * TokenRefreshInterceptor a fetcher that signs in again and a hook for failed refreshes. Because
 * of this, a refresh inside the HTTP stack updates the same state and token as a direct signIn.
 * The token lives in the shared TokenRefreshInterceptor.cachedToken, which signIn sets on success
 * and onLogout clears.
 */
package sync

import app.config.UserConfig
import auth.ApiResult
import auth.CallAwaiter
import auth.TokenRefreshInterceptor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.ellazo.AuthApi

/**
 * Signs the widgets and the watch link in to the backend with the stored credentials and keeps
 * the token that TokenRefreshInterceptor sends.
 */
class AuthInteractor(
    private val authApi: AuthApi,
    private val userConfig: UserConfig,
    tokenRefreshInterceptor: TokenRefreshInterceptor,
) {
    enum class AuthState { AUTHENTICATED, NO_AUTH, ERROR }

    /**
     * Starts as NO_AUTH and changes only through signIn or onLogout.
     */
    private val _state = MutableStateFlow(AuthState.NO_AUTH)
    val state: StateFlow<AuthState> = _state

    private val reauthRequired = MutableStateFlow(false)
    private val loggedOut = MutableStateFlow(false)

    init {
        // The fetcher goes through signIn, so a refresh also updates the state and clears both
        // flags on success. It returns the newly stored token, or null when the sign-in failed.
        tokenRefreshInterceptor.tokenFetcher = { username, password ->
            if (signIn(username, password) == AuthState.AUTHENTICATED) TokenRefreshInterceptor.cachedToken else null
        }
        // A failed refresh only raises the flag and leaves the state at its last value.
        tokenRefreshInterceptor.onRefreshFailed = { reauthRequired.value = true }
    }

    /** True once a token refresh has failed, until the next successful sign-in. */
    fun reauthRequired(): StateFlow<Boolean> = reauthRequired

    /** True after the user signed out in the app, until the next successful sign-in. */
    fun loggedOutFlow(): StateFlow<Boolean> = loggedOut

    /**
     * Asks the backend for a token: NO_AUTH when it refuses the credentials, ERROR when it can't
     * be reached.
     */
    suspend fun signIn(email: String, password: String): AuthState {
        // Sends a password grant with the openid scope to the base URL's token path. An empty
        // config token is passed as null instead.
        val result = CallAwaiter.awaitResponse(
            authApi.login(
                "${userConfig.baseUrl}/gettoken/token", "password", email, password, "openid",
                userConfig.oktaToken.ifEmpty { null },
            )
        )
        val newState = when {
            result is ApiResult.SuccessResult -> {
                // The token is stored before the state changes, so a collector that sees
                // AUTHENTICATED can already use it.
                TokenRefreshInterceptor.cachedToken = result.data.accessToken
                reauthRequired.value = false
                loggedOut.value = false
                AuthState.AUTHENTICATED
            }
            // Only a 4xx ApiError counts as refused credentials, so 401 gives NO_AUTH and 503
            // gives ERROR. Network failures and any other result also give ERROR, and failures
            // leave both flags as they were.
            result is ApiResult.ApiError && result.code in 400..499 -> AuthState.NO_AUTH
            else -> AuthState.ERROR
        }
        _state.value = newState
        return newState
    }

    /**
     * Sets the token to an empty string rather than null. reauthRequired is left unchanged.
     */
    fun onLogout() {
        TokenRefreshInterceptor.cachedToken = ""
        loggedOut.value = true
        _state.value = AuthState.NO_AUTH
    }
}
