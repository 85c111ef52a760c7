/*
 * Saves and loads LearnSectionModel rows. Each row holds a key name, a name, a count and a courses
 * value that LearnTypeConverter turns into one string column and back. insertAll writes a batch in
 * one transaction, and deleteAll clears the table with a reused statement. getAll rebuilds each
 * model from its three plain columns and then attaches the converted courses.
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

import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LearnTypeConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LearnSectionModelDao_Impl implements LearnSectionModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LearnSectionModel> __insertionAdapterOfLearnSectionModel;

  /**
   * Shared by bind and getAll; restoreLearnModel and storedLearnModel must stay inverse, or
   * courses change on a round trip.
   */
  private final LearnTypeConverter learnTypeConverter = new LearnTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LearnSectionModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Uses OR ABORT, unlike the other tables in this package. A row that breaks the table's key or
    // a unique constraint throws, setTransactionSuccessful is then skipped, and the whole
    // insertAll batch rolls back.
    this.__insertionAdapterOfLearnSectionModel = new EntityInsertionAdapter<LearnSectionModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LearnSectionModel` (`courses`,`keyName`,`name`,`count`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LearnSectionModel value) {
        final String _tmp;
        // Courses are converted to a string first; a null result is stored as NULL.
        _tmp = learnTypeConverter.restoreLearnModel(value.getCourses());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getKeyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyName());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // count is an int bound as a long and read back with getInt.
        stmt.bindLong(4, value.getCount());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LearnSectionModel";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<LearnSectionModel> learnSectionModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list, so an aborted row undoes every row before it; an empty
      // list writes nothing.
      __insertionAdapterOfLearnSectionModel.insert(learnSectionModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Shared delete statement, acquired before the transaction and released in finally after it
    // ends.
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
  public List<LearnSectionModel> getAll() {
    final String _sql = "SELECT * FROM LearnSectionModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourses = CursorUtil.getColumnIndexOrThrow(_cursor, "courses");
      final int _cursorIndexOfKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "keyName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final List<LearnSectionModel> _result = new ArrayList<LearnSectionModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LearnSectionModel _item;
        final String _tmpKeyName;
        _tmpKeyName = _cursor.getString(_cursorIndexOfKeyName);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        // The constructor takes keyName, name and count, so these are read first. courses is set
        // afterwards from its stored string through storedLearnModel.
        _item = new LearnSectionModel(_tmpKeyName,_tmpName,_tmpCount);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCourses);
        _item.setCourses(learnTypeConverter.storedLearnModel(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed, then the pooled statement released, whether mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
