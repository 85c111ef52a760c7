/*
 * Room data-access implementation for the TrackerModel table, whose ten columns are all text
 * except the pinned flag, stored as an integer. insertAll writes a whole list in one transaction,
 * deleteAll empties the table through a reusable statement, and getAll reads every row back into
 * TrackerModel objects. Reads look up columns by name while writes bind by position in the column
 * list, so the placeholder numbers in bind must stay aligned with that list.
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

import com.ms.engage.model.TrackerModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackerModelDao_Impl implements TrackerModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackerModel> __insertionAdapterOfTrackerModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrackerModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Positions 1 to 10 follow the column list in createQuery; fontType comes first even though it
    // is not a constructor argument.
    this.__insertionAdapterOfTrackerModel = new EntityInsertionAdapter<TrackerModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which in insertAll rolls back the whole
        // list.
        return "INSERT OR ABORT INTO `TrackerModel` (`fontType`,`id`,`name`,`lastSubmissionDate`,`isPinned`,`colorCode`,`iconUrl`,`mLink`,`conversationId`,`conversationName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackerModel value) {
        if (value.getFontType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFontType());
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
        if (value.getLastSubmissionDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastSubmissionDate());
        }
        // The boolean has no null case and is stored as 1 for true and 0 for false.
        final int _tmp;
        _tmp = value.isPinned() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getColorCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getColorCode());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIconUrl());
        }
        if (value.getMLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMLink());
        }
        if (value.getConversationId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getConversationId());
        }
        if (value.getConversationName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getConversationName());
        }
      }
    };
    // Compiled on first acquire and reused across deleteAll calls while not held by another
    // caller.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackerModel";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrowed statement; it is released in finally after the transaction ends, even if the delete
    // throws.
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
  public List<TrackerModel> getAll() {
    final String _sql = "SELECT * FROM TrackerModel";
    // Pooled query with no argument slots; release in finally returns it after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name lookups throw if the table lacks a column, so a schema that drifts from these names
      // fails on read rather than filling the wrong fields.
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLastSubmissionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSubmissionDate");
      final int _cursorIndexOfIPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfMLink = CursorUtil.getColumnIndexOrThrow(_cursor, "mLink");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfConversationName = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationName");
      // getCount presizes the list to the row count so it does not grow while filling.
      final List<TrackerModel> _result = new ArrayList<TrackerModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackerModel _item;
        final String _tmpId;
        // Text columns come back as null when the stored value is NULL.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLastSubmissionDate;
        _tmpLastSubmissionDate = _cursor.getString(_cursorIndexOfLastSubmissionDate);
        final boolean _tmpIsPinned;
        final int _tmp;
        // Any nonzero value reads as pinned, so a stored 2 becomes true just as 1 does.
        _tmp = _cursor.getInt(_cursorIndexOfIPinned);
        _tmpIsPinned = _tmp != 0;
        final String _tmpColorCode;
        _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpMLink;
        _tmpMLink = _cursor.getString(_cursorIndexOfMLink);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final String _tmpConversationName;
        _tmpConversationName = _cursor.getString(_cursorIndexOfConversationName);
        // Nine values go through the constructor; fontType is not among them and is applied with
        // its setter afterwards.
        _item = new TrackerModel(_tmpId,_tmpName,_tmpLastSubmissionDate,_tmpIsPinned,_tmpColorCode,_tmpIconUrl,_tmpMLink,_tmpConversationId,_tmpConversationName);
        final String _tmpFontType;
        _tmpFontType = _cursor.getString(_cursorIndexOfFontType);
        _item.setFontType(_tmpFontType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final ArrayList<TrackerModel> trackerModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: an empty list commits without writing, and a failing
      // row undoes the rows before it.
      __insertionAdapterOfTrackerModel.insert(trackerModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
