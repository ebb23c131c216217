/*
 * Fetches the watchlists from a URL built from the config's base URL, awaited through CallAwaiter.
 */
package app.news

import auth.ApiResult
import auth.CallAwaiter
import com.galsabex.root.platts.network.models.PrefsWatchlistsResponse
import config.UserConfig
import net.ellazo.WatchlistApi

/** The user's preference data on the backend: the watchlists. */
class ReportsApi(private val api: WatchlistApi, private val credsProvider: UserConfig) {
    /**
     * The URL is rebuilt on every call, so a changed base URL applies from the next call.
     */
    suspend fun getWatchlists(): ApiResult<PrefsWatchlistsResponse> =
        CallAwaiter.awaitResponse(api.getWatchlists("${credsProvider.baseUrl}/prefs/v1/watchlists"))
}
