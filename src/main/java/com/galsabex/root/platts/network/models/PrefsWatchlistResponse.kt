/*
 * Holds the single watchlist returned under the JSON field named result.
 */
package com.galsabex.root.platts.network.models

data class PrefsWatchlistResponse(
    val result: WatchlistData
)
