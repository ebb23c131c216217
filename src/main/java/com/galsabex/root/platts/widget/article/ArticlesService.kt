/*
 * Fetches articles for one widget from the user's picked facet options, removes duplicates, caches
 * the result in preferences and publishes it. load filters the options and calls the API. On
 * success it writes the cache, then calls restore, which merges the response into the latest
 * replayed map under the widget id and emits it. Because the flow replays one value, a collector
 * that subscribes late still receives the latest map. clear drops that replayed map.
 */
package com.galsabex.root.platts.widget.article

import app.news.ArticlesApi
import app.preferences.PreferenceStore
import auth.ApiResult
import com.galsabex.root.platts.network.models.NewsResponse
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel.Companion.STATUS_CHECKED
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ArticlesService(
    private val repo: ArticlesApi,
    private val prefsStore: PreferenceStore
): IArticlesService {
    private val _response = MutableSharedFlow<Map<Int, NewsResponse>>(1)
    override val response: SharedFlow<Map<Int, NewsResponse>> = _response.asSharedFlow()

    /**
     * Uses one preference key per widget id and stamps each entry with the current time in
     * milliseconds.
     */
    private fun writeToCache(response: NewsResponse, widgetId: Int) {
        prefsStore.storeObject("CACHED_WIDGET_DATA_$widgetId",
            IArticlesService.SerializedArticlesWidgetCache(
                data = response,
                createdAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * After this, later collectors receive nothing until the next emit, and the next restore
     * starts from an empty map.
     */
    override fun clear() {
        _response.resetReplayCache()
    }

    override suspend fun load(widgetId: Int, params: Map<String, List<IPickedListener.SelectedOption>>): Boolean {
        delay(2000)
        // A checked option whose nearest parent is the last entry of its parents list is dropped
        // when that parent is also checked. For example, with "Oil" checked and "Crude" checked
        // under parents ["Energy", "Oil"], only "Oil" is sent.
        val result = params.mapValues {
            it.value
                .filter { option ->
                    option.checkStatus == STATUS_CHECKED
                            // it's selected -- skip it when its parent is selected too
                            && option.parents.takeIf { parent -> parent.isNotEmpty() }
                        ?.let { parents ->
                            it.value
                                // find its nearest parent
                                .first { search ->
                                    search.caption == parents
                                        .reversed()
                                        .first()
                                }
                                // and see if it's selected
                                .checkStatus != STATUS_CHECKED
                        } ?: true
                }
                .map { option -> option.caption }
        }.let { repo.fetch(it) }
        when (result) {
            is ApiResult.SuccessResult -> {
                val newsResponse = result.data
                // Drops nulls and keeps only the first item seen for each id. The filtered list
                // replaces items on the response object itself.
                val dedupeSet = hashSetOf<String>()
                newsResponse.items = newsResponse.items
                    .filter {
                        it != null && dedupeSet.add(it.id)
                    }
                // 1. Write response to cache
                writeToCache(newsResponse, widgetId)
                // 2. Restore cache to collection for appwidget to render
                restore(widgetId, newsResponse)

                // Any non-success result returns false without caching or emitting anything.
                return true
            }
            else -> {
                return false
            }
        }
    }

    override suspend fun restore(widgetId: Int, response: NewsResponse) {
        // Copies the latest map, or an empty one, and puts this widget's response into it, so
        // other widgets' entries are kept and an existing entry for the same id is replaced.
        _response.emit(_response.replayCache.firstOrNull().orEmpty().toMutableMap().apply {
            put(widgetId, response)
        })
    }
}
