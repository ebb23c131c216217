/*
 * Maps LabeledItem objects to rows of the WMUserData table through Room, using adapters built once
 * in the constructor. Fields map to columns as position to uid, name to key, title to tableId, url
 * to content and enabled to encrypted, in the same way for writes and for reads. Each write runs
 * in its own transaction, marked successful only after the adapter call returns, so a thrown error
 * rolls it back. Reads bind their arguments, map each row back to a LabeledItem, and close the
 * cursor and release the statement in finally.
 */
package app.overlay;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDataDaoImpl implements ItemRepository {
  // Database that every query and transaction here goes through.
  public final RoomDatabase __db;

  // Used by insert(): OR ABORT makes a conflicting uid fail the statement.
  public final EntityInsertionAdapter<LabeledItem> __insertionAdapterOfLabeledItem;

  // Used by save(): OR REPLACE overwrites a conflicting row instead of failing, so save acts as an
  // upsert.
  public final EntityInsertionAdapter<LabeledItem> __insertionAdapterOfLabeledItem_1;

  // Used by update(): matches the row by uid and rewrites all five columns.
  public final EntityDeletionOrUpdateAdapter<LabeledItem> __updateAdapterOfLabeledItem;

  public UserDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLabeledItem = new EntityInsertionAdapter<LabeledItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL in place of a position of 0, so position 0 does not fix the uid;
        // any other position, e.g. 7, is written as uid 7.
        return "INSERT OR ABORT INTO `WMUserData` (`uid`,`key`,`tableId`,`content`,`encrypted`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LabeledItem value) {
        // Bind indexes follow the column list: 1 uid, 2 key, 3 tableId, 4 content, 5 encrypted.
        statement.bindLong(1, value.position);
        // Null strings need bindNull, since bindString takes only non-null values.
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getUrl());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; reads turn any nonzero value back into true.
        _tmp = value.isEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfLabeledItem_1 = new EntityInsertionAdapter<LabeledItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `WMUserData` (`uid`,`key`,`tableId`,`content`,`encrypted`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LabeledItem value) {
        // Same bindings as the ABORT insert; only the conflict clause differs.
        statement.bindLong(1, value.position);
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getUrl());
        }
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__updateAdapterOfLabeledItem = new EntityDeletionOrUpdateAdapter<LabeledItem>(__db) {
      @Override
      public String createQuery() {
        // Index 1 and the WHERE index 6 both come from position, so the uid value is rewritten to
        // itself and never moves.
        return "UPDATE OR ABORT `WMUserData` SET `uid` = ?,`key` = ?,`tableId` = ?,`content` = ?,`encrypted` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LabeledItem value) {
        statement.bindLong(1, value.position);
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getUrl());
        }
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // An item whose position matches no row updates nothing, without an error.
        statement.bindLong(6, value.position);
      }
    };
  }

  @Override
  public void update(final LabeledItem model) {
    // Throws if called inside a suspending transaction, where this blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the updated-row count, which this method discards.
      __updateAdapterOfLabeledItem.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LabeledItem> getAll(final String promotionId) {
    // Returns every row whose tableId equals promotionId; a null id binds NULL, and since = NULL
    // never matches in SQL, that yields an empty list.
    final String _sql = "SELECT * FROM wmUserData WHERE `tableId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (promotionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, promotionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once before the loop and throw if a column is absent.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted");
      // Presized to the row count; no matching rows give an empty list, never null.
      final List<LabeledItem> _result = new ArrayList<LabeledItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LabeledItem _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _item = new LabeledItem(_tmpName,_tmpTitle,_tmpUrl,_tmpEnabled);
        // position is not a constructor argument, so it is filled from uid after construction.
        _item.position = _cursor.getInt(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LabeledItem find(final String name, final String promotionId) {
    // LIMIT 1 keeps at most one row even if several share this key and tableId.
    final String _sql = "SELECT * FROM wmUserData WHERE `key` = ? AND `tableId` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (promotionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, promotionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted");
      final LabeledItem _result;
      // No matching row yields null rather than an exception.
      if (_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _result = new LabeledItem(_tmpName,_tmpTitle,_tmpUrl,_tmpEnabled);
        _result.position = _cursor.getInt(_cursorIndexOfUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final LabeledItem model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A uid conflict throws here, so the transaction is never marked successful and
      // endTransaction rolls it back.
      __insertionAdapterOfLabeledItem.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final LabeledItem model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflicting row is replaced rather than rejected, so repeated saves of one item keep a
      // single row.
      __insertionAdapterOfLabeledItem_1.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list: every bound or read value is a long, int or String, so no converters
  // are involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
