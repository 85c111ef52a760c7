/*
 * Persists Feed objects in the `Feed` table and rebuilds them from it. Writes run through
 * DaoSupport with an INSERT OR REPLACE adapter, a delete keyed on feedId and a shared DELETE FROM
 * statement; getAll reads every row with SELECT *. The column code is shared: bindFeed maps fields
 * to insert places 1 to 162, FEED_COLUMNS lists the same columns in the same order, feedColumns
 * turns those names into cursor indexes, and readFeed uses those indexes to fill an object.
 * DirectMessageModelDao_Impl calls the three static helpers as well, so a change to the column
 * order affects both tables.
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

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for Feed, keyed by `feedId`. Lists and objects go into TEXT columns through FeedTypeConverter;
 * booleans are stored as 1 or 0.
 */
@SuppressWarnings("unchecked")
public final class FeedDao_Impl implements FeedDao {
  private final RoomDatabase __db;

  /**
   * Serves both insert and insertAll; its bind step is bindFeed.
   */
  private final EntityInsertionAdapter<Feed> __insertionAdapterOfFeed;

  /**
   * Binds only feedId, so a Feed passed to delete needs just that field set.
   */
  private final EntityDeletionOrUpdateAdapter<Feed> __deletionAdapterOfFeed;

  /**
   * Compiled once per DAO and reused by each deleteAll call, which acquires and releases it
   * through DaoSupport.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeed = new EntityInsertionAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        // The column names must appear in exactly the order bindFeed binds them, one placeholder
        // per column; INSERT OR REPLACE swaps out a stored row with the same key instead of
        // failing.
        return "INSERT OR REPLACE INTO `Feed` (`id`,`objectType`,`modelDirty`,`feedType`,`convId`,`fromUserId`,`toUserId`,`toUserName`,`platform`,`createdAt`,`feedId`,`isLocked`,`convName`,`name`,`category`,`feedMessage`,`fullFeedMessage`,`pollLable1`,`pollLable2`,`pollLable3`,`yourVote`,`isPollClosed`,`title`,`imgUrl`,`isUpdating`,`isUnseen`,`mLink`,`comments`,`attachments`,`isWatched`,`subCategory`,`likeCount`,`superlikeCount`,`hahaCount`,`yayCount`,`wowCount`,`sadCount`,`isLiked`,`isSuperliked`,`isHaha`,`isYay`,`isWow`,`isSad`,`documentID`,`activityImgurl`,`watchedSubCategory`,`prjFeedVisibility`,`isSecret`,`commentCount`,`detailsURL`,`feedEventRSVPValue`,`feedEventID`,`feedEventStartDate`,`feedEventEndDate`,`feedEventTitle`,`feedEventLocation`,`feedEventNote`,`event_detail_hash`,`event_day_based_flag`,`isPastEvent`,`isRecEvent`,`feedEventRecStartDate`,`feedEventRecEndDate`,`feedEventNextRecEndDate`,`feedEventLastRecEndDate`,`isSystem`,`updatedAt`,`feedAdditionalInfoUrl`,`isEdited`,`companyNewsHeader`,`isCompanyAnnouncement`,`isAnnouncement`,`isCompanyMustRead`,`isDepartmentMustRead`,`areCommentsEnabled`,`tileUrl`,`strippedDesc`,`isAcknowledge`,`isAckRequired`,`convHasGuestUsers`,`isMention`,`trackerAdditionalInfoUrl`,`isAlertPost`,`feedRequestResponse`,`teamTypeRequest`,`ideaTitle`,`ideaCampId`,`isAcked`,`feedHeaderTitle`,`feedHeaderMessage`,`feedRawTitle`,`milestoneStatus`,`milestoneDueDate`,`viewProperty`,`intCategory`,`statusType`,`pollVote1`,`pollVote2`,`pollVote3`,`pollOptionsList`,`pollCloseTime`,`pollMultiplVoteAllowed`,`pollCommentAllowed`,`hasCustomLabels`,`pollNotifyVoteAllowed`,`pollOptionsValuesMap`,`extraPropertiesMap`,`mustReadAckOption`,`expireOption`,`expireOn`,`isHighlighted`,`ideaCampTitle`,`ideaStatus`,`projectIdList`,`quizID`,`isQuizEnabled`,`isquizMandatory`,`isEndDateEnabled`,`noOfQuestions`,`answeredCount`,`isQuizCompleted`,`takenOn`,`quizUserNameList`,`hidden_player_count`,`quiz`,`remaining_audience_count`,`isAnonymousQuizSurvey`,`totalViewCount`,`totalNewsCount`,`gamificationPoints`,`canDelete`,`feedReferenceAttachments`,`feedDocAttachments`,`feedImageAttachments`,`isAttachmentContainVideo`,`gifList`,`ccTeamDataMap`,`isPostVoiceEnabled`,`postVoiceUrl`,`msgContentType`,`msgContentUrl`,`recFeedCoreValues`,`rewardPoints`,`mangoReferencesList`,`canEdit`,`hasStories`,`isAutomationFeed`,`isBoostPostDm`,`colorCode`,`icon_url`,`hashTags`,`isHashTag`,`feedMsgLocale`,`showTranslatedText`,`isShowingTranslatedlText`,`feedTranslatedText`,`iconProperties`,`ackCount`,`feedDBType`,`remainingUserCount`,`feedAction`,`isApprovalDM`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
        // All binding lives in the static bindFeed so that DirectMessageModelDao_Impl can reuse it
        // for the first 162 places.
        bindFeed(stmt, value);
      }
    };
    this.__deletionAdapterOfFeed = new EntityDeletionOrUpdateAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Feed` WHERE `feedId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
        // A null feedId binds NULL, and `feedId = NULL` is never true in SQL, so that delete
        // removes nothing.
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
        // Has no WHERE clause, so every Feed row is removed; the DirectMessage table is not
        // touched.
        final String _query = "DELETE FROM Feed";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<Feed> users) {
    // All elements are written in one transaction, so an exception on any element rolls back the
    // rows already written for this call.
    DaoSupport.insertAll(__db, __insertionAdapterOfFeed, users);
  }

  @Override
  public long insert(final Feed user) {
    // Returns the SQLite row id that the insert adapter reports for the written row.
    return DaoSupport.insert(__db, __insertionAdapterOfFeed, user);
  }

  @Override
  public void delete(final Feed user) {
    // No result is returned, so a Feed whose feedId is not stored is deleted silently, with no
    // error.
    DaoSupport.delete(__db, __deletionAdapterOfFeed, user);
  }

  @Override
  public void deleteAll() {
    DaoSupport.deleteAll(__db, __preparedStmtOfDeleteAll);
  }

  @Override
  public List<Feed> getAll() {
    // Loads the whole table with no WHERE or ORDER BY, so the rows come back in whatever order
    // SQLite returns them.
    final String _sql = "SELECT * FROM Feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once per query, before the loop, and reused for every row.
      final int[] at = feedColumns(_cursor);
      // An empty table yields an empty list, not null.
      final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Feed _item;
        _item = new Feed();
        // readFeed assigns every Feed column of the current row to the new object.
        readFeed(_cursor, at, _item);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so that the cursor and the pooled query object are freed even if a
      // converter throws mid-row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds the Feed columns to places 1 to 162, in the column order of the Feed insert; DirectMessageModelDao_Impl
   * binds its own columns after them.
   */
  static void bindFeed(SupportSQLiteStatement stmt, Feed value) {
    // Each nullable string follows the same pattern: NULL when the field is null, otherwise the
    // text, since bindString is never passed a null.
    if (value.id == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.id);
    }
    // objectType and modelDirty are bound as numbers; readFeed casts them back to byte, so values
    // outside -128 to 127 do not survive a round trip.
    stmt.bindLong(2, value.objectType);
    stmt.bindLong(3, value.modelDirty);
    if (value.feedType == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.feedType);
    }
    if (value.convId == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.convId);
    }
    if (value.fromUserId == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.fromUserId);
    }
    if (value.toUserId == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.toUserId);
    }
    if (value.toUserName == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.toUserName);
    }
    if (value.platform == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.platform);
    }
    if (value.createdAt == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.createdAt);
    }
    // feedId sits at place 11 here, while the delete statements bind it on their own at place 1.
    if (value.feedId == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.feedId);
    }
    // Each boolean is stored as 1 for true and 0 for false; readFeed treats any non-zero value as
    // true.
    final int _tmp;
    _tmp = value.isLocked ? 1 : 0;
    stmt.bindLong(12, _tmp);
    if (value.convName == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.convName);
    }
    if (value.name == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.name);
    }
    if (value.category == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.category);
    }
    if (value.feedMessage == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.feedMessage);
    }
    if (value.fullFeedMessage == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.fullFeedMessage);
    }
    if (value.pollLable1 == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.pollLable1);
    }
    if (value.pollLable2 == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.pollLable2);
    }
    if (value.pollLable3 == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, value.pollLable3);
    }
    if (value.yourVote == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, value.yourVote);
    }
    final int _tmp_1;
    _tmp_1 = value.isPollClosed ? 1 : 0;
    stmt.bindLong(22, _tmp_1);
    if (value.title == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, value.title);
    }
    if (value.imgUrl == null) {
      stmt.bindNull(24);
    } else {
      stmt.bindString(24, value.imgUrl);
    }
    final int _tmp_2;
    _tmp_2 = value.isUpdating ? 1 : 0;
    stmt.bindLong(25, _tmp_2);
    final int _tmp_3;
    _tmp_3 = value.isUnseen ? 1 : 0;
    stmt.bindLong(26, _tmp_3);
    if (value.mLink == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, value.mLink);
    }
    // Object fields are turned into text by FeedTypeConverter before binding; a null result
    // becomes SQL NULL, and readFeed decodes the text with the matching stored* method.
    final String _tmp_4 = FeedTypeConverter.restoreComment(value.comments);
    if (_tmp_4 == null) {
      stmt.bindNull(28);
    } else {
      stmt.bindString(28, _tmp_4);
    }
    // restoreAttachment encodes four columns: attachments here and feedReferenceAttachments,
    // feedDocAttachments and feedImageAttachments at places 132 to 134; readFeed decodes all four
    // with storedAttachment.
    final String _tmp_5 = FeedTypeConverter.restoreAttachment(value.attachments);
    if (_tmp_5 == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, _tmp_5);
    }
    final int _tmp_6;
    _tmp_6 = value.isWatched ? 1 : 0;
    stmt.bindLong(30, _tmp_6);
    if (value.subCategory == null) {
      stmt.bindNull(31);
    } else {
      stmt.bindString(31, value.subCategory);
    }
    // The reaction counts at places 32 to 37 are bound as numbers with no null check, and the six
    // matching reaction flags follow at 38 to 43.
    stmt.bindLong(32, value.likeCount);
    stmt.bindLong(33, value.superlikeCount);
    stmt.bindLong(34, value.hahaCount);
    stmt.bindLong(35, value.yayCount);
    stmt.bindLong(36, value.wowCount);
    stmt.bindLong(37, value.sadCount);
    final int _tmp_7;
    _tmp_7 = value.isLiked ? 1 : 0;
    stmt.bindLong(38, _tmp_7);
    final int _tmp_8;
    _tmp_8 = value.isSuperliked ? 1 : 0;
    stmt.bindLong(39, _tmp_8);
    final int _tmp_9;
    _tmp_9 = value.isHaha ? 1 : 0;
    stmt.bindLong(40, _tmp_9);
    final int _tmp_10;
    _tmp_10 = value.isYay ? 1 : 0;
    stmt.bindLong(41, _tmp_10);
    final int _tmp_11;
    _tmp_11 = value.isWow ? 1 : 0;
    stmt.bindLong(42, _tmp_11);
    final int _tmp_12;
    _tmp_12 = value.isSad ? 1 : 0;
    stmt.bindLong(43, _tmp_12);
    if (value.documentID == null) {
      stmt.bindNull(44);
    } else {
      stmt.bindString(44, value.documentID);
    }
    if (value.activityImgurl == null) {
      stmt.bindNull(45);
    } else {
      stmt.bindString(45, value.activityImgurl);
    }
    if (value.watchedSubCategory == null) {
      stmt.bindNull(46);
    } else {
      stmt.bindString(46, value.watchedSubCategory);
    }
    if (value.prjFeedVisibility == null) {
      stmt.bindNull(47);
    } else {
      stmt.bindString(47, value.prjFeedVisibility);
    }
    final int _tmp_13;
    _tmp_13 = value.isSecret ? 1 : 0;
    stmt.bindLong(48, _tmp_13);
    // commentCount is bound directly as a number, so zero is stored as 0 and not as NULL.
    stmt.bindLong(49, value.commentCount);
    if (value.detailsURL == null) {
      stmt.bindNull(50);
    } else {
      stmt.bindString(50, value.detailsURL);
    }
    if (value.feedEventRSVPValue == null) {
      stmt.bindNull(51);
    } else {
      stmt.bindString(51, value.feedEventRSVPValue);
    }
    if (value.feedEventID == null) {
      stmt.bindNull(52);
    } else {
      stmt.bindString(52, value.feedEventID);
    }
    if (value.feedEventStartDate == null) {
      stmt.bindNull(53);
    } else {
      stmt.bindString(53, value.feedEventStartDate);
    }
    if (value.feedEventEndDate == null) {
      stmt.bindNull(54);
    } else {
      stmt.bindString(54, value.feedEventEndDate);
    }
    if (value.feedEventTitle == null) {
      stmt.bindNull(55);
    } else {
      stmt.bindString(55, value.feedEventTitle);
    }
    if (value.feedEventLocation == null) {
      stmt.bindNull(56);
    } else {
      stmt.bindString(56, value.feedEventLocation);
    }
    if (value.feedEventNote == null) {
      stmt.bindNull(57);
    } else {
      stmt.bindString(57, value.feedEventNote);
    }
    // event_detail_hash and event_day_based_flag keep their underscores as column names, so
    // FEED_COLUMNS must spell them the same way.
    if (value.event_detail_hash == null) {
      stmt.bindNull(58);
    } else {
      stmt.bindString(58, value.event_detail_hash);
    }
    if (value.event_day_based_flag == null) {
      stmt.bindNull(59);
    } else {
      stmt.bindString(59, value.event_day_based_flag);
    }
    // isPastEvent and isRecEvent are flags stored as 1 or 0, separate from the recurring-event
    // date strings that follow at 62 to 65.
    final int _tmp_14;
    _tmp_14 = value.isPastEvent ? 1 : 0;
    stmt.bindLong(60, _tmp_14);
    final int _tmp_15;
    _tmp_15 = value.isRecEvent ? 1 : 0;
    stmt.bindLong(61, _tmp_15);
    if (value.feedEventRecStartDate == null) {
      stmt.bindNull(62);
    } else {
      stmt.bindString(62, value.feedEventRecStartDate);
    }
    if (value.feedEventRecEndDate == null) {
      stmt.bindNull(63);
    } else {
      stmt.bindString(63, value.feedEventRecEndDate);
    }
    if (value.feedEventNextRecEndDate == null) {
      stmt.bindNull(64);
    } else {
      stmt.bindString(64, value.feedEventNextRecEndDate);
    }
    if (value.feedEventLastRecEndDate == null) {
      stmt.bindNull(65);
    } else {
      stmt.bindString(65, value.feedEventLastRecEndDate);
    }
    final int _tmp_16;
    _tmp_16 = value.isSystem ? 1 : 0;
    stmt.bindLong(66, _tmp_16);
    if (value.updatedAt == null) {
      stmt.bindNull(67);
    } else {
      stmt.bindString(67, value.updatedAt);
    }
    if (value.feedAdditionalInfoUrl == null) {
      stmt.bindNull(68);
    } else {
      stmt.bindString(68, value.feedAdditionalInfoUrl);
    }
    final int _tmp_17;
    _tmp_17 = value.isEdited ? 1 : 0;
    stmt.bindLong(69, _tmp_17);
    if (value.companyNewsHeader == null) {
      stmt.bindNull(70);
    } else {
      stmt.bindString(70, value.companyNewsHeader);
    }
    final int _tmp_18;
    _tmp_18 = value.isCompanyAnnouncement ? 1 : 0;
    stmt.bindLong(71, _tmp_18);
    final int _tmp_19;
    _tmp_19 = value.isAnnouncement ? 1 : 0;
    stmt.bindLong(72, _tmp_19);
    final int _tmp_20;
    _tmp_20 = value.isCompanyMustRead ? 1 : 0;
    stmt.bindLong(73, _tmp_20);
    final int _tmp_21;
    _tmp_21 = value.isDepartmentMustRead ? 1 : 0;
    stmt.bindLong(74, _tmp_21);
    final int _tmp_22;
    _tmp_22 = value.areCommentsEnabled ? 1 : 0;
    stmt.bindLong(75, _tmp_22);
    if (value.tileUrl == null) {
      stmt.bindNull(76);
    } else {
      stmt.bindString(76, value.tileUrl);
    }
    if (value.strippedDesc == null) {
      stmt.bindNull(77);
    } else {
      stmt.bindString(77, value.strippedDesc);
    }
    final int _tmp_23;
    _tmp_23 = value.isAcknowledge ? 1 : 0;
    stmt.bindLong(78, _tmp_23);
    final int _tmp_24;
    _tmp_24 = value.isAckRequired ? 1 : 0;
    stmt.bindLong(79, _tmp_24);
    final int _tmp_25;
    _tmp_25 = value.convHasGuestUsers ? 1 : 0;
    stmt.bindLong(80, _tmp_25);
    final int _tmp_26;
    _tmp_26 = value.isMention ? 1 : 0;
    stmt.bindLong(81, _tmp_26);
    if (value.trackerAdditionalInfoUrl == null) {
      stmt.bindNull(82);
    } else {
      stmt.bindString(82, value.trackerAdditionalInfoUrl);
    }
    final int _tmp_27;
    _tmp_27 = value.isAlertPost ? 1 : 0;
    stmt.bindLong(83, _tmp_27);
    // feedRequestResponse and teamTypeRequest are bound as numbers, unlike the text fields around
    // them.
    stmt.bindLong(84, value.feedRequestResponse);
    stmt.bindLong(85, value.teamTypeRequest);
    if (value.ideaTitle == null) {
      stmt.bindNull(86);
    } else {
      stmt.bindString(86, value.ideaTitle);
    }
    if (value.ideaCampId == null) {
      stmt.bindNull(87);
    } else {
      stmt.bindString(87, value.ideaCampId);
    }
    final int _tmp_28;
    _tmp_28 = value.isAcked ? 1 : 0;
    stmt.bindLong(88, _tmp_28);
    if (value.feedHeaderTitle == null) {
      stmt.bindNull(89);
    } else {
      stmt.bindString(89, value.feedHeaderTitle);
    }
    if (value.feedHeaderMessage == null) {
      stmt.bindNull(90);
    } else {
      stmt.bindString(90, value.feedHeaderMessage);
    }
    if (value.feedRawTitle == null) {
      stmt.bindNull(91);
    } else {
      stmt.bindString(91, value.feedRawTitle);
    }
    if (value.milestoneStatus == null) {
      stmt.bindNull(92);
    } else {
      stmt.bindString(92, value.milestoneStatus);
    }
    if (value.milestoneDueDate == null) {
      stmt.bindNull(93);
    } else {
      stmt.bindString(93, value.milestoneDueDate);
    }
    // viewProperty is stored as converter text at place 94, followed by five numeric columns,
    // intCategory through pollVote3, at places 95 to 99.
    final String _tmp_29 = FeedTypeConverter.restoreViewProperties(value.viewProperty);
    if (_tmp_29 == null) {
      stmt.bindNull(94);
    } else {
      stmt.bindString(94, _tmp_29);
    }
    stmt.bindLong(95, value.intCategory);
    stmt.bindLong(96, value.statusType);
    stmt.bindLong(97, value.pollVote1);
    stmt.bindLong(98, value.pollVote2);
    stmt.bindLong(99, value.pollVote3);
    // pollOptionsList, projectIdList, quizUserNameList and gifList all use
    // myObjectsToStoredString, and readFeed reads all four back with storedStringToMyObjects.
    final String _tmp_30 = FeedTypeConverter.myObjectsToStoredString(value.pollOptionsList);
    if (_tmp_30 == null) {
      stmt.bindNull(100);
    } else {
      stmt.bindString(100, _tmp_30);
    }
    if (value.pollCloseTime == null) {
      stmt.bindNull(101);
    } else {
      stmt.bindString(101, value.pollCloseTime);
    }
    final int _tmp_31;
    _tmp_31 = value.pollMultiplVoteAllowed ? 1 : 0;
    stmt.bindLong(102, _tmp_31);
    final int _tmp_32;
    _tmp_32 = value.pollCommentAllowed ? 1 : 0;
    stmt.bindLong(103, _tmp_32);
    final int _tmp_33;
    _tmp_33 = value.hasCustomLabels ? 1 : 0;
    stmt.bindLong(104, _tmp_33);
    if (value.pollNotifyVoteAllowed == null) {
      stmt.bindNull(105);
    } else {
      stmt.bindString(105, value.pollNotifyVoteAllowed);
    }
    // The two maps use different converters: pollOptionsValuesMap takes the HashMap form and
    // extraPropertiesMap the LinkedHashMap form, which readFeed mirrors with storedStringToHashMap
    // and storedStringToLinkedHashMap.
    final String _tmp_34 = FeedTypeConverter.myObjectsToStoredHashMap(value.pollOptionsValuesMap);
    if (_tmp_34 == null) {
      stmt.bindNull(106);
    } else {
      stmt.bindString(106, _tmp_34);
    }
    final String _tmp_35 = FeedTypeConverter.myObjectsToStoredLinkedHashMap(value.extraPropertiesMap);
    if (_tmp_35 == null) {
      stmt.bindNull(107);
    } else {
      stmt.bindString(107, _tmp_35);
    }
    if (value.mustReadAckOption == null) {
      stmt.bindNull(108);
    } else {
      stmt.bindString(108, value.mustReadAckOption);
    }
    if (value.expireOption == null) {
      stmt.bindNull(109);
    } else {
      stmt.bindString(109, value.expireOption);
    }
    if (value.expireOn == null) {
      stmt.bindNull(110);
    } else {
      stmt.bindString(110, value.expireOn);
    }
    final int _tmp_36;
    _tmp_36 = value.isHighlighted ? 1 : 0;
    stmt.bindLong(111, _tmp_36);
    if (value.ideaCampTitle == null) {
      stmt.bindNull(112);
    } else {
      stmt.bindString(112, value.ideaCampTitle);
    }
    if (value.ideaStatus == null) {
      stmt.bindNull(113);
    } else {
      stmt.bindString(113, value.ideaStatus);
    }
    final String _tmp_37 = FeedTypeConverter.myObjectsToStoredString(value.projectIdList);
    if (_tmp_37 == null) {
      stmt.bindNull(114);
    } else {
      stmt.bindString(114, _tmp_37);
    }
    if (value.quizID == null) {
      stmt.bindNull(115);
    } else {
      stmt.bindString(115, value.quizID);
    }
    final int _tmp_38;
    _tmp_38 = value.isQuizEnabled ? 1 : 0;
    stmt.bindLong(116, _tmp_38);
    final int _tmp_39;
    _tmp_39 = value.isquizMandatory ? 1 : 0;
    stmt.bindLong(117, _tmp_39);
    final int _tmp_40;
    _tmp_40 = value.isEndDateEnabled ? 1 : 0;
    stmt.bindLong(118, _tmp_40);
    stmt.bindLong(119, value.noOfQuestions);
    stmt.bindLong(120, value.answeredCount);
    // isQuizCompleted is bound as a number, not as 1 or 0, and readFeed reads it back with getInt
    // without turning it into a boolean.
    stmt.bindLong(121, value.isQuizCompleted);
    if (value.takenOn == null) {
      stmt.bindNull(122);
    } else {
      stmt.bindString(122, value.takenOn);
    }
    final String _tmp_41 = FeedTypeConverter.myObjectsToStoredString(value.quizUserNameList);
    if (_tmp_41 == null) {
      stmt.bindNull(123);
    } else {
      stmt.bindString(123, _tmp_41);
    }
    // hidden_player_count and remaining_audience_count are stored as text, so no numeric parsing
    // happens on the way in or out.
    if (value.hidden_player_count == null) {
      stmt.bindNull(124);
    } else {
      stmt.bindString(124, value.hidden_player_count);
    }
    // The quiz object is encoded by restoreQuizSurveyModel and decoded by storedQuizSurveyModel in
    // readFeed.
    final String _tmp_42 = FeedTypeConverter.restoreQuizSurveyModel(value.quiz);
    if (_tmp_42 == null) {
      stmt.bindNull(125);
    } else {
      stmt.bindString(125, _tmp_42);
    }
    if (value.remaining_audience_count == null) {
      stmt.bindNull(126);
    } else {
      stmt.bindString(126, value.remaining_audience_count);
    }
    final int _tmp_43;
    _tmp_43 = value.isAnonymousQuizSurvey ? 1 : 0;
    stmt.bindLong(127, _tmp_43);
    stmt.bindLong(128, value.totalViewCount);
    stmt.bindLong(129, value.totalNewsCount);
    if (value.gamificationPoints == null) {
      stmt.bindNull(130);
    } else {
      stmt.bindString(130, value.gamificationPoints);
    }
    final int _tmp_44;
    _tmp_44 = value.canDelete ? 1 : 0;
    stmt.bindLong(131, _tmp_44);
    final String _tmp_45 = FeedTypeConverter.restoreAttachment(value.feedReferenceAttachments);
    if (_tmp_45 == null) {
      stmt.bindNull(132);
    } else {
      stmt.bindString(132, _tmp_45);
    }
    final String _tmp_46 = FeedTypeConverter.restoreAttachment(value.feedDocAttachments);
    if (_tmp_46 == null) {
      stmt.bindNull(133);
    } else {
      stmt.bindString(133, _tmp_46);
    }
    final String _tmp_47 = FeedTypeConverter.restoreAttachment(value.feedImageAttachments);
    if (_tmp_47 == null) {
      stmt.bindNull(134);
    } else {
      stmt.bindString(134, _tmp_47);
    }
    final int _tmp_48;
    _tmp_48 = value.isAttachmentContainVideo ? 1 : 0;
    stmt.bindLong(135, _tmp_48);
    final String _tmp_49 = FeedTypeConverter.myObjectsToStoredString(value.gifList);
    if (_tmp_49 == null) {
      stmt.bindNull(136);
    } else {
      stmt.bindString(136, _tmp_49);
    }
    // ccTeamDataMap has its own converter pair, myObjectsToStoredHashMapString on write and
    // storedStringToHashMapString on read.
    final String _tmp_50 = FeedTypeConverter.myObjectsToStoredHashMapString(value.ccTeamDataMap);
    if (_tmp_50 == null) {
      stmt.bindNull(137);
    } else {
      stmt.bindString(137, _tmp_50);
    }
    final int _tmp_51;
    _tmp_51 = value.isPostVoiceEnabled ? 1 : 0;
    stmt.bindLong(138, _tmp_51);
    if (value.postVoiceUrl == null) {
      stmt.bindNull(139);
    } else {
      stmt.bindString(139, value.postVoiceUrl);
    }
    if (value.msgContentType == null) {
      stmt.bindNull(140);
    } else {
      stmt.bindString(140, value.msgContentType);
    }
    if (value.msgContentUrl == null) {
      stmt.bindNull(141);
    } else {
      stmt.bindString(141, value.msgContentUrl);
    }
    // recFeedCoreValues and, at place 144, mangoReferencesList each use their own converter,
    // decoded by storedCoreValue and storedMangoReferences.
    final String _tmp_52 = FeedTypeConverter.restoreCoreValue(value.recFeedCoreValues);
    if (_tmp_52 == null) {
      stmt.bindNull(142);
    } else {
      stmt.bindString(142, _tmp_52);
    }
    if (value.rewardPoints == null) {
      stmt.bindNull(143);
    } else {
      stmt.bindString(143, value.rewardPoints);
    }
    final String _tmp_53 = FeedTypeConverter.restoreMangoReferences(value.mangoReferencesList);
    if (_tmp_53 == null) {
      stmt.bindNull(144);
    } else {
      stmt.bindString(144, _tmp_53);
    }
    final int _tmp_54;
    _tmp_54 = value.canEdit ? 1 : 0;
    stmt.bindLong(145, _tmp_54);
    final int _tmp_55;
    _tmp_55 = value.hasStories ? 1 : 0;
    stmt.bindLong(146, _tmp_55);
    final int _tmp_56;
    _tmp_56 = value.isAutomationFeed ? 1 : 0;
    stmt.bindLong(147, _tmp_56);
    final int _tmp_57;
    _tmp_57 = value.isBoostPostDm ? 1 : 0;
    stmt.bindLong(148, _tmp_57);
    if (value.colorCode == null) {
      stmt.bindNull(149);
    } else {
      stmt.bindString(149, value.colorCode);
    }
    if (value.icon_url == null) {
      stmt.bindNull(150);
    } else {
      stmt.bindString(150, value.icon_url);
    }
    // hashTags is encoded as a list of hash tags; the isHashTag flag at place 152 is a separate
    // column and is not derived from it.
    final String _tmp_58 = FeedTypeConverter.myObjectsToListHashTag(value.hashTags);
    if (_tmp_58 == null) {
      stmt.bindNull(151);
    } else {
      stmt.bindString(151, _tmp_58);
    }
    final int _tmp_59;
    _tmp_59 = value.isHashTag ? 1 : 0;
    stmt.bindLong(152, _tmp_59);
    if (value.feedMsgLocale == null) {
      stmt.bindNull(153);
    } else {
      stmt.bindString(153, value.feedMsgLocale);
    }
    final int _tmp_60;
    _tmp_60 = value.showTranslatedText ? 1 : 0;
    stmt.bindLong(154, _tmp_60);
    final int _tmp_61;
    _tmp_61 = value.isShowingTranslatedlText ? 1 : 0;
    stmt.bindLong(155, _tmp_61);
    if (value.feedTranslatedText == null) {
      stmt.bindNull(156);
    } else {
      stmt.bindString(156, value.feedTranslatedText);
    }
    if (value.iconProperties == null) {
      stmt.bindNull(157);
    } else {
      stmt.bindString(157, value.iconProperties);
    }
    // ackCount is bound directly as a number at place 158, between two text columns.
    stmt.bindLong(158, value.ackCount);
    if (value.feedDBType == null) {
      stmt.bindNull(159);
    } else {
      stmt.bindString(159, value.feedDBType);
    }
    if (value.remainingUserCount == null) {
      stmt.bindNull(160);
    } else {
      stmt.bindString(160, value.remainingUserCount);
    }
    // feedAction is the last converted column; together with isApprovalDM at 162 it closes the
    // Feed columns, so DirectMessage's first own column is place 163.
    final String _tmp_62 = FeedTypeConverter.restoreFeedActions(value.feedAction);
    if (_tmp_62 == null) {
      stmt.bindNull(161);
    } else {
      stmt.bindString(161, _tmp_62);
    }
    final int _tmp_63;
    _tmp_63 = value.isApprovalDM ? 1 : 0;
    stmt.bindLong(162, _tmp_63);
  }

  /**
   * Column names in insert order, one entry per place that bindFeed fills: entry k-1 names the
   * column bound at place k, so reordering this array without reordering bindFeed and the INSERT
   * list would read values into the wrong fields.
   */
  private static final String[] FEED_COLUMNS = {
      "id", "objectType", "modelDirty", "feedType", "convId", "fromUserId", "toUserId", "toUserName", "platform",
      "createdAt", "feedId", "isLocked", "convName", "name", "category", "feedMessage", "fullFeedMessage",
      "pollLable1", "pollLable2", "pollLable3", "yourVote", "isPollClosed", "title", "imgUrl", "isUpdating",
      "isUnseen", "mLink", "comments", "attachments", "isWatched", "subCategory", "likeCount", "superlikeCount",
      "hahaCount", "yayCount", "wowCount", "sadCount", "isLiked", "isSuperliked", "isHaha", "isYay", "isWow",
      "isSad", "documentID", "activityImgurl", "watchedSubCategory", "prjFeedVisibility", "isSecret", "commentCount",
      "detailsURL", "feedEventRSVPValue", "feedEventID", "feedEventStartDate", "feedEventEndDate", "feedEventTitle",
      "feedEventLocation", "feedEventNote", "event_detail_hash", "event_day_based_flag", "isPastEvent", "isRecEvent",
      "feedEventRecStartDate", "feedEventRecEndDate", "feedEventNextRecEndDate", "feedEventLastRecEndDate",
      "isSystem", "updatedAt", "feedAdditionalInfoUrl", "isEdited", "companyNewsHeader", "isCompanyAnnouncement",
      "isAnnouncement", "isCompanyMustRead", "isDepartmentMustRead", "areCommentsEnabled", "tileUrl", "strippedDesc",
      "isAcknowledge", "isAckRequired", "convHasGuestUsers", "isMention", "trackerAdditionalInfoUrl", "isAlertPost",
      "feedRequestResponse", "teamTypeRequest", "ideaTitle", "ideaCampId", "isAcked", "feedHeaderTitle",
      "feedHeaderMessage", "feedRawTitle", "milestoneStatus", "milestoneDueDate", "viewProperty", "intCategory",
      "statusType", "pollVote1", "pollVote2", "pollVote3", "pollOptionsList", "pollCloseTime",
      "pollMultiplVoteAllowed", "pollCommentAllowed", "hasCustomLabels", "pollNotifyVoteAllowed",
      "pollOptionsValuesMap", "extraPropertiesMap", "mustReadAckOption", "expireOption", "expireOn", "isHighlighted",
      "ideaCampTitle", "ideaStatus", "projectIdList", "quizID", "isQuizEnabled", "isquizMandatory",
      "isEndDateEnabled", "noOfQuestions", "answeredCount", "isQuizCompleted", "takenOn", "quizUserNameList",
      "hidden_player_count", "quiz", "remaining_audience_count", "isAnonymousQuizSurvey", "totalViewCount",
      "totalNewsCount", "gamificationPoints", "canDelete", "feedReferenceAttachments", "feedDocAttachments",
      "feedImageAttachments", "isAttachmentContainVideo", "gifList", "ccTeamDataMap", "isPostVoiceEnabled",
      "postVoiceUrl", "msgContentType", "msgContentUrl", "recFeedCoreValues", "rewardPoints", "mangoReferencesList",
      "canEdit", "hasStories", "isAutomationFeed", "isBoostPostDm", "colorCode", "icon_url", "hashTags", "isHashTag",
      "feedMsgLocale", "showTranslatedText", "isShowingTranslatedlText", "feedTranslatedText", "iconProperties",
      "ackCount", "feedDBType", "remainingUserCount", "feedAction", "isApprovalDM"
  };

  /** Cursor places of the Feed columns: at[k] holds the column bound at place k by bindFeed. */
  static int[] feedColumns(Cursor _cursor) {
    // Slot 0 is left unused so that at[k] lines up with bind place k; for example, at[11] holds
    // the cursor index of feedId, the eleventh name.
    final int[] at = new int[FEED_COLUMNS.length + 1];
    for (int k = 1; k < at.length; k++) {
      // getColumnIndexOrThrow throws when a name is missing from the cursor, so a table that lacks
      // any of these columns fails here, before any row is read.
      at[k] = CursorUtil.getColumnIndexOrThrow(_cursor, FEED_COLUMNS[k - 1]);
    }
    return at;
  }

  /** Reads the Feed columns of the cursor's current row into _item, at the places feedColumns gave. */
  static void readFeed(Cursor _cursor, int[] at, Feed _item) {
    // The cursor must already be on a row, since the caller moves it. Each read uses at[k] for the
    // field bound at place k, so an order slip in FEED_COLUMNS would put one column's value into
    // another field.
    _item.id = _cursor.getString(at[1]);
    // Read as a short and then narrowed with a byte cast; for example, a stored 200 comes back as
    // -56.
    _item.objectType = (byte) _cursor.getShort(at[2]);
    _item.modelDirty = (byte) _cursor.getShort(at[3]);
    _item.feedType = _cursor.getString(at[4]);
    _item.convId = _cursor.getString(at[5]);
    _item.fromUserId = _cursor.getString(at[6]);
    _item.toUserId = _cursor.getString(at[7]);
    _item.toUserName = _cursor.getString(at[8]);
    _item.platform = _cursor.getString(at[9]);
    _item.createdAt = _cursor.getString(at[10]);
    _item.feedId = _cursor.getString(at[11]);
    // A boolean reads as true for any non-zero value, so a stored 2 also gives true, while the 0
    // that bindFeed writes gives false.
    final int _tmp;
    _tmp = _cursor.getInt(at[12]);
    _item.isLocked = _tmp != 0;
    _item.convName = _cursor.getString(at[13]);
    _item.name = _cursor.getString(at[14]);
    _item.category = _cursor.getString(at[15]);
    _item.feedMessage = _cursor.getString(at[16]);
    _item.fullFeedMessage = _cursor.getString(at[17]);
    _item.pollLable1 = _cursor.getString(at[18]);
    _item.pollLable2 = _cursor.getString(at[19]);
    _item.pollLable3 = _cursor.getString(at[20]);
    _item.yourVote = _cursor.getString(at[21]);
    final int _tmp_1;
    _tmp_1 = _cursor.getInt(at[22]);
    _item.isPollClosed = _tmp_1 != 0;
    _item.title = _cursor.getString(at[23]);
    _item.imgUrl = _cursor.getString(at[24]);
    final int _tmp_2;
    _tmp_2 = _cursor.getInt(at[25]);
    _item.isUpdating = _tmp_2 != 0;
    final int _tmp_3;
    _tmp_3 = _cursor.getInt(at[26]);
    _item.isUnseen = _tmp_3 != 0;
    _item.mLink = _cursor.getString(at[27]);
    // Converted columns are read as text, which is null for a NULL column, and passed as they are
    // to the FeedTypeConverter decoder.
    final String _tmp_4;
    _tmp_4 = _cursor.getString(at[28]);
    _item.comments = FeedTypeConverter.storedComment(_tmp_4);
    final String _tmp_5;
    _tmp_5 = _cursor.getString(at[29]);
    _item.attachments = FeedTypeConverter.storedAttachment(_tmp_5);
    final int _tmp_6;
    _tmp_6 = _cursor.getInt(at[30]);
    _item.isWatched = _tmp_6 != 0;
    _item.subCategory = _cursor.getString(at[31]);
    // The reaction counts are read with getInt into their numeric fields, the reverse of bindLong
    // in bindFeed.
    _item.likeCount = _cursor.getInt(at[32]);
    _item.superlikeCount = _cursor.getInt(at[33]);
    _item.hahaCount = _cursor.getInt(at[34]);
    _item.yayCount = _cursor.getInt(at[35]);
    _item.wowCount = _cursor.getInt(at[36]);
    _item.sadCount = _cursor.getInt(at[37]);
    final int _tmp_7;
    _tmp_7 = _cursor.getInt(at[38]);
    _item.isLiked = _tmp_7 != 0;
    final int _tmp_8;
    _tmp_8 = _cursor.getInt(at[39]);
    _item.isSuperliked = _tmp_8 != 0;
    final int _tmp_9;
    _tmp_9 = _cursor.getInt(at[40]);
    _item.isHaha = _tmp_9 != 0;
    final int _tmp_10;
    _tmp_10 = _cursor.getInt(at[41]);
    _item.isYay = _tmp_10 != 0;
    final int _tmp_11;
    _tmp_11 = _cursor.getInt(at[42]);
    _item.isWow = _tmp_11 != 0;
    final int _tmp_12;
    _tmp_12 = _cursor.getInt(at[43]);
    _item.isSad = _tmp_12 != 0;
    _item.documentID = _cursor.getString(at[44]);
    _item.activityImgurl = _cursor.getString(at[45]);
    _item.watchedSubCategory = _cursor.getString(at[46]);
    _item.prjFeedVisibility = _cursor.getString(at[47]);
    final int _tmp_13;
    _tmp_13 = _cursor.getInt(at[48]);
    _item.isSecret = _tmp_13 != 0;
    // commentCount is read back as an int, matching the number that bindFeed stored.
    _item.commentCount = _cursor.getInt(at[49]);
    _item.detailsURL = _cursor.getString(at[50]);
    _item.feedEventRSVPValue = _cursor.getString(at[51]);
    _item.feedEventID = _cursor.getString(at[52]);
    _item.feedEventStartDate = _cursor.getString(at[53]);
    _item.feedEventEndDate = _cursor.getString(at[54]);
    _item.feedEventTitle = _cursor.getString(at[55]);
    _item.feedEventLocation = _cursor.getString(at[56]);
    _item.feedEventNote = _cursor.getString(at[57]);
    _item.event_detail_hash = _cursor.getString(at[58]);
    _item.event_day_based_flag = _cursor.getString(at[59]);
    final int _tmp_14;
    _tmp_14 = _cursor.getInt(at[60]);
    _item.isPastEvent = _tmp_14 != 0;
    final int _tmp_15;
    _tmp_15 = _cursor.getInt(at[61]);
    _item.isRecEvent = _tmp_15 != 0;
    _item.feedEventRecStartDate = _cursor.getString(at[62]);
    _item.feedEventRecEndDate = _cursor.getString(at[63]);
    _item.feedEventNextRecEndDate = _cursor.getString(at[64]);
    _item.feedEventLastRecEndDate = _cursor.getString(at[65]);
    final int _tmp_16;
    _tmp_16 = _cursor.getInt(at[66]);
    _item.isSystem = _tmp_16 != 0;
    _item.updatedAt = _cursor.getString(at[67]);
    _item.feedAdditionalInfoUrl = _cursor.getString(at[68]);
    final int _tmp_17;
    _tmp_17 = _cursor.getInt(at[69]);
    _item.isEdited = _tmp_17 != 0;
    _item.companyNewsHeader = _cursor.getString(at[70]);
    final int _tmp_18;
    _tmp_18 = _cursor.getInt(at[71]);
    _item.isCompanyAnnouncement = _tmp_18 != 0;
    final int _tmp_19;
    _tmp_19 = _cursor.getInt(at[72]);
    _item.isAnnouncement = _tmp_19 != 0;
    final int _tmp_20;
    _tmp_20 = _cursor.getInt(at[73]);
    _item.isCompanyMustRead = _tmp_20 != 0;
    final int _tmp_21;
    _tmp_21 = _cursor.getInt(at[74]);
    _item.isDepartmentMustRead = _tmp_21 != 0;
    final int _tmp_22;
    _tmp_22 = _cursor.getInt(at[75]);
    _item.areCommentsEnabled = _tmp_22 != 0;
    _item.tileUrl = _cursor.getString(at[76]);
    _item.strippedDesc = _cursor.getString(at[77]);
    final int _tmp_23;
    _tmp_23 = _cursor.getInt(at[78]);
    _item.isAcknowledge = _tmp_23 != 0;
    final int _tmp_24;
    _tmp_24 = _cursor.getInt(at[79]);
    _item.isAckRequired = _tmp_24 != 0;
    final int _tmp_25;
    _tmp_25 = _cursor.getInt(at[80]);
    _item.convHasGuestUsers = _tmp_25 != 0;
    final int _tmp_26;
    _tmp_26 = _cursor.getInt(at[81]);
    _item.isMention = _tmp_26 != 0;
    _item.trackerAdditionalInfoUrl = _cursor.getString(at[82]);
    final int _tmp_27;
    _tmp_27 = _cursor.getInt(at[83]);
    _item.isAlertPost = _tmp_27 != 0;
    _item.feedRequestResponse = _cursor.getInt(at[84]);
    _item.teamTypeRequest = _cursor.getInt(at[85]);
    _item.ideaTitle = _cursor.getString(at[86]);
    _item.ideaCampId = _cursor.getString(at[87]);
    final int _tmp_28;
    _tmp_28 = _cursor.getInt(at[88]);
    _item.isAcked = _tmp_28 != 0;
    _item.feedHeaderTitle = _cursor.getString(at[89]);
    _item.feedHeaderMessage = _cursor.getString(at[90]);
    _item.feedRawTitle = _cursor.getString(at[91]);
    _item.milestoneStatus = _cursor.getString(at[92]);
    _item.milestoneDueDate = _cursor.getString(at[93]);
    final String _tmp_29;
    _tmp_29 = _cursor.getString(at[94]);
    // viewProperty is rebuilt from its stored text by storedViewProperties.
    _item.viewProperty = FeedTypeConverter.storedViewProperties(_tmp_29);
    _item.intCategory = _cursor.getInt(at[95]);
    _item.statusType = _cursor.getInt(at[96]);
    _item.pollVote1 = _cursor.getInt(at[97]);
    _item.pollVote2 = _cursor.getInt(at[98]);
    _item.pollVote3 = _cursor.getInt(at[99]);
    final String _tmp_30;
    _tmp_30 = _cursor.getString(at[100]);
    _item.pollOptionsList = FeedTypeConverter.storedStringToMyObjects(_tmp_30);
    _item.pollCloseTime = _cursor.getString(at[101]);
    final int _tmp_31;
    _tmp_31 = _cursor.getInt(at[102]);
    _item.pollMultiplVoteAllowed = _tmp_31 != 0;
    final int _tmp_32;
    _tmp_32 = _cursor.getInt(at[103]);
    _item.pollCommentAllowed = _tmp_32 != 0;
    final int _tmp_33;
    _tmp_33 = _cursor.getInt(at[104]);
    _item.hasCustomLabels = _tmp_33 != 0;
    _item.pollNotifyVoteAllowed = _cursor.getString(at[105]);
    final String _tmp_34;
    _tmp_34 = _cursor.getString(at[106]);
    // The two maps are decoded with different converters, matching the HashMap and LinkedHashMap
    // forms used when binding.
    _item.pollOptionsValuesMap = FeedTypeConverter.storedStringToHashMap(_tmp_34);
    final String _tmp_35;
    _tmp_35 = _cursor.getString(at[107]);
    _item.extraPropertiesMap = FeedTypeConverter.storedStringToLinkedHashMap(_tmp_35);
    _item.mustReadAckOption = _cursor.getString(at[108]);
    _item.expireOption = _cursor.getString(at[109]);
    _item.expireOn = _cursor.getString(at[110]);
    final int _tmp_36;
    _tmp_36 = _cursor.getInt(at[111]);
    _item.isHighlighted = _tmp_36 != 0;
    _item.ideaCampTitle = _cursor.getString(at[112]);
    _item.ideaStatus = _cursor.getString(at[113]);
    final String _tmp_37;
    _tmp_37 = _cursor.getString(at[114]);
    _item.projectIdList = FeedTypeConverter.storedStringToMyObjects(_tmp_37);
    _item.quizID = _cursor.getString(at[115]);
    final int _tmp_38;
    _tmp_38 = _cursor.getInt(at[116]);
    _item.isQuizEnabled = _tmp_38 != 0;
    final int _tmp_39;
    _tmp_39 = _cursor.getInt(at[117]);
    _item.isquizMandatory = _tmp_39 != 0;
    final int _tmp_40;
    _tmp_40 = _cursor.getInt(at[118]);
    _item.isEndDateEnabled = _tmp_40 != 0;
    _item.noOfQuestions = _cursor.getInt(at[119]);
    _item.answeredCount = _cursor.getInt(at[120]);
    // isQuizCompleted stays a number here, unlike the flags around it that are turned into
    // booleans.
    _item.isQuizCompleted = _cursor.getInt(at[121]);
    _item.takenOn = _cursor.getString(at[122]);
    final String _tmp_41;
    _tmp_41 = _cursor.getString(at[123]);
    _item.quizUserNameList = FeedTypeConverter.storedStringToMyObjects(_tmp_41);
    _item.hidden_player_count = _cursor.getString(at[124]);
    final String _tmp_42;
    _tmp_42 = _cursor.getString(at[125]);
    // The stored quiz text is rebuilt into an object by storedQuizSurveyModel.
    _item.quiz = FeedTypeConverter.storedQuizSurveyModel(_tmp_42);
    _item.remaining_audience_count = _cursor.getString(at[126]);
    final int _tmp_43;
    _tmp_43 = _cursor.getInt(at[127]);
    _item.isAnonymousQuizSurvey = _tmp_43 != 0;
    _item.totalViewCount = _cursor.getInt(at[128]);
    _item.totalNewsCount = _cursor.getInt(at[129]);
    _item.gamificationPoints = _cursor.getString(at[130]);
    final int _tmp_44;
    _tmp_44 = _cursor.getInt(at[131]);
    _item.canDelete = _tmp_44 != 0;
    final String _tmp_45;
    _tmp_45 = _cursor.getString(at[132]);
    _item.feedReferenceAttachments = FeedTypeConverter.storedAttachment(_tmp_45);
    final String _tmp_46;
    _tmp_46 = _cursor.getString(at[133]);
    _item.feedDocAttachments = FeedTypeConverter.storedAttachment(_tmp_46);
    final String _tmp_47;
    _tmp_47 = _cursor.getString(at[134]);
    _item.feedImageAttachments = FeedTypeConverter.storedAttachment(_tmp_47);
    final int _tmp_48;
    _tmp_48 = _cursor.getInt(at[135]);
    _item.isAttachmentContainVideo = _tmp_48 != 0;
    final String _tmp_49;
    _tmp_49 = _cursor.getString(at[136]);
    _item.gifList = FeedTypeConverter.storedStringToMyObjects(_tmp_49);
    final String _tmp_50;
    _tmp_50 = _cursor.getString(at[137]);
    // ccTeamDataMap is decoded by its own map converter, storedStringToHashMapString.
    _item.ccTeamDataMap = FeedTypeConverter.storedStringToHashMapString(_tmp_50);
    final int _tmp_51;
    _tmp_51 = _cursor.getInt(at[138]);
    _item.isPostVoiceEnabled = _tmp_51 != 0;
    _item.postVoiceUrl = _cursor.getString(at[139]);
    _item.msgContentType = _cursor.getString(at[140]);
    _item.msgContentUrl = _cursor.getString(at[141]);
    final String _tmp_52;
    _tmp_52 = _cursor.getString(at[142]);
    _item.recFeedCoreValues = FeedTypeConverter.storedCoreValue(_tmp_52);
    _item.rewardPoints = _cursor.getString(at[143]);
    final String _tmp_53;
    _tmp_53 = _cursor.getString(at[144]);
    _item.mangoReferencesList = FeedTypeConverter.storedMangoReferences(_tmp_53);
    final int _tmp_54;
    _tmp_54 = _cursor.getInt(at[145]);
    _item.canEdit = _tmp_54 != 0;
    final int _tmp_55;
    _tmp_55 = _cursor.getInt(at[146]);
    _item.hasStories = _tmp_55 != 0;
    final int _tmp_56;
    _tmp_56 = _cursor.getInt(at[147]);
    _item.isAutomationFeed = _tmp_56 != 0;
    final int _tmp_57;
    _tmp_57 = _cursor.getInt(at[148]);
    _item.isBoostPostDm = _tmp_57 != 0;
    _item.colorCode = _cursor.getString(at[149]);
    _item.icon_url = _cursor.getString(at[150]);
    final String _tmp_58;
    _tmp_58 = _cursor.getString(at[151]);
    // hashTags is decoded independently of isHashTag, which is read from its own column just
    // below.
    _item.hashTags = FeedTypeConverter.storedListHashTag(_tmp_58);
    final int _tmp_59;
    _tmp_59 = _cursor.getInt(at[152]);
    _item.isHashTag = _tmp_59 != 0;
    _item.feedMsgLocale = _cursor.getString(at[153]);
    final int _tmp_60;
    _tmp_60 = _cursor.getInt(at[154]);
    _item.showTranslatedText = _tmp_60 != 0;
    final int _tmp_61;
    _tmp_61 = _cursor.getInt(at[155]);
    _item.isShowingTranslatedlText = _tmp_61 != 0;
    _item.feedTranslatedText = _cursor.getString(at[156]);
    _item.iconProperties = _cursor.getString(at[157]);
    _item.ackCount = _cursor.getInt(at[158]);
    _item.feedDBType = _cursor.getString(at[159]);
    _item.remainingUserCount = _cursor.getString(at[160]);
    final String _tmp_62;
    _tmp_62 = _cursor.getString(at[161]);
    // feedAction is the last converted column; at[162] below is the final Feed column, after which
    // DirectMessageModelDao_Impl reads its own columns.
    _item.feedAction = FeedTypeConverter.storedFeedActions(_tmp_62);
    final int _tmp_63;
    _tmp_63 = _cursor.getInt(at[162]);
    _item.isApprovalDM = _tmp_63 != 0;
  }
}
