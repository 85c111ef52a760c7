/*
 * Persists MConversation objects in the MConversation SQLite table through Room and reads them
 * back. Writes go through a single insertion adapter that binds 44 fields to positional
 * parameters, a deletion adapter keyed on convId, and three shared statements for clearing the
 * table, deleting one conversation and setting its pin flag. Every write method checks it is not
 * inside a suspending transaction, opens its own transaction, and commits only when the statement
 * finishes without throwing. getAll maps each column back by name, rebuilding booleans from 0/1
 * integers and lastMessage through ConversationTypeConverter, the same converter that insert uses
 * to store it.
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

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.model.ConversationTypeConverter;
import ms.imfusion.model.MConversation;

/**
 * DAO over the MConversation table; every public method is a blocking call that works through the
 * one RoomDatabase passed to the constructor.
 */
@SuppressWarnings("unchecked")
public final class MConversationDao_Impl implements MConversationDao {
  /**
   * Database shared by all adapters and statements below; each method begins and ends its
   * transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that collides with an existing key or unique constraint is
   * replaced rather than making the insert fail.
   */
  private final EntityInsertionAdapter<MConversation> __insertionAdapterOfMConversation;

  /**
   * Deletes by convId alone; no other field of the passed object takes part in the match.
   */
  private final EntityDeletionOrUpdateAdapter<MConversation> __deletionAdapterOfMConversation;

