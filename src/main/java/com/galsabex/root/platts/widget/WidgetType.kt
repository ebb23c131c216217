/*
 * Maps each of the three widget kinds to its widget class, RemoteViews service class, row layout,
 * configuration activity, string tag, empty-state text and chart size. The derived properties
 * branch on isArticles and isReports, and WATCHLIST is the final fallback branch. fromOrdinal
 * turns an ordinal back into a constant.
 */
package com.galsabex.root.platts.widget

import app.preferences.DisplayUtils
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ArticleRemoteViewsService
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import com.galsabex.root.platts.widget.price.PriceRemoteViewsService
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import com.galsabex.root.platts.widget.price.ui.PriceWidgetConfigurationActivity
import com.galsabex.root.platts.widget.report.ReportRemoteViewsService
import com.galsabex.root.platts.widget.report.ReportsWidget
import com.galsabex.root.platts.widget.report.ui.ReportsWidgetConfigurationActivity

enum class WidgetType(val widgetClass: Class<*>, val viewServiceClass: Class<*>, val itemLayoutResId: Int) {
    WATCHLIST(WatchlistsWidget::class.java, PriceRemoteViewsService::class.java, R.layout.watchlist_widget_small),
    ARTICLES(ArticlesWidget::class.java, ArticleRemoteViewsService::class.java, R.layout.article_widget_small),
    REPORTS(ReportsWidget::class.java, ReportRemoteViewsService::class.java, R.layout.report_widget_small);

    val itemLayoutId: Int
        get() = itemLayoutResId
    val isArticles: Boolean
        get() = this == ARTICLES
    val isReports: Boolean
        get() = this == REPORTS
    val widgetEmptyLayoutId: Int
        get() = R.layout.list_item_empty_widget
    /**
     * Only WATCHLIST reaches the last branch, so it is the only type that opens
     * PriceWidgetConfigurationActivity.
     */
    val configActivityClass: Class<out WidgetConfigurationActivity>
        get() = if (isArticles) ArticlesWidgetConfigurationActivity::class.java
        else if (isReports) ReportsWidgetConfigurationActivity::class.java
        else PriceWidgetConfigurationActivity::class.java

    /**
     * For example, REPORTS gives "report" and WATCHLIST falls through to "watchlist".
     */
    val typeAsString: String
        get() = if (isArticles) "article" else if (isReports) "report" else "watchlist"

    val parentLayoutId: Int
        get() = R.layout.widget_parent_layout

    val largeParentLayoutId: Int
        get() = R.layout.widget_large_parent_layout

    /**
     * WATCHLIST gets the watchlist welcome text, while ARTICLES and REPORTS share the feed text.
     */
    val emptyStubSubtitleResId: Int
        get() = if (!isArticles && !isReports) R.string.watchlist_widget_no_watchlist_welcome_detail_text
                else R.string.feed_widget_no_watchlist_welcome_detail_text
    /**
     * WATCHLIST uses the fixed constants 75 and 38 without passing them through dpToPx. The other
     * types use the pixel values converted from 140 and 50.
     */
    val priceWidgetChartWidth: Int
        get() = if (this == WATCHLIST) LINE_PRICE_WIDGET_CHART_WIDTH else SINGLE_PRICE_WIDGET_CHART_WIDTH
    val priceWidgetChartHeight: Int
        get() = if (this == WATCHLIST) LINE_PRICE_WIDGET_CHART_HEIGHT else SINGLE_PRICE_WIDGET_CHART_HEIGHT
    val priceWidgetChartCorner: Int
        get() = 0

    companion object {
        const val LINE_PRICE_WIDGET_CHART_WIDTH = 75
        const val LINE_PRICE_WIDGET_CHART_HEIGHT = 38

        /**
         * These values are computed once, when the companion object is initialised, and stay fixed
         * after that.
         */
        val SINGLE_PRICE_WIDGET_CHART_WIDTH: Int = DisplayUtils.INSTANCE.dpToPx(140)
        val SINGLE_PRICE_WIDGET_CHART_HEIGHT: Int = DisplayUtils.INSTANCE.dpToPx(50)
        val SINGLE_PRICE_WIDGET_CHART_RADIUS: Int = DisplayUtils.INSTANCE.dpToPx(20)

        /**
         * Ordinals follow declaration order, so fromOrdinal(1) gives ARTICLES and fromOrdinal(3)
         * gives null. Reordering the constants changes which type each number maps to.
         */
        fun fromOrdinal(ordinal: Int): WidgetType? {
            return values().firstOrNull { it.ordinal == ordinal }
        }
    }
}
