/*
 * Loads and refreshes data for price widgets and reports progress through a shared callback flow.
 * A load starts in loadWatchlists, which finds the widget's selected watchlist.
 * proceedContentResponse then fetches its symbols and the prices of the first few of them. It
 * caches each part, stores a combined snapshot per widget and redraws the widget. Job state and
 * the set of active widgets live in stateHolder, which is shared with the service. The two
 * onWatchlistChangesList overloads react to watchlists that were edited or removed, either by
 * asking for a refresh or by dropping the widget's configuration.
 */
package com.galsabex.root.platts.widget.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import java.net.HttpURLConnection

import app.news.ArticlesApi
import app.preferences.PreferenceStore
import app.preferences.ResourceProvider
import app.repository.ArticleRepository
import app.sync.PriceWidgetCache

import auth.ApiResult

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import com.galsabex.root.platts.network.models.PrefsWatchlistsResponse
import com.galsabex.root.platts.network.models.WatchlistData
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.BaseWidget
import com.galsabex.root.platts.widget.WidgetType
import com.galsabex.root.platts.widget.article.IArticlesService
import com.galsabex.root.platts.widget.report.IReportsService
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.SerializedPriceWidgetCache
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.WidgetLoaderJobState

/**
 * Delegate class that handles data loading for Prices-type widgets and sends callbacks to the service.
 */

