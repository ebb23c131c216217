/*
 * Builds a SparseArrayCompat that indexes Keyed items by their getKey value, so callers can look
 * items up by int key.
 */
package app.text;

import androidx.collection.SparseArrayCompat;

public abstract class KeyedMapper {

    public static SparseArrayCompat<Keyed> toSparseArray(Keyed[] array, Class<?> type) {
        SparseArrayCompat<Keyed> sa = new SparseArrayCompat<>();
        for (Keyed item : array) {
            // Items that share a key overwrite each other, so the last one in array order wins.
            sa.put(item.getKey(), item);
        }
        return sa;
    }
}
