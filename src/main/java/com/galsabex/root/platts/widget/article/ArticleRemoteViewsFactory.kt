/*
 * Supplies the rows of an article list home-screen widget from articles published by the service.
 * onCreate starts a background collection that keeps only this widget's entry from each emitted
 * map and copies its non-null items into the in-memory articles list. getViewAt turns that list
 * into rows. getCount takes its row count from the user's per-widget setting, so rows past the
 * loaded articles fall back to the empty layout. onDestroy cancels the collection and then the
 * whole IO scope.
 */
package com.galsabex.root.platts.widget.article

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.preferences.ResourceProvider
import app.sync.DeepLinkIntents
import com.galsabex.root.platts.R
import com.galsabex.root.platts.network.models.ArticleResponseItem
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.WidgetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import logging.AppLogger

internal class ArticleRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
    private val service: IArticlesService,
    private val widgetType: WidgetType,
    private val appUserInteractor: IAppUserInteractor,
    private val resources: ResourceProvider
): RemoteViewsService.RemoteViewsFactory {
    /**
     * Parent job of every coroutine launched through executeCancelable; cancelling it in onDestroy
     * stops them all.
     */
    private val appIoJob = Job()
    private val appIoScope = CoroutineScope(Dispatchers.IO + appIoJob)
    private val articles = mutableListOf<ArticleResponseItem>()
    /**
     * Falls back to INVALID_APPWIDGET_ID when the extra is missing, and then only a map keyed by
     * that value would pass the filter in onCreate.
     */
    private val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
    )

    /**
     * Kept so that a repeated onCreate cancels the earlier collection before starting a new one.
     */
    private var loaderJob: Job? = null

    // Runs the action on the IO scope and logs a failure instead of propagating it
    private fun executeCancelable(
        action: suspend () -> Unit
    ) = appIoScope.launch {
        // Cancellation that reaches the action when loaderJob is cancelled is also caught here and
        // goes through the logging path.
        runCatching {
            action()
        }.onFailure {
            AppLogger.log("Received Exception: $it")
        }
    }

    /**
     * If pos has no article, the bare row layout is returned with no text or click intent set.
     */
    private fun getRemoteViews(pos: Int, rowItemLayoutId: Int): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, rowItemLayoutId)
        // Set the text for the list item from the current position
        articles.getOrNull(pos)?.let { item ->
            val intent = DeepLinkIntents.openArticle(
                context = context,
                articleId = item.id,
                referringApp = "Platts: Home screen widget",
                referringAppScreen = "article widget"
            )

            // For an important story, the status frame gets a null fill-in intent and the title
            // gets the FLASH label. Otherwise both the frame and the title open the article.
            val title = if (item.importantStory == "1") {
                remoteViews.setOnClickFillInIntent(R.id.image_status_frame, null)
                getHeadlineFormattedText(item.headline)
            } else {
                remoteViews.setOnClickFillInIntent(R.id.image_status_frame, intent)
                item.headline
            }

            // The title opens the article in both branches.
            remoteViews.setOnClickFillInIntent(R.id.article_row_title_tv, intent)
            remoteViews.setTextViewText(R.id.article_row_title_tv, title)
        }
        return remoteViews
    }

    /**
     * For example, "Oil up" becomes " FLASH  Oil up". Both spans cover indices 0 to 7, the length
     * of " FLASH ", so only the label is white on red and the following space is unstyled.
     */
    private fun getHeadlineFormattedText(headlineText: String): SpannableString {
        val flashText = " FLASH "
        val headlineFormattedText = SpannableString(flashText + " " + headlineText)
        headlineFormattedText.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            flashText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        headlineFormattedText.setSpan(
            BackgroundColorSpan(Color.RED),
            0,
            flashText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return headlineFormattedText
    }

    override fun onCreate() {
        loaderJob?.cancel()
        loaderJob = executeCancelable {
            // Only maps that contain this widget's id get through. If that entry has null items,
            // the collector returns early and the previous list stays.
            service
                .response
                .filter { it.contains(appWidgetId) }
                .collect { response ->
                    val items = response[appWidgetId]?.items ?: return@collect
                    // Clearing before adding replaces the list instead of appending to it.
                    articles.clear()
                    articles.addAll(items.filterNotNull())
                }
        }
    }

    override fun onDataSetChanged() {

    }

    /**
     * The collection is cancelled before the scope that owns it.
     */
    override fun onDestroy() {
        loaderJob?.cancel()
        loaderJob = null
        appIoJob.cancel()
    }

    override fun getCount(): Int {
        // The count comes from the user's setting or the default selection, not from the number of
        // loaded articles, so it can be larger than the list.
        val count = (appUserInteractor.getWidgetItemsCount(appWidgetId)
            ?: IAppUserInteractor.WidgetItemsCountConfig.defaultSelection()).count
        return count
    }

    override fun getViewAt(position: Int): RemoteViews {
        // With a count of 10 and 6 loaded articles, positions 6 to 9 get the empty layout.
        return if (position < articles.size)
            getRemoteViews(position, widgetType.itemLayoutId)
        else RemoteViews(context.packageName, widgetType.widgetEmptyLayoutId)
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, widgetType.widgetEmptyLayoutId)
    }

    override fun getViewTypeCount(): Int {
        return 2// Rows use the item layout or, past the loaded articles, the empty layout
    }

    /**
     * The id is the position itself, so with stable ids reported true, ids stay tied to positions
     * and not to particular articles.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
