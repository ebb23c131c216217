/*
 * Contract between the widget row factory and the article loader: a shared flow of responses keyed
 * by widget id, plus loading, re-publishing and clearing of those responses.
 */
package com.galsabex.root.platts.widget.article

import com.galsabex.root.platts.network.models.NewsResponse
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.flow.SharedFlow

interface IArticlesService {
    /**
     * One cached response paired with its creation time in milliseconds.
     */
    data class SerializedArticlesWidgetCache(val data: NewsResponse, val createdAt: Long)
    val response: SharedFlow<Map<Int, NewsResponse>>
    suspend fun load(widgetId: Int, params: Map<String, List<IPickedListener.SelectedOption>>): Boolean
    suspend fun restore(widgetId: Int, response: NewsResponse)
    fun clear()
}
