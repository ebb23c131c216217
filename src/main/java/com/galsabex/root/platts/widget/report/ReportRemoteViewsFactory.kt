/*
 * Supplies the rows of a report list in a home screen widget from the reports that the service
 * publishes for this widget's id. onCreate starts a collector on the IO scope that replaces the
 * local report list whenever a published map holds an entry for this widget. getCount and
 * getViewAt then read that list, and every position without a loaded report shows the empty
 * layout. onDestroy cancels the parent job, which stops the collector.
 */
package com.galsabex.root.platts.widget.report

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.annotation.VisibleForTesting
import com.galsabex.root.platts.R
import com.galsabex.root.platts.network.models.ReportResponseItem
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.WidgetType
import app.format.LocaleDatePatterns
import dates.DateFormatManager
import app.sync.DeepLinkIntents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import logging.AppLog
import app.preferences.ResourceProvider

class ReportRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
    private val service: IReportsService,
    private val widgetType: WidgetType,
    private val appUserInteractor: IAppUserInteractor,
    private val resources: ResourceProvider
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Parent job of every coroutine this factory launches; cancelling it in onDestroy ends the
     * report collector.
     */
    private val appIoJob = Job()
    private val appIoScope = CoroutineScope(Dispatchers.IO + appIoJob)
    /**
     * Kept so that a repeated onCreate cancels the previous collector before it starts a new one.
     */
    private var loaderJob: Job? = null
    @VisibleForTesting
    val reports = ArrayList<ReportResponseItem>()
    @VisibleForTesting
    val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    override fun hasStableIds(): Boolean = true

    override fun onCreate() {
        loaderJob?.cancel()
        loaderJob = executeCancelable {
            // Emissions whose map has no entry for this widget are dropped, and an entry with null
            // items leaves the current list as it is.
            service.response.filter { it.containsKey(appWidgetId) }.collect{response ->
                val items = response[appWidgetId]?.items ?: return@collect
                AppLog.debug("service.response($appWidgetId) items = $items")
                reports.clear()
                reports.addAll(items)
            }
        }
    }

    /**
     * The row count is the user's configured item count, or the default selection when none is
     * set, not the number of loaded reports.
     */
    override fun getCount(): Int {
        return (appUserInteractor.getWidgetItemsCount(appWidgetId)
            ?: IAppUserInteractor.WidgetItemsCountConfig.defaultSelection()).count
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewAt(position: Int): RemoteViews {
        return if (position < reports.size) buildRow(position, widgetType.itemLayoutId)
        else RemoteViews(
            context.packageName,
            widgetType.widgetEmptyLayoutId
        )
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, widgetType.widgetEmptyLayoutId)
    }

    /**
     * Two layouts are returned: the row layout and the empty layout.
     */
    override fun getViewTypeCount(): Int = 2

    /**
     * New data arrives through the collector in onCreate, so a refresh request does nothing here.
     */
    override fun onDataSetChanged() {
        // no-op
    }

    override fun onDestroy() {
        appIoJob.cancel()
    }

    /**
     * Runs fn on the IO scope and logs any thrown exception instead of letting it propagate to the
     * scope.
     */
    private fun executeCancelable(fn: suspend () -> Unit): Job {
        return appIoScope.launch {
            try {
                fn()
            } catch (e: Throwable) {
                AppLog.error("Received Exception: $e")
            }
        }
    }

    /**
     * Fills the row from reports[position]; when no report exists at that position, the layout is
     * returned unfilled.
     */
    private fun buildRow(position: Int, layoutId: Int): RemoteViews {
        val remoteView = RemoteViews(context.packageName, layoutId)
        reports.getOrNull(position)?.also { data ->
            val buildIntent = if (data.publicationGrouping?.let { it.isNotEmpty() } == true) {
                DeepLinkIntents.openArticle(context, data.publicationGrouping!![0].id,
                    "Northwind: Home screen widget",
                    "report widget")
            } else {
                DeepLinkIntents.openArticle(context, data.id,
                    "Northwind: Home screen widget",
                    "report widget")
            }
            remoteView.setOnClickFillInIntent(R.id.widget_element, buildIntent)
            remoteView.setTextViewText(R.id.guide_title, data.reportName)
            // Without date sync data the last-published text is left as the layout gives it; the
            // short date pattern follows the sync data's culture.
            appUserInteractor.dateSyncData?.let {
                val shortDatePattern = LocaleDatePatterns.shortDatePatternFor(it.culture)
                // Only the date part before 'T' is parsed.
                val lastPublished = DateFormatManager.parseDate(
                    DateFormatManager.serverDateFormat(),
                    data.coverDate.substringBefore('T')
                )
                // A cover date that fails to parse is shown as empty text.
                remoteView.setTextViewText(
                    R.id.guide_last_published,
                    if (lastPublished == null) "" else DateFormat.format(shortDatePattern, lastPublished).toString()
                )
            }
        }
        return remoteView
    }
}
