/*
 * Declares a reports service that loads or restores reports for one app widget id at a time.
 */
package com.galsabex.root.platts.widget.report

import com.galsabex.root.platts.network.models.ReportsResponse
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.flow.SharedFlow

interface IReportsService {
    /**
     * Emits responses keyed by app widget id, as shared by any collectors.
     */
    val response: SharedFlow<Map<Int, ReportsResponse>>

    suspend fun load(appWidgetId: Int, options: Map<String, List<IPickedListener.SelectedOption>>): Boolean
    suspend fun restore(appWidgetId: Int, response: ReportsResponse)

    fun clear()

    data class SerializedArticlesWidgetCache(
        val data: ReportsResponse,
        val createdAt: Long
    )
}
