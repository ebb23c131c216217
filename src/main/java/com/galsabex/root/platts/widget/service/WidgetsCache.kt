/*
 * Persists widget IDs, widget types and cached widget data in a PreferenceStore, and restores them
 * into the state holder and the article, report and price caches. tryRestoreCachedWidgetsData
 * reads the "CACHED_WIDGET_IDS" list and maps each ID to its type through the ordinal saved by
 * saveWidgetType. It then hands that widget's "CACHED_WIDGET_DATA_<id>" entry to the restore
 * method for its type, which marks the loader state DONE. The other methods add IDs, expire old
 * data or remove a widget's entries.
 */
package com.galsabex.root.platts.widget.service

import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.WidgetType
import com.galsabex.root.platts.widget.article.ArticleRemoteViewsService
import com.galsabex.root.platts.widget.article.IArticlesService
import com.galsabex.root.platts.widget.article.IArticlesService.SerializedArticlesWidgetCache
import com.galsabex.root.platts.widget.price.PriceRemoteViewsService
import com.galsabex.root.platts.widget.report.IReportsService
import com.galsabex.root.platts.widget.report.ReportRemoteViewsService
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.SerializedPriceWidgetCache
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.SerializedWidgetIds
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.WidgetLoaderJobState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.preferences.PreferenceStore
import app.sync.PriceWidgetCache
import timber.log.Timber
import app.coroutines.cancelSafely
import kotlin.coroutines.CoroutineContext

