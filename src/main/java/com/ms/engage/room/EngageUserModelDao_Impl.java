/*
 * Persists EngageUser records in the EngageUser table and loads them back. The insertion adapter
 * flattens each user into 32 columns: strings bind as text or NULL, byte and int fields and
 * activeAt as integers, booleans as 1 or 0, and customStatusModel as a string produced by a shared
 * LibTypeConverter. getAll reverses that mapping. It builds each user from its id and name through
 * the constructor and then sets the remaining fields. Every write runs in its own transaction, and
 * the delete statement is compiled once and reused.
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

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.model.LibTypeConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EngageUserModelDao_Impl implements EngageUserModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EngageUser> __insertionAdapterOfEngageUser;

  /**
   * One converter instance serves both directions: bind turns customStatusModel into a string and
   * getAll turns that string back. restoreCustomStatusModel and storedCustomStatusMode must stay
   * inverse of each other, or status data changes on a round trip.
   */
  private final LibTypeConverter libTypeConverter = new LibTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EngageUserModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The placeholder order follows the 32-name column list, so a new field needs an entry in that
    // list, a bind at the next index and a matching cursor read in getAll. OR REPLACE overwrites
    // an existing row with the same key instead of failing.
    this.__insertionAdapterOfEngageUser = new EntityInsertionAdapter<EngageUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EngageUser` (`id`,`objectType`,`modelDirty`,`name`,`presence`,`presenceStr`,`activeAt`,`userID`,`imageUrl`,`emailId`,`serverEmailId`,`aka`,`platform`,`IAmFollowing`,`followingMe`,`followerCount`,`followingCount`,`conversationId`,`contactId`,`userType`,`userRole`,`userMentionName`,`hasDefaultPhoto`,`bgColor`,`isDeactivated`,`userHumanMentionName`,`bannerUrl`,`bannerColor`,`additionalInfo`,`customStatusModel`,`isBlock`,`isInnerCircle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EngageUser value) {
        // Each nullable String column is bound as NULL when the field is null; the primitive
        // columns need no such check.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType, modelDirty and presence are bytes widened to long here; getAll narrows them
        // back with a byte cast.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindLong(5, value.presence);
        if (value.presenceStr == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.presenceStr);
        }
        // activeAt is a long and keeps its full 64-bit value in the integer column.
        stmt.bindLong(7, value.activeAt);
        if (value.userID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userID);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.imageUrl);
        }
        if (value.emailId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.emailId);
        }
        if (value.serverEmailId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.serverEmailId);
        }
        if (value.aka == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.aka);
        }
        if (value.platform == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.platform);
        }
        if (value.IAmFollowing == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.IAmFollowing);
        }
        if (value.followingMe == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.followingMe);
        }
        if (value.followerCount == null) {
          // followerCount and followingCount are stored as text, matching their String fields, not
          // as numbers.
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.followerCount);
        }
        if (value.followingCount == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.followingCount);
        }
        if (value.conversationId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.conversationId);
        }
        if (value.contactId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.contactId);
        }
        if (value.userType == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.userType);
        }
        if (value.userRole == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.userRole);
        }
        if (value.userMentionName == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.userMentionName);
        }
        // Booleans are stored as 1 for true and 0 for false, since the column holds an integer.
        final int _tmp;
        _tmp = value.hasDefaultPhoto ? 1 : 0;
        stmt.bindLong(23, _tmp);
        // bgColor is an int; any int value, negative included, comes back unchanged through getInt
        // in getAll.
        stmt.bindLong(24, value.bgColor);
        final int _tmp_1;
        _tmp_1 = value.isDeactivated ? 1 : 0;
        stmt.bindLong(25, _tmp_1);
        if (value.userHumanMentionName == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.userHumanMentionName);
        }
        if (value.bannerUrl == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.bannerUrl);
        }
        if (value.bannerColor == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.bannerColor);
        }
        if (value.additionalInfo == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.additionalInfo);
        }
        final String _tmp_2;
        // The converter's result decides the column value: when it returns null, NULL is stored
        // whatever the field held.
        _tmp_2 = libTypeConverter.restoreCustomStatusModel(value.customStatusModel);
        if (_tmp_2 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_2);
        }
        // isBlock and isInnerCircle are read through accessor methods, unlike the public fields
        // above, but are stored the same 1/0 way.
        final int _tmp_3 = value.isBlock() ? 1 : 0;
        stmt.bindLong(31, _tmp_3);
        final int _tmp_4 = value.isInnerCircle() ? 1 : 0;
        stmt.bindLong(32, _tmp_4);
      }
    };
    // Compiled once and shared by every deleteAll call through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EngageUser";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EngageUser user) {
    // Rejects a call from inside a suspending transaction; the insert commits only if
    // setTransactionSuccessful is reached, otherwise endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEngageUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final ArrayList<EngageUser> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failing row rolls back every user in
      // it; with OR REPLACE a duplicate id later in the list wins.
      __insertionAdapterOfEngageUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even when the delete throws.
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
  public List<EngageUser> getAll() {
    final String _sql = "SELECT * FROM EngageUser";
    // Pooled statement with no arguments, returned to the pool in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 32 column positions are resolved by name once. SELECT * must still return each of
      // these names, or getColumnIndexOrThrow throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
      final int _cursorIndexOfPresenceStr = CursorUtil.getColumnIndexOrThrow(_cursor, "presenceStr");
      final int _cursorIndexOfActiveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "activeAt");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "emailId");
      final int _cursorIndexOfServerEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverEmailId");
      final int _cursorIndexOfAka = CursorUtil.getColumnIndexOrThrow(_cursor, "aka");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfIAmFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "IAmFollowing");
      final int _cursorIndexOfFollowingMe = CursorUtil.getColumnIndexOrThrow(_cursor, "followingMe");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followerCount");
      final int _cursorIndexOfFollowingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followingCount");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "userRole");
      final int _cursorIndexOfUserMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userMentionName");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeactivated");
      final int _cursorIndexOfUserHumanMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userHumanMentionName");
      final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerUrl");
      final int _cursorIndexOfBannerColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerColor");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfCustomStatusModel = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatusModel");
      final int _cursorIndexOfIsBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlock");
      final int _cursorIndexOfIsInnerCircle = CursorUtil.getColumnIndexOrThrow(_cursor, "isInnerCircle");
      // Capacity is preset from the row count; an empty table gives an empty list.
      final List<EngageUser> _result = new ArrayList<EngageUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EngageUser _item;
        final String _tmpId;
        // id and name are read first because the EngageUser constructor takes them. Every other
        // field is assigned after construction and overwrites whatever value the new object held.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new EngageUser(_tmpId,_tmpName);
        final byte _tmpObjectType;
        // Read as a short and cast to byte. Values written from a byte fit exactly, but a column
        // value outside -128..127 wraps: 300 becomes 44.
        _tmpObjectType = (byte) _cursor.getShort(_cursorIndexOfObjectType);
        _item.objectType = _tmpObjectType;
        final byte _tmpModelDirty;
        _tmpModelDirty = (byte) _cursor.getShort(_cursorIndexOfModelDirty);
        _item.modelDirty = _tmpModelDirty;
        final byte _tmpPresence;
        _tmpPresence = (byte) _cursor.getShort(_cursorIndexOfPresence);
        _item.presence = _tmpPresence;
        final String _tmpPresenceStr;
        _tmpPresenceStr = _cursor.getString(_cursorIndexOfPresenceStr);
        _item.presenceStr = _tmpPresenceStr;
        final long _tmpActiveAt;
        // Read with getLong so activeAt keeps all 64 bits written by bindLong.
        _tmpActiveAt = _cursor.getLong(_cursorIndexOfActiveAt);
        _item.activeAt = _tmpActiveAt;
        final String _tmpUserID;
        // getString returns null for a NULL column, so null String fields survive the round trip
        // as null.
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        _item.userID = _tmpUserID;
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.imageUrl = _tmpImageUrl;
        final String _tmpEmailId;
        _tmpEmailId = _cursor.getString(_cursorIndexOfEmailId);
        _item.emailId = _tmpEmailId;
        final String _tmpServerEmailId;
        _tmpServerEmailId = _cursor.getString(_cursorIndexOfServerEmailId);
        _item.serverEmailId = _tmpServerEmailId;
        final String _tmpAka;
        _tmpAka = _cursor.getString(_cursorIndexOfAka);
        _item.aka = _tmpAka;
        final String _tmpPlatform;
        _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        _item.platform = _tmpPlatform;
        final String _tmpIAmFollowing;
        _tmpIAmFollowing = _cursor.getString(_cursorIndexOfIAmFollowing);
        _item.IAmFollowing = _tmpIAmFollowing;
        final String _tmpFollowingMe;
        _tmpFollowingMe = _cursor.getString(_cursorIndexOfFollowingMe);
        _item.followingMe = _tmpFollowingMe;
        final String _tmpFollowerCount;
        _tmpFollowerCount = _cursor.getString(_cursorIndexOfFollowerCount);
        _item.followerCount = _tmpFollowerCount;
        final String _tmpFollowingCount;
        _tmpFollowingCount = _cursor.getString(_cursorIndexOfFollowingCount);
        _item.followingCount = _tmpFollowingCount;
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        _item.conversationId = _tmpConversationId;
        final String _tmpContactId;
        _tmpContactId = _cursor.getString(_cursorIndexOfContactId);
        _item.contactId = _tmpContactId;
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _item.userType = _tmpUserType;
        final String _tmpUserRole;
        _tmpUserRole = _cursor.getString(_cursorIndexOfUserRole);
        _item.userRole = _tmpUserRole;
        final String _tmpUserMentionName;
        _tmpUserMentionName = _cursor.getString(_cursorIndexOfUserMentionName);
        _item.userMentionName = _tmpUserMentionName;
        final boolean _tmpHasDefaultPhoto;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        // Any non-zero stored value reads as true, not only 1.
        _tmpHasDefaultPhoto = _tmp != 0;
        _item.hasDefaultPhoto = _tmpHasDefaultPhoto;
        final int _tmpBgColor;
        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
        _item.bgColor = _tmpBgColor;
        final boolean _tmpIsDeactivated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeactivated);
        _tmpIsDeactivated = _tmp_1 != 0;
        _item.isDeactivated = _tmpIsDeactivated;
        final String _tmpUserHumanMentionName;
        _tmpUserHumanMentionName = _cursor.getString(_cursorIndexOfUserHumanMentionName);
        _item.userHumanMentionName = _tmpUserHumanMentionName;
        final String _tmpBannerUrl;
        _tmpBannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
        _item.bannerUrl = _tmpBannerUrl;
        final String _tmpBannerColor;
        _tmpBannerColor = _cursor.getString(_cursorIndexOfBannerColor);
        _item.bannerColor = _tmpBannerColor;
        final String _tmpAdditionalInfo;
        _tmpAdditionalInfo = _cursor.getString(_cursorIndexOfAdditionalInfo);
        _item.additionalInfo = _tmpAdditionalInfo;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCustomStatusModel);
        // The stored string, possibly null, is handed to the converter, and the converter decides
        // what a null becomes.
        _item.customStatusModel = libTypeConverter.storedCustomStatusMode(_tmp_2);
        final boolean _tmpIsBlock;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsBlock);
        _tmpIsBlock = _tmp_3 != 0;
        // Set through setters, mirroring the accessor reads used when binding.
        _item.setBlock(_tmpIsBlock);
        final boolean _tmpIsInnerCircle;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsInnerCircle);
        _tmpIsInnerCircle = _tmp_4 != 0;
        _item.setInnerCircle(_tmpIsInnerCircle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed before the pooled statement is released, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
