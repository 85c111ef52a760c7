/*
 * Persists Post objects to and from the Room-managed `Post` SQLite table: writes go through
 * statement objects built once in the constructor, and reads map each result row back to a Post
 * field by field. The insertion adapter binds 75 Post fields to positional parameters in the same
 * order as its column list, and getAll reverses that mapping by column name, so the query, the
 * bind indexes and the read-back code must change together. Booleans travel as 1/0 integers and
 * attachments pass through FeedTypeConverter in both directions. Each write method checks it is
 * not inside a suspending transaction, opens a transaction, and commits only if its statement
 * finishes without throwing.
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

import com.ms.engage.Cache.FeedTypeConverter;
import com.ms.engage.Cache.Post;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PostDao_Impl implements PostDao {
  /**
   * Database shared by every adapter and statement below; because all transaction calls go through
   * it, the adapters' writes join the transaction opened by the calling DAO method.
   */
  private final RoomDatabase __db;

  /**
   * Reused by both insert and insertAll, so a single Post and a batch are written with identical
   * SQL and identical binding.
   */
  private final EntityInsertionAdapter<Post> __insertionAdapterOfPost;

  /**
   * Builds a delete keyed only on postID; the other fields of the Post passed in are ignored, so
   * two objects with the same postID remove the same row.
   */
  private final EntityDeletionOrUpdateAdapter<Post> __deletionAdapterOfPost;

  /**
   * Parameterless statement used only by deleteAll; every acquire must be paired with a release so
   * the statement can be handed out again on later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only creates the adapter and statement objects; no SQL is executed here, so constructing the
   * DAO does not touch the table.
   */
  public PostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPost = new EntityInsertionAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is deleted and replaced
        // instead of the insert failing, so insert also acts as an update. The column order here
        // defines parameter indexes 1 to 75 used in bind; adding a column means adding a name, a
        // matching ? and a bind call at the same index.
        return "INSERT OR REPLACE INTO `Post` (`id`,`objectType`,`modelDirty`,`postID`,`name`,`shortName`,`description`,`stripDesc`,`creatorName`,`creatorID`,`createdAt`,`creatorImgUrl`,`tile_image`,`commentCount`,`assocFeedID`,`canComment`,`canEdit`,`canDelete`,`canMove`,`canDuplicate`,`mLink`,`type`,`isAcknowledge`,`isAckRequired`,`attachments`,`updatedByName`,`updatedByID`,`updatedAt`,`updatedByImgUrl`,`viewsCount`,`likeCount`,`superlikeCount`,`hahaCount`,`yayCount`,`wowCount`,`sadCount`,`isLiked`,`isSuperliked`,`isHaha`,`isYay`,`isWow`,`isSad`,`uiParentId`,`parentId`,`isExplored`,`isExploredPermission`,`children_count`,`isPinned`,`postDBType`,`isVoiceEnabled`,`voiceUrl`,`canShowViewCount`,`canShowReactions`,`isCompanyPost`,`isScheduled`,`expireOption`,`expiresOn`,`scheduledOn`,`isDraft`,`canSeeAckMembers`,`ackCount`,`postURL`,`conversation_id`,`isCompanyAnnouncement`,`isAnnouncement`,`isCompanyMustRead`,`isDepartmentMustRead`,`teamName`,`postTitleLocale`,`showTranslatedText`,`isShowingTranslatedlText`,`postTitleTranslatedText`,`isAlertPost`,`iconProperties`,`canSeeViewMembers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 75 parameters for one Post. Nullable references go through bindNull so a null
      // field is stored as SQL NULL, while primitive fields are bound directly with no null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // Every String field follows this pattern: bindString is never handed null, and a null
        // field becomes NULL in the row, which getAll reads back as null.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType and modelDirty are widened to long for storage; getAll narrows them back to
        // byte, so values written here always round-trip unchanged.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.postID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.postID);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.shortName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shortName);
        }
        if (value.description == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.description);
        }
        if (value.stripDesc == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.stripDesc);
        }
        if (value.creatorName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.creatorName);
        }
        if (value.creatorID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.creatorID);
        }
        if (value.createdAt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.createdAt);
        }
        if (value.creatorImgUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.creatorImgUrl);
        }
        if (value.tile_image == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.tile_image);
        }
        stmt.bindLong(14, value.commentCount);
        if (value.assocFeedID == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.assocFeedID);
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; getAll
        // treats any nonzero value as true.
        final int _tmp;
        _tmp = value.canComment ? 1 : 0;
        stmt.bindLong(16, _tmp);
        final int _tmp_1;
        _tmp_1 = value.canEdit ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.canDelete ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.canMove ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.canDuplicate ? 1 : 0;
        stmt.bindLong(20, _tmp_4);
        if (value.mLink == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.mLink);
        }
        stmt.bindLong(22, value.type);
        final int _tmp_5;
        _tmp_5 = value.isAcknowledge ? 1 : 0;
        stmt.bindLong(23, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isAckRequired ? 1 : 0;
        stmt.bindLong(24, _tmp_6);
        // Attachments are stored as the single string produced by restoreAttachment, or NULL when
        // it returns null; getAll rebuilds the field with storedAttachment, so those two converter
        // methods must remain inverses for the value to survive a round trip.
        final String _tmp_7 = FeedTypeConverter.restoreAttachment(value.attachments);
        if (_tmp_7 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_7);
        }
        if (value.updatedByName == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.updatedByName);
        }
        if (value.updatedByID == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.updatedByID);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.updatedAt);
        }
        if (value.updatedByImgUrl == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.updatedByImgUrl);
        }
        // Reaction counts occupy indexes 30 to 36 and are bound as plain integers because they are
        // primitives that cannot be null.
        stmt.bindLong(30, value.viewsCount);
        stmt.bindLong(31, value.likeCount);
        stmt.bindLong(32, value.superlikeCount);
        stmt.bindLong(33, value.hahaCount);
        stmt.bindLong(34, value.yayCount);
        stmt.bindLong(35, value.wowCount);
        stmt.bindLong(36, value.sadCount);
        final int _tmp_8;
        _tmp_8 = value.isLiked ? 1 : 0;
        stmt.bindLong(37, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isSuperliked ? 1 : 0;
        stmt.bindLong(38, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isHaha ? 1 : 0;
        stmt.bindLong(39, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isYay ? 1 : 0;
        stmt.bindLong(40, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.isWow ? 1 : 0;
        stmt.bindLong(41, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.isSad ? 1 : 0;
        stmt.bindLong(42, _tmp_13);
        if (value.uiParentId == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.uiParentId);
        }
        if (value.parentId == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.parentId);
        }
        final int _tmp_14;
        _tmp_14 = value.isExplored ? 1 : 0;
        stmt.bindLong(45, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.isExploredPermission ? 1 : 0;
        stmt.bindLong(46, _tmp_15);
        stmt.bindLong(47, value.children_count);
        final int _tmp_16;
        _tmp_16 = value.isPinned ? 1 : 0;
        stmt.bindLong(48, _tmp_16);
        if (value.postDBType == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.postDBType);
        }
        final int _tmp_17;
        _tmp_17 = value.isVoiceEnabled ? 1 : 0;
        stmt.bindLong(50, _tmp_17);
        if (value.voiceUrl == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.voiceUrl);
        }
        final int _tmp_18;
        _tmp_18 = value.canShowViewCount ? 1 : 0;
        stmt.bindLong(52, _tmp_18);
        final int _tmp_19;
        _tmp_19 = value.canShowReactions ? 1 : 0;
        stmt.bindLong(53, _tmp_19);
        final int _tmp_20;
        _tmp_20 = value.isCompanyPost ? 1 : 0;
        stmt.bindLong(54, _tmp_20);
        final int _tmp_21;
        _tmp_21 = value.isScheduled ? 1 : 0;
        stmt.bindLong(55, _tmp_21);
        if (value.expireOption == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.expireOption);
        }
        if (value.expiresOn == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.expiresOn);
        }
        // scheduledOn is bound as a long and read back with getLong, so its full 64-bit value is
        // preserved.
        stmt.bindLong(58, value.scheduledOn);
        final int _tmp_22;
        _tmp_22 = value.isDraft ? 1 : 0;
        stmt.bindLong(59, _tmp_22);
        final int _tmp_23;
        _tmp_23 = value.canSeeAckMembers ? 1 : 0;
        stmt.bindLong(60, _tmp_23);
        stmt.bindLong(61, value.ackCount);
        if (value.postURL == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.postURL);
        }
        // conversation_id is the only boxed number in the row; null is stored as NULL and getAll
        // checks isNull before reading it, so a missing value comes back as null rather than as 0.
        if (value.conversation_id == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindLong(63, value.conversation_id);
        }
        final int _tmp_24;
        _tmp_24 = value.isCompanyAnnouncement ? 1 : 0;
        stmt.bindLong(64, _tmp_24);
        final int _tmp_25;
        _tmp_25 = value.isAnnouncement ? 1 : 0;
        stmt.bindLong(65, _tmp_25);
        final int _tmp_26;
        _tmp_26 = value.isCompanyMustRead ? 1 : 0;
        stmt.bindLong(66, _tmp_26);
        final int _tmp_27;
        _tmp_27 = value.isDepartmentMustRead ? 1 : 0;
        stmt.bindLong(67, _tmp_27);
        if (value.teamName == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindString(68, value.teamName);
        }
        if (value.postTitleLocale == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.postTitleLocale);
        }
        final int _tmp_28;
        _tmp_28 = value.showTranslatedText ? 1 : 0;
        stmt.bindLong(70, _tmp_28);
        final int _tmp_29;
        _tmp_29 = value.isShowingTranslatedlText ? 1 : 0;
        stmt.bindLong(71, _tmp_29);
        if (value.postTitleTranslatedText == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindString(72, value.postTitleTranslatedText);
        }
        final int _tmp_30;
        _tmp_30 = value.isAlertPost ? 1 : 0;
        stmt.bindLong(73, _tmp_30);
        if (value.iconProperties == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.iconProperties);
        }
        final int _tmp_31;
        _tmp_31 = value.canSeeViewMembers ? 1 : 0;
        // Index 75 is the last placeholder; the number of ? marks, columns and bind calls must all
        // agree or the statement fails when it is bound or executed.
        stmt.bindLong(75, _tmp_31);
      }
    };
    // Used only by delete; handle binds the given Post's postID and executes this statement once.
    this.__deletionAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Post` WHERE `postID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // A null postID binds NULL, and because `postID = NULL` is never true in SQL, deleting
        // such a Post removes no rows.
        if (value.postID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.postID);
        }
      }
    };
    // A DELETE without a WHERE clause removes every row, and with no parameters the shared
    // statement needs no binding before execution.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Post";
        return _query;
      }
    };
  }

  /**
   * Writes one Post inside its own transaction and returns the SQLite row ID of the inserted row;
   * when OR REPLACE removes a conflicting row first, the ID returned is that of the newly inserted
   * row.
   */
  @Override
  public long insert(final Post post_cache) {
    // Room check that fails fast when this blocking call is made from within a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPost.insertAndReturnId(post_cache);
      // Reached only if insertAndReturnId did not throw; if it is skipped, endTransaction rolls
      // the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path so the transaction is always closed, committing only when
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Writes every post in one transaction, so either all rows are stored or, if any insert throws,
   * none are. An empty list commits a transaction that changes nothing, and because rows are
   * inserted in list order, a later entry replaces an earlier one it conflicts with.
   */
  @Override
  public void insertAll(final ArrayList<Post> posts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One compiled statement is rebound and executed for each element rather than prepared once
      // per Post.
      __insertionAdapterOfPost.insert(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose postID matches the given Post inside a transaction; when no row matches,
   * nothing changes and no error is raised.
   */
  @Override
  public void delete(final Post post_cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is discarded here.
      __deletionAdapterOfPost.handle(post_cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears every row of the table in a single transaction using the shared statement.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, so the statement is
    // never handed back for reuse while this call still owns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is discarded; an empty table simply deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after endTransaction, so even a failed delete returns the statement
      // for the next deleteAll.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads every row and builds one Post per row in cursor order; there is no ORDER BY, so list
   * order is whatever SQLite returns. An empty table yields an empty list rather than null.
   */
  @Override
  public List<Post> getAll() {
    final String _sql = "SELECT * FROM Post";
    // Acquired with zero bind arguments because the query has no placeholders; the pooled query
    // object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first and null means no cancellation
    // signal; the read runs outside any explicit transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once before the loop, so the mapping does not depend
      // on the order SELECT * returns; a missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfPostID = CursorUtil.getColumnIndexOrThrow(_cursor, "postID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStripDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "stripDesc");
      final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfCreatorImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorImgUrl");
      final int _cursorIndexOfTileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_image");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
      final int _cursorIndexOfAssocFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "assocFeedID");
      final int _cursorIndexOfCanComment = CursorUtil.getColumnIndexOrThrow(_cursor, "canComment");
      final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
      final int _cursorIndexOfCanDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "canDelete");
      final int _cursorIndexOfCanMove = CursorUtil.getColumnIndexOrThrow(_cursor, "canMove");
      final int _cursorIndexOfCanDuplicate = CursorUtil.getColumnIndexOrThrow(_cursor, "canDuplicate");
      final int _cursorIndexOfMLink = CursorUtil.getColumnIndexOrThrow(_cursor, "mLink");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsAcknowledge = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledge");
      final int _cursorIndexOfIsAckRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isAckRequired");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final int _cursorIndexOfUpdatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByName");
      final int _cursorIndexOfUpdatedByID = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByID");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfUpdatedByImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByImgUrl");
      final int _cursorIndexOfViewsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewsCount");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfSuperlikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "superlikeCount");
      final int _cursorIndexOfHahaCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hahaCount");
      final int _cursorIndexOfYayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "yayCount");
      final int _cursorIndexOfWowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wowCount");
      final int _cursorIndexOfSadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sadCount");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiked");
      final int _cursorIndexOfIsSuperliked = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuperliked");
      final int _cursorIndexOfIsHaha = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaha");
      final int _cursorIndexOfIsYay = CursorUtil.getColumnIndexOrThrow(_cursor, "isYay");
      final int _cursorIndexOfIsWow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWow");
      final int _cursorIndexOfIsSad = CursorUtil.getColumnIndexOrThrow(_cursor, "isSad");
      final int _cursorIndexOfUiParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "uiParentId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfIsExplored = CursorUtil.getColumnIndexOrThrow(_cursor, "isExplored");
      final int _cursorIndexOfIsExploredPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "isExploredPermission");
      final int _cursorIndexOfChildrenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "children_count");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfPostDBType = CursorUtil.getColumnIndexOrThrow(_cursor, "postDBType");
      final int _cursorIndexOfIsVoiceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isVoiceEnabled");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUrl");
      final int _cursorIndexOfCanShowViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "canShowViewCount");
      final int _cursorIndexOfCanShowReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "canShowReactions");
      final int _cursorIndexOfIsCompanyPost = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyPost");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfExpireOption = CursorUtil.getColumnIndexOrThrow(_cursor, "expireOption");
      final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresOn");
      final int _cursorIndexOfScheduledOn = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledOn");
      final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "isDraft");
      final int _cursorIndexOfCanSeeAckMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canSeeAckMembers");
      final int _cursorIndexOfAckCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ackCount");
      final int _cursorIndexOfPostURL = CursorUtil.getColumnIndexOrThrow(_cursor, "postURL");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
      final int _cursorIndexOfIsCompanyAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyAnnouncement");
      final int _cursorIndexOfIsAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnnouncement");
      final int _cursorIndexOfIsCompanyMustRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyMustRead");
      final int _cursorIndexOfIsDepartmentMustRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isDepartmentMustRead");
      final int _cursorIndexOfTeamName = CursorUtil.getColumnIndexOrThrow(_cursor, "teamName");
      final int _cursorIndexOfPostTitleLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleLocale");
      final int _cursorIndexOfShowTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "showTranslatedText");
      final int _cursorIndexOfIsShowingTranslatedlText = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowingTranslatedlText");
      final int _cursorIndexOfPostTitleTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTranslatedText");
      final int _cursorIndexOfIsAlertPost = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlertPost");
      final int _cursorIndexOfIconProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperties");
      final int _cursorIndexOfCanSeeViewMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canSeeViewMembers");
      // Pre-sized to the row count so adding items does not resize the list.
      final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
      // Each pass consumes one row; moveToNext returns false on an empty cursor, so the body may
      // never run.
      while(_cursor.moveToNext()) {
        final Post _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // id is the only value passed to the Post constructor; every other field is assigned
        // afterward.
        _item = new Post(_tmpId);
        final byte _tmpObjectType;
        // Read as a short and narrowed to byte; a stored value outside -128..127 would wrap, for
        // example 200 becomes -56, but values written by bind always fit because they started as
        // bytes.
        _tmpObjectType = (byte) _cursor.getShort(_cursorIndexOfObjectType);
        _item.objectType = _tmpObjectType;
        final byte _tmpModelDirty;
        _tmpModelDirty = (byte) _cursor.getShort(_cursorIndexOfModelDirty);
        _item.modelDirty = _tmpModelDirty;
        _item.postID = _cursor.getString(_cursorIndexOfPostID);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.shortName = _cursor.getString(_cursorIndexOfShortName);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.stripDesc = _cursor.getString(_cursorIndexOfStripDesc);
        _item.creatorName = _cursor.getString(_cursorIndexOfCreatorName);
        _item.creatorID = _cursor.getString(_cursorIndexOfCreatorID);
        _item.createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.creatorImgUrl = _cursor.getString(_cursorIndexOfCreatorImgUrl);
        _item.tile_image = _cursor.getString(_cursorIndexOfTileImage);
        _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        _item.assocFeedID = _cursor.getString(_cursorIndexOfAssocFeedID);
        final boolean _tmpCanComment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanComment);
        // Any nonzero integer counts as true, so 1 written by bind reads back true and 0 reads
        // back false.
        _tmpCanComment = _tmp != 0;
        _item.canComment = _tmpCanComment;
        final boolean _tmpCanEdit;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanEdit);
        _tmpCanEdit = _tmp_1 != 0;
        _item.canEdit = _tmpCanEdit;
        final boolean _tmpCanDelete;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCanDelete);
        _tmpCanDelete = _tmp_2 != 0;
        _item.canDelete = _tmpCanDelete;
        final boolean _tmpCanMove;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCanMove);
        _tmpCanMove = _tmp_3 != 0;
        _item.canMove = _tmpCanMove;
        final boolean _tmpCanDuplicate;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCanDuplicate);
        _tmpCanDuplicate = _tmp_4 != 0;
        _item.canDuplicate = _tmpCanDuplicate;
        _item.mLink = _cursor.getString(_cursorIndexOfMLink);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsAcknowledge;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAcknowledge);
        _tmpIsAcknowledge = _tmp_5 != 0;
        _item.isAcknowledge = _tmpIsAcknowledge;
        final boolean _tmpIsAckRequired;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsAckRequired);
        _tmpIsAckRequired = _tmp_6 != 0;
        _item.isAckRequired = _tmpIsAckRequired;
        // The raw column text, which may be null when bind stored NULL, is handed unchanged to
        // storedAttachment, which decides what a null becomes.
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfAttachments);
        _item.attachments = FeedTypeConverter.storedAttachment(_tmp_7);
        _item.updatedByName = _cursor.getString(_cursorIndexOfUpdatedByName);
        _item.updatedByID = _cursor.getString(_cursorIndexOfUpdatedByID);
        _item.updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.updatedByImgUrl = _cursor.getString(_cursorIndexOfUpdatedByImgUrl);
        _item.viewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
        _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        _item.superlikeCount = _cursor.getInt(_cursorIndexOfSuperlikeCount);
        _item.hahaCount = _cursor.getInt(_cursorIndexOfHahaCount);
        _item.yayCount = _cursor.getInt(_cursorIndexOfYayCount);
        _item.wowCount = _cursor.getInt(_cursorIndexOfWowCount);
        _item.sadCount = _cursor.getInt(_cursorIndexOfSadCount);
        final boolean _tmpIsLiked;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp_8 != 0;
        _item.isLiked = _tmpIsLiked;
        final boolean _tmpIsSuperliked;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsSuperliked);
        _tmpIsSuperliked = _tmp_9 != 0;
        _item.isSuperliked = _tmpIsSuperliked;
        final boolean _tmpIsHaha;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsHaha);
        _tmpIsHaha = _tmp_10 != 0;
        _item.isHaha = _tmpIsHaha;
        final boolean _tmpIsYay;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsYay);
        _tmpIsYay = _tmp_11 != 0;
        _item.isYay = _tmpIsYay;
        final boolean _tmpIsWow;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsWow);
        _tmpIsWow = _tmp_12 != 0;
        _item.isWow = _tmpIsWow;
        final boolean _tmpIsSad;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsSad);
        _tmpIsSad = _tmp_13 != 0;
        _item.isSad = _tmpIsSad;
        _item.uiParentId = _cursor.getString(_cursorIndexOfUiParentId);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        final boolean _tmpIsExplored;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplored);
        _tmpIsExplored = _tmp_14 != 0;
        _item.isExplored = _tmpIsExplored;
        final boolean _tmpIsExploredPermission;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfIsExploredPermission);
        _tmpIsExploredPermission = _tmp_15 != 0;
        _item.isExploredPermission = _tmpIsExploredPermission;
        _item.children_count = _cursor.getInt(_cursorIndexOfChildrenCount);
        final boolean _tmpIsPinned;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_16 != 0;
        _item.isPinned = _tmpIsPinned;
        _item.postDBType = _cursor.getString(_cursorIndexOfPostDBType);
        final boolean _tmpIsVoiceEnabled;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsVoiceEnabled);
        _tmpIsVoiceEnabled = _tmp_17 != 0;
        _item.isVoiceEnabled = _tmpIsVoiceEnabled;
        _item.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        final boolean _tmpCanShowViewCount;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfCanShowViewCount);
        _tmpCanShowViewCount = _tmp_18 != 0;
        _item.canShowViewCount = _tmpCanShowViewCount;
        final boolean _tmpCanShowReactions;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfCanShowReactions);
        _tmpCanShowReactions = _tmp_19 != 0;
        _item.canShowReactions = _tmpCanShowReactions;
        final boolean _tmpIsCompanyPost;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfIsCompanyPost);
        _tmpIsCompanyPost = _tmp_20 != 0;
        _item.isCompanyPost = _tmpIsCompanyPost;
        final boolean _tmpIsScheduled;
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfIsScheduled);
        _tmpIsScheduled = _tmp_21 != 0;
        _item.isScheduled = _tmpIsScheduled;
        _item.expireOption = _cursor.getString(_cursorIndexOfExpireOption);
        _item.expiresOn = _cursor.getString(_cursorIndexOfExpiresOn);
        // Read as a full long to match the bindLong used on insert.
        _item.scheduledOn = _cursor.getLong(_cursorIndexOfScheduledOn);
        final boolean _tmpIsDraft;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfIsDraft);
        _tmpIsDraft = _tmp_22 != 0;
        _item.isDraft = _tmpIsDraft;
        final boolean _tmpCanSeeAckMembers;
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfCanSeeAckMembers);
        _tmpCanSeeAckMembers = _tmp_23 != 0;
        _item.canSeeAckMembers = _tmpCanSeeAckMembers;
        _item.ackCount = _cursor.getInt(_cursorIndexOfAckCount);
        _item.postURL = _cursor.getString(_cursorIndexOfPostURL);
        // The NULL check comes first because getInt has no way to signal a missing value, and the
        // boxed field needs a real null.
        if (_cursor.isNull(_cursorIndexOfConversationId)) {
          _item.conversation_id = null;
        } else {
          _item.conversation_id = _cursor.getInt(_cursorIndexOfConversationId);
        }
        final boolean _tmpIsCompanyAnnouncement;
        final int _tmp_24;
        _tmp_24 = _cursor.getInt(_cursorIndexOfIsCompanyAnnouncement);
        _tmpIsCompanyAnnouncement = _tmp_24 != 0;
        _item.isCompanyAnnouncement = _tmpIsCompanyAnnouncement;
        final boolean _tmpIsAnnouncement;
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfIsAnnouncement);
        _tmpIsAnnouncement = _tmp_25 != 0;
        _item.isAnnouncement = _tmpIsAnnouncement;
        final boolean _tmpIsCompanyMustRead;
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsCompanyMustRead);
        _tmpIsCompanyMustRead = _tmp_26 != 0;
        _item.isCompanyMustRead = _tmpIsCompanyMustRead;
        final boolean _tmpIsDepartmentMustRead;
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfIsDepartmentMustRead);
        _tmpIsDepartmentMustRead = _tmp_27 != 0;
        _item.isDepartmentMustRead = _tmpIsDepartmentMustRead;
        _item.teamName = _cursor.getString(_cursorIndexOfTeamName);
        _item.postTitleLocale = _cursor.getString(_cursorIndexOfPostTitleLocale);
        final boolean _tmpShowTranslatedText;
        final int _tmp_28;
        _tmp_28 = _cursor.getInt(_cursorIndexOfShowTranslatedText);
        _tmpShowTranslatedText = _tmp_28 != 0;
        _item.showTranslatedText = _tmpShowTranslatedText;
        final boolean _tmpIsShowingTranslatedlText;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsShowingTranslatedlText);
        _tmpIsShowingTranslatedlText = _tmp_29 != 0;
        _item.isShowingTranslatedlText = _tmpIsShowingTranslatedlText;
        _item.postTitleTranslatedText = _cursor.getString(_cursorIndexOfPostTitleTranslatedText);
        final boolean _tmpIsAlertPost;
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfIsAlertPost);
        _tmpIsAlertPost = _tmp_30 != 0;
        _item.isAlertPost = _tmpIsAlertPost;
        _item.iconProperties = _cursor.getString(_cursorIndexOfIconProperties);
        final boolean _tmpCanSeeViewMembers;
        final int _tmp_31;
        _tmp_31 = _cursor.getInt(_cursorIndexOfCanSeeViewMembers);
        _tmpCanSeeViewMembers = _tmp_31 != 0;
        _item.canSeeViewMembers = _tmpCanSeeViewMembers;
        // Each Post is fully populated before it is added, so the list never holds a partially
        // read row.
        _result.add(_item);
      }
      // Returned from inside try, but the finally block below still runs before the caller
      // receives the list.
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when a column lookup or the
      // attachment converter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
