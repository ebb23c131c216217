/*
 * Builds the rows of a home-screen price widget's collection view from the symbols of the
 * watchlist selected for one widget id. The symbols are held in `symbols`, which two paths refill
 * from `PriceWidgetCache`: `onDataSetChanged` reloads it at once, and the coroutine started in
 * `onCreate` reloads it whenever the cache reports an update to one of the watchlist's symbols.
 * `getCount` and `getViewAt` read that list. Each row gets click fill-in intents, price and delta
 * text, a trend arrow and a chart bitmap drawn off-screen. `onDestroy` cancels the watcher started
 * in `onCreate`.
 */
package com.galsabex.root.platts.widget.price

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.format.LocaleDatePatterns
import app.preferences.ResourceProvider
import app.sync.DeepLinkIntents
import app.sync.PriceWidgetCache
import com.galsabex.root.platts.R
import com.galsabex.root.platts.network.models.SymbolItem
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.WidgetType
import com.galsabex.root.platts.widget.isWidgetThemeLight
import chart.PriceChartView
import dates.AssessmentDateParser
import logging.CrashLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlin.math.floor
import kotlin.math.min

internal class PriceRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
    internal val cache: PriceWidgetCache,
    private val widgetType: WidgetType,
    private val appUserInteractor: IAppUserInteractor,
    private val resources: ResourceProvider
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Holds the collector started in `onCreate`; it is cancelled before a new one starts and again
     * in `onDestroy`.
     */
    private var watchlistJob: Job? = null

    /**
     * Parent job of every coroutine launched through `executeCancelable`, which run on
     * `Dispatchers.IO`.
     */
    private val appIoJob = Job()
    private val appIoScope = CoroutineScope(Dispatchers.IO + appIoJob)

    /**
     * Written from an IO coroutine and from `onDataSetChanged`, and read by `getCount` and
     * `getViewAt`; it is replaced as a whole, never changed in place.
     */
    var symbols: List<SymbolItem> = listOf()
    /**
     * Falls back to `INVALID_APPWIDGET_ID` when the intent carries no widget id.
     */
    val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )

    override fun onCreate() {
        // One-shot flow with the current selection, so the collector gets a key right away, even
        // before the interactor's flow emits.
        val initialSymbolKey = flowOf(
            mapOf(appWidgetId to appUserInteractor.getPricesWidgetSelectedWatchlistId(appWidgetId))
        )

        watchlistJob?.cancel()
        // Follows the widget's selected watchlist and reloads its symbols whenever the cache updates one of them
        watchlistJob = executeCancelable {
            // `mapNotNull` drops maps with no entry for this widget. `collectLatest` cancels the
            // inner collection when a new key arrives, so only the latest watchlist's updates are
            // followed. `coroutineScope` keeps each block suspended while its child collects.
            merge(appUserInteractor.getPriceWidgetsSelectedIds(), initialSymbolKey)
                .mapNotNull { it[appWidgetId] }
                .collectLatest { symbolKey ->
                coroutineScope {

                    launch {
                        // Passes only updates whose symbol is in the current watchlist, then
                        // reloads the whole list for that key; a null from the cache leaves
                        // `symbols` unchanged.
                        cache.updates()
                            .filter { updatedSymbol ->
                                cache.getSymbols(symbolKey)?.map { it.symbol }?.contains(updatedSymbol) == true
                            }
                            .collect { cache.getSymbols(symbolKey)?.let { symbols = it } }
                    }
                }
            }
        }
    }

    /**
     * Uses the configured item count, or the default selection, capped by the loaded list. For
     * example, a configured 5 with 3 symbols gives 3.
     */
    override fun getCount(): Int {
        val count = appUserInteractor.getWidgetItemsCount(appWidgetId)?.count
            ?: IAppUserInteractor.WidgetItemsCountConfig.defaultSelection().count
        return min(count, symbols.size)
    }

    override fun getLoadingView(): RemoteViews =
        RemoteViews(context.packageName, widgetType.widgetEmptyLayoutId)

    /**
     * The position serves as the id, which `hasStableIds` reports as stable.
     */
    override fun getItemId(i: Int): Long = i.toLong()

    override fun getViewAt(i: Int): RemoteViews {
        val count = symbols.size
        val widgetType = this.widgetType
        val widgetId = appWidgetId
        val msg = "getViewAt($i) and count = $count for type = $widgetType and widgetId = $widgetId"

        // If the list shrank after `getCount` was read, a position past its end gets the empty
        // layout instead of failing.
        return if (i < symbols.size) {
            buildRow(i, this.widgetType.itemLayoutId)
        } else {
            RemoteViews(context.packageName, this.widgetType.widgetEmptyLayoutId)
        }
    }

    override fun onDestroy() {
        watchlistJob?.cancel()
    }

    /**
     * Counts two layouts: the item row and the empty layout.
     */
    override fun getViewTypeCount(): Int = 2

    override fun hasStableIds(): Boolean = true

    /**
     * Runs synchronously when the widget is notified; a missing watchlist gives an empty list, so
     * `getCount` returns 0.
     */
    override fun onDataSetChanged() {
        val id = appUserInteractor.getPricesWidgetSelectedWatchlistId(appWidgetId)
        symbols = cache.getSymbols(id) ?: emptyList()
    }

    private fun buildRow(position: Int, itemLayoutId: Int): RemoteViews {
        val row = RemoteViews(context.packageName, itemLayoutId)
        // `getOrNull` gives a row with no data bound instead of throwing for a bad position.
        val symbolItem = symbols.getOrNull(position)

        symbolItem?.let { row.populateUi(it) }
        return row
    }

    private fun RemoteViews.populateUi(symbolItem: SymbolItem) {

        val priceDetailsDeepLink = DeepLinkIntents.openPrice(
            context, symbolItem.symbol, "Lumora: Home screen widget", "price widget"
        )
        // All four areas share one deep link; each fill-in is merged with the pending-intent
        // template set on the collection view.
        setOnClickFillInIntent(R.id.symbol_title_container, priceDetailsDeepLink)
        setOnClickFillInIntent(R.id.price_val_container, priceDetailsDeepLink)
        setOnClickFillInIntent(R.id.price_change_container, priceDetailsDeepLink)
        setOnClickFillInIntent(R.id.info_text, priceDetailsDeepLink)

        setTextViewText(R.id.symbol_title, symbolItem.description)
        symbolItem.price?.let { setTextViewText(R.id.price_val, symbolItem.currency + getRoundedPrice(it)) }
        // Without date sync data, the method stops here: title and price are set, but the delta
        // text, trend arrow and chart are not.
        val dateSync = appUserInteractor.dateSyncData ?: return
        val userShortDatePattern = LocaleDatePatterns.shortDatePatternFor(dateSync.culture)
        // Gives " - " plus the assessment date in the culture's short pattern; for example, symbol
        // "AAA" shows "AAA - <date>". A missing or unparsable date gives "", leaving the symbol
        // alone.
        val dateSuffix = symbolItem.assessmentDate?.let {
            val date = AssessmentDateParser.parse(pattern = AssessmentDateParser.pattern(), dateString = symbolItem.assessmentDate)
            date?.let { " - " + DateFormat.format(userShortDatePattern, date) }
        } ?: ""
        symbolItem.deltaPrice?.let { setTextViewText(R.id.price_change_tv, roundPrice(it)) }
        setTextViewText(R.id.price_state_tv, symbolItem.symbol + dateSuffix)
        drawPricesView(symbolItem.deltaPrice)
        drawChartView(symbolItem)
    }

    private fun RemoteViews.drawChartView(symbolItem: SymbolItem) {
        // No chart is drawn for a null symbol or a response flagged `isGiftedSymbol`; a missing
        // response draws an empty series.
        val symbol = symbolItem.symbol ?: return
        val response = cache.getPricesResponse(symbol)

        if (response?.isGiftedSymbol == true) return
        val periodDataList = response?.data ?: emptyList()
        val width = widgetType.priceWidgetChartWidth
        val height = widgetType.priceWidgetChartHeight
        val bottomCorner = widgetType.priceWidgetChartCorner
        val isThemeLight = isWidgetThemeLight(
            appUserInteractor = appUserInteractor,
            widgetId = appWidgetId,
            resources = resources
        )
        // RemoteViews cannot host a custom view, so the chart is laid out by hand at the widget
        // type's size and drawn into a bitmap that is sent as an image.
        val priceChartView = PriceChartView(context).also {
            // Only the dark theme overrides the chart's transparent colour.
            if (!isThemeLight) it.setTransparentColor(DARK_TRANSPARENT_COLOR)
            it.setBottomStartCorner(bottomCorner)
            it.setBottomEndCorner(bottomCorner)
            it.measure(width, height)
            it.layout(0, 0, width, height)
            it.bindData(periodDataList, symbolItem.deltaPrice)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        priceChartView.draw(canvas)

        setImageViewBitmap(R.id.price_chart, bitmap)
        setViewVisibility(R.id.price_chart, View.VISIBLE)
    }

    private fun RemoteViews.drawPricesView(deltaPrice: String?) {
        // A null or non-numeric delta counts as 0.0, so the neutral branch hides the arrow and
        // removes the text padding.
        val pricesChange = deltaPrice?.toDoubleOrNull() ?: 0.0
        when {
            pricesChange > 0 -> {
                setTextColor(R.id.price_change_tv, context.getColor(R.color.delta_green))
                setViewVisibility(R.id.price_trend, View.VISIBLE)
                setImageViewResource(R.id.price_trend, R.drawable.ic_arrow_green)
                setContentDescription(R.id.price_trend, context.getString(R.string.arrow_up) + "      " + context.getString(R.string.price))
            }

            pricesChange < 0 -> {
                setTextColor(R.id.price_change_tv, context.getColor(R.color.delta_red))
                setViewVisibility(R.id.price_trend, View.VISIBLE)
                setImageViewResource(R.id.price_trend, R.drawable.ic_arrow_red)
                setContentDescription(R.id.price_trend, context.getString(R.string.arrow_down) + "     " + context.getString(R.string.price))
            }

            else -> {
                setTextColor(R.id.price_change_tv, context.getColor(R.color.delta_black))
                setViewPadding(R.id.price_change_tv, 0, 0, 0, 0)
                setViewVisibility(R.id.price_trend, View.GONE)
                setContentDescription(R.id.price_change_tv, pricesChange.toString() + context.getString(R.string.same_price) + "     " + context.getString(R.string.price))
            }
        }
    }

    /**
     * Any `Throwable`, including cancellation, is caught and logged, so a failing action ends its
     * job without reaching the scope.
     */
    private fun executeCancelable(action: suspend () -> Unit): Job {
        return appIoScope.launch {
            try {
                action()
            } catch (ex: Throwable) {
                CrashLogger.log("Received Exception: $ex")
            }
        }
    }

    /**
     * Truncates to three decimals only when the fraction is non-zero. For example, "12.34567"
     * becomes 12345.67, floored to 12345, which gives "12.345", while "12.000" is returned
     * unchanged.
     */
    private fun getRoundedPrice(priceValue: String): String {
        var newPriceVal = priceValue
        val splitList = priceValue.split('.')

        if (splitList.size > 1) {
            if (splitList[1].toInt() != 0) {
                val doublePrice = priceValue.toDouble() * 1000
                val value = floor(doublePrice) / 1000
                newPriceVal = value.toString()

            }
        }
        return newPriceVal
    }

    /**
     * Rounds to three decimals, so "1.23456" becomes "1.235"; the default locale sets the decimal
     * separator, and non-numeric input gives "".
     */
    private fun roundPrice(strPriceValue: String): String {
        return try {
            val price = strPriceValue.toDouble()
            String.format("%.3f", price)
        } catch (e: NumberFormatException) {
            ""
        }
    }

    private companion object {
        /**
         * A partly transparent black, used as the chart's background colour on dark widget themes.
         */
        val DARK_TRANSPARENT_COLOR = Color.parseColor("#4D000000")
    }
}
