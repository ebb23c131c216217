package net.ellazo;

import com.galsabex.root.platts.network.models.NewsFacetsResponse;
import com.galsabex.root.platts.network.models.NewsResponse;
import com.galsabex.root.platts.network.models.ReportsResponse;
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse;

import java.util.List;

import okhttp3.RequestBody;

import wb.f_2;
import wb.i_2;
import wb.o_2;
import wb.t_2;
import wb.y_2;

/**
 * Every call takes its full URL as a parameter, next to query, header or body values.
 */
public interface MarketDataApi {
    @f_2
    ub.b_2<List<NewsFacetsResponse>> getNewsFacets(@y_2 String url, @t_2("Name") String name, @t_2("Query") String query, @t_2("getHierarchy") boolean getHierarchy);

    @f_2
    ub.b_2<List<List<Number>>> getPrices(@y_2 String url, @t_2("Symbol") String symbol, @t_2("FromDate") String fromDate, @t_2("ToDate") String toDate, @t_2("timestamp") long timestamp);

    @o_2
    ub.b_2<ReportsResponse> getReports(@y_2 String url, @wb.a_2 RequestBody requestBody, @i_2("Content-Type") String contentType);

    @f_2
    ub.b_2<List<NewsFacetsResponse>> getReportsFacets(@y_2 String url, @t_2("Name") String name, @t_2("Query") String query, @t_2("docType") String docType, @t_2("contentType") String contentType, @t_2("getHierarchy") boolean getHierarchy);

    @o_2
    ub.b_2<WatchlistSymbolsResponse> getSymbols(@y_2 String url, @wb.a_2 RequestBody requestBody, @i_2("Content-Type") String contentType);

    @o_2
    ub.b_2<NewsResponse> getAllNews(@y_2 String url, @wb.a_2 RequestBody requestBody, @i_2("Content-Type") String contentType);

    /**
     * Fills in default arguments. A set bit in defaultsMask means "use the default for this
     * parameter". Any non-null marker throws.
     */
    public abstract class MarketDataApiDefaults {
        public static ub.b_2 getAllNews(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                // Bit 4 marks the contentType parameter. When set, it becomes plain JSON with no
                // charset.
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json";
                }
                return marketDataApi.getAllNews(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllNews");
        }

        public static ub.b_2 getNewsFacets(MarketDataApi marketDataApi, String url, String name, String query, boolean getHierarchy, int defaultsMask, Object marker) {
            if (marker == null) {
                // Default query, used only when bit 4 is set.
                String resolvedQuery = "* AND contentType IN (\"Top News\",\"News\",\"Market Commentary\",\"Promo\",\"Flash\",\"Rationale\",\"Tenders\",\"Blog\",\"Video\",\"Podcast\",\"Headline Analysis\")";
                // Bit 2 selects the default name, bit 4 the default query and bit 8 sets
                // getHierarchy to true. Example: mask 6 uses default name and query but keeps the
                // caller's getHierarchy.
                if ((defaultsMask & 2) != 0) {
                    name = "commodity,geography";
                }
                // This check is inverted: a clear bit 4 keeps the caller's query.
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

        public static ub.b_2 getPrices(MarketDataApi marketDataApi, String url, String symbol, String fromDate, String toDate, long timestamp, int defaultsMask, Object marker) {
            if (marker == null) {
                // Bit 16 replaces the timestamp with the current time in milliseconds, so each
                // defaulted call carries a different value.
                if ((defaultsMask & 16) != 0) {
                    timestamp = System.currentTimeMillis();
                }
                return marketDataApi.getPrices(url, symbol, fromDate, toDate, timestamp);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPrices");
        }

        public static ub.b_2 getReports(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                // Bit 4 sets contentType to plain JSON, as in getAllNews.
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json";
                }
                return marketDataApi.getReports(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReports");
        }

        public static ub.b_2 getReportsFacets(MarketDataApi marketDataApi, String url, String name, String query, String docType, String contentType, boolean getHierarchy, int defaultsMask, Object marker) {
            if (marker == null) {
                String defaultName = "commodity,geography";
                String defaultDocType = "Package";
                String defaultContentType = "Research Reports";
                // Bits 2, 4, 8, 16 and 32 map in order to name, query, docType, contentType and
                // getHierarchy. Example: mask 36 defaults query to "*" and sets getHierarchy to
                // true.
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

        public static ub.b_2 getSymbols(MarketDataApi marketDataApi, String url, RequestBody requestBody, String contentType, int defaultsMask, Object marker) {
            if (marker == null) {
                // Unlike getAllNews and getReports, the default here includes a UTF-8 charset.
                if ((defaultsMask & 4) != 0) {
                    contentType = "application/json; charset=utf-8";
                }
                return marketDataApi.getSymbols(url, requestBody, contentType);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSymbols");
        }
    }
}