class PricesWidgetDelegate(
    private val applicationContext: Context,
    private val stateHolder: IWidgetServiceStateHolder,
    private val prefsStore: PreferenceStore,
    private val cache: PriceWidgetCache,
    private val widgetCache: IWidgetsCache,
    private val appUserInteractor: IAppUserInteractor,
    private val articlesService: IArticlesService,
    private val reportsService: IReportsService,
    private val resources: ResourceProvider,
    private val watchlistService: ArticleRepository,
    private val repo: ArticlesApi,
) : IPricesWidgetDelegate {

    /**
     * Obtained once and reused by every BaseWidget.updateData call made here.
     */
    private val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

    /**
     * replay = 1 gives a collector that subscribes late the most recent callback. The unlimited
     * extra buffer means emit never suspends on slow collectors.
     */
    private val _callbacks = MutableSharedFlow<IPricesWidgetDelegate.Callback>(replay = 1, extraBufferCapacity = Channel.UNLIMITED)

    override val callbacks = _callbacks.asSharedFlow()

    /**
     * coroutineScope waits for the launched child, so this returns only once the whole load,
     * including prices, has finished or failed. An empty selected id marks the job ERROR without
     * emitting any callback.
     */
    override suspend fun loadWatchlists(widgetId: Int, widgetType: WidgetType) {
        coroutineScope {
            launch {
                val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(widgetId)

                if (watchlistId.isNotEmpty()) {
                    // The widget is marked LOADING and registered in activeWidgets before any
                    // network call, so change notifications that arrive mid-load already see it.
                    stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.LOADING

                    stateHolder.activeWidgets[widgetId] = widgetType

                    // A successful response that has no result with this id falls through to the
                    // elvis branch. Because it is not an ApiError, it takes the ERROR path. Only
                    // an HTTP 404 is treated as the watchlist having been removed.
                    val watchlistData = watchlistService.getWatchlists().let {
                        (it as? ApiResult.SuccessResult<PrefsWatchlistsResponse>)?.data?.results?.firstOrNull { it.id == watchlistId }
                            ?: if (it is ApiResult.ApiError && it.code == HttpURLConnection.HTTP_NOT_FOUND) {
                                onSelectedWatchlistRemovedInternal(widgetId, widgetType)
                                return@launch
                            } else {
                                stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.ERROR
                                _callbacks.emit(IPricesWidgetDelegate.Callback.ShowError(widgetId))
                                return@launch
                            }
                    }

                    // The watchlist is cached before its symbols are fetched, so it is kept even
                    // if later steps fail.
                    cache.saveWatchlist(watchlistId, watchlistData)

                    proceedContentResponse(watchlistData, widgetId, widgetType)
                } else {
                    stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.ERROR
                }
            }
        }
    }

    /**
     * Turns a watchlist into symbols and prices, saves the combined result and redraws the widget,
     * emitting ShowError on failure.
     */
    private suspend fun proceedContentResponse(watchlistData: WatchlistData, widgetId: Int, widgetType: WidgetType) {
        val symbolKeys = watchlistData.payload

        val symbolsResponse = repo.getWatchlistSymbols(symbolKeys).let {
            (it as? ApiResult.SuccessResult<WatchlistSymbolsResponse>)?.data
        }

        // A missing or empty page counts as failure even when symbols are present. This path
        // returns without emitting OnLoaderJobFinished.
        if (symbolsResponse == null || symbolsResponse.page.isNullOrEmpty()) {
            stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.ERROR
            _callbacks.emit(IPricesWidgetDelegate.Callback.ShowError(widgetId))
            return
        }

        // keep the symbols in the order of the watchlist payload
        val sortedSymbols = symbolsResponse.symbols.sortedBy { symbolKeys.indexOf(it.symbol) }
            .let {
                // Only the symbol order changes; the paging fields are copied unchanged. For
                // payload [B, A] and symbols [A, B], indexOf gives A=1 and B=0, so the result is
                // [B, A]. A symbol not found in the payload gets -1 and sorts first.
                WatchlistSymbolsResponse(
                    symbols = it,
                    page = symbolsResponse.page,
                    pageSize = symbolsResponse.pageSize,
                    total = symbolsResponse.total,
                    totalRecordCount = symbolsResponse.totalRecordCount,
                )
            }

        cache.saveWatchlistSymbols(watchlistData.id, sortedSymbols)

        // Falls back to the default selection when no item count has been stored for this widget.
        val widgetItemsCount = appUserInteractor.getWidgetItemsCount(widgetId) ?: IAppUserInteractor.WidgetItemsCountConfig.defaultSelection()

        // The list is truncated before nulls are dropped. A count of 5 over symbols [X, null, Y]
        // therefore requests only X and Y.
        val requests = sortedSymbols.symbols.take(widgetItemsCount.count).mapNotNull { it.symbol }

        val resultMap = mutableMapOf<String, WatchlistPricesResponse>()

        try {
            // Each price request runs concurrently. A failed result throws NullPointerException,
            // which cancels the sibling requests and leaves this scope. Nothing after awaitAll
            // runs then, so no snapshot is stored and the state becomes ERROR.
            coroutineScope {
                val deferred = requests.map { idTicker ->
                    async {
                        val res = repo.getSymbolPrices(idTicker).let {
                            (it as? ApiResult.SuccessResult<WatchlistPricesResponse>)?.data ?: throw NullPointerException()
                        }
                        cache.saveSymbolPrices(idTicker, res)
                        resultMap[idTicker] = res
                    }
                }
                deferred.awaitAll()

                // Bundles prices, sorted symbols, watchlist id, watchlist data and the current
                // time into one object.
                val fullWidgetData = SerializedPriceWidgetCache(resultMap, sortedSymbols, watchlistData.id, watchlistData, System.currentTimeMillis())

                // Per-widget key; onSelectedWatchlistRemovedInternal removes the same key.
                prefsStore.storeObject("CACHED_WIDGET_DATA_$widgetId", fullWidgetData)

                // DONE is set before the redraw, so updateData runs with the job already finished.
                stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE

                BaseWidget.updateData(
                    context = applicationContext,
                    appWidgetManager = appWidgetManager,
                    widgetId = widgetId,
                    widgetType = widgetType,
                    articlesService = articlesService,
                    reportsService = reportsService,
                    resources = resources,
                    appUserInteractor = appUserInteractor,
                    cache = cache,
                )
            }
        } catch (e: NullPointerException) {
            stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.ERROR
            _callbacks.emit(IPricesWidgetDelegate.Callback.ShowError(widgetId))
        }

        // Emitted after both success and a failed price fetch, unlike the early return for missing
        // symbols.
        _callbacks.emit(IPricesWidgetDelegate.Callback.OnLoaderJobFinished(widgetId, widgetType))
    }

    override fun onDestroy() {
        // Drops the replayed callback so that a later collector does not receive a stale event.
        _callbacks.resetReplayCache()
    }

    override fun onWatchlistChangesList(intent: Intent) {
        // Both extras must be present; if either is missing, the method does nothing.
        val addedOrEdited = intent.getStringArrayExtra("EXTRA_CHANGED_WATCHLIST_IDS")?.toList()
            ?: return

        val removed = intent.getStringArrayExtra("EXTRA_REMOVED_WATCHLIST_IDS")?.toList()
            ?: return

        // Keys are copied before either pass, so the second pass walks the widgets that were
        // active at entry.
        val updatedWidgets = stateHolder.activeWidgets.keys.toMutableList()

        // The first pass covers only non-article widgets; the second pass covers every active
        // widget.
        stateHolder.activeWidgets.filterValues { !it.isArticles }.forEach { (widgetId, _) ->

            val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(widgetId)

            if (addedOrEdited.contains(watchlistId)) {

                // tryEmit is used because this method does not suspend; with the unlimited
                // extra buffer it never fails.
                _callbacks.tryEmit(IPricesWidgetDelegate.Callback.ClearWidgetCacheAndRefresh(widgetId))
            }

            if (removed.contains(watchlistId)) {
                // forEach is inline, so this return leaves the whole method, skipping the
                // remaining widgets and the second pass.
                onSelectedWatchlistRemovedInternal(widgetId, stateHolder.activeWidgets[widgetId] ?: return)
            }
        }

        updatedWidgets.forEach {
            val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(it)

            if (addedOrEdited.contains(watchlistId)) {

                _callbacks.tryEmit(IPricesWidgetDelegate.Callback.ClearWidgetCacheAndRefresh(it))
            }

            if (removed.contains(watchlistId)) {
                // Here too the return exits the method rather than moving to the next widget.
                val widgetType = stateHolder.activeWidgets[it] ?: return

                // The widget cache is cleared before the redraw, so updateData does not render the
                // removed watchlist's data.
                widgetCache.clearWidgetCache(it)

                BaseWidget.updateData(
                    context = applicationContext,
                    appWidgetManager = appWidgetManager,
                    widgetId = it,
                    widgetType = widgetType,
                    articlesService = articlesService,
                    reportsService = reportsService,
                    resources = resources,
                    appUserInteractor = appUserInteractor,
                    cache = cache,
                )
            }
        }
    }

    /**
     * Same two-pass logic as the Intent overload, taking the changed and removed ids directly
     * instead of reading them from extras.
     */
    override fun onWatchlistChangesList(changedIds: List<String>, removedIds: List<String>) {
        val updatedWidgets = stateHolder.activeWidgets.keys.toMutableList()

        stateHolder.activeWidgets.filterValues { !it.isArticles }.forEach { (widgetId, _) ->

            val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(widgetId)

            if (changedIds.contains(watchlistId)) {
                _callbacks.tryEmit(IPricesWidgetDelegate.Callback.ClearWidgetCacheAndRefresh(widgetId))
            }

            if (removedIds.contains(watchlistId)) {
                // A missing widget type ends the whole method through the inline forEach.
                onSelectedWatchlistRemovedInternal(widgetId, stateHolder.activeWidgets[widgetId] ?: return)
            }
        }

        updatedWidgets.forEach {
            val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(it)

            if (changedIds.contains(watchlistId)) {

                _callbacks.tryEmit(IPricesWidgetDelegate.Callback.ClearWidgetCacheAndRefresh(it))
            }

            if (removedIds.contains(watchlistId)) {
                // Exits the method for a widget with no recorded type.
                val widgetType = stateHolder.activeWidgets[it] ?: return

                widgetCache.clearWidgetCache(it)

                BaseWidget.updateData(
                    context = applicationContext,
                    appWidgetManager = appWidgetManager,
                    widgetId = it,
                    widgetType = widgetType,
                    articlesService = articlesService,
                    reportsService = reportsService,
                    resources = resources,
                    appUserInteractor = appUserInteractor,
                    cache = cache,
                )
            }
        }
    }

    /**
     * Handles a widget whose selected watchlist no longer exists. It clears the saved config and
     * the stored snapshot, then redraws. The job is marked DONE rather than ERROR, and no
     * ShowError callback is emitted.
     */
    private fun onSelectedWatchlistRemovedInternal(
        widgetId: Int,
        widgetType: WidgetType,
    ) {
        appUserInteractor.clearPricesWidgetSavedConfig(widgetId)
        stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE
        prefsStore.removeKey("CACHED_WIDGET_DATA_$widgetId")

        BaseWidget.updateData(
            context = applicationContext,
            appWidgetManager = appWidgetManager,
            widgetId = widgetId,
            widgetType = widgetType,
            articlesService = articlesService,
            reportsService = reportsService,
            resources = resources,
            appUserInteractor = appUserInteractor,
            cache = cache,
        )
    }
}
