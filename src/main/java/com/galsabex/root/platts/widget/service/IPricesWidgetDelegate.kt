/*
 * Contract for a price-widget helper that applies watchlist changes and loads watchlists per
 * widget. It reports outcomes as Callback events on the callbacks flow.
 */
package com.galsabex.root.platts.widget.service

import android.content.Intent
import com.galsabex.root.platts.widget.WidgetType
import kotlinx.coroutines.flow.Flow

interface IPricesWidgetDelegate {
    /**
     * Each event carries the ID of the widget it concerns.
     */
    sealed class Callback {
        data class ShowError(val widgetId: Int) : Callback()
        data class ClearWidgetCacheAndRefresh(val widgetId: Int) : Callback()
        data class OnLoaderJobFinished(
            val widgetId: Int,
            val widgetType: WidgetType
        ) : Callback()
    }

    val callbacks: Flow<Callback>

    fun onWatchlistChangesList(intent: Intent)
    fun onWatchlistChangesList(toAdd: List<String>, toRemove: List<String>)
    suspend fun loadWatchlists(widgetId: Int, widgetType: WidgetType)
    fun onDestroy()
}
