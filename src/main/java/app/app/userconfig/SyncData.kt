/*
 * Data classes, each a StoredData, with a default for every property, so each can be built with no
 * arguments.
 */
package app.userconfig

/**
 * When a value is not set, every flag reads as false, the texts as empty and the offset as zero.
 */
data class DateSyncData(
    val isChinaUser: Boolean = false,
    val culture: String = "",
    val utcOffset: Int = 0,
    val abbreviation: String = "",
    val hasNewsEntitlement: Boolean = false,
    val hasReportsEntitlement: Boolean = false,
    val hasWatchListEntitlement: Boolean = false,
) : StoredData

data class FilterData(val screenName: String = "", val filterData: String = "") : StoredData

data class LmeSession(val isLmeSession: Boolean = false) : StoredData

/**
 * The order of the watchlists, and of the symbols within each watchlist, keyed by watchlist id.
 */
data class WatchlistData2(
    val watchlistOrder: Map<String, Double> = emptyMap(),
    val watchlistSymbolsOrder: Map<String, Map<String, Double>> = emptyMap(),
) : StoredData
