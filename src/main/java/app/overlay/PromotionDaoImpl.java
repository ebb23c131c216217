/*
 * Stores ProfileFields rows in the Promotion table through Room, mapping priority to uid, code to
 * promotion_id, label to revision_id, url to context_id and title to content. The constructor
 * builds two adapters that hold the insert and update statements. insert and update wrap them in a
 * transaction that commits only when setTransactionSuccessful is reached, so an exception rolls
 * back. getValue and getByKey look up rows by promotion_id, and clean prunes rows whose
 * promotion_id is outside a given list.
 */
package app.overlay;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PromotionDaoImpl implements WidgetStore {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ProfileFields> __insertionAdapterOfPromotion;

  public final EntityDeletionOrUpdateAdapter<ProfileFields> __updateAdapterOfPromotion;

  public PromotionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromotion = new EntityInsertionAdapter<ProfileFields>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a priority of 0 into NULL, so an object not yet given a uid is not stored
        // with uid 0. OR ABORT makes a constraint violation abort the statement and throw.
        return "INSERT OR ABORT INTO `Promotion` (`uid`,`promotion_id`,`revision_id`,`context_id`,`content`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileFields value) {
        // Bind positions follow the column list: 1 priority, 2 code, 3 label, 4 url, 5 title. Null
        // strings are bound as SQL NULL.
        stmt.bindLong(1, value.priority);
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
      }
    };
    this.__updateAdapterOfPromotion = new EntityDeletionOrUpdateAdapter<ProfileFields>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on its current uid, and uid is rewritten to the same value. Update
        // therefore cannot change a row's uid, and it changes nothing when no row has that uid.
        return "UPDATE OR ABORT `Promotion` SET `uid` = ?,`promotion_id` = ?,`revision_id` = ?,`context_id` = ?,`content` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileFields value) {
        stmt.bindLong(1, value.priority);
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        // Position 6 is the uid in the WHERE clause, taken from the same priority as position 1.
        stmt.bindLong(6, value.priority);
      }
    };
  }

  @Override
  public void insert(final ProfileFields promo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromotion.insert(promo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProfileFields promo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPromotion.handle(promo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getValue(final String promoCode) {
    // Returns the context_id (the url field) of the first matching row. It returns null both when
    // no row matches and when that column is NULL, so callers cannot tell the two cases apart.
    final String _sql = "SELECT context_id FROM promotion WHERE `promotion_id` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (promoCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, promoCode);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor and pooled query are released in finally, even when reading throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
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
  public void clean(final List<String> promoCodesValue) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds NOT IN with one placeholder per list entry; with three codes the SQL ends in NOT IN
    // (?,?,?).
    _stringBuilder.append("DELETE FROM promotion WHERE promotion_id NOT IN (");
    // An empty list yields NOT IN (), which SQLite treats as true for every row, so every row is
    // deleted. A null entry makes NOT IN evaluate to NULL for the rows it does not match, so then
    // no row is deleted.
    final int _inputSize = promoCodesValue.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : promoCodesValue) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ProfileFields> getByKey(final String promoCodeValue) {
    // LIMIT 1 caps the list at one element; no match gives an empty list, never null.
    final String _sql = "SELECT * FROM promotion WHERE promotion_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (promoCodeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, promoCodeValue);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter, and a
      // missing column throws.
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "revision_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "context_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final List<ProfileFields> _result = new ArrayList<ProfileFields>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfileFields _item;
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item = new ProfileFields(_tmpCode,_tmpLabel,_tmpUrl,_tmpTitle);
        // uid is restored into priority after construction, because the constructor takes only the
        // four text fields.
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the shared immutable empty list; adding to it throws.
   */
  public static List<ProfileFields> emptyPromotions() {
    return Collections.emptyList();
  }
}
