/*
 * Declares the market data endpoints as Retrofit calls whose full URL the caller supplies. Facet
 * lookups and price series are GET queries; reports, symbols and news searches are POSTs with a
 * caller-built body and an explicit Content-Type header. The shorter default methods go through
 * MarketDataApiDefaults, which fills each parameter whose bit is set in a mask and then calls back
 * into the full interface method. Responses are decoded by the Gson converter that ApiClients
 * installs.
 */
package net.ellazo;

import com.galsabex.root.platts.network.models.NewsFacetsResponse;
import com.galsabex.root.platts.network.models.NewsResponse;
import com.galsabex.root.platts.network.models.ReportsResponse;
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MarketDataApi {
    @GET
    Call<List<NewsFacetsResponse>> getNewsFacets(@Url String url, @Query("Name") String name, @Query("Query") String query, @Query("getHierarchy") boolean getHierarchy);

    /**
     * Each price row arrives as a list of numbers. The timestamp is sent as a query parameter
     * alongside the symbol and the date range.
     */
    @GET
    Call<List<List<Number>>> getPrices(@Url String url, @Query("Symbol") String symbol, @Query("FromDate") String fromDate, @Query("ToDate") String toDate, @Query("timestamp") long timestamp);

    /**
     * The Content-Type is a header argument rather than a fixed value, so the defaults helper can
     * supply it.
     */
    @POST
    Call<ReportsResponse> getReports(@Url String url, @Body RequestBody requestBody, @Header("Content-Type") String contentType);

    @GET
    Call<List<NewsFacetsResponse>> getReportsFacets(@Url String url, @Query("Name") String name, @Query("Query") String query, @Query("docType") String docType, @Query("contentType") String contentType, @Query("getHierarchy") boolean getHierarchy);

    @POST
    Call<WatchlistSymbolsResponse> getSymbols(@Url String url, @Body RequestBody requestBody, @Header("Content-Type") String contentType);

    @POST
    Call<NewsResponse> getAllNews(@Url String url, @Body RequestBody requestBody, @Header("Content-Type") String contentType);

    // The forms that Kotlin callers use, with the defaults of MarketDataApiDefaults.
    default Call<List<NewsFacetsResponse>> getNewsFacets(String url) {
        // Mask 14 is 2 + 4 + 8, so name, query and getHierarchy all take their defaults and the
        // null and false values passed here are replaced.
        return MarketDataApiDefaults.getNewsFacets(this, url, null, null, false, 14, null);
    }

    default Call<List<List<Number>>> getPrices(String url, String symbol, String fromDate, String toDate) {
        // Mask 16 defaults only the timestamp, so the 0L passed here is replaced by the current
        // clock time.
        return MarketDataApiDefaults.getPrices(this, url, symbol, fromDate, toDate, 0L, 16, null);
    }

    default Call<ReportsResponse> getReports(String url, RequestBody requestBody) {
        // Mask 4 marks contentType, giving "application/json"; the body is sent as given.
        return MarketDataApiDefaults.getReports(this, url, requestBody, null, 4, null);
    }

    default Call<List<NewsFacetsResponse>> getReportsFacets(String url) {
        // Mask 62 is 2 + 4 + 8 + 16 + 32, which defaults every parameter after url.
        return MarketDataApiDefaults.getReportsFacets(this, url, null, null, null, null, false, 62, null);
    }

    default Call<WatchlistSymbolsResponse> getSymbols(String url, RequestBody requestBody) {
        // Mask 4 here yields a Content-Type that also names the utf-8 charset, unlike getReports
        // and getAllNews.
        return MarketDataApiDefaults.getSymbols(this, url, requestBody, null, 4, null);
    }

    default Call<NewsResponse> getAllNews(String url, RequestBody requestBody) {
        return MarketDataApiDefaults.getAllNews(this, url, requestBody, null, 4, null);
    }

    /**
     * Bit 1 << i stands for the i-th parameter after the interface, counting url as 0, so url is
     * never defaulted and bit 1 is never tested. A non-null marker is refused with
     * UnsupportedOperationException before any defaulting.
     */
    public abstract class MarketDataApiDefaults {
        /**
         * Only bit 4 is tested, which sets contentType to "application/json"; url and body are
         * never replaced.
         */
        public static Call getAllNews(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json";
                }
                return marketDataApi.getAllNews(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllNews");
        }

        public static Call getNewsFacets(MarketDataApi marketDataApi, String url, String name, String query, boolean getHierarchy, int defaultsMask, Object marker) {
            if (marker == null) {
                // The logic runs the other way here: resolvedQuery starts as the default filter
                // and is replaced by the caller's query only when bit 4 is clear.
                String resolvedQuery = "* AND contentType IN (\"Top News\",\"News\",\"Market Commentary\",\"Promo\",\"Flash\",\"Rationale\",\"Tenders\",\"Blog\",\"Video\",\"Podcast\",\"Headline Analysis\")";
                if ((defaultsMask & 2) != 0) {
                    name = "commodity,geography";
                }
                if ((defaultsMask & 4) == 0) {
                    resolvedQuery = query;
                }
                if ((defaultsMask & 8) != 0) {
                    getHierarchy = true;
                }
                return marketDataApi.getNewsFacets(url, name, resolvedQuery, getHierarchy);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNewsFacets");
        }

        public static Call getPrices(MarketDataApi marketDataApi, String url, String symbol, String fromDate, String toDate, long timestamp, int defaultsMask, Object marker) {
            if (marker == null) {
                if ((defaultsMask & 16) != 0) {
                    // Because the clock is read on each call, two otherwise identical price
                    // requests made at different moments differ in their timestamp parameter.
                    timestamp = System.currentTimeMillis();
                }
                return marketDataApi.getPrices(url, symbol, fromDate, toDate, timestamp);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPrices");
        }

        public static Call getReports(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json";
                }
                return marketDataApi.getReports(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReports");
        }

        public static Call getReportsFacets(MarketDataApi marketDataApi, String url, String name, String query, String docType, String contentType, boolean getHierarchy, int defaultsMask, Object marker) {
            if (marker == null) {
                // With every bit of mask 62 set, getReportsFacets(url) asks for
                // "commodity,geography" facets with query "*", docType "Package", contentType
                // "Research Reports" and getHierarchy true.
                String defaultName = "commodity,geography";
                String defaultDocType = "Package";
                String defaultContentType = "Research Reports";
                if ((defaultsMask & 2) != 0) {
                    name = defaultName;
                }
                if ((defaultsMask & 4) != 0) {
                    query = "*";
                }
                if ((defaultsMask & 8) != 0) {
                    docType = defaultDocType;
                }
                if ((defaultsMask & 16) != 0) {
                    contentType = defaultContentType;
                }
                if ((defaultsMask & 32) != 0) {
                    getHierarchy = true;
                }
                return marketDataApi.getReportsFacets(url, name, query, docType, contentType, getHierarchy);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReportsFacets");
        }

        public static Call getSymbols(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json; charset=utf-8";
                }
                return marketDataApi.getSymbols(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSymbols");
        }
    }
}
