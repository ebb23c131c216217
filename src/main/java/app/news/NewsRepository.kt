/*
 * Builds JSON request bodies and URLs under the configured base URL, hands each MarketDataApi call
 * to CallAwaiter.awaitResponse and returns the resulting ApiResult. fetch and getReports both post
 * to the news search endpoint: fetch uses the fixed content-type list plus optional region and
 * commodity filters, while getReports takes every field from a ReportsFilterRequest. Symbol
 * lookups post a Code IN query, and price history sends a five-day date window and rewraps a
 * success with a value read from a response header. The two facet calls share one URL but use
 * separate api methods, and apart from the injected api and config no state is kept.
 */
package app.news

import net.ellazo.MarketDataApi
import auth.ApiResult
import auth.CallAwaiter
import com.galsabex.root.platts.network.models.NewsResponse
import com.galsabex.root.platts.network.models.ReportsFilterRequest
import com.galsabex.root.platts.network.models.ReportsResponse
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse
import config.UserConfig
import format.DateFormats
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import time.DateRange

class NewsRepository(
    private val api: MarketDataApi,
    private val credsProvider: UserConfig,
) : ArticlesApi {

    /**
     * contentTypes is read only by fetch; getReports takes its content types from the request
     * instead.
     */
    private companion object {
        /**
         * Fixed content-type filter sent with every fetch request.
         */
        private val contentTypes = listOf(
            "Top News",
            "News",
            "Flash",
            "Market Commentary",
            "Rationale",
            "Promo",
            "Tenders",
            "Blog",
            "Video",
            "Podcast",
            "Headline Analysis",
        )
    }

    /**
     * Only the keys region and commodity are read from map, and any other key is ignored. The
     * region values are sent under the field name geography. An absent key leaves its field out of
     * the body, so {region: ["Asia"]} gives geography ["Asia"] and no commodity field.
     */
    override suspend fun fetch(map: Map<String, Collection<String>>): ApiResult<NewsResponse> {
        // The base URL is read from credsProvider on each call rather than stored.
        val url = "${credsProvider.baseUrl}/news/v1/search"
        val json = "application/json".toMediaType()
        val body = JSONObject().apply {
            // Paging is fixed, so only the first page of 20 results is requested.
            put("page", 1)
            put("pageSize", 20)
            put("contentType", JSONArray(contentTypes))
            if (map.containsKey("region")) put(
                "geography",
                JSONArray(map["region"]),
            )
            if (map.containsKey("commodity")) put(
                "commodity",
                JSONArray(map["commodity"]),
            )
        }.toString().toRequestBody(json)

        // The ApiResult produced by awaitResponse is returned without change.
        return CallAwaiter.awaitResponse(api.getAllNews(url, body))
    }

    /**
     * Same endpoint as fetch, but every filter comes from request and is always sent, for
     * page 1 of 20.
     */
    override suspend fun getReports(request: ReportsFilterRequest): ApiResult<ReportsResponse> {
        val url = "${credsProvider.baseUrl}/news/v1/search"
        val json = "application/json".toMediaType()
        // buildReportsBody writes every request field, whether or not it holds a value.
        val body = buildReportsBody(request).toString().toRequestBody(json)

        return CallAwaiter.awaitResponse(api.getReports(url, body))
    }

    override suspend fun getWatchlistSymbols(symbols: List<String>): ApiResult<WatchlistSymbolsResponse> {
        val url = "${credsProvider.baseUrl}/search/v1/symbol/search"
        // Unlike the news searches, this content type names a utf-8 charset.
        val json = "application/json; charset=utf-8".toMediaType()
        val body = buildSymbolsBody(symbols).toString().toRequestBody(json)

        return CallAwaiter.awaitResponse(api.getSymbols(url, body))
    }

    override suspend fun getSymbolPrices(
        symbol: String,
    ): ApiResult<WatchlistPricesResponse> {
        val url = "${credsProvider.baseUrl}/search/v1/chart/highcharts"
        // toDate holds the current date and fromDate the date five days earlier, so the window
        // covers the last five days.
        val range = DateRange.now()
        // Both dates go through the same formatter, so the two strings share one format.
        val toDate = DateFormats.formatter().format(range.toDate())
        val fromDate = DateFormats.formatter().format(range.minusDays(5).toDate())

        // Every ApiResult case is rebuilt rather than returned, so that error and exception
        // results carry WatchlistPricesResponse as their type; code, message and exception are
        // copied across.
        return when (
            val resp = CallAwaiter.awaitResponse(
                api.getPrices(
                    url,
                    symbol,
                    fromDate,
                    toDate,
                ),
            )
        ) {
            is ApiResult.SuccessResult -> {
                // A missing header, or a null headers value, gives an empty string instead of
                // null.
                val responseCode =
                    resp.headers?.get("x-symbolhistory-response-code") ?: ""
                // The raw data is paired with the header value in one response object.
                val data = WatchlistPricesResponse(
                    resp.data as List<HistoryApiResponse>,
                    responseCode,
                )
                // The original headers are kept on the new success result.
                ApiResult.SuccessResult(data, resp.headers)
            }
            is ApiResult.ApiError -> ApiResult.ApiError(resp.code, resp.message)
            is ApiResult.ExceptionResult -> ApiResult.ExceptionResult(resp.exception)
        }
    }

    /**
     * Asks the v3 facets endpoint rather than the v1 search used by fetch and getReports.
     */
    override suspend fun getFacetsReport(): ApiResult<FacetsResponse> {
        val url = "${credsProvider.baseUrl}/news/v3/search/facets"
        return CallAwaiter.awaitResponse(api.getReportsFacets(url))
    }

    /**
     * Same URL as getFacetsReport, sent through a different api call.
     */
    override suspend fun getFacetsWidget(): ApiResult<FacetsResponse> {
        val url = "${credsProvider.baseUrl}/news/v3/search/facets"
        return CallAwaiter.awaitResponse(api.getNewsFacets(url))
    }

    /**
     * If a scalar field such as query is null, JSONObject.put leaves that key out of the body.
     */
    private fun buildReportsBody(request: ReportsFilterRequest): JSONObject = JSONObject().apply {
        put("page", 1)
        put("pageSize", 20)
        put("fromDate", request.fromDate)
        put("toDate", request.toDate)
        put("contentType", JSONArray(request.contentType))
        put("geography", JSONArray(request.geography))
        put("isArchived", request.isArchived)
        put("groupBy", request.groupBy)
        put("commodity", JSONArray(request.commodity))
        put("sector", JSONArray(request.sector))
        put("query", request.query)
        put("publication", JSONArray(request.publication))
    }

    private fun buildSymbolsBody(symbols: List<String>): JSONObject = JSONObject().apply {
        // Each symbol is wrapped in double quotes and joined by commas, so ["AB","CD"] gives Code
        // IN ("AB","CD") and an empty list gives Code IN ().
        put("query", "Code IN (${symbols.joinToString(",") { "\"$it\"" }})")
        put("page", 1)
        put("pageSize", 20)
        put("appendAstericks", false)
        put(
            "priceAssessments",
            JSONObject().apply {
                put("facets", JSONArray())
                put("metadata", "")
            },
        )
    }
}
