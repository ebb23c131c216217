/*
 * A store of PromotionRecord: clear empties it, insert adds one record, and getAll reads the
 * records of one context.
 */
package app.overlay;

import java.util.List;

/** The stored promotions (PromotionRecord, table WMTranslation), by context id. */
public interface TranslationDao {
    void clear();

    void insert(PromotionRecord record);

    List<PromotionRecord> getAll(String contextId);
}
