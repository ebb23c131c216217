/*
 * Declares the Room database as three abstract DAO getters; callers reach its tables only through
 * the ItemRepository, WidgetStore and TranslationDao that a concrete subclass returns.
 */
package abbi.io.abbisdk.db;

import androidx.room.RoomDatabase;

import app.overlay.ItemRepository;
import app.overlay.TranslationDao;
import app.overlay.WidgetStore;

/**
 * The overlay SDK's Room database (LocalDataStore): user data (LabeledItem), stored values
 * (ProfileFields) and promotions (PromotionRecord). Its implementation is WMDatabase_Impl.
 */
public abstract class WMDatabase extends RoomDatabase {
    public abstract ItemRepository labeledItemDao();

    public abstract WidgetStore profileFieldsDao();

    public abstract TranslationDao promotionRecordDao();
}
