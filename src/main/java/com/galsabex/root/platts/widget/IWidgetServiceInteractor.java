package com.galsabex.root.platts.widget;

import ia.n_2;

/**
 * Contract for pushing logout, refresh and watchlist changes to home-screen widgets.
 */
public interface IWidgetServiceInteractor {
    void onLogout();

    void forceUpdate();

    void sendListOfChangedWatchLists(n_2 changedInfo);
}
