/*
 * Declares the suspend calls through which the widgets load their data, each giving its response
 * model wrapped in ApiResult. Also names the list types that two of these calls share.
 */
package app.news

import auth.ApiResult
import com.galsabex.root.platts.network.models.NewsFacetsResponse
import com.galsabex.root.platts.network.models.NewsResponse
import com.galsabex.root.platts.network.models.ReportsFilterRequest
import com.galsabex.root.platts.network.models.ReportsResponse
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse

/**
 * Both facet calls, the one for reports and the one for the widget, return this list type.
 */
typealias FacetsResponse = List<NewsFacetsResponse>

/** One price point of the chart history: time, then price. */
typealias HistoryApiResponse = List<Number>

/**
 * The news, reports, symbols, prices and facets that the widgets load.
 */
interface ArticlesApi {
    /** News filtered by the "commodity" and "region" facet values. */
    suspend fun fetch(map: Map<String, Collection<String>>): ApiResult<NewsResponse>

    // Reports take one request object, where news takes a map of facet values.
    suspend fun getReports(request: ReportsFilterRequest): ApiResult<ReportsResponse>

    // Takes several symbols in one call, while getSymbolPrices takes a single symbol.
    suspend fun getWatchlistSymbols(symbols: List<String>): ApiResult<WatchlistSymbolsResponse>

    suspend fun getSymbolPrices(symbol: String): ApiResult<WatchlistPricesResponse>

    suspend fun getFacetsReport(): ApiResult<FacetsResponse>

    suspend fun getFacetsWidget(): ApiResult<FacetsResponse>
}
