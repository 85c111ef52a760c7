/*
 * Room data-access implementation for the RecentModel table, whose rows hold an integer id, a type
 * string and a JSON string. The constructor builds its statement objects once per database. Each
 * write method wraps its statement in a transaction begun and ended on the same RoomDatabase, and
 * getAll maps each cursor row back into a RecentModel. The type filters in deleteByType and getAll
 * use SQL LIKE, so their argument is a pattern rather than an exact value.
 */
package com.ms.engage.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ms.engage.room.entites.RecentModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked"})
public final class RecentModelDao_Impl implements RecentModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentModel> __insertionAdapterOfRecentModel;

  private final EntityDeletionOrUpdateAdapter<RecentModel> __deletionAdapterOfRecentModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RecentModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the three columns in the order of the column list; a null getter value is bound as SQL
    // NULL, so all three placeholders are always filled.
    this.__insertionAdapterOfRecentModel = new EntityInsertionAdapter<RecentModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw; inside insertAll that exception skips
        // setTransactionSuccessful, so the whole batch is rolled back.
        return "INSERT OR ABORT INTO `RecentModel` (`id`,`type`,`json`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
      }
    };
    // Only the id is bound, so rows are matched by id alone; an entity with a null id binds NULL,
    // and `id` = NULL matches no row.
    this.__deletionAdapterOfRecentModel = new EntityDeletionOrUpdateAdapter<RecentModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecentModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats % and _ in the argument as wildcards and, in SQLite, ignores ASCII case, so
        // deleteByType("chat") also removes a row typed "CHAT".
        final String _query = "DELETE FROM RecentModel WHERE type LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentModel";
        return _query;
      }
    };
  }

  @Override
  public void delete(RecentModel recentModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentModel.handle(recentModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and released in finally, after endTransaction, so the
    // next caller can reuse it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    // A null type binds NULL, and `type LIKE NULL` is never true, so nothing is deleted.
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<RecentModel> getAll(final String type) {
    final String _sql = "SELECT * FROM RecentModel WHERE type LIKE ?";
    // Pooled query with one argument slot; release in finally hands it back to the pool after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name makes the mapping independent of the column order SELECT *
      // returns; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final List<RecentModel> _result = new ArrayList<RecentModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentModel _item;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        // The constructor takes only type and json; id is set afterwards, with an SQL NULL id
        // mapped to null instead of getInt's 0.
        _item = new RecentModel(_tmpType,_tmpJson);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final ArrayList<RecentModel> recentModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go through one transaction, so either every entity in the list is stored or, if
      // one insert throws, none is; an empty list commits without writing.
      __insertionAdapterOfRecentModel.insert(recentModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
