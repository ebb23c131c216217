/*
 * Compares two watchlist snapshots by their per-watchlist symbol order maps. It returns a pair
 * with the changed watchlist keys first and the removed keys second.
 */
package widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.userconfig.WatchlistData2;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WatchlistDiffer {
    public final Pair<List<String>, List<String>> diff(WatchlistData2 oldData, WatchlistData2 newData) {
        Intrinsics.checkNotNullParameter(newData, "newData");
        // With no earlier snapshot nothing counts as changed or removed, so both lists are empty.
        if (oldData == null) {
            return new Pair<>(CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }
        ArrayList changedKeys = new ArrayList<>();
        // Collects old keys whose symbol map is missing from the new snapshot or unequal to it;
        // the missing ones are filtered out later as removals.
        for (Map.Entry entry : oldData.getWatchlistSymbolsOrder().entrySet()) {
            Map value = (Map) entry.getValue();
            Map<String, Double> map = (Map) newData.getWatchlistSymbolsOrder().get(entry.getKey());
            if (map == null) {
                changedKeys.add(entry.getKey());
                continue;
            }
            // The whole maps are compared, so a different value for any symbol, or a different
            // symbol set, marks the key.
            if (!Intrinsics.areEqual(value, map)) {
                changedKeys.add(entry.getKey());
            }
        }
        Set<String> oldKeys = oldData.getWatchlistSymbolsOrder().keySet();
        Set<String> newKeys = newData.getWatchlistSymbolsOrder().keySet();
        Collection addedKeys = new ArrayList<>();
        Iterator<String> newIterator = newKeys.iterator();
        while (newIterator.hasNext()) {
            Object key;
            Object symbol = key = newIterator.next();
            if (!oldKeys.contains((String) key)) {
                addedKeys.add(symbol);
            }
        }
        // Keys found only in the new snapshot are appended, so added watchlists appear among the
        // changed keys after the old ones.
        changedKeys.addAll(addedKeys);
        ArrayList removedKeys = new ArrayList<>();
        Iterator<String> oldIterator = oldKeys.iterator();
        while (oldIterator.hasNext()) {
            Object key;
            Object symbol = key = oldIterator.next();
            if (!newKeys.contains((String) key)) {
                removedKeys.add(symbol);
            }
        }
        // Example: old {A:{x:1}, B:{y:2}} and new {A:{x:3}, C:{}} give changed [A, B, C] and
        // removed [B], so the result is ([A, C], [B]).
        Collection finalChangedKeys = new ArrayList<>();
        Iterator changedIterator = changedKeys.iterator();
        while (changedIterator.hasNext()) {
            Object key;
            Object symbol = key = changedIterator.next();
            if (!removedKeys.contains((String) key)) {
                finalChangedKeys.add(symbol);
            }
        }
        return new Pair<>((List<String>) finalChangedKeys, (List<String>) removedKeys);
    }
}