  /**
   * Shared statements are compiled once and reused, so each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Deletes a single conversation by its convId string rather than by an object.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Changes only the isChatPinned column of the row matching a convId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public MConversationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one MConversation into the INSERT statement; used by both insert and insertAll.
    this.__insertionAdapterOfMConversation = new EntityInsertionAdapter<MConversation>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter indexes 1 to 44 used in bind, so adding, removing
        // or moving a column means changing this list and every later index in bind together.
        return "INSERT OR REPLACE INTO `MConversation` (`id`,`objectType`,`modelDirty`,`name`,`noOfNewMsgs`,`state`,`convSubType`,`updatedTime`,`isGroup`,`isOpen`,`creatorID`,`isDataStale`,`lastMessage`,`profileImageUrl`,`isUnread`,`createdAt`,`typingString`,`isHyperRealComing`,`folderID`,`hasDefaultPhoto`,`bgColor`,`isDetailsAvailable`,`creatorName`,`memberTotalCount`,`isMute`,`muteEndTime`,`isDefaultTeam`,`canInviteMembers`,`invitationSettings`,`teamType`,`otherUserID`,`isMsgReceivedInBG`,`imPermission`,`isTeamAdmin`,`canViewMember`,`importantMsgPermission`,`hasImportantMessage`,`importantMessageCount`,`convSpecialType`,`otherUsersCanJoin`,`lastAnimatedMsgId`,`iconProperties`,`isChatPinned`,`convId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MConversation value) {
        // Nullable string fields are bound as SQL NULL when absent, because bindString does not
        // accept null.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType and modelDirty are widened to long for binding; getAll narrows them back to
        // byte.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindLong(5, value.noOfNewMsgs);
        stmt.bindLong(6, value.state);
        if (value.convSubType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.convSubType);
        }
        if (value.updatedTime == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.updatedTime);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; for example isGroup true binds 1, and getAll turns any
        // nonzero value back into true.
        _tmp = value.isGroup ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOpen ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.creatorID == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.creatorID);
        }
        final int _tmp_2;
        _tmp_2 = value.isDataStale ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // lastMessage is not a plain column type, so it is turned into a string first; a null
        // result from the converter is stored as NULL.
        final String _tmp_3 = ConversationTypeConverter.myObjectsToStoredString(value.lastMessage);
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        if (value.profileImageUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.profileImageUrl);
        }
        final int _tmp_4;
        _tmp_4 = value.isUnread ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        // createdAt is bound as a long with no null check, so it always has a value in the row.
        stmt.bindLong(16, value.createdAt);
        if (value.typingString == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.typingString);
        }
        final int _tmp_5;
        _tmp_5 = value.isHyperRealComing ? 1 : 0;
        stmt.bindLong(18, _tmp_5);
        if (value.folderID == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.folderID);
        }
        final int _tmp_6;
        _tmp_6 = value.hasDefaultPhoto ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        stmt.bindLong(21, value.bgColor);
        final int _tmp_7;
        _tmp_7 = value.isDetailsAvailable ? 1 : 0;
        stmt.bindLong(22, _tmp_7);
        if (value.creatorName == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.creatorName);
        }
        stmt.bindLong(24, value.memberTotalCount);
        final int _tmp_8;
        _tmp_8 = value.isMute ? 1 : 0;
        stmt.bindLong(25, _tmp_8);
        if (value.muteEndTime == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.muteEndTime);
        }
        final int _tmp_9;
        _tmp_9 = value.isDefaultTeam ? 1 : 0;
        stmt.bindLong(27, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.canInviteMembers ? 1 : 0;
        stmt.bindLong(28, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.invitationSettings ? 1 : 0;
        stmt.bindLong(29, _tmp_11);
        stmt.bindLong(30, value.teamType);
        if (value.otherUserID == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.otherUserID);
        }
        final int _tmp_12;
        _tmp_12 = value.isMsgReceivedInBG ? 1 : 0;
        stmt.bindLong(32, _tmp_12);
        if (value.imPermission == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.imPermission);
        }
        final int _tmp_13;
        _tmp_13 = value.isTeamAdmin ? 1 : 0;
        stmt.bindLong(34, _tmp_13);
        if (value.canViewMember == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.canViewMember);
        }
        if (value.importantMsgPermission == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.importantMsgPermission);
        }
        // hasImportantMessage and importantMessageCount are numbers, not booleans, so they are
        // stored as is with no 1/0 mapping.
        stmt.bindLong(37, value.hasImportantMessage);
        stmt.bindLong(38, value.importantMessageCount);
        final int _tmp_14;
        // convSpecialType is a boolean field and follows the same 1/0 mapping as the other flags.
        _tmp_14 = value.convSpecialType ? 1 : 0;
        stmt.bindLong(39, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.otherUsersCanJoin ? 1 : 0;
        stmt.bindLong(40, _tmp_15);
        if (value.lastAnimatedMsgId == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.lastAnimatedMsgId);
        }
        if (value.iconProperties == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.iconProperties);
        }
        final int _tmp_16;
        _tmp_16 = value.isChatPinned ? 1 : 0;
        stmt.bindLong(43, _tmp_16);
        // convId is the last parameter, index 44, matching its place at the end of the column
        // list.
        if (value.convId == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.convId);
        }
      }
    };
    // Deletion adapter: binds the entity's convId into the single WHERE parameter.
    this.__deletionAdapterOfMConversation = new EntityDeletionOrUpdateAdapter<MConversation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MConversation` WHERE `convId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MConversation value) {
        // A null convId binds NULL, and `convId = NULL` is never true in SQL, so such an object
        // deletes nothing.
        if (value.convId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.convId);
        }
      }
    };
    // Removes every row in the table with one statement; no WHERE clause.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MConversation";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter, but takes the id directly so callers need no
        // MConversation object.
        final String _query = "DELETE FROM MConversation where convId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the pin flag and parameter 2 is the convId, in the order they appear in
        // the SQL.
        final String _query = "UPDATE MConversation SET isChatPinned=? WHERE convId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one conversation inside its own transaction.
   */
  @Override
  public void insert(final MConversation contacts) {
    // Fails fast if called from within a suspending Room transaction, where this blocking call
    // must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMConversation.insert(contacts);
      // Marking success before endTransaction makes the write commit; if insert throws, this line
      // is skipped and endTransaction rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final ArrayList<MConversation> contactsArrayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element rolls back all
      // earlier ones; an empty list writes nothing and still commits.
      __insertionAdapterOfMConversation.insert(contactsArrayList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MConversation contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this object's convId; the number of rows removed is not passed
      // back to the caller.
      __deletionAdapterOfMConversation.handle(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound because the statement has no parameters.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    // Acquire before binding so the id is written into the statement this call will run, not one
    // another call could be using.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded; a missing id is not reported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release after endTransaction, in finally, so the shared statement is freed whether or not
      // the delete succeeds.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void update(final String id, final boolean pinned) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    final int _tmp;
    // pinned is stored as 1 or 0 so it reads back through the same nonzero test getAll uses for
    // isChatPinned.
    _tmp = pinned ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null id matches no row, so the update changes nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Rows affected are not checked; an unknown id leaves the table as it was without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public List<MConversation> getAll() {
    final String _sql = "SELECT * FROM MConversation";
    // The query is acquired with 0 bind arguments because the SQL has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, and false asks DBUtil not to copy the cursor, so rows are
    // read straight from it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // if a column is absent, for example when the table lacks a column this mapping expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNoOfNewMsgs = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfNewMsgs");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfConvSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSubType");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfIsDataStale = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataStale");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImageUrl");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfTypingString = CursorUtil.getColumnIndexOrThrow(_cursor, "typingString");
      final int _cursorIndexOfIsHyperRealComing = CursorUtil.getColumnIndexOrThrow(_cursor, "isHyperRealComing");
      final int _cursorIndexOfFolderID = CursorUtil.getColumnIndexOrThrow(_cursor, "folderID");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDetailsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isDetailsAvailable");
      final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
      final int _cursorIndexOfMemberTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberTotalCount");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfMuteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "muteEndTime");
      final int _cursorIndexOfIsDefaultTeam = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultTeam");
      final int _cursorIndexOfCanInviteMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canInviteMembers");
      final int _cursorIndexOfInvitationSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationSettings");
      final int _cursorIndexOfTeamType = CursorUtil.getColumnIndexOrThrow(_cursor, "teamType");
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfIsMsgReceivedInBG = CursorUtil.getColumnIndexOrThrow(_cursor, "isMsgReceivedInBG");
      final int _cursorIndexOfImPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "imPermission");
      final int _cursorIndexOfIsTeamAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeamAdmin");
      final int _cursorIndexOfCanViewMember = CursorUtil.getColumnIndexOrThrow(_cursor, "canViewMember");
      final int _cursorIndexOfImportantMsgPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMsgPermission");
      final int _cursorIndexOfHasImportantMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "hasImportantMessage");
      final int _cursorIndexOfImportantMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMessageCount");
      final int _cursorIndexOfConvSpecialType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSpecialType");
      final int _cursorIndexOfOtherUsersCanJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUsersCanJoin");
      final int _cursorIndexOfLastAnimatedMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAnimatedMsgId");
      final int _cursorIndexOfIconProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperties");
      final int _cursorIndexOfIsChatPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isChatPinned");
      final int _cursorIndexOfConvId = CursorUtil.getColumnIndexOrThrow(_cursor, "convId");
      // Capacity matches the row count; an empty table gives an empty list, never null.
      final List<MConversation> _result = new ArrayList<MConversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MConversation _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpNoOfNewMsgs;
        _tmpNoOfNewMsgs = _cursor.getInt(_cursorIndexOfNoOfNewMsgs);
        // id, name and noOfNewMsgs go through the constructor; every other field is assigned after
        // construction, so any defaults the constructor sets for them are overwritten by the
        // stored values.
        _item = new MConversation(_tmpId,_tmpName,_tmpNoOfNewMsgs);
        final short _tmpObjectType;
        // Byte fields are read as short and cast down; a stored value outside the byte range
        // wraps, for example 300 becomes 44.
        _tmpObjectType = _cursor.getShort(_cursorIndexOfObjectType);
        _item.objectType = (byte) _tmpObjectType;
        final short _tmpModelDirty;
        _tmpModelDirty = _cursor.getShort(_cursorIndexOfModelDirty);
        _item.modelDirty = (byte) _tmpModelDirty;
        final short _tmpState;
        _tmpState = _cursor.getShort(_cursorIndexOfState);
        _item.state = (byte) _tmpState;
        if (_cursor.isNull(_cursorIndexOfConvSubType)) {
          _item.convSubType = null;
        } else {
          _item.convSubType = _cursor.getString(_cursorIndexOfConvSubType);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _item.updatedTime = null;
        } else {
          _item.updatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
        // Any nonzero stored value reads as true, so only 0 gives false.
        _item.isGroup = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
        _item.isOpen = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorID)) {
          _item.creatorID = null;
        } else {
          _item.creatorID = _cursor.getString(_cursorIndexOfCreatorID);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDataStale);
        _item.isDataStale = _tmp_2 != 0;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfLastMessage);
        }
        // The converter receives null when the column is NULL, mirroring how insert stores a null
        // converter result.
        _item.lastMessage = ConversationTypeConverter.storedStringToMyObjects(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfProfileImageUrl)) {
          _item.profileImageUrl = null;
        } else {
          _item.profileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUnread);
        _item.isUnread = _tmp_4 != 0;
        // createdAt is read as a long with no null check, matching insert, which always binds a
        // value.
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfTypingString)) {
          _item.typingString = null;
        } else {
          _item.typingString = _cursor.getString(_cursorIndexOfTypingString);
        }
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHyperRealComing);
        _item.isHyperRealComing = _tmp_5 != 0;
        if (_cursor.isNull(_cursorIndexOfFolderID)) {
          _item.folderID = null;
        } else {
          _item.folderID = _cursor.getString(_cursorIndexOfFolderID);
        }
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        _item.hasDefaultPhoto = _tmp_6 != 0;
        _item.bgColor = _cursor.getInt(_cursorIndexOfBgColor);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsDetailsAvailable);
        _item.isDetailsAvailable = _tmp_7 != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorName)) {
          _item.creatorName = null;
        } else {
          _item.creatorName = _cursor.getString(_cursorIndexOfCreatorName);
        }
        _item.memberTotalCount = _cursor.getInt(_cursorIndexOfMemberTotalCount);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsMute);
        _item.isMute = _tmp_8 != 0;
        if (_cursor.isNull(_cursorIndexOfMuteEndTime)) {
          _item.muteEndTime = null;
        } else {
          _item.muteEndTime = _cursor.getString(_cursorIndexOfMuteEndTime);
        }
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsDefaultTeam);
        _item.isDefaultTeam = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCanInviteMembers);
        _item.canInviteMembers = _tmp_10 != 0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfInvitationSettings);
        _item.invitationSettings = _tmp_11 != 0;
        // teamType is an int read directly, with no boolean mapping.
        _item.teamType = _cursor.getInt(_cursorIndexOfTeamType);
        if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
          _item.otherUserID = null;
        } else {
          _item.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
        }
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsMsgReceivedInBG);
        _item.isMsgReceivedInBG = _tmp_12 != 0;
        if (_cursor.isNull(_cursorIndexOfImPermission)) {
          _item.imPermission = null;
        } else {
          _item.imPermission = _cursor.getString(_cursorIndexOfImPermission);
        }
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsTeamAdmin);
        _item.isTeamAdmin = _tmp_13 != 0;
        if (_cursor.isNull(_cursorIndexOfCanViewMember)) {
          _item.canViewMember = null;
        } else {
          _item.canViewMember = _cursor.getString(_cursorIndexOfCanViewMember);
        }
        if (_cursor.isNull(_cursorIndexOfImportantMsgPermission)) {
          _item.importantMsgPermission = null;
        } else {
          _item.importantMsgPermission = _cursor.getString(_cursorIndexOfImportantMsgPermission);
        }
        // hasImportantMessage is read back as an int, matching how insert stores it.
        _item.hasImportantMessage = _cursor.getInt(_cursorIndexOfHasImportantMessage);
        _item.importantMessageCount = _cursor.getInt(_cursorIndexOfImportantMessageCount);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfConvSpecialType);
        _item.convSpecialType = _tmp_14 != 0;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfOtherUsersCanJoin);
        _item.otherUsersCanJoin = _tmp_15 != 0;
        if (_cursor.isNull(_cursorIndexOfLastAnimatedMsgId)) {
          _item.lastAnimatedMsgId = null;
        } else {
          _item.lastAnimatedMsgId = _cursor.getString(_cursorIndexOfLastAnimatedMsgId);
        }
        if (_cursor.isNull(_cursorIndexOfIconProperties)) {
          _item.iconProperties = null;
        } else {
          _item.iconProperties = _cursor.getString(_cursorIndexOfIconProperties);
        }
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsChatPinned);
        _item.isChatPinned = _tmp_16 != 0;
        // convId is read last and may be null if a row was stored with a null convId.
        if (_cursor.isNull(_cursorIndexOfConvId)) {
          _item.convId = null;
        } else {
          _item.convId = _cursor.getString(_cursorIndexOfConvId);
        }
        // Each row becomes a new MConversation object; rows are added in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both are freed even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
