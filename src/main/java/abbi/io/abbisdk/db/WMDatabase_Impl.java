/*
 * Supplies Room with the schema and DAOs for the database. createOpenHelper gives Room a version-1
 * delegate that creates the three tables and, on every open, records the database and initialises
 * the invalidation tracker. TABLES is the one list of names used for dropping, change tracking and
 * clearing, so a new table belongs there as well as in createAllTables. Each DAO getter builds its
 * implementation on its first call, under the instance lock, and returns that same object
 * afterwards.
 */
package abbi.io.abbisdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.overlay.ItemRepository;
import app.overlay.PromotionDaoImpl;
import app.overlay.TranslationDao;
import app.overlay.TranslationDao2;
import app.overlay.UserDataDaoImpl;
import app.overlay.WidgetStore;

/**
 * Written by hand in the form Room's annotation processor gives (Room.databaseBuilder looks this
 * class up by name): the schema of the three tables and their DAOs.
 */
public final class WMDatabase_Impl extends WMDatabase {
    private static final String[] TABLES = {"WMUserData", "Promotion", "WMTranslation"};
    private volatile ItemRepository labeledItemDao;
    private volatile WidgetStore profileFieldsDao;
    private volatile TranslationDao promotionRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT makes SQLite keep the highest uid used in sqlite_sequence, so uids
                // are never reused, even after rows are deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `WMUserData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `tableId` TEXT, `content` TEXT, `encrypted` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Promotion` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `promotion_id` TEXT, `revision_id` TEXT, `context_id` TEXT, `content` TEXT)");
                // WMTranslation has no primary key, so nothing in the schema stops two rows with
                // the same contextId and key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `WMTranslation` (`contextId` TEXT, `key` TEXT, `value` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        // RoomOpenHelper records "overlay-sdk-1" as the schema's identity hash when it creates the
        // database and compares it on later opens, so changing it makes existing databases fail to
        // open.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, "overlay-sdk-1"))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) {
            // Each table is emptied by its own statement with no surrounding transaction, so a
            // failure part-way leaves the earlier tables already cleared.
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public synchronized ItemRepository labeledItemDao() {
        if (labeledItemDao == null) {
            labeledItemDao = new UserDataDaoImpl(this);
        }
        return labeledItemDao;
    }

    @Override
    public synchronized WidgetStore profileFieldsDao() {
        if (profileFieldsDao == null) {
            profileFieldsDao = new PromotionDaoImpl(this);
        }
        return profileFieldsDao;
    }

    @Override
    public synchronized TranslationDao promotionRecordDao() {
        if (promotionRecordDao == null) {
            promotionRecordDao = new TranslationDao2(this);
        }
        return promotionRecordDao;
    }
}
