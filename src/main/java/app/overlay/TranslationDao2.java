package app.overlay;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.overlay.database.DeleteAdapter;
import app.overlay.database.InsertAdapter;
import app.overlay.database.LocalDatabase;
import app.overlay.database.RoomQuery;
import app.overlay.dbutil.CursorColumns;
import app.overlay.dbutil.QueryHelper;
import app.overlay.statement.SupportStatement;

public final class TranslationDao2 implements TranslationDao {
    public final DeleteAdapter deleteAdapter;
    public final LocalDatabase database;
    public final InsertAdapter insertAdapter;

    public TranslationDao2(LocalDatabase localDatabase) {
        this.database = localDatabase;
        // With OR ABORT, a constraint conflict makes the insert throw. The enclosing transaction
        // in insert then rolls back, because setTransactionSuccessful is not reached.
        this.insertAdapter = new InsertAdapter<PromotionRecord>(localDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `WMTranslation` (`contextId`,`key`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportStatement statement, PromotionRecord promotionRecord) {
                // Parameters 1 to 3 follow the column order in the query. Null fields are bound as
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
        this.deleteAdapter = new DeleteAdapter(localDatabase) {
            @Override
            public String createQuery() {
                // Removes every row, whatever its contextId.
                return "DELETE FROM wmtranslation";
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        this.database.assertNotMainThread();
        // The statement is acquired before the transaction starts, and it is released in finally
        // even if the delete throws.
        SupportStatement statement = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the statement is released.
            this.database.endTransaction();
            this.deleteAdapter.release(statement);
        }
    }

    @Override
    public void insert(PromotionRecord promotionRecord) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(promotionRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<PromotionRecord> getTranslations(String contextId) {
        RoomQuery query = RoomQuery.acquire("SELECT * FROM wmtranslation WHERE `contextId` = ?", 1);
        if (contextId == null) {
            // A NULL bound into "contextId = ?" matches no row, so a null contextId returns an
            // empty list.
            query.bindNull(1);
        } else {
            query.bindString(1, contextId);
        }
        this.database.assertNotMainThread();
        Cursor cursor = QueryHelper.query(this.database, query, false, null);
        try {
            // Throws if the table lacks the column, before any row is read.
            int contextIdIndex = CursorColumns.getColumnIndexOrThrow(cursor, "contextId");
            int keyIndex = CursorColumns.getColumnIndexOrThrow(cursor, "key");
            int valueIndex = CursorColumns.getColumnIndexOrThrow(cursor, "value");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new PromotionRecord(cursor.isNull(contextIdIndex) ? null : cursor.getString(contextIdIndex), cursor.isNull(keyIndex) ? null : cursor.getString(keyIndex), cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even when reading fails.
            cursor.close();
            query.release();
        }
    }
}
