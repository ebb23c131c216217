/*
 * Declares the in-memory store that the price widgets read. Each getter returns what was last
 * saved under its key, or null if nothing was. A saved WatchlistSymbolsResponse is read back
 * through getSymbols as its list of SymbolItem.
 */
package app.sync

import com.galsabex.root.platts.network.models.SymbolItem
import com.galsabex.root.platts.network.models.WatchlistData
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse
import kotlinx.coroutines.flow.Flow

/**
 * The watchlists, symbols and prices that the price widgets show, keyed by watchlist id and
 * symbol.
 */
interface PriceWidgetCache {
    fun getWatchlist(id: String): WatchlistData?

    fun getWatchlistItems(id: String): List<String>?

    fun getSymbols(key: String): List<SymbolItem>?

    fun getPricesResponse(symbol: String): WatchlistPricesResponse?

    /** Emits the symbol whose prices changed. */
    fun updates(): Flow<String?>

    fun saveWatchlist(id: String, data: WatchlistData)

    fun saveWatchlistSymbols(key: String, symbols: WatchlistSymbolsResponse)

    fun saveSymbolPrices(symbol: String, prices: WatchlistPricesResponse)
}
