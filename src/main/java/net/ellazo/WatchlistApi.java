/*
 * Declares one GET to a caller-given URL, decoded into PrefsWatchlistsResponse;
 * ApiClients.createWatchlistApi builds it.
 */
package net.ellazo;

import com.galsabex.root.platts.network.models.PrefsWatchlistsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface WatchlistApi {
    @GET
    Call<PrefsWatchlistsResponse> getWatchlists(@Url String url);
}
