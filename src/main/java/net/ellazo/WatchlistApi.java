package net.ellazo;

import com.galsabex.root.platts.network.models.PrefsWatchlistsResponse;

import wb.f_2;
import wb.y_2;

public interface WatchlistApi {
    /**
     * Takes no parameters other than the full URL.
     */
    @f_2
    ub.b_2<PrefsWatchlistsResponse> getWatchlists(@y_2 String url);
}
