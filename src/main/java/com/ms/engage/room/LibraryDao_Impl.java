/*
 * Maps LibraryModel objects to and from rows of the LibraryModel table through Room's generated
 * adapters. Inserts and deletes bind a model's fields onto precompiled statements and hand them to
 * DaoSupport, which runs them against the database. Reading goes the other way: getAll walks a
 * cursor over every row, rebuilds each model from four columns, then sets its categories from the
 * stored string. The shared LibTypeConverter is the only place where the category list and its
 * column string meet, in both directions.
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

import com.ms.engage.model.LibTypeConverter;
import com.ms.engage.model.LibraryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for LibraryModel, keyed by `id`. The categoryList column holds the string made by
 * LibTypeConverter.
 */
@SuppressWarnings("unchecked")
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LibraryModel> __insertionAdapterOfLibraryModel;

  /**
   * A single converter instance serves both the insert binding and getAll, so category strings are
   * written and read back by the same object.
   */
  private final LibTypeConverter libTypeConverter = new LibTypeConverter();

  private final EntityDeletionOrUpdateAdapter<LibraryModel> __deletionAdapterOfLibraryModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LibraryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryModel = new EntityInsertionAdapter<LibraryModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a model whose key already has a row overwrites that row
        // instead of failing on the conflict.
        return "INSERT OR REPLACE INTO `LibraryModel` (`categoryList`,`id`,`name`,`iconProperty`,`isIconPropertyEnable`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LibraryModel value) {
        // Bind indexes 1 to 5 follow the column list in the query above: categoryList is 1, id is
        // 2, and so on. Reordering one without the other would store values in the wrong columns.
        final String _tmp;
        _tmp = libTypeConverter.restoreLibraryCategory(value.getCategoryList());
        // When the converter returns null, the column is stored as SQL NULL rather than as an
        // empty string.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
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
        if (value.getIconProperty() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconProperty());
        }
        final int _tmp_1;
        // The boolean is stored as 1 or 0. getAll reads any non-zero value back as true.
        _tmp_1 = value.isIconPropertyEnable() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfLibraryModel = new EntityDeletionOrUpdateAdapter<LibraryModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone. The model's other fields play no part in which row is
        // deleted.
        return "DELETE FROM `LibraryModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LibraryModel value) {
        // A null id binds NULL, and `id = NULL` matches no row in SQL, so such a delete removes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this statement empties the whole table.
        // SharedSQLiteStatement compiles it once and reuses it for each deleteAll call.
        final String _query = "DELETE FROM LibraryModel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<LibraryModel> users) {
    // Each write method only delegates. Transaction handling and statement release happen inside
    // DaoSupport.
    DaoSupport.insertAll(__db, __insertionAdapterOfLibraryModel, users);
  }

  @Override
  public long insert(final LibraryModel user) {
    return DaoSupport.insert(__db, __insertionAdapterOfLibraryModel, user);
  }

  @Override
  public void delete(final LibraryModel user) {
    DaoSupport.delete(__db, __deletionAdapterOfLibraryModel, user);
  }

  @Override
  public void deleteAll() {
    DaoSupport.deleteAll(__db, __preparedStmtOfDeleteAll);
  }

  @Override
  public List<LibraryModel> getAll() {
    final String _sql = "SELECT * FROM LibraryModel";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws before any row is read.
      final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryList");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIconProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperty");
      final int _cursorIndexOfIsIconPropertyEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isIconPropertyEnable");
      // The list is presized to the row count, so no resizing happens while rows are added.
      final List<LibraryModel> _result = new ArrayList<LibraryModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LibraryModel _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpIconProperty;
        _tmpIconProperty = _cursor.getString(_cursorIndexOfIconProperty);
        final boolean _tmpIsIconPropertyEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIconPropertyEnable);
        _tmpIsIconPropertyEnable = _tmp != 0;
        // The constructor takes only four fields. Categories are not among them and are set on the
        // next lines.
        _item = new LibraryModel(_tmpId,_tmpName,_tmpIconProperty,_tmpIsIconPropertyEnable);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategoryList);
        // This reverses the insert-side conversion, turning the stored string back into the
        // model's category list.
        _item.setCategoryList(libTypeConverter.storedLibraryCategory(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor and returns the pooled query even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
