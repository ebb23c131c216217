/*
 * Serves as both the widgets' cache and the watchlist sync hook. Three ConcurrentHashMaps hold the
 * latest value saved under each key. Only a price save announces itself, on the updates flow.
 * onWatchlistsSynced keeps the last synced order in the preference store and hands the notifier
 * the differ's result for the stored and the new order.
 */
package app.sync

import app.preferences.PreferenceStore
import app.userconfig.WatchlistData2
import auth.WidgetManager
import com.galsabex.root.platts.network.models.SymbolItem
import com.galsabex.root.platts.network.models.WatchlistData
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import widget.WatchlistChangeNotifier
import widget.WatchlistDiffer

/**
 * One state for the price widgets: the cache they draw from, and the synced watchlist order whose
 * changes are handed to them.
 */
class WatchlistSyncRepository(
    private val prefsStore: PreferenceStore,
    private val differ: WatchlistDiffer,
    private val notifier: WatchlistChangeNotifier,
) : PriceWidgetCache, WidgetManager {
    private val watchlists = ConcurrentHashMap<String, WatchlistData>()
    private val symbols = ConcurrentHashMap<String, WatchlistSymbolsResponse>()
    private val prices = ConcurrentHashMap<String, WatchlistPricesResponse>()
    /**
     * There is no replay and there are 64 spare slots. tryEmit fails once 64 emissions wait on a
     * slow collector, and an emission made with no collector is lost.
     */
    private val updates = MutableSharedFlow<String?>(extraBufferCapacity = 64)

    override fun getWatchlist(id: String) = watchlists[id]

    override fun getWatchlistItems(id: String) = watchlists[id]?.payload

    override fun getSymbols(key: String): List<SymbolItem>? = symbols[key]?.symbols

    override fun getPricesResponse(symbol: String) = prices[symbol]

    override fun updates(): Flow<String?> = updates

    override fun saveWatchlist(id: String, data: WatchlistData) {
        watchlists[id] = data
    }

    override fun saveWatchlistSymbols(key: String, symbols: WatchlistSymbolsResponse) {
        this.symbols[key] = symbols
    }

    override fun saveSymbolPrices(symbol: String, prices: WatchlistPricesResponse) {
        this.prices[symbol] = prices
        // The tryEmit result is ignored; a symbol whose emission is dropped still has its prices
        // in the map for the next read.
        updates.tryEmit(symbol)
    }

    override fun onWatchlistsSynced(data: WatchlistData2) {
        // The old order must be read before it is overwritten, or the differ would compare the new
        // data with itself.
        val previous = prefsStore.restoreObject(SYNCED_WATCHLISTS_KEY, WatchlistData2::class.java)
        prefsStore.storeObject(SYNCED_WATCHLISTS_KEY, data)
        notifier.notifyChanges(differ.diff(previous, data))
    }

    private companion object {
        const val SYNCED_WATCHLISTS_KEY = "SYNCED_WATCHLISTS"
    }
}
