/*
 * Bridges calls from the React Native JavaScript side, exposed under the module name "Wear", to
 * the native app. Each call queues work on the current activity's UI thread, turns the bridge's
 * maps, arrays and strings into StoredData objects, and hands them to MainActivity's
 * wearSyncService. Some calls also notify its lifecycleHandler. The credential, menu and logout
 * calls also update home-screen widgets, either by enabling or disabling widget components per
 * entitlement or by broadcasting an app-widget update intent. When no activity is current, the
 * UI-thread work is skipped entirely.
 */
package com.galsabex.root.platts.wear

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import app.userconfig.DateSyncData
import app.userconfig.FilterData
import app.userconfig.LmeSession
import app.userconfig.StoredData
import app.userconfig.UserConfigData
import app.userconfig.WatchlistData2
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import com.galsabex.root.platts.widget.report.ReportsWidget

class NativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * JavaScript looks this module up among the native modules by this name.
     */
    override fun getName(): String {
        return "Wear"
    }

    /**
     * Sends credentials, config and user settings to the wearable together, then reports that
     * credentials are set and switches each widget on or off to match the entitlements.
     */
    @ReactMethod
    fun sendCredentials(email: String?, password: String?, data: ReadableMap, conf: ReadableMap, keyWebClientWorkflow: String?) {
        
        currentActivity?.runOnUiThread {
            val activity = currentActivity as MainActivity
            // The current time records when the credentials were captured; null strings become
            // empty strings, and featureFlags falls back to an empty map when the lookup or cast
            // yields null.
            val userConfig = UserConfigData(
                email ?: "",
                password ?: "",
                conf.getString("okta") ?: "",
                conf.getString("okta_token") ?: "",
                conf.getString("Platts") ?: "",
                conf.getString("PlattsMenu") ?: "",
                System.currentTimeMillis(),
                keyWebClientWorkflow ?: "",
                if (data.hasKey("keyOnlineUser")) data.getString("keyOnlineUser") ?: "" else "",
                conf.getString("menuAppKey") ?: "",
                (data.getMap("featureFlags")?.toHashMap() as? Map<String, Boolean>) ?: emptyMap()
            )
            // Both objects are collected so they reach sendBatch in a single call instead of two
            // sendData calls.
            val keysToSend = ArrayList<StoredData>()
            keysToSend.add(userConfig)

            // Absent flags default to false and an absent utcOffset to 0, so a map without
            // hasReports ends up disabling ReportsWidget below.
            val dateSyncData = DateSyncData(
                if (data.hasKey("isChinaUser")) data.getBoolean("isChinaUser") else false,
                data.getString("culture") ?: "",
                if (data.hasKey("utcOffset")) data.getInt("utcOffset") else 0,
                data.getString("abbreviation") ?: "",
                if (data.hasKey("hasNews")) data.getBoolean("hasNews") else false,
                if (data.hasKey("hasReports")) data.getBoolean("hasReports") else false,
                if (data.hasKey("hasWatchListAccess")) data.getBoolean("hasWatchListAccess") else false
            )
            keysToSend.add(dateSyncData)

            activity.wearSyncService.sendBatch(keysToSend)
            activity.lifecycleHandler.onCredentialsSet()

            // Runs after the batch is handed off. For example, hasNews true and hasReports false
            // enable ArticlesWidget and disable ReportsWidget.
            setAppWidgetState(dateSyncData.hasNewsEntitlement, dateSyncData.hasReportsEntitlement, dateSyncData.hasWatchListEntitlement)
        }
    }

    /**
     * Resends only the settings part of sendCredentials, built with the same defaults, and leaves
     * credentials, lifecycle and widget state untouched.
     */
    @ReactMethod
    fun sendUserSettingsData(data: ReadableMap) {
        
        currentActivity?.runOnUiThread {
            val activity = currentActivity as MainActivity
            val dateSyncData = DateSyncData(
                if (data.hasKey("isChinaUser")) data.getBoolean("isChinaUser") else false,
                data.getString("culture") ?: "",
                if (data.hasKey("utcOffset")) data.getInt("utcOffset") else 0,
                data.getString("abbreviation") ?: "",
                if (data.hasKey("hasNews")) data.getBoolean("hasNews") else false,
                if (data.hasKey("hasReports")) data.getBoolean("hasReports") else false,
                if (data.hasKey("hasWatchListAccess")) data.getBoolean("hasWatchListAccess") else false
            )
            activity.wearSyncService.sendData(dateSyncData)
        }
    }

    @ReactMethod
    fun sendFilterUpdates(screenName: String?, filterData: String?) {
        
        currentActivity?.runOnUiThread {
            val activity = currentActivity as MainActivity
            // A null screen name or null filter text is sent as an empty string.
            val filterUpdate = FilterData(screenName ?: "", filterData ?: "")
            activity.wearSyncService.sendData(filterUpdate)
        }
    }

    @ReactMethod
    fun sendBookmarkUpdates(timestamp: Double, bookmarksData: String?, bookmarksCategory: String?) {
        
        currentActivity?.runOnUiThread {
            // Uses as?, so nothing is sent when the current activity is not a MainActivity.
            val activity = currentActivity as? MainActivity
            // The category stays nullable and is passed through unchanged; the convertor leaves it
            // out when it is null.
            val bookmarkData = BookmarkData(timestamp, bookmarksData ?: "", bookmarksCategory)
            activity?.wearSyncService?.sendData(bookmarkData)
        }
    }

    @ReactMethod
    fun sendSNLStack(stackValue: String?) {
        
        currentActivity?.runOnUiThread {
            val activity = currentActivity as MainActivity
            // A null stack value is sent as an empty string.
            val stackData = BookmarkStackData(stackValue ?: "")
            activity.wearSyncService.sendData(stackData)
        }
    }

    @ReactMethod
    fun sendLMESessionId(data: ReadableMap) {
        
        this.currentActivity?.runOnUiThread {
            val activity = this.currentActivity as MainActivity
            // A null lmeSessionID sends nothing. Otherwise only the placeholder check reaches the
            // watch, not the id itself, and the lifecycle handler is notified after the send.
            data.getString("lmeSessionID")?.let {
                // The flag is set when the received id is the empty-session placeholder
                val lmeSession = LmeSession(it == "EMPTY_SESSION_ID")
                activity.wearSyncService.sendData(lmeSession)
                activity.lifecycleHandler.onLmeSessionChanged()
            }
        }
    }

    @ReactMethod
    fun sendWatchListUpdates(lastWatchListSyncData: ReadableMap) {
        
        currentActivity?.runOnUiThread {
            // watchListOrder maps a watchlist key to its order, and watchListSymbolsSortOrder maps
            // a watchlist key to a map of symbol to order. Both must be present because of !!, and
            // the convertor later casts every order to Double.
            val mapWatchlistOrder: Map<String, Double> = lastWatchListSyncData.getMap("watchListOrder")!!.toHashMap() as Map<String, Double>
            val mapWatchlistSymbolOrder: Map<String, Map<String, Double>> = lastWatchListSyncData.getMap("watchListSymbolsSortOrder")!!.toHashMap() as Map<String, Map<String, Double>>
            val watchListData = WatchlistData2(mapWatchlistOrder, mapWatchlistSymbolOrder)

            val activity = currentActivity as MainActivity
            activity.wearSyncService.sendData(watchListData)
        }
    }

    @ReactMethod
    fun sendBottomMenuItems(menuArray: ReadableArray) {
        
        currentActivity?.runOnUiThread {
            val items: ArrayList<String> = ArrayList()
            // Every array element must be a String, or the cast throws.
            menuArray.toArrayList().forEach {
                items.add(it as String)
            }

            val activity = currentActivity as MainActivity
            activity.lifecycleHandler.updateMenuItems(items)

            // The APPWIDGET_UPDATE broadcast carries widget_menu_items_key set to true, after the
            // lifecycle handler has received the new menu list.
            val updateAppWidgetIntent = Intent()
            updateAppWidgetIntent.putExtra("widget_menu_items_key", true)
            updateAppWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            // Manifest receivers get an implicit broadcast only when it names the package.
            updateAppWidgetIntent.`package` = reactApplicationContext.packageName
            currentActivity?.applicationContext?.sendBroadcast(updateAppWidgetIntent)
        }
    }

    @ReactMethod
    fun sendLogout() {
        
        currentActivity?.runOnUiThread {
            val activity = currentActivity as MainActivity
            activity.lifecycleHandler.onLogout()
        }
        
        // This broadcast is sent from the calling thread rather than from the queued UI-thread
        // block. It is limited to this package, like the menu broadcast, and carries
        // app_session_state set to false.
        val updateAppWidgetIntent = Intent()
        updateAppWidgetIntent.putExtra("app_session_state", false)
        updateAppWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        updateAppWidgetIntent.`package` = reactApplicationContext.packageName
        currentActivity?.applicationContext?.sendBroadcast(updateAppWidgetIntent)
    }

    /**
     * Pairs each entitlement with its widget class: news with articles, reports with reports, and
     * watchlist access with watchlists.
     */
    private fun setAppWidgetState(hasNewsAccess: Boolean, hasReportsAccess: Boolean, hasWatchListAccess: Boolean) {
        this.setWidgetEnabledSetting(ArticlesWidget::class.java, hasNewsAccess)
        this.setWidgetEnabledSetting(ReportsWidget::class.java, hasReportsAccess)
        this.setWidgetEnabledSetting(WatchlistsWidget::class.java, hasWatchListAccess)
    }

    /**
     * Enables or disables the widget's manifest component. DONT_KILL_APP keeps the running process
     * alive while the state changes. A current activity is required.
     */
    private fun setWidgetEnabledSetting(cls: Class<*>, enabled: Boolean) {
        val componentName = ComponentName(currentActivity!!.applicationContext,cls)
        val setting = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        currentActivity?.packageManager!!.setComponentEnabledSetting(componentName, setting, PackageManager.DONT_KILL_APP)
    }

}
