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
    fun convertToWearableRequest(data: StoredData?, request: PutDataMapRequest?): PutDataMapRequest {
        val requestObj: PutDataMapRequest = request ?: PutDataMapRequest.create("/wear_data")
        when (data) {
            is UserConfigData -> {
                requestObj.dataMap.apply {
                    putString("email", (data as UserConfigData).email)
                    putString("password", (data as UserConfigData).password)
                    putString("okta", (data as UserConfigData).okta)
                    putString("okta_token", (data as UserConfigData).oktaToken)
                    putString("Platts", (data as UserConfigData).platts)
                    putString("PlattsMenu", (data as UserConfigData).plattsMenu)
                    putString("keyWebClientWorkflow", (data as UserConfigData).keyWebClientWorkflow)
                    putString("keyOnlineUser", (data as UserConfigData).keyOnlineUser)
                    putString("menuAppKey", (data as UserConfigData).menuAppKey)
                    putDataMap("featureFlags", toDataMapWithBooleanValues((data as UserConfigData).featureFlags))
                }
            }
            is BookmarkData -> {
                requestObj.dataMap.putDouble("bookmark_timestamp", (data as BookmarkData).timestamp)
                requestObj.dataMap.putString("bookmark_data", (data as BookmarkData).bookmarksData)
                if (data.bookmarksCategory != null) requestObj.dataMap.putString("bookmark_category", data.bookmarksCategory)
            }
            is FilterData -> {
                requestObj.dataMap.putString("news_filter_screen_name", (data as FilterData).screenName)
                requestObj.dataMap.putString("new_filter_data", (data as FilterData).filterData)
            }
            is BookmarkStackData -> {
                requestObj.dataMap.putString("bookmark_stack", (data as BookmarkStackData).stackValue)
            }
            is WatchlistData2 -> {
                requestObj.dataMap.putDataMap("watchlist_sync_data", toDataMapWithDoubleValues((data as WatchlistData2).watchlistOrder))
                requestObj.dataMap.putDataMap("watchlist_sync_symbol_data", toDataMapWatchlistSymbols((data as WatchlistData2).watchlistSymbolsOrder))
            }
            is DateSyncData -> {
                requestObj.dataMap.apply {
                    putBoolean("isChinaUser", (data as DateSyncData).isChinaUser)
                    putString("culture", (data as DateSyncData).culture)
                    putInt("utcOffset", (data as DateSyncData).utcOffset)
                    putString("abbreviation", (data as DateSyncData).abbreviation)
                    putBoolean("hasNews", (data as DateSyncData).hasNewsEntitlement)
                    putBoolean("hasReports", (data as DateSyncData).hasReportsEntitlement)
                    putBoolean("hasWatchListAccess", (data as DateSyncData).hasWatchListEntitlement)
                }
            }
            is LmeSession -> {
                requestObj.dataMap.putBoolean("isLme", (data as LmeSession).isLmeSession)
            }
            else -> {}
        }

        requestObj.dataMap.putLong("timestamp", System.currentTimeMillis())
        return requestObj
    }

    private fun toDataMapWithDoubleValues(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            dataMap.putDouble(key, (value as Double))
        }
        return dataMap
    }

    private fun toDataMapWithBooleanValues(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            dataMap.putBoolean(key, (value as Boolean))
        }
        return dataMap
    }

    private fun toDataMapWatchlistSymbols(map: Map<String, Any>) : DataMap {
        val dataMap = DataMap()
        for ((key, value) in map) {
            val m = value as Map<String, Any>

            val dataMapWatchlist = DataMap()
            for ((key2, value2) in m) {
                dataMapWatchlist.putDouble(key2, value2 as Double)
            }

            dataMap.putDataMap(key, dataMapWatchlist)
        }
        return dataMap
    }
}
