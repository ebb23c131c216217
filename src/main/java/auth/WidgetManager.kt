/*
 * WatchlistSyncRepository implements this, and WearSyncService calls it for each synced
 * WatchlistData2.
 */
package auth

import app.userconfig.WatchlistData2

/** Hands the watchlist order that the app syncs to the price widgets. */
interface WidgetManager {
    fun onWatchlistsSynced(data: WatchlistData2)
}
