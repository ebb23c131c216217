package app.overlay;

import java.util.List;

/**
 * Storage for LabeledItem entries grouped by collection name and found by key.
 */
public interface ItemRepository {

    List loadItems(String collection);

    LabeledItem findItem(String collection, String key);

    void addItem(LabeledItem item);

    void updateItem(LabeledItem item);

    void removeItem(LabeledItem item);
}
