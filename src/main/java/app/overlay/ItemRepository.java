/*
 * Declares listing, lookup and write operations for LabeledItem records grouped by collection
 * name.
 */
package app.overlay;

import java.util.List;

public interface ItemRepository {

    List<LabeledItem> getAll(String collection);

    LabeledItem find(String key, String collection);

    void insert(LabeledItem item);

    void update(LabeledItem item);

    void save(LabeledItem item);
}
