package com.galsabex.root.platts.network.models

/**
 * This class is used to represent the full set of watchlist data returned under the metadata
 * from Prefs when fetches are made for watchlists.
 *
 * @property metadata Metadata associated with the performed request
 * @property results The individual pieces of returned watchlist data
 */
data class PrefsWatchlistsResponse(
    val metadata: Metadata,
    val results: List<WatchlistData> = emptyList()
)
