/*
 * Stores MediaGalleryItem objects in the SQLite table `MediaGalleryItem` and reads them back,
 * implementing MediaModelDao on top of Room's adapters and statements. Writes pass through one of
 * two adapters: the insertion adapter binds all 22 fields by position, and the deletion adapter
 * binds only `id`. The two bulk deletes reuse shared prepared statements that must be acquired and
 * released around each call. Every write runs in its own transaction on the same RoomDatabase, so
 * a failure part way through leaves the table unchanged. getAll maps each row back to an item by
 * column name.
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

import com.ms.engage.model.MediaGalleryItem;

import java.util.ArrayList;
import java.util.List;

public final class MediaModelDao_Impl implements MediaModelDao {
  /**
   * Database shared by every adapter and statement below; each public method opens and closes its
   * own transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Inserts use INSERT OR ABORT, so a row that breaks a table constraint makes the insert throw
   * instead of overwriting.
   */
  private final EntityInsertionAdapter<MediaGalleryItem> __insertionAdapterOfMediaGalleryItem;

  private final EntityDeletionOrUpdateAdapter<MediaGalleryItem> __deletionAdapterOfMediaGalleryItem;

  /**
   * Compiled once and handed out through acquire/release, so deleteByType and deleteAll avoid
   * re-preparing their SQL on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MediaModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaGalleryItem = new EntityInsertionAdapter<MediaGalleryItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used in bind: `type` is the 11th
        // column and is bound at index 11. Adding or moving a column means renumbering every later
        // bind call.
        return "INSERT OR ABORT INTO `MediaGalleryItem` (`id`,`name`,`previewUrl`,`createdAt`,`updatedAt`,`isPinned`,`viewCount`,`largePreviewUrl`,`size`,`downloadUrl`,`type`,`contentType`,`versionID`,`aspectRatio`,`mlink`,`creatorID`,`feedID`,`userRole`,`publicLink`,`isPublicable`,`isDownloaded`,`isNewVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaGalleryItem value) {
        // Each String field is checked first so that a null value is stored as SQL NULL through
        // bindNull.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.previewUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.previewUrl);
        }
        if (value.createdAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.createdAt);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.updatedAt);
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; getAll turns any nonzero
        // value back into true.
        _tmp = value.isPinned ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.viewCount == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.viewCount);
        }
        if (value.largePreviewUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.largePreviewUrl);
        }
        if (value.size == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.size);
        }
        if (value.downloadUrl == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.downloadUrl);
        }
        if (value.type == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.type);
        }
        if (value.contentType == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.contentType);
        }
        if (value.versionID == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.versionID);
        }
        if (value.aspectRatio == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.aspectRatio);
        }
        if (value.mlink == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.mlink);
        }
        if (value.creatorID == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.creatorID);
        }
        if (value.feedID == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.feedID);
        }
        if (value.userRole == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.userRole);
        }
        if (value.publicLink == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.publicLink);
        }
        final int _tmp_1;
        _tmp_1 = value.isPublicable ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isNewVersion ? 1 : 0;
        stmt.bindLong(22, _tmp_3);
      }
    };
    this.__deletionAdapterOfMediaGalleryItem = new EntityDeletionOrUpdateAdapter<MediaGalleryItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on `id` alone, and every other field of the passed item is ignored. If `id` is
        // null, the bound NULL makes `id = NULL` never true, so no row is deleted.
        return "DELETE FROM `MediaGalleryItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaGalleryItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats % and _ in the argument as wildcards, and SQLite's LIKE ignores ASCII case.
        // For example, "img%" removes rows whose type is "IMG" or "image_1".
        final String _query = "DELETE FROM MediaGalleryItem WHERE type LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MediaGalleryItem";
        return _query;
      }
    };
  }

  @Override
  public void delete(final MediaGalleryItem mediaGalleryItem) {
    // Room's guard that rejects this blocking call when the thread is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's `id` and runs the DELETE; the number of affected rows is not
      // returned to the caller.
      __deletionAdapterOfMediaGalleryItem.handle(mediaGalleryItem);
      // If handle throws, this line is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from the shared pool, so it must be handed back in the finally block
    // whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    // A null type binds NULL, and `type LIKE NULL` is never true, so the call deletes nothing.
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
      // Released after the transaction ends, so the next caller gets a statement that is not still
      // in use.
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction, release order as deleteByType, but with no argument to bind and
    // no WHERE clause, so every row is removed.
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
  public void insertAll(final ArrayList<MediaGalleryItem> mediaGalleryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are written inside one transaction. Because of OR ABORT, a constraint failure on
      // any item throws and skips setTransactionSuccessful, so items inserted earlier in the same
      // call are rolled back too. An empty list commits no rows.
      __insertionAdapterOfMediaGalleryItem.insert(mediaGalleryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaGalleryItem> getAll() {
    final String _sql = "SELECT * FROM MediaGalleryItem";
    // The query has no placeholders, so zero arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once before the loop, so the column order returned by
      // SELECT * does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
      final int _cursorIndexOfLargePreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largePreviewUrl");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfVersionID = CursorUtil.getColumnIndexOrThrow(_cursor, "versionID");
      final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
      final int _cursorIndexOfMlink = CursorUtil.getColumnIndexOrThrow(_cursor, "mlink");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "feedID");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "userRole");
      final int _cursorIndexOfPublicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "publicLink");
      final int _cursorIndexOfIsPublicable = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublicable");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsNewVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewVersion");
      // Pre-sized to the row count; an empty table yields an empty list, not null.
      final List<MediaGalleryItem> _result = new ArrayList<MediaGalleryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaGalleryItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // Only `id` and `name` go through the constructor; every other column is assigned to a
        // field afterwards.
        _item = new MediaGalleryItem(_tmpId,_tmpName);
        final String _tmpPreviewUrl;
        _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
        _item.previewUrl = _tmpPreviewUrl;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.createdAt = _tmpCreatedAt;
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.updatedAt = _tmpUpdatedAt;
        final boolean _tmpIsPinned;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
        // Any nonzero stored value reads as true, so 1 becomes true and 0 becomes false.
        _tmpIsPinned = _tmp != 0;
        _item.isPinned = _tmpIsPinned;
        final String _tmpViewCount;
        _tmpViewCount = _cursor.getString(_cursorIndexOfViewCount);
        _item.viewCount = _tmpViewCount;
        final String _tmpLargePreviewUrl;
        _tmpLargePreviewUrl = _cursor.getString(_cursorIndexOfLargePreviewUrl);
        _item.largePreviewUrl = _tmpLargePreviewUrl;
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.downloadUrl = _tmpDownloadUrl;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.type = _tmpType;
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _item.contentType = _tmpContentType;
        final String _tmpVersionID;
        _tmpVersionID = _cursor.getString(_cursorIndexOfVersionID);
        _item.versionID = _tmpVersionID;
        final String _tmpAspectRatio;
        _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
        _item.aspectRatio = _tmpAspectRatio;
        final String _tmpMlink;
        _tmpMlink = _cursor.getString(_cursorIndexOfMlink);
        _item.mlink = _tmpMlink;
        final String _tmpCreatorID;
        _tmpCreatorID = _cursor.getString(_cursorIndexOfCreatorID);
        _item.creatorID = _tmpCreatorID;
        final String _tmpFeedID;
        _tmpFeedID = _cursor.getString(_cursorIndexOfFeedID);
        _item.feedID = _tmpFeedID;
        final String _tmpUserRole;
        _tmpUserRole = _cursor.getString(_cursorIndexOfUserRole);
        _item.userRole = _tmpUserRole;
        final String _tmpPublicLink;
        _tmpPublicLink = _cursor.getString(_cursorIndexOfPublicLink);
        _item.publicLink = _tmpPublicLink;
        final boolean _tmpIsPublicable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublicable);
        _tmpIsPublicable = _tmp_1 != 0;
        _item.isPublicable = _tmpIsPublicable;
        final boolean _tmpIsDownloaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_2 != 0;
        _item.isDownloaded = _tmpIsDownloaded;
        final boolean _tmpIsNewVersion;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewVersion);
        _tmpIsNewVersion = _tmp_3 != 0;
        _item.isNewVersion = _tmpIsNewVersion;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column lookup throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }
}
