/*
 * Flattens each kind of StoredData sent by NativeModule into the key/value DataMap of a Wearable
 * Data Layer PutDataMapRequest. A caller may pass an existing request so that several objects land
 * in the same one; otherwise a new request at path /wear_data is created. The private helpers copy
 * nested maps of feature flags and watchlist orders into child DataMaps. Every call stamps the map
 * with the current time, so repeated puts of identical content still change the data item.
 */
package com.galsabex.root.platts.wear

import app.userconfig.DateSyncData
import app.userconfig.FilterData
import app.userconfig.LmeSession
import app.userconfig.StoredData
import app.userconfig.UserConfigData
import app.userconfig.WatchlistData2
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest

object WearRequestConvertor {
    /**
     * Null or unknown data adds only the timestamp. Keys already in a passed-in request are kept,
     * and a later object overwrites any key it shares, including timestamp.
     */
    fun convertToWearableRequest(data: StoredData?, request: PutDataMapRequest?): PutDataMapRequest {
        val requestObj: PutDataMapRequest = request ?: PutDataMapRequest.create("/wear_data")
        when (data) {
            is UserConfigData -> {
                requestObj.dataMap.apply {
                    putString("email", data.email)
                    putString("password", data.password)
                    putString("okta", data.okta)
                    putString("okta_token", data.oktaToken)
                    putString("Platts", data.platts)
                    putString("PlattsMenu", data.plattsMenu)
                    putString("keyWebClientWorkflow", data.keyWebClientWorkflow)
                    putString("keyOnlineUser", data.keyOnlineUser)
                    putString("menuAppKey", data.menuAppKey)
                    // Flag values must be Booleans for the helper's cast.
                    putDataMap("featureFlags", toDataMapWithBooleanValues(data.featureFlags))
                }
            }
            is BookmarkData -> {
                requestObj.dataMap.putDouble("bookmark_timestamp", data.timestamp)
                requestObj.dataMap.putString("bookmark_data", data.bookmarksData)
                // The category key is omitted entirely when null rather than written as null.
                if (data.bookmarksCategory != null) requestObj.dataMap.putString("bookmark_category", data.bookmarksCategory)
            }
            is FilterData -> {
                requestObj.dataMap.putString("news_filter_screen_name", data.screenName)
                requestObj.dataMap.putString("new_filter_data", data.filterData)
            }
            is BookmarkStackData -> {
                requestObj.dataMap.putString("bookmark_stack", data.stackValue)
            }
            is WatchlistData2 -> {
                // Watchlist orders become doubles in one child DataMap. Symbol orders become one
                // child DataMap per watchlist, nested inside another.
                requestObj.dataMap.putDataMap("watchlist_sync_data", toDataMapWithDoubleValues(data.watchlistOrder))
                requestObj.dataMap.putDataMap("watchlist_sync_symbol_data", toDataMapWatchlistSymbols(data.watchlistSymbolsOrder))
            }
            is DateSyncData -> {
                requestObj.dataMap.apply {
                    putBoolean("isChinaUser", data.isChinaUser)
                    putString("culture", data.culture)
                    putInt("utcOffset", data.utcOffset)
                    putString("abbreviation", data.abbreviation)
                    putBoolean("hasNews", data.hasNewsEntitlement)
                    putBoolean("hasReports", data.hasReportsEntitlement)
                    putBoolean("hasWatchListAccess", data.hasWatchListEntitlement)
                }
            }
            is LmeSession -> {
                requestObj.dataMap.putBoolean("isLme", data.isLmeSession)
            }
            else -> {}
        }

        // Written last, so it always reflects this call even when a reused request already held a
        // timestamp.
        requestObj.dataMap.putLong("timestamp", System.currentTimeMillis())
        return requestObj
    }

    /**
     * Each value must be a Double or the cast throws; for example, {"w1": 1.0} becomes a DataMap
     * with w1 = 1.0.
     */
    private fun toDataMapWithDoubleValues(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            dataMap.putDouble(key, (value as Double))
        }
        return dataMap
    }

    /**
     * Each value must be a Boolean or the cast throws. An empty map yields an empty DataMap.
     */
    private fun toDataMapWithBooleanValues(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            dataMap.putBoolean(key, (value as Boolean))
        }
        return dataMap
    }

    /**
     * Builds two levels: for example, {"w1": {"AAA": 2.0}} becomes a DataMap whose w1 entry is a
     * child DataMap with AAA = 2.0. Every inner value must be a Double.
     */
    private fun toDataMapWatchlistSymbols(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            val symbolOrder = value as Map<String, Any>

            val dataMapWatchlist = DataMap()
            for ((symbol, order) in symbolOrder) {
                dataMapWatchlist.putDouble(symbol, order as Double)
            }

            dataMap.putDataMap(key, dataMapWatchlist)
        }
        return dataMap
    }
}
