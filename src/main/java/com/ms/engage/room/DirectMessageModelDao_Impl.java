/*
 * Stores and loads DirectMessage rows in the `DirectMessage` table by reusing the Feed column code
 * in FeedDao_Impl: bindFeed fills insert places 1 to 162, readFeed fills the inherited fields, and
 * this class handles the ten extra columns after them. Writes go through DaoSupport, so each
 * insert, delete or clear runs in its own transaction, and getAll reads the whole table in one
 * query. The insert SQL, the bind places and the cursor lookups must list the columns in the same
 * order, so adding a field means changing all three together.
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

import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.FeedTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for DirectMessage, keyed by `feedId`. It has every Feed column plus the recipient columns of a direct
 * message; lists and objects go into TEXT columns through FeedTypeConverter.
 */
@SuppressWarnings("unchecked")
public final class DirectMessageModelDao_Impl implements DirectMessageModelDao {
  private final RoomDatabase __db;

  /**
   * Serves both insert and insertAll; with INSERT OR REPLACE, writing a message whose key is
   * already stored replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<DirectMessage> __insertionAdapterOfDirectMessage;

  /**
   * Binds only feedId, so only that field of the passed message matters when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<DirectMessage> __deletionAdapterOfDirectMessage;

  /**
   * Compiled once per DAO; each deleteAll call acquires it and releases it through DaoSupport.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DirectMessageModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDirectMessage = new EntityInsertionAdapter<DirectMessage>(__db) {
      @Override
      public String createQuery() {
        // Lists the Feed columns in bindFeed's order, then the ten DirectMessage columns bound at
        // places 163 to 172; the column list and the 172 placeholders must stay in step with the
        // bind code below.
        return "INSERT OR REPLACE INTO `DirectMessage` (`id`,`objectType`,`modelDirty`,`feedType`,`convId`,`fromUserId`,`toUserId`,`toUserName`,`platform`,`createdAt`,`feedId`,`isLocked`,`convName`,`name`,`category`,`feedMessage`,`fullFeedMessage`,`pollLable1`,`pollLable2`,`pollLable3`,`yourVote`,`isPollClosed`,`title`,`imgUrl`,`isUpdating`,`isUnseen`,`mLink`,`comments`,`attachments`,`isWatched`,`subCategory`,`likeCount`,`superlikeCount`,`hahaCount`,`yayCount`,`wowCount`,`sadCount`,`isLiked`,`isSuperliked`,`isHaha`,`isYay`,`isWow`,`isSad`,`documentID`,`activityImgurl`,`watchedSubCategory`,`prjFeedVisibility`,`isSecret`,`commentCount`,`detailsURL`,`feedEventRSVPValue`,`feedEventID`,`feedEventStartDate`,`feedEventEndDate`,`feedEventTitle`,`feedEventLocation`,`feedEventNote`,`event_detail_hash`,`event_day_based_flag`,`isPastEvent`,`isRecEvent`,`feedEventRecStartDate`,`feedEventRecEndDate`,`feedEventNextRecEndDate`,`feedEventLastRecEndDate`,`isSystem`,`updatedAt`,`feedAdditionalInfoUrl`,`isEdited`,`companyNewsHeader`,`isCompanyAnnouncement`,`isAnnouncement`,`isCompanyMustRead`,`isDepartmentMustRead`,`areCommentsEnabled`,`tileUrl`,`strippedDesc`,`isAcknowledge`,`isAckRequired`,`convHasGuestUsers`,`isMention`,`trackerAdditionalInfoUrl`,`isAlertPost`,`feedRequestResponse`,`teamTypeRequest`,`ideaTitle`,`ideaCampId`,`isAcked`,`feedHeaderTitle`,`feedHeaderMessage`,`feedRawTitle`,`milestoneStatus`,`milestoneDueDate`,`viewProperty`,`intCategory`,`statusType`,`pollVote1`,`pollVote2`,`pollVote3`,`pollOptionsList`,`pollCloseTime`,`pollMultiplVoteAllowed`,`pollCommentAllowed`,`hasCustomLabels`,`pollNotifyVoteAllowed`,`pollOptionsValuesMap`,`extraPropertiesMap`,`mustReadAckOption`,`expireOption`,`expireOn`,`isHighlighted`,`ideaCampTitle`,`ideaStatus`,`projectIdList`,`quizID`,`isQuizEnabled`,`isquizMandatory`,`isEndDateEnabled`,`noOfQuestions`,`answeredCount`,`isQuizCompleted`,`takenOn`,`quizUserNameList`,`hidden_player_count`,`quiz`,`remaining_audience_count`,`isAnonymousQuizSurvey`,`totalViewCount`,`totalNewsCount`,`gamificationPoints`,`canDelete`,`feedReferenceAttachments`,`feedDocAttachments`,`feedImageAttachments`,`isAttachmentContainVideo`,`gifList`,`ccTeamDataMap`,`isPostVoiceEnabled`,`postVoiceUrl`,`msgContentType`,`msgContentUrl`,`recFeedCoreValues`,`rewardPoints`,`mangoReferencesList`,`canEdit`,`hasStories`,`isAutomationFeed`,`isBoostPostDm`,`colorCode`,`icon_url`,`hashTags`,`isHashTag`,`feedMsgLocale`,`showTranslatedText`,`isShowingTranslatedlText`,`feedTranslatedText`,`iconProperties`,`ackCount`,`feedDBType`,`remainingUserCount`,`feedAction`,`isApprovalDM`,`toUsers`,`toUserNameList`,`toUserIDList`,`huddleSessionID`,`directMsgItemName`,`directMsgItemUser`,`isMute`,`isArchived`,`dmSubject`,`isDraft`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DirectMessage value) {
        // Must run first: it fills places 1 to 162 and ends with isApprovalDM, so the binds below
        // start at 163.
        FeedDao_Impl.bindFeed(stmt, value);
        // toUsers is turned into text by FeedTypeConverter; when the converter returns null, the
        // column is stored as SQL NULL instead of text.
        final String _tmp_64 = FeedTypeConverter.restoreEngageUser(value.toUsers);
        if (_tmp_64 == null) {
          stmt.bindNull(163);
        } else {
          stmt.bindString(163, _tmp_64);
        }
        final String _tmp_65 = FeedTypeConverter.myObjectsToStoredString(value.toUserNameList);
        if (_tmp_65 == null) {
          stmt.bindNull(164);
        } else {
          stmt.bindString(164, _tmp_65);
        }
        final String _tmp_66 = FeedTypeConverter.myObjectsToStoredString(value.toUserIDList);
        if (_tmp_66 == null) {
          stmt.bindNull(165);
        } else {
          stmt.bindString(165, _tmp_66);
        }
        // huddleSessionID, directMsgItemName and dmSubject are plain strings bound directly, with
        // NULL for a null field.
        if (value.huddleSessionID == null) {
          stmt.bindNull(166);
        } else {
          stmt.bindString(166, value.huddleSessionID);
        }
        if (value.directMsgItemName == null) {
          stmt.bindNull(167);
        } else {
          stmt.bindString(167, value.directMsgItemName);
        }
        // directMsgItemUser is encoded with restoreEngageUser, the same converter used for toUsers
        // at place 163.
        final String _tmp_67 = FeedTypeConverter.restoreEngageUser(value.directMsgItemUser);
        if (_tmp_67 == null) {
          stmt.bindNull(168);
        } else {
          stmt.bindString(168, _tmp_67);
        }
        // SQLite has no boolean type, so isMute, isArchived and isDraft go in as 1 or 0; getAll
        // turns any non-zero value back into true.
        final int _tmp_68;
        _tmp_68 = value.isMute ? 1 : 0;
        stmt.bindLong(169, _tmp_68);
        final int _tmp_69;
        _tmp_69 = value.isArchived ? 1 : 0;
        stmt.bindLong(170, _tmp_69);
        if (value.dmSubject == null) {
          stmt.bindNull(171);
        } else {
          stmt.bindString(171, value.dmSubject);
        }
        final int _tmp_70;
        _tmp_70 = value.isDraft ? 1 : 0;
        stmt.bindLong(172, _tmp_70);
      }
    };
    this.__deletionAdapterOfDirectMessage = new EntityDeletionOrUpdateAdapter<DirectMessage>(__db) {
      @Override
      public String createQuery() {
        // A message whose feedId is null binds NULL, and `feedId = NULL` is never true in SQL, so
        // such a delete removes no row.
        return "DELETE FROM `DirectMessage` WHERE `feedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DirectMessage value) {
        if (value.feedId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.feedId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DirectMessage";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<DirectMessage> users) {
    // Every element goes through one transaction; an empty list still opens and commits a
    // transaction that writes nothing.
    DaoSupport.insertAll(__db, __insertionAdapterOfDirectMessage, users);
  }

  @Override
  public long insert(final DirectMessage user) {
    // Returns the SQLite row id that DaoSupport.insert took from the insert adapter.
    return DaoSupport.insert(__db, __insertionAdapterOfDirectMessage, user);
  }

  @Override
  public void delete(final DirectMessage user) {
    DaoSupport.delete(__db, __deletionAdapterOfDirectMessage, user);
  }

  @Override
  public void deleteAll() {
    DaoSupport.deleteAll(__db, __preparedStmtOfDeleteAll);
  }

  @Override
  public List<DirectMessage> getAll() {
    // Reads every row with no filter or ordering; an empty table gives an empty list, not null.
    final String _sql = "SELECT * FROM DirectMessage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop, and reused for every row;
      // getColumnIndexOrThrow fails at once if the table lacks any expected column.
      final int[] at = FeedDao_Impl.feedColumns(_cursor);
      // The ten DirectMessage columns are looked up by name here, beside the Feed indexes held in
      // at.
      final int _cursorIndexOfToUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "toUsers");
      final int _cursorIndexOfToUserNameList = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserNameList");
      final int _cursorIndexOfToUserIDList = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserIDList");
      final int _cursorIndexOfHuddleSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "huddleSessionID");
      final int _cursorIndexOfDirectMsgItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "directMsgItemName");
      final int _cursorIndexOfDirectMsgItemUser = CursorUtil.getColumnIndexOrThrow(_cursor, "directMsgItemUser");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "isArchived");
      final int _cursorIndexOfDmSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "dmSubject");
      final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "isDraft");
      // Sized from the row count so the list does not have to grow while it fills.
      final List<DirectMessage> _result = new ArrayList<DirectMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DirectMessage _item;
        _item = new DirectMessage();
        // The inherited Feed fields are filled first; the DirectMessage columns are read after
        // them into the same object.
        FeedDao_Impl.readFeed(_cursor, at, _item);
        final String _tmp_64;
        _tmp_64 = _cursor.getString(_cursorIndexOfToUsers);
        // The three list and user columns are read as text, which is null for a NULL column, and
        // decoded through FeedTypeConverter.
        _item.toUsers = FeedTypeConverter.storedEngageUser(_tmp_64);
        final String _tmp_65;
        _tmp_65 = _cursor.getString(_cursorIndexOfToUserNameList);
        _item.toUserNameList = FeedTypeConverter.storedStringToMyObjects(_tmp_65);
        final String _tmp_66;
        _tmp_66 = _cursor.getString(_cursorIndexOfToUserIDList);
        _item.toUserIDList = FeedTypeConverter.storedStringToMyObjects(_tmp_66);
        _item.huddleSessionID = _cursor.getString(_cursorIndexOfHuddleSessionID);
        _item.directMsgItemName = _cursor.getString(_cursorIndexOfDirectMsgItemName);
        final String _tmp_67;
        _tmp_67 = _cursor.getString(_cursorIndexOfDirectMsgItemUser);
        _item.directMsgItemUser = FeedTypeConverter.storedQuizEngageUser(_tmp_67);
        final int _tmp_68;
        _tmp_68 = _cursor.getInt(_cursorIndexOfIsMute);
        // Any non-zero stored value reads as true, matching the 1 or 0 that bind writes.
        _item.isMute = _tmp_68 != 0;
        final int _tmp_69;
        _tmp_69 = _cursor.getInt(_cursorIndexOfIsArchived);
        _item.isArchived = _tmp_69 != 0;
        _item.dmSubject = _cursor.getString(_cursorIndexOfDmSubject);
        final int _tmp_70;
        _tmp_70 = _cursor.getInt(_cursorIndexOfIsDraft);
        _item.isDraft = _tmp_70 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even when a read
      // or a converter throws part-way through.
      _cursor.close();
      _statement.release();
    }
  }
}
