/*
 * Room-based implementation of TranslationDao over the WMTranslation table, whose rows map to
 * PromotionRecord objects of contextId, key and value. Inserts go through a prepared insertion
 * adapter, and clear reuses one shared DELETE statement. getAll runs a query on each call and
 * copies every row into a new list. Each write runs inside its own transaction, committed only if
 * the statement completes.
 */
package app.overlay;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TranslationDao2 implements TranslationDao {
    /**
     * Shared statement that clear acquires and must release after each use so it can be reused.
     */
    public final SharedSQLiteStatement deleteAdapter;
    public final RoomDatabase database;
    public final EntityInsertionAdapter<PromotionRecord> insertAdapter;

    public TranslationDao2(RoomDatabase localDatabase) {
        this.database = localDatabase;
        this.insertAdapter = new EntityInsertionAdapter<PromotionRecord>(localDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw; insert then ends its transaction
                // without marking it successful, so nothing is written.
                return "INSERT OR ABORT INTO `WMTranslation` (`contextId`,`key`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PromotionRecord promotionRecord) {
                // Bind indexes 1 to 3 follow the column order in the INSERT; null fields become
                // SQL NULL.
                if (promotionRecord.getContextId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, promotionRecord.getContextId());
                }
                if (promotionRecord.getKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, promotionRecord.getKey());
                }
                if (promotionRecord.getValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, promotionRecord.getValue());
                }
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(localDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM wmtranslation";
            }
        };
    }

    /**
     * No type converters are needed because all three columns are strings.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            // Removes every row regardless of contextId.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release happens in finally so the shared statement is returned even when the delete
            // throws.
            this.deleteAdapter.release(statement);
        }
    }

    @Override
    public void insert(PromotionRecord promotionRecord) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(promotionRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<PromotionRecord> getAll(String contextId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM wmtranslation WHERE `contextId` = ?", 1);
        if (contextId == null) {
            // A null contextId binds NULL, and since `contextId = NULL` is never true in SQL, the
            // query then returns an empty list, even for rows whose contextId is null.
            query.bindNull(1);
        } else {
            query.bindString(1, contextId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are looked up by name, so a missing column throws instead of reading the
            // wrong field.
            int contextIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contextId");
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new PromotionRecord(cursor.isNull(contextIdIndex) ? null : cursor.getString(contextIdIndex), cursor.isNull(keyIndex) ? null : cursor.getString(keyIndex), cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query returned to Room's pool whether or not reading
            // succeeds.
            cursor.close();
            query.release();
        }
    }
}
