/*
 * Loads the reports for one widget from its saved filter selections, caches each successful
 * response in preferences and publishes it. Published results live in a replayed shared flow that
 * maps widget ids to responses. load reduces the selections to checked options, builds a five-year
 * request and calls the API. On success it writes the cache and then calls restore, which merges
 * the new entry into the latest map and emits the result.
 */
package com.galsabex.root.platts.widget.report

import auth.ApiResult
import com.galsabex.root.platts.network.models.ReportsFilterRequest
import com.galsabex.root.platts.network.models.ReportsResponse
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel.Companion.STATUS_CHECKED
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.news.ArticlesApi
import app.preferences.PreferenceStore

class ReportsService(
    private val repo: ArticlesApi,
    private val prefsStore: PreferenceStore
) : IReportsService {

    /**
     * Replays the latest map to new collectors, so a widget factory that subscribes after a load
     * still receives the data.
     */
    private val _response = MutableSharedFlow<Map<Int, ReportsResponse>>(replay = 1)

    override val response: SharedFlow<Map<Int, ReportsResponse>> = _response.asSharedFlow()

    private val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /**
     * Saves the response with the current time in milliseconds under a key built from the widget
     * id, for example CACHED_WIDGET_DATA_7 for widget 7.
     */
    private fun writeToCache(response: ReportsResponse, appWidgetId: Int) {
        val serializedData = IReportsService.SerializedArticlesWidgetCache(
            response,
            System.currentTimeMillis()
        )
        val key: String = "CACHED_WIDGET_DATA_${appWidgetId}"
        prefsStore.storeObject(key, serializedData)
    }

    override suspend fun load(
        appWidgetId: Int,
        configuredSelectedOptions: Map<String, List<IPickedListener.SelectedOption>>
    ): Boolean {

        // Waits two seconds before it builds the request.
        delay(2000)
        val selectedOptions = configuredSelectedOptions.mapValues {
            val options = mutableListOf<IPickedListener.SelectedOption>()
            it.value.forEach { option ->
                if (option.checkStatus == STATUS_CHECKED) {
                    // A selected option is skipped when its parent is selected as well.
                    if (option.parents.isNotEmpty()) {
                        // The parent is found by matching its caption against the last entry of
                        // parents, and it must be in the same list, because first throws when no
                        // option matches. Example: with Energy and Oil both checked and Oil's
                        // parents ending in Energy, only Energy is sent.
                        val parentOption =
                            it.value.first { x -> x.caption == option.parents.reversed().first() }
                        if (parentOption.checkStatus != STATUS_CHECKED) {
                            options.add(option)
                        }
                    } else {
                        options.add(option)
                    }
                }
            }
            options
        }
        // Only the commodity and region keys are read; a missing key gives an empty list.
        val commodities = selectedOptions["commodity"]?.map {
            it.caption
        } ?: emptyList()
        val regions = selectedOptions["region"]?.map {
            it.caption
        } ?: emptyList()
        // The request covers the five years ending at the current UTC time.
        val startDate = LocalDateTime.now(ZoneOffset.UTC).minusYears(5).format(DateTimeFormatter.ofPattern(DATE_FORMAT))
        val endDate = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern(DATE_FORMAT))
        val requestModel = ReportsFilterRequest(
            commodity = commodities,
            contentType = listOf("Reports"),
            geography = regions,
            publication = emptyList(),
            query = "\\\"*\\\"",
            sector = emptyList(),
            fromDate = startDate,
            toDate = endDate
        )
        val response = repo.getReports(requestModel)
        // Only a success result caches and publishes the data; any other result returns false and
        // emits nothing.
        return when (response) {
            is ApiResult.SuccessResult -> {
                writeToCache(response.data, appWidgetId)
                restore(appWidgetId, response.data)
                true
            }
            else -> {
                false
            }
        }
    }

    override fun clear() {
        // Drops the replayed map, so collectors that subscribe afterwards receive nothing until
        // the next restore.
        _response.resetReplayCache()
    }

    /**
     * Copies the latest replayed map, or an empty one, sets this widget's entry and emits the
     * merged map, so the entries of other widgets are kept.
     */
    override suspend fun restore(appWidgetId: Int, response: ReportsResponse) {
        val newResponse: MutableMap<Int, ReportsResponse> =
            (_response.replayCache.firstOrNull() ?: emptyMap()).toMutableMap()
        newResponse[appWidgetId] = response
        _response.emit(newResponse)
    }
}
