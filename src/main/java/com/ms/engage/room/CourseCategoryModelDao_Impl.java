/*
 * Stores and reads course category rows in the CourseCategoryModel table through a RoomDatabase.
 * Writes go through one insertion adapter that maps the five string properties to statement slots.
 * Every write runs inside its own transaction, so a failure rolls the change back. Reads map each
 * cursor row onto a fresh CourseCategoryModel through its setters, so a NULL column comes back as
 * a null property. The delete statement is compiled once and shared across calls.
 */
package com.ms.engage.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ms.engage.model.CourseCategoryModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CourseCategoryModelDao_Impl implements CourseCategoryModelDao {
  /**
   * Database that owns the connection and the transactions each method opens; every statement
   * below runs against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseCategoryModel> __insertionAdapterOfCourseCategoryModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CourseCategoryModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps one CourseCategoryModel onto the five placeholders, and the INSERT column list order
    // must match bind indexes 1 to 5 or values land in the wrong columns. With OR REPLACE, a row
    // whose key already exists is overwritten instead of raising a constraint error.
    this.__insertionAdapterOfCourseCategoryModel = new EntityInsertionAdapter<CourseCategoryModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CourseCategoryModel` (`type`,`id`,`name`,`img`,`iconProperty`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCategoryModel value) {
        // A null property is bound explicitly as NULL because bindString does not accept null; all
        // five columns follow this pattern.
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        if (value.getIconProperty() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconProperty());
        }
      }
    };
    // Compiled once and reused by deleteAll through acquire and release, so repeated clears do not
    // rebuild the statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CourseCategoryModel";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CourseCategoryModel model) {
    // Rejects a call made from inside a suspending transaction, since this method blocks on a
    // transaction of its own.
    __db.assertNotSuspendingTransaction();
    // Unless setTransactionSuccessful runs before endTransaction the insert is rolled back, so an
    // exception from insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseCategoryModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final ArrayList<CourseCategoryModel> courseCategoryModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, and if any row fails the whole batch is rolled back. An
      // empty list commits nothing. Two items with the same key leave the later one stored,
      // because of OR REPLACE.
      __insertionAdapterOfCourseCategoryModel.insert(courseCategoryModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned even if the delete throws.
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
  public List<CourseCategoryModel> getAll() {
    final String _sql = "SELECT * FROM CourseCategoryModel";
    // Pooled query with zero arguments; it is released in the finally block once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No copy of the cursor and no cancellation signal, so rows are read straight from the live
    // cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading a wrong slot.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIconProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperty");
      // Capacity is preset to the row count; an empty table yields an empty list, never null.
      final List<CourseCategoryModel> _result = new ArrayList<CourseCategoryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CourseCategoryModel _item;
        _item = new CourseCategoryModel();
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpIconProperty;
        _tmpIconProperty = _cursor.getString(_cursorIndexOfIconProperty);
        _item.setIconProperty(_tmpIconProperty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CourseCategoryModel> getAll(String type) {
    // LIKE makes type a pattern, not an exact match: % and _ in the argument act as wildcards and
    // ASCII letters compare case-insensitively, so "video" matches a row whose type is "Video". A
    // null type binds NULL, and LIKE NULL matches no row, so the result is empty.
    final String _sql = "SELECT * FROM CourseCategoryModel where type LIKE ?";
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
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIconProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperty");
      final List<CourseCategoryModel> _result = new ArrayList<CourseCategoryModel>(_cursor.getCount());
      // Same row mapping as getAll() without arguments.
      while(_cursor.moveToNext()) {
        final CourseCategoryModel _item;
        _item = new CourseCategoryModel();
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpIconProperty;
        _tmpIconProperty = _cursor.getString(_cursorIndexOfIconProperty);
        _item.setIconProperty(_tmpIconProperty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
