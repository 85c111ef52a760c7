/*
 * Stores NoteModel objects in the SQLite table `NoteModel` and reads them back, implementing
 * NoteModelDao through Room's insertion and deletion adapters and one shared statement. Inserts
 * use INSERT OR REPLACE, so writing a note whose key already exists overwrites the stored row.
 * Single-note deletes are keyed on `id`. Each write runs in its own transaction, and the shared
 * DELETE statement is acquired before use and released afterwards. getAll rebuilds each note
 * partly through its constructor and partly through setters.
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

import com.ms.engage.model.NoteModel;

import java.util.ArrayList;
import java.util.List;

public final class NoteModelDao_Impl implements NoteModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NoteModel> __insertionAdapterOfNoteModel;

  /**
   * Deletes by `id` only, binding it from getId().
   */
  private final EntityDeletionOrUpdateAdapter<NoteModel> __deletionAdapterOfNoteModel;

  /**
   * Pooled statement for deleteAll; callers must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NoteModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteModel = new EntityInsertionAdapter<NoteModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any conflicting row and inserts the new one, so re-inserting a note
        // overwrites it instead of failing. The bind positions below follow this column order,
        // which differs from the constructor order used in getAll.
        return "INSERT OR REPLACE INTO `NoteModel` (`canShareNote`,`isLinkSharingOn`,`publicSharingEnable`,`type`,`id`,`title`,`pinned`,`mLink`,`updatedAt`,`last_updated_by_user_id`,`last_updated_by_user_name`,`user_role`,`isShare`,`shareableType`,`isckeditorcollab`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteModel value) {
        final int _tmp;
        // Each boolean getter is stored as 1 or 0; getAll reads any nonzero value back as true.
        _tmp = value.getCanShareNote() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLinkSharingOn() ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getPublicSharingEnable() ? 1 : 0;
        stmt.bindLong(3, _tmp_2);
        // Nullable String getters are checked first so that null is stored as SQL NULL.
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        final int _tmp_3;
        _tmp_3 = value.getPinned() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        if (value.getMLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMLink());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdatedAt());
        }
        if (value.getLast_updated_by_user_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLast_updated_by_user_id());
        }
        if (value.getLast_updated_by_user_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLast_updated_by_user_name());
        }
        if (value.getUser_role() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUser_role());
        }
        final int _tmp_4;
        _tmp_4 = value.isShare() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        if (value.getShareableType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShareableType());
        }
        final int _tmp_5;
        _tmp_5 = value.getIsckeditorcollab() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
      }
    };
    this.__deletionAdapterOfNoteModel = new EntityDeletionOrUpdateAdapter<NoteModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NoteModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteModel value) {
        // A null id binds NULL, and `id = NULL` never matches, so such a note is not removed.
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
        final String _query = "DELETE FROM NoteModel";
        return _query;
      }
    };
  }

  @Override
  public long insert(final NoteModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row from insertAndReturnId; the transaction commits
      // only after the value is obtained.
      long _result = __insertionAdapterOfNoteModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NoteModel note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded; deleting a note that is not stored completes
      // without error.
      __deletionAdapterOfNoteModel.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquire, run in a transaction, then release in finally after endTransaction, the same order
    // the shared statement requires everywhere.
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
  public void insertAll(final ArrayList<NoteModel> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, a list holding two notes with the same key leaves only the later
      // one stored. The whole list commits or rolls back together, and an empty list writes
      // nothing.
      __insertionAdapterOfNoteModel.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NoteModel> getAll() {
    final String _sql = "SELECT * FROM NoteModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once before the loop; a missing column throws before
      // any row is read.
      final int _cursorIndexOfCanShareNote = CursorUtil.getColumnIndexOrThrow(_cursor, "canShareNote");
      final int _cursorIndexOfIsLinkSharingOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLinkSharingOn");
      final int _cursorIndexOfPublicSharingEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "publicSharingEnable");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
      final int _cursorIndexOfMLink = CursorUtil.getColumnIndexOrThrow(_cursor, "mLink");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfLastUpdatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_by_user_id");
      final int _cursorIndexOfLastUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_by_user_name");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "user_role");
      final int _cursorIndexOfIsShare = CursorUtil.getColumnIndexOrThrow(_cursor, "isShare");
      final int _cursorIndexOfShareableType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareableType");
      final int _cursorIndexOfIsckeditorcollab = CursorUtil.getColumnIndexOrThrow(_cursor, "isckeditorcollab");
      // Pre-sized to the row count; an empty table gives an empty list.
      final List<NoteModel> _result = new ArrayList<NoteModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteModel _item;
        final String _tmpId;
        // The eleven values the constructor needs are read first, in the constructor's parameter
        // order.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpPinned;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPinned);
        _tmpPinned = _tmp != 0;
        final String _tmpMLink;
        _tmpMLink = _cursor.getString(_cursorIndexOfMLink);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpLast_updated_by_user_id;
        _tmpLast_updated_by_user_id = _cursor.getString(_cursorIndexOfLastUpdatedByUserId);
        final String _tmpLast_updated_by_user_name;
        _tmpLast_updated_by_user_name = _cursor.getString(_cursorIndexOfLastUpdatedByUserName);
        final String _tmpUser_role;
        _tmpUser_role = _cursor.getString(_cursorIndexOfUserRole);
        final boolean _tmpIsShare;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShare);
        _tmpIsShare = _tmp_1 != 0;
        final String _tmpShareableType;
        _tmpShareableType = _cursor.getString(_cursorIndexOfShareableType);
        final boolean _tmpIsckeditorcollab;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsckeditorcollab);
        _tmpIsckeditorcollab = _tmp_2 != 0;
        // The constructor receives eleven columns. canShareNote, isLinkSharingOn,
        // publicSharingEnable and type are applied through setters afterwards, so they overwrite
        // whatever the constructor set for them.
        _item = new NoteModel(_tmpId,_tmpTitle,_tmpPinned,_tmpMLink,_tmpUpdatedAt,_tmpLast_updated_by_user_id,_tmpLast_updated_by_user_name,_tmpUser_role,_tmpIsShare,_tmpShareableType,_tmpIsckeditorcollab);
        final boolean _tmpCanShareNote;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCanShareNote);
        _tmpCanShareNote = _tmp_3 != 0;
        _item.setCanShareNote(_tmpCanShareNote);
        final boolean _tmpIsLinkSharingOn;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLinkSharingOn);
        _tmpIsLinkSharingOn = _tmp_4 != 0;
        _item.setLinkSharingOn(_tmpIsLinkSharingOn);
        final boolean _tmpPublicSharingEnable;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPublicSharingEnable);
        _tmpPublicSharingEnable = _tmp_5 != 0;
        _item.setPublicSharingEnable(_tmpPublicSharingEnable);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on any exception, closing the cursor and returning the pooled query.
      _cursor.close();
      _statement.release();
    }
  }
}
