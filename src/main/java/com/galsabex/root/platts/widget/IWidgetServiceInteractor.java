/*
 * Declares three widget operations: logout, forced update, and passing a pair of changed watch
 * list string lists.
 */
package com.galsabex.root.platts.widget;

import java.util.List;

import kotlin.Pair;

public interface IWidgetServiceInteractor {
    void onLogout();

    void forceUpdate();

    void sendListOfChangedWatchLists(Pair<List<String>, List<String>> changedInfo);
}