internal class WidgetsCache(
    private val prefsStore: PreferenceStore,
    private val stateHolder: IWidgetServiceStateHolder,
    private val cache: PriceWidgetCache,
    private val appUserInteractor: IAppUserInteractor,
    private val articlesService: IArticlesService,
    private val reportsService: IReportsService,
) : IWidgetsCache, CoroutineScope {

    companion object {
        private const val CACHE_EXPIRED_AFTER_MS = 1000 * 60 * 30 // 30 min
    }

    /**
     * Job for this object's scope. Coroutines launched on this scope run on the main thread, and
     * onDestroy cancels them.
     */
    private val innerJob = Job()
    override val coroutineContext: CoroutineContext = innerJob + Dispatchers.Main

    /**
     * Returns without changes when the entry is missing or cannot be read. Otherwise it marks the
     * widget DONE at once and restores the articles in the background.
     */
    private fun restoreArticlesCache(key: String, widgetId: Int) {
        val cachedData =
            try {
                prefsStore.restoreObject(key, SerializedArticlesWidgetCache::class.java)
            } catch (e: Exception) {
                null
            } ?: return

        stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE
        // The restore runs in its own IO scope, separate from innerJob. So onDestroy does not
        // cancel it, and DONE is set before it completes.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            articlesService.restore(widgetId, cachedData.data)
        }
    }

    /**
     * Follows the same steps as restoreArticlesCache, using the reports cache class and
     * reportsService.
     */
    private fun restoreReportsCache(key: String, widgetId: Int) {
        val cachedData =
            try {
                prefsStore.restoreObject(key, IReportsService.SerializedArticlesWidgetCache::class.java)
            } catch (e: Exception) {
                null
            } ?: return

        stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            reportsService.restore(widgetId, cachedData.data)
        }
    }

    /**
     * Unlike the article and report paths, prices are written into PriceWidgetCache synchronously.
     * First every stored symbol price is saved, then the watchlist symbols and info under
     * symbolsKey when that key and the value are present.
     */
    private fun restorePricesCache(key: String, widgetId: Int) {
        val cachedData =
            try {
                prefsStore.restoreObject(key, SerializedPriceWidgetCache::class.java)
            } catch (e: Exception) {
                null
            }
        if (cachedData != null) {
            stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE
            Timber.d("cachedData($widgetId) = $cachedData")

            cachedData.prices?.iterator()?.forEach { (key, value) ->
                cache.saveSymbolPrices(key, value)
            }
            if (cachedData.symbolsKey != null) {
                cachedData.symbols?.let {
                    cache.saveWatchlistSymbols(
                        cachedData.symbolsKey,
                        it
                    )
                }
                cachedData.info?.let {
                    cache.saveWatchlist(
                        cachedData.symbolsKey,
                        it
                    )
                }
            }
        } else if (appUserInteractor.getPricesWidgetSelectedWatchlistId(widgetId).isEmpty()) {
            // With no cached data and an empty selected watchlist ID, there is nothing to load, so
            // the widget is marked DONE. Otherwise its state is left unchanged.
            stateHolder.loaderJobStates[widgetId] = WidgetLoaderJobState.DONE
        }
    }

    /**
     * Merges the given IDs into the stored list without duplicates and keeps insertion order:
     * stored [3, 5] plus [5, 7] is saved as [3, 5, 7].
     */
    override fun addAllWidgetsToCache(allWidgetIds: List<Int>) {
        val allCacheIds =
            (prefsStore.restoreObject(
                "CACHED_WIDGET_IDS",
                SerializedWidgetIds::class.java
            ) ?: SerializedWidgetIds()).ids.toMutableSet()
        allCacheIds.addAll(allWidgetIds)
        val ids = SerializedWidgetIds(allCacheIds.toList())
        prefsStore.storeObject(
            "CACHED_WIDGET_IDS",
            ids
        )
    }

    /**
     * Every widget type uses the same "CACHED_WIDGET_DATA_<id>" key; the type only chooses which
     * class is deserialized to read createdAt. A missing or unreadable entry, or one with no
     * createdAt, skips that widget.
     */
    override fun clearCacheIfExpired(allWidgetIds: List<Int>, widgetType: WidgetType) {
        allWidgetIds.forEach { widgetId ->
            val key = "CACHED_WIDGET_DATA_${widgetId}"
            val cacheCreatedAt = if (widgetType.isArticles) {
                try {
                    prefsStore.restoreObject(key, SerializedArticlesWidgetCache::class.java)
                } catch (e: Exception) {
                    null
                }?.createdAt ?: return@forEach
            } else if (widgetType.isReports) {
                try {
                    prefsStore.restoreObject(key, IReportsService.SerializedArticlesWidgetCache::class.java)
                } catch (e: Exception) {
                    null
                }?.createdAt ?: return@forEach
            } else {
                try {
                    prefsStore.restoreObject(key, SerializedPriceWidgetCache::class.java)
                } catch (e: Exception) {
                    null
                }?.createdAt ?: return@forEach
            }
            val timeDiffMs = System.currentTimeMillis() - cacheCreatedAt
            // The limit is strictly greater than 1,800,000 ms. An entry created 31 minutes ago
            // (1,860,000 ms) is removed, while one exactly 30 minutes old is kept.
            if (timeDiffMs > CACHE_EXPIRED_AFTER_MS) {
                Timber.d("removing cache for widget = $widgetId and timeDiffMs = $timeDiffMs (cacheCreatedAt = $cacheCreatedAt)")
                prefsStore.removeKey(key)
            }
        }
    }

    /**
     * Drops the widget from the in-memory active set, cancels its stored loader job if there is
     * one, and deletes its data entry. Its ID stays in "CACHED_WIDGET_IDS".
     */
    override fun clearWidgetCache(widgetId: Int) {
        stateHolder.activeWidgets.remove(widgetId)
        stateHolder.loaderJobs.remove(widgetId)?.cancel()
        val key = "CACHED_WIDGET_DATA_$widgetId"
        prefsStore.removeKey(key)
    }

    override fun onDestroy() {
        innerJob.cancelSafely()
    }

    /**
     * Deletes the data entry first, so it goes even when no ID list is stored. Then it rewrites
     * the ID list without this widget and leaves in-memory state untouched.
     */
    override fun removeWidgetFromCachedActiveWidgets(widgetId: Int) {
        val key = "CACHED_WIDGET_DATA_${widgetId}"
        prefsStore.removeKey(key)
        val restored =
            prefsStore.restoreObject(
                "CACHED_WIDGET_IDS",
                SerializedWidgetIds::class.java
            ) ?: return
        val newWidgetIds = mutableListOf<Int>().also {
            restored.ids.forEach { id ->
                if (id != widgetId) {
                    it.add(id)
                }
            }
        }
        prefsStore.storeObject(
            "CACHED_WIDGET_IDS",
            restored.copy(ids = newWidgetIds)
        )
    }

    /**
     * Stores the enum ordinal, which WidgetType.fromOrdinal turns back into a type on restore.
     * Reordering the WidgetType constants would change what the stored numbers map to.
     */
    override fun saveWidgetType(widgetType: WidgetType, widgetId: Int) {
        prefsStore.storeInt(
            "WIDGET_TYPE_${widgetId}",
            widgetType.ordinal
        )
    }

    override fun tryRestoreCachedWidgetsData() {
        val restored =
            prefsStore.restoreObject(
                "CACHED_WIDGET_IDS",
                SerializedWidgetIds::class.java
            ) ?: return
        // restore widget data from cache
        restored.ids.forEach { widgetId ->
            val ordinal = prefsStore.restoreInt("WIDGET_TYPE_$widgetId", -1).takeIf { it != -1 }
            // IDs with no stored type, read as the -1 default, are skipped and never marked
            // active.
            val widgetType = ordinal?.let { WidgetType.fromOrdinal(it) } ?: return@forEach
            stateHolder.activeWidgets[widgetId] = widgetType
            val key = "CACHED_WIDGET_DATA_${widgetId}"
            // The view service class picks the restore method. A class matching none of the three
            // leaves the widget active with no data restored.
            when (widgetType.viewServiceClass) {
                ArticleRemoteViewsService::class.java ->
                    restoreArticlesCache(key, widgetId)
                PriceRemoteViewsService::class.java ->
                    restorePricesCache(key, widgetId)
                ReportRemoteViewsService::class.java ->
                    restoreReportsCache(key, widgetId)
            }
        }
    }
}
