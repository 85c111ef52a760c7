/*
 * Defines the SQLite schema of a Room database with twelve entity tables and creates, checks,
 * drops and empties those tables. It also hands out twelve lazily built DAO objects. While the
 * database is being built, Room calls createOpenHelper once. The RoomOpenHelper it returns
 * decides, each time the file opens, whether to run createAllTables, a migration or dropAllTables,
 * and then calls onValidateSchema to compare every table on disk with the shape declared here. The
 * identity hash written to room_master_table must match the one handed to RoomOpenHelper.
 * createInvalidationTracker names the same twelve tables so that writes to any of them can notify
 * observers. clearAllTables empties them in one transaction.
 */
package com.ms.engage.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This concrete subclass of MARecentDatabase must keep the _Impl suffix, because Room's database
 * builder finds the implementation class by appending that suffix to the abstract database's name.
 * It supplies the three RoomDatabase hooks (open helper, invalidation tracker, table clearing) and
 * every abstract DAO getter. Each DAO getter caches its instance in one of the volatile fields
 * below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MARecentDatabase_Impl extends MARecentDatabase {
  // Each DAO cache stays null until its getter first runs, and after that it is never reset in
  // this class. The field is volatile so that a thread taking the unsynchronized fast path in the
  // getter sees either null or a DAO whose construction another thread has finished inside the
  // synchronized block, and never a half-built object.
  private volatile RecentModelDao _recentModelDao;

  // The first call to mediaDao() fills this field with a MediaModelDao_Impl built around this
  // database, and later calls return it.
  private volatile MediaModelDao _mediaModelDao;

  // The first call to trackerDao() fills this field with a TrackerModelDao_Impl, and the instance
  // is shared by every caller afterwards.
  private volatile TrackerModelDao _trackerModelDao;


  // noteDao() fills this field with a NoteModelDao_Impl. Like the other caches, it lives as long
  // as this database object.
  private volatile NoteModelDao _noteModelDao;

  // The field is declared with the interface type FeedDao and filled by feedModelDao() with a
  // FeedDao_Impl. The field name and the getter name differ from the type name, so a search for
  // the type alone will not find the getter.
  private volatile FeedDao _feedModelDao;

  // directMessageModelDao() fills this field with a DirectMessageModelDao_Impl the first time it
  // is asked for one.
  private volatile DirectMessageModelDao _directMessageModelDao;

  // postModelDao() fills this field with a PostDao_Impl. As with the other fields, a null value
  // just means no caller has asked for this DAO yet.
  private volatile PostDao _postModelDao;

  // libraryModelDao() fills this field with a LibraryDao_Impl on first use.
  private volatile LibraryDao _libraryModelDao;

  // learnSectionDao() fills this field with a LearnSectionModelDao_Impl on first use.
  private volatile LearnSectionModelDao _learnSectionDao;

  // courseCategoryModelDaoDao() fills this field with a CourseCategoryModelDao_Impl. The getter's
  // doubled name must stay exactly as it is, because it overrides an abstract method of the parent
  // class and any rename has to happen in both places.
  private volatile CourseCategoryModelDao _courseCategoryModelDaoDao;

  // engageUserModelDao() fills this field with an EngageUserModelDao_Impl on first use.
  private volatile EngageUserModelDao _engageUserModelDao;

  // mConversationDao() fills this field with an MConversationDao_Impl on first use.
  private volatile MConversationDao _mConversationDao;

  // RoomDatabase calls this once during initialisation with the builder's configuration and keeps
  // the returned helper. getOpenHelper(), used below by clearAllTables, returns that stored
  // helper, so every DAO and every table operation reaches SQLite through the object built here.
  // No file is opened at this point. Opening waits until the first readable or writable database
  // is requested.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper turns the framework's create, upgrade and open callbacks into calls on this
    // delegate. On a new file it runs createAllTables and then onCreate. On a version change it
    // applies the configured migrations, or, when destructive fallback is allowed and no path
    // exists, it runs dropAllTables and then createAllTables. After either path it checks the
    // result with onValidateSchema. The 13 given to the Delegate is the schema version, so
    // changing any table below means raising it and supplying a migration or a destructive
    // fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      // Builds every entity table plus the bookkeeping table on a new file and again after a
      // destructive drop. IF NOT EXISTS keeps a statement from failing when its table is already
      // there. For each table, the column names, SQL types, NOT NULL flags and primary-key columns
      // must agree exactly with the TableInfo expectations built in onValidateSchema. Otherwise
      // the database created here would be rejected by the validation that RoomOpenHelper runs
      // next.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // This is the only table whose key is an integer that SQLite assigns. id is INTEGER
        // PRIMARY KEY AUTOINCREMENT, so an insert with a null id gets the next value, and
        // AUTOINCREMENT keeps the highest id ever used in sqlite_sequence so that deleted ids are
        // not handed out again. For example, after rows 1 to 5 are deleted, the next insert gets
        // 6. The id column has no NOT NULL, which is why validation expects notNull false for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecentModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT NOT NULL, `json` TEXT NOT NULL)");
        // The key is the required text id. The four flag columns isPinned, isPublicable,
        // isDownloaded and isNewVersion are INTEGER NOT NULL, and every other column is nullable
        // TEXT. viewCount and size are also TEXT, so any ORDER BY on them compares strings: '10'
        // sorts before '9' because '1' is less than '9'.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaGalleryItem` (`id` TEXT NOT NULL, `name` TEXT, `previewUrl` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `isPinned` INTEGER NOT NULL, `viewCount` TEXT, `largePreviewUrl` TEXT, `size` TEXT, `downloadUrl` TEXT, `type` TEXT, `contentType` TEXT, `versionID` TEXT, `aspectRatio` TEXT, `mlink` TEXT, `creatorID` TEXT, `feedID` TEXT, `userRole` TEXT, `publicLink` TEXT, `isPublicable` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isNewVersion` INTEGER NOT NULL, PRIMARY KEY(`id`))");

        // The statement is split over three concatenated literals, and the spaces at the joins
        // (NOT plus " NULL") matter: without them the words would fuse into invalid SQL. All ten
        // columns are NOT NULL, so an insert that leaves any of them null fails with a constraint
        // error. The primary key id is the second column. Column order does not affect validation,
        // because TableInfo compares columns by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrackerModel` (`fontType` TEXT NOT"
                + " NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `lastSubmissionDate` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `colorCode` TEXT NOT NULL,"
                + " `iconUrl` TEXT NOT NULL, `mLink` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `conversationName` TEXT NOT NULL, PRIMARY KEY(`id`))");

        // All fifteen columns are NOT NULL, and the key is the text id. Three of the names use
        // snake_case (last_updated_by_user_id, last_updated_by_user_name, user_role) while the
        // rest use camelCase. The validation map keys repeat these spellings exactly, so renaming
        // one here without also renaming it there breaks the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NoteModel` (`canShareNote` INTEGER"
                + " NOT NULL, `isLinkSharingOn` INTEGER NOT NULL, `publicSharingEnable` INTEGER NOT NULL, `type` TEXT NOT NULL, `id` TEXT NOT NULL, `title`"
                + " TEXT NOT NULL, `pinned` INTEGER NOT NULL, `mLink` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `last_updated_by_user_id` TEXT NOT NULL,"
                + " `last_updated_by_user_name` TEXT NOT NULL, `user_role` TEXT NOT NULL, `isShare` INTEGER NOT NULL, `shareableType` TEXT NOT NULL, `isckeditorcollab` INTEGER NOT NULL, PRIMARY KEY(`id`))");

        // The 162 columns of this table match the 162 put calls for Feed in onValidateSchema one
        // for one. The key is feedId, the only required TEXT column. The separate nullable id
        // column takes no part in identity, so rows may share an id or have none. Reaction counts
        // and flags are INTEGER NOT NULL, so each one needs a value on insert, while text fields
        // such as comments or attachments may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `feedType` TEXT, `convId` TEXT, `fromUserId` TEXT, `toUserId` TEXT, `toUserName` TEXT, `platform` TEXT, `createdAt` TEXT, `feedId` TEXT NOT NULL, `isLocked` INTEGER NOT NULL, `convName` TEXT, `name` TEXT, `category` TEXT, `feedMessage` TEXT, `fullFeedMessage` TEXT, `pollLable1` TEXT, `pollLable2` TEXT, `pollLable3` TEXT, `yourVote` TEXT, `isPollClosed` INTEGER NOT NULL, `title` TEXT, `imgUrl` TEXT, `isUpdating` INTEGER NOT NULL, `isUnseen` INTEGER NOT NULL, `mLink` TEXT, `comments` TEXT, `attachments` TEXT, `isWatched` INTEGER NOT NULL, `subCategory` TEXT, `likeCount` INTEGER NOT NULL, `superlikeCount` INTEGER NOT NULL, `hahaCount` INTEGER NOT NULL, `yayCount` INTEGER NOT NULL, `wowCount` INTEGER NOT NULL, `sadCount` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isSuperliked` INTEGER NOT NULL, `isHaha` INTEGER NOT NULL, `isYay` INTEGER NOT NULL, `isWow` INTEGER NOT NULL, `isSad` INTEGER NOT NULL, `documentID` TEXT, `activityImgurl` TEXT, `watchedSubCategory` TEXT, `prjFeedVisibility` TEXT, `isSecret` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `detailsURL` TEXT, `feedEventRSVPValue` TEXT, `feedEventID` TEXT, `feedEventStartDate` TEXT, `feedEventEndDate` TEXT, `feedEventTitle` TEXT, `feedEventLocation` TEXT, `feedEventNote` TEXT, `event_detail_hash` TEXT, `event_day_based_flag` TEXT, `isPastEvent` INTEGER NOT NULL, `isRecEvent` INTEGER NOT NULL, `feedEventRecStartDate` TEXT, `feedEventRecEndDate` TEXT, `feedEventNextRecEndDate` TEXT, `feedEventLastRecEndDate` TEXT, `isSystem` INTEGER NOT NULL, `updatedAt` TEXT, `feedAdditionalInfoUrl` TEXT, `isEdited` INTEGER NOT NULL, `companyNewsHeader` TEXT, `isCompanyAnnouncement` INTEGER NOT NULL, `isAnnouncement` INTEGER NOT NULL, `isCompanyMustRead` INTEGER NOT NULL, `isDepartmentMustRead` INTEGER NOT NULL, `areCommentsEnabled` INTEGER NOT NULL, `tileUrl` TEXT, `strippedDesc` TEXT, `isAcknowledge` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `convHasGuestUsers` INTEGER NOT NULL, `isMention` INTEGER NOT NULL, `trackerAdditionalInfoUrl` TEXT, `isAlertPost` INTEGER NOT NULL, `feedRequestResponse` INTEGER NOT NULL, `teamTypeRequest` INTEGER NOT NULL, `ideaTitle` TEXT, `ideaCampId` TEXT, `isAcked` INTEGER NOT NULL, `feedHeaderTitle` TEXT, `feedHeaderMessage` TEXT, `feedRawTitle` TEXT, `milestoneStatus` TEXT, `milestoneDueDate` TEXT, `viewProperty` TEXT, `intCategory` INTEGER NOT NULL, `statusType` INTEGER NOT NULL, `pollVote1` INTEGER NOT NULL, `pollVote2` INTEGER NOT NULL, `pollVote3` INTEGER NOT NULL, `pollOptionsList` TEXT, `pollCloseTime` TEXT, `pollMultiplVoteAllowed` INTEGER NOT NULL, `pollCommentAllowed` INTEGER NOT NULL, `hasCustomLabels` INTEGER NOT NULL, `pollNotifyVoteAllowed` TEXT, `pollOptionsValuesMap` TEXT, `extraPropertiesMap` TEXT, `mustReadAckOption` TEXT, `expireOption` TEXT, `expireOn` TEXT, `isHighlighted` INTEGER NOT NULL, `ideaCampTitle` TEXT, `ideaStatus` TEXT, `projectIdList` TEXT, `quizID` TEXT, `isQuizEnabled` INTEGER NOT NULL, `isquizMandatory` INTEGER NOT NULL, `isEndDateEnabled` INTEGER NOT NULL, `noOfQuestions` INTEGER NOT NULL, `answeredCount` INTEGER NOT NULL, `isQuizCompleted` INTEGER NOT NULL, `takenOn` TEXT, `quizUserNameList` TEXT, `hidden_player_count` TEXT, `quiz` TEXT, `remaining_audience_count` TEXT, `isAnonymousQuizSurvey` INTEGER NOT NULL, `totalViewCount` INTEGER NOT NULL, `totalNewsCount` INTEGER NOT NULL, `gamificationPoints` TEXT, `canDelete` INTEGER NOT NULL, `feedReferenceAttachments` TEXT, `feedDocAttachments` TEXT, `feedImageAttachments` TEXT, `isAttachmentContainVideo` INTEGER NOT NULL, `gifList` TEXT, `ccTeamDataMap` TEXT, `isPostVoiceEnabled` INTEGER NOT NULL, `postVoiceUrl` TEXT, `msgContentType` TEXT, `msgContentUrl` TEXT, `recFeedCoreValues` TEXT, `rewardPoints` TEXT, `mangoReferencesList` TEXT, `canEdit` INTEGER NOT NULL, `hasStories` INTEGER NOT NULL, `isAutomationFeed` INTEGER NOT NULL, `isBoostPostDm` INTEGER NOT NULL, `colorCode` TEXT, `icon_url` TEXT, `hashTags` TEXT, `isHashTag` INTEGER NOT NULL, `feedMsgLocale` TEXT, `showTranslatedText` INTEGER NOT NULL, `isShowingTranslatedlText` INTEGER NOT NULL, `feedTranslatedText` TEXT, `iconProperties` TEXT, `ackCount` INTEGER NOT NULL, `feedDBType` TEXT, `remainingUserCount` TEXT, `feedAction` TEXT, `isApprovalDM` INTEGER NOT NULL, PRIMARY KEY(`feedId`))");
        // The column list repeats Feed's 162 columns unchanged and then adds ten more, from
        // toUsers to isDraft, for 172 in total. Because this is a separate table with its own
        // feedId key, the same feedId value can sit in both Feed and DirectMessage without
        // conflict. A column added to Feed is not added here automatically, so shared fields have
        // to be edited in both statements and in both validation blocks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DirectMessage` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `feedType` TEXT, `convId` TEXT, `fromUserId` TEXT, `toUserId` TEXT, `toUserName` TEXT, `platform` TEXT, `createdAt` TEXT, `feedId` TEXT NOT NULL, `isLocked` INTEGER NOT NULL, `convName` TEXT, `name` TEXT, `category` TEXT, `feedMessage` TEXT, `fullFeedMessage` TEXT, `pollLable1` TEXT, `pollLable2` TEXT, `pollLable3` TEXT, `yourVote` TEXT, `isPollClosed` INTEGER NOT NULL, `title` TEXT, `imgUrl` TEXT, `isUpdating` INTEGER NOT NULL, `isUnseen` INTEGER NOT NULL, `mLink` TEXT, `comments` TEXT, `attachments` TEXT, `isWatched` INTEGER NOT NULL, `subCategory` TEXT, `likeCount` INTEGER NOT NULL, `superlikeCount` INTEGER NOT NULL, `hahaCount` INTEGER NOT NULL, `yayCount` INTEGER NOT NULL, `wowCount` INTEGER NOT NULL, `sadCount` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isSuperliked` INTEGER NOT NULL, `isHaha` INTEGER NOT NULL, `isYay` INTEGER NOT NULL, `isWow` INTEGER NOT NULL, `isSad` INTEGER NOT NULL, `documentID` TEXT, `activityImgurl` TEXT, `watchedSubCategory` TEXT, `prjFeedVisibility` TEXT, `isSecret` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `detailsURL` TEXT, `feedEventRSVPValue` TEXT, `feedEventID` TEXT, `feedEventStartDate` TEXT, `feedEventEndDate` TEXT, `feedEventTitle` TEXT, `feedEventLocation` TEXT, `feedEventNote` TEXT, `event_detail_hash` TEXT, `event_day_based_flag` TEXT, `isPastEvent` INTEGER NOT NULL, `isRecEvent` INTEGER NOT NULL, `feedEventRecStartDate` TEXT, `feedEventRecEndDate` TEXT, `feedEventNextRecEndDate` TEXT, `feedEventLastRecEndDate` TEXT, `isSystem` INTEGER NOT NULL, `updatedAt` TEXT, `feedAdditionalInfoUrl` TEXT, `isEdited` INTEGER NOT NULL, `companyNewsHeader` TEXT, `isCompanyAnnouncement` INTEGER NOT NULL, `isAnnouncement` INTEGER NOT NULL, `isCompanyMustRead` INTEGER NOT NULL, `isDepartmentMustRead` INTEGER NOT NULL, `areCommentsEnabled` INTEGER NOT NULL, `tileUrl` TEXT, `strippedDesc` TEXT, `isAcknowledge` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `convHasGuestUsers` INTEGER NOT NULL, `isMention` INTEGER NOT NULL, `trackerAdditionalInfoUrl` TEXT, `isAlertPost` INTEGER NOT NULL, `feedRequestResponse` INTEGER NOT NULL, `teamTypeRequest` INTEGER NOT NULL, `ideaTitle` TEXT, `ideaCampId` TEXT, `isAcked` INTEGER NOT NULL, `feedHeaderTitle` TEXT, `feedHeaderMessage` TEXT, `feedRawTitle` TEXT, `milestoneStatus` TEXT, `milestoneDueDate` TEXT, `viewProperty` TEXT, `intCategory` INTEGER NOT NULL, `statusType` INTEGER NOT NULL, `pollVote1` INTEGER NOT NULL, `pollVote2` INTEGER NOT NULL, `pollVote3` INTEGER NOT NULL, `pollOptionsList` TEXT, `pollCloseTime` TEXT, `pollMultiplVoteAllowed` INTEGER NOT NULL, `pollCommentAllowed` INTEGER NOT NULL, `hasCustomLabels` INTEGER NOT NULL, `pollNotifyVoteAllowed` TEXT, `pollOptionsValuesMap` TEXT, `extraPropertiesMap` TEXT, `mustReadAckOption` TEXT, `expireOption` TEXT, `expireOn` TEXT, `isHighlighted` INTEGER NOT NULL, `ideaCampTitle` TEXT, `ideaStatus` TEXT, `projectIdList` TEXT, `quizID` TEXT, `isQuizEnabled` INTEGER NOT NULL, `isquizMandatory` INTEGER NOT NULL, `isEndDateEnabled` INTEGER NOT NULL, `noOfQuestions` INTEGER NOT NULL, `answeredCount` INTEGER NOT NULL, `isQuizCompleted` INTEGER NOT NULL, `takenOn` TEXT, `quizUserNameList` TEXT, `hidden_player_count` TEXT, `quiz` TEXT, `remaining_audience_count` TEXT, `isAnonymousQuizSurvey` INTEGER NOT NULL, `totalViewCount` INTEGER NOT NULL, `totalNewsCount` INTEGER NOT NULL, `gamificationPoints` TEXT, `canDelete` INTEGER NOT NULL, `feedReferenceAttachments` TEXT, `feedDocAttachments` TEXT, `feedImageAttachments` TEXT, `isAttachmentContainVideo` INTEGER NOT NULL, `gifList` TEXT, `ccTeamDataMap` TEXT, `isPostVoiceEnabled` INTEGER NOT NULL, `postVoiceUrl` TEXT, `msgContentType` TEXT, `msgContentUrl` TEXT, `recFeedCoreValues` TEXT, `rewardPoints` TEXT, `mangoReferencesList` TEXT, `canEdit` INTEGER NOT NULL, `hasStories` INTEGER NOT NULL, `isAutomationFeed` INTEGER NOT NULL, `isBoostPostDm` INTEGER NOT NULL, `colorCode` TEXT, `icon_url` TEXT, `hashTags` TEXT, `isHashTag` INTEGER NOT NULL, `feedMsgLocale` TEXT, `showTranslatedText` INTEGER NOT NULL, `isShowingTranslatedlText` INTEGER NOT NULL, `feedTranslatedText` TEXT, `iconProperties` TEXT, `ackCount` INTEGER NOT NULL, `feedDBType` TEXT, `remainingUserCount` TEXT, `feedAction` TEXT, `isApprovalDM` INTEGER NOT NULL, `toUsers` TEXT, `toUserNameList` TEXT, `toUserIDList` TEXT, `huddleSessionID` TEXT, `directMsgItemName` TEXT, `directMsgItemUser` TEXT, `isMute` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `dmSubject` TEXT, `isDraft` INTEGER NOT NULL, PRIMARY KEY(`feedId`))");
        // The key is postID, with the usual nullable id beside it. conversation_id is the only
        // nullable INTEGER column among the entity tables. scheduledOn is INTEGER NOT NULL, which
        // means a post that is not scheduled still has to store a number. The reaction columns
        // (likeCount to isSad) use the same names and types as in Feed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `postID` TEXT NOT NULL, `name` TEXT, `shortName` TEXT, `description` TEXT, `stripDesc` TEXT, `creatorName` TEXT, `creatorID` TEXT, `createdAt` TEXT, `creatorImgUrl` TEXT, `tile_image` TEXT, `commentCount` INTEGER NOT NULL, `assocFeedID` TEXT, `canComment` INTEGER NOT NULL, `canEdit` INTEGER NOT NULL, `canDelete` INTEGER NOT NULL, `canMove` INTEGER NOT NULL, `canDuplicate` INTEGER NOT NULL, `mLink` TEXT, `type` INTEGER NOT NULL, `isAcknowledge` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `attachments` TEXT, `updatedByName` TEXT, `updatedByID` TEXT, `updatedAt` TEXT, `updatedByImgUrl` TEXT, `viewsCount` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `superlikeCount` INTEGER NOT NULL, `hahaCount` INTEGER NOT NULL, `yayCount` INTEGER NOT NULL, `wowCount` INTEGER NOT NULL, `sadCount` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isSuperliked` INTEGER NOT NULL, `isHaha` INTEGER NOT NULL, `isYay` INTEGER NOT NULL, `isWow` INTEGER NOT NULL, `isSad` INTEGER NOT NULL, `uiParentId` TEXT, `parentId` TEXT, `isExplored` INTEGER NOT NULL, `isExploredPermission` INTEGER NOT NULL, `children_count` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `postDBType` TEXT, `isVoiceEnabled` INTEGER NOT NULL, `voiceUrl` TEXT, `canShowViewCount` INTEGER NOT NULL, `canShowReactions` INTEGER NOT NULL, `isCompanyPost` INTEGER NOT NULL, `isScheduled` INTEGER NOT NULL, `expireOption` TEXT, `expiresOn` TEXT, `scheduledOn` INTEGER NOT NULL, `isDraft` INTEGER NOT NULL, `canSeeAckMembers` INTEGER NOT NULL, `ackCount` INTEGER NOT NULL, `postURL` TEXT, `conversation_id` INTEGER, `isCompanyAnnouncement` INTEGER NOT NULL, `isAnnouncement` INTEGER NOT NULL, `isCompanyMustRead` INTEGER NOT NULL, `isDepartmentMustRead` INTEGER NOT NULL, `teamName` TEXT, `postTitleLocale` TEXT, `showTranslatedText` INTEGER NOT NULL, `isShowingTranslatedlText` INTEGER NOT NULL, `postTitleTranslatedText` TEXT, `isAlertPost` INTEGER NOT NULL, `iconProperties` TEXT, `canSeeViewMembers` INTEGER NOT NULL, PRIMARY KEY(`postID`))");
        // All five columns are NOT NULL. categoryList is a single TEXT column, so whatever the
        // entity holds in it is kept as one string per row and cannot be joined against in SQL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LibraryModel` (`categoryList` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `iconProperty` TEXT NOT NULL, `isIconPropertyEnable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Unlike most of the tables, this one is keyed by keyName rather than an id column. A
        // second row with the same keyName therefore conflicts with the first, whatever its name
        // or count. count is INTEGER NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LearnSectionModel` (`courses` TEXT NOT NULL, `keyName` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`keyName`))");
        // All five columns are NOT NULL and the key is the text id. type, img and iconProperty are
        // required as well, so a row cannot be stored with only a name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CourseCategoryModel` (`type` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `img` TEXT NOT NULL, `iconProperty` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The key is userID, and the nullable id column sits beside it as in the other
        // shared-model tables. activeAt, presence and bgColor are INTEGER NOT NULL. followerCount
        // and followingCount are nullable TEXT, so they sort as strings in SQL, not as numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EngageUser` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `presence` INTEGER NOT NULL, `presenceStr` TEXT, `activeAt` INTEGER NOT NULL, `userID` TEXT NOT NULL, `imageUrl` TEXT, `emailId` TEXT, `serverEmailId` TEXT, `aka` TEXT, `platform` TEXT, `IAmFollowing` TEXT, `followingMe` TEXT, `followerCount` TEXT, `followingCount` TEXT, `conversationId` TEXT, `contactId` TEXT, `userType` TEXT, `userRole` TEXT, `userMentionName` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDeactivated` INTEGER NOT NULL, `userHumanMentionName` TEXT, `bannerUrl` TEXT, `bannerColor` TEXT, `additionalInfo` TEXT, `customStatusModel` TEXT, `isBlock` INTEGER NOT NULL, `isInnerCircle` INTEGER NOT NULL, PRIMARY KEY(`userID`))");
        // The key convId is declared last, which validation permits because columns are matched by
        // name. createdAt here is INTEGER NOT NULL, whereas the createdAt columns of Feed,
        // DirectMessage and Post are TEXT. Code that compares or copies timestamps across these
        // tables therefore meets two storage formats.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MConversation` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `noOfNewMsgs` INTEGER NOT NULL, `state` INTEGER NOT NULL, `convSubType` TEXT, `updatedTime` TEXT, `isGroup` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, `creatorID` TEXT, `isDataStale` INTEGER NOT NULL, `lastMessage` TEXT, `profileImageUrl` TEXT, `isUnread` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `typingString` TEXT, `isHyperRealComing` INTEGER NOT NULL, `folderID` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDetailsAvailable` INTEGER NOT NULL, `creatorName` TEXT, `memberTotalCount` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, `muteEndTime` TEXT, `isDefaultTeam` INTEGER NOT NULL, `canInviteMembers` INTEGER NOT NULL, `invitationSettings` INTEGER NOT NULL, `teamType` INTEGER NOT NULL, `otherUserID` TEXT, `isMsgReceivedInBG` INTEGER NOT NULL, `imPermission` TEXT, `isTeamAdmin` INTEGER NOT NULL, `canViewMember` TEXT, `importantMsgPermission` TEXT, `hasImportantMessage` INTEGER NOT NULL, `importantMessageCount` INTEGER NOT NULL, `convSpecialType` INTEGER NOT NULL, `otherUsersCanJoin` INTEGER NOT NULL, `lastAnimatedMsgId` TEXT, `iconProperties` TEXT, `isChatPinned` INTEGER NOT NULL, `convId` TEXT NOT NULL, PRIMARY KEY(`convId`))");
        // Creates Room's bookkeeping table next to the entity tables. dropAllTables and
        // clearAllTables leave it alone, and it is not passed to the invalidation tracker, so it
        // survives both a destructive drop and a full clear.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The id column is a primary key and every write uses the same id, so INSERT OR REPLACE
        // keeps exactly one row and overwrites it on each creation. The hash literal must equal
        // the first hash passed to RoomOpenHelper at the end of this delegate. On each open
        // RoomOpenHelper reads this row and refuses the file if the two differ, so editing one
        // without the other blocks every open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14b3c94f12cb0c1ed9f6b45d8fcec07b')");
      }

      // Runs only on the destructive fallback path, before RoomOpenHelper calls createAllTables
      // again. Every table created in createAllTables must also be dropped here. Otherwise IF NOT
      // EXISTS would keep the old copy with its old columns, and the validation that follows would
      // reject it.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // IF EXISTS lets the drop succeed even when an older file never had this table. No table
        // here declares foreign keys, so the drops can run in any order.
        db.execSQL("DROP TABLE IF EXISTS `RecentModel`");
        db.execSQL("DROP TABLE IF EXISTS `MediaGalleryItem`");
        db.execSQL("DROP TABLE IF EXISTS `TrackerModel`");
        db.execSQL("DROP TABLE IF EXISTS `NoteModel`");
        db.execSQL("DROP TABLE IF EXISTS `Feed`");
        db.execSQL("DROP TABLE IF EXISTS `DirectMessage`");
        db.execSQL("DROP TABLE IF EXISTS `Post`");
        db.execSQL("DROP TABLE IF EXISTS `LibraryModel`");
        db.execSQL("DROP TABLE IF EXISTS `LearnSectionModel`");
        db.execSQL("DROP TABLE IF EXISTS `CourseCategoryModel`");
        db.execSQL("DROP TABLE IF EXISTS `EngageUser`");
        db.execSQL("DROP TABLE IF EXISTS `MConversation`");
        // mCallbacks holds the RoomDatabase.Callback objects registered on the builder and is null
        // when none were added, so the null check stands in for an empty list. Each callback
        // learns that all data was thrown away, for example so it can reset state kept outside the
        // database.
        if (mCallbacks != null) {
          // The size is read once before the loop, so the loop visits exactly the callbacks
          // present when it starts.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // The callbacks get the same connection the tables were just dropped on, so anything
            // they run sees the empty schema until createAllTables follows.
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper calls this only when a new file has just been filled by createAllTables,
      // not on later opens or after migrations. That makes it the point where registered callbacks
      // can seed first-run rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // With no callbacks registered, nothing else happens on creation.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every successful open, after creation, migration or validation. The order of its
      // three steps matters, as the lines below explain.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in the inherited mDatabase field, which RoomDatabase checks,
        // for example in isOpen. This happens before any callback runs, so callbacks already see
        // the database as open.
        mDatabase = db;
        // Sets up the invalidation tracker's per-connection state before user callbacks run.
        // Writes made by an onOpen callback are then recorded and can notify observers of the
        // twelve tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run last, on an open, validated and tracked database.
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // RoomOpenHelper calls this before running migrations.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // DBUtil removes any trigger it finds whose name marks it as a Room FTS sync trigger.
        // Migrations can then alter or rebuild tables without old triggers firing partway through.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Called after migrations and before validation. This schema has no FTS tables or views to
      // recreate, so nothing needs to be restored here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares each of the twelve entity tables on disk with the expected shape, in the same
      // order as createAllTables, and returns at the first mismatch, so later tables go unchecked.
      // An invalid result makes RoomOpenHelper fail the open and report the message built here. A
      // valid result is returned only after all twelve comparisons pass.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The capacity passed to each column map equals the number of columns put into it, here
        // three, so none of the maps has to grow.
        final HashMap<String, TableInfo.Column> _columnsRecentModel = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are: name, declared SQL type, notNull, position in the primary key
        // (1-based, 0 for a non-key column), default value, and where the definition came from.
        // Here id is key position 1 with notNull false, matching the INTEGER PRIMARY KEY
        // declaration that has no NOT NULL.
        _columnsRecentModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentModel.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table in this schema declares foreign keys, so each expected set is empty. An
        // existing table that had foreign keys added to it would then fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentModel = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected either. An index created by hand on any of these tables would
        // make the expected and found sets differ.
        final HashSet<TableInfo.Index> _indicesRecentModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentModel = new TableInfo("RecentModel", _columnsRecentModel, _foreignKeysRecentModel, _indicesRecentModel);
        // TableInfo.read reads the live table's columns, foreign keys and indices from SQLite. If
        // the table is missing it returns no columns, so the comparison below fails and reports an
        // empty Found section.
        final TableInfo _existingRecentModel = TableInfo.read(db, "RecentModel");
        // The comparison covers the table name, every column's type, notNull flag, key position
        // and default, plus the foreign keys and indices. A single difference, such as a column
        // that became nullable, is enough to fail.
        if (! _infoRecentModel.equals(_existingRecentModel)) {
          // The message names the table and its entity class and prints both descriptions. A
          // maintainer can diff Expected against Found to see which column drifted.
          return new RoomOpenHelper.ValidationResult(false, "RecentModel(com.ms.engage.room.entites.RecentModel).\n"
                  + " Expected:\n" + _infoRecentModel + "\n"
                  + " Found:\n" + _existingRecentModel);
        }

        // Twenty-two columns are expected here, matching the twenty-two in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMediaGalleryItem = new HashMap<String, TableInfo.Column>(22);
        // id is the one key column (position 1) and is required. The other TEXT columns below are
        // expected to be nullable.
        _columnsMediaGalleryItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isPinned is the first of the four INTEGER NOT NULL flag columns in this table. A file in
        // which it was created nullable would fail here.
        _columnsMediaGalleryItem.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("viewCount", new TableInfo.Column("viewCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("largePreviewUrl", new TableInfo.Column("largePreviewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("versionID", new TableInfo.Column("versionID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("aspectRatio", new TableInfo.Column("aspectRatio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("mlink", new TableInfo.Column("mlink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("feedID", new TableInfo.Column("feedID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("userRole", new TableInfo.Column("userRole", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("publicLink", new TableInfo.Column("publicLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isPublicable", new TableInfo.Column("isPublicable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isNewVersion", new TableInfo.Column("isNewVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaGalleryItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaGalleryItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaGalleryItem = new TableInfo("MediaGalleryItem", _columnsMediaGalleryItem, _foreignKeysMediaGalleryItem, _indicesMediaGalleryItem);
        // Reads the on-disk MediaGalleryItem table for comparison with the expectation just built.
        final TableInfo _existingMediaGalleryItem = TableInfo.read(db, "MediaGalleryItem");
        if (! _infoMediaGalleryItem.equals(_existingMediaGalleryItem)) {
          // On failure the later tables are not checked, so a file that drifted in several tables
          // shows only this first problem per open.
          return new RoomOpenHelper.ValidationResult(false, "MediaGalleryItem(com.ms.engage.model.MediaGalleryItem).\n"
                  + " Expected:\n" + _infoMediaGalleryItem + "\n"
                  + " Found:\n" + _existingMediaGalleryItem);
        }

        // Ten columns are expected, every one marked notNull true, to mirror the all-NOT-NULL
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsTrackerModel = new HashMap<String, TableInfo.Column>(10);
        _columnsTrackerModel.put("fontType", new TableInfo.Column("fontType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is listed second but carries key position 1. The map is keyed by name, so only the
        // flags matter, not the order of the put calls.
        _columnsTrackerModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("lastSubmissionDate", new TableInfo.Column("lastSubmissionDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("colorCode", new TableInfo.Column("colorCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("mLink", new TableInfo.Column("mLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("conversationName", new TableInfo.Column("conversationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackerModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackerModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackerModel = new TableInfo("TrackerModel", _columnsTrackerModel, _foreignKeysTrackerModel, _indicesTrackerModel);
        // Reads the on-disk TrackerModel table for the comparison below.
        final TableInfo _existingTrackerModel = TableInfo.read(db, "TrackerModel");
        if (! _infoTrackerModel.equals(_existingTrackerModel)) {
          // As with every block, the text names the entity class whose definition should be
          // checked against the file.
          return new RoomOpenHelper.ValidationResult(false, "TrackerModel(com.ms.engage.model.TrackerModel).\n"
                  + " Expected:\n" + _infoTrackerModel + "\n"
                  + " Found:\n" + _existingTrackerModel);
        }

        // Fifteen columns are expected, all required, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNoteModel = new HashMap<String, TableInfo.Column>(15);
        _columnsNoteModel.put("canShareNote", new TableInfo.Column("canShareNote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isLinkSharingOn", new TableInfo.Column("isLinkSharingOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("publicSharingEnable", new TableInfo.Column("publicSharingEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The key column id sits in the middle of the list and still carries key position 1.
        _columnsNoteModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("mLink", new TableInfo.Column("mLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The snake_case names must match the SQL spelling exactly, because the map key, the
        // Column name and the live column are compared as given.
        _columnsNoteModel.put("last_updated_by_user_id", new TableInfo.Column("last_updated_by_user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("last_updated_by_user_name", new TableInfo.Column("last_updated_by_user_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("user_role", new TableInfo.Column("user_role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isShare", new TableInfo.Column("isShare", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("shareableType", new TableInfo.Column("shareableType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isckeditorcollab", new TableInfo.Column("isckeditorcollab", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoteModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoteModel = new TableInfo("NoteModel", _columnsNoteModel, _foreignKeysNoteModel, _indicesNoteModel);
        // Reads the live NoteModel table for the comparison that follows.
        final TableInfo _existingNoteModel = TableInfo.read(db, "NoteModel");
        if (! _infoNoteModel.equals(_existingNoteModel)) {
          return new RoomOpenHelper.ValidationResult(false, "NoteModel(com.ms.engage.model.NoteModel).\n"
                  + " Expected:\n" + _infoNoteModel + "\n"
                  + " Found:\n" + _existingNoteModel);
        }

        // The capacity of 162 equals the number of put calls that follow for Feed. Adding a column
        // means adding one put here and one column to the CREATE statement, and raising this count
        // keeps the map from having to grow.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(162);
        // id is expected nullable and outside the key (position 0). In this table it is plain
        // data.
        _columnsFeed.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedType", new TableInfo.Column("feedType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("convId", new TableInfo.Column("convId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("fromUserId", new TableInfo.Column("fromUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserId", new TableInfo.Column("toUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserName", new TableInfo.Column("toUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // feedId is the sole key column (position 1) and required, as in PRIMARY KEY(feedId).
        _columnsFeed.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("convName", new TableInfo.Column("convName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedMessage", new TableInfo.Column("feedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("fullFeedMessage", new TableInfo.Column("fullFeedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollLable1", new TableInfo.Column("pollLable1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollLable2", new TableInfo.Column("pollLable2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollLable3", new TableInfo.Column("pollLable3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("yourVote", new TableInfo.Column("yourVote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isPollClosed", new TableInfo.Column("isPollClosed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isUpdating", new TableInfo.Column("isUpdating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isUnseen", new TableInfo.Column("isUnseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("comments", new TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("subCategory", new TableInfo.Column("subCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // likeCount to isSad are all INTEGER NOT NULL. They must stay required here because the
        // CREATE statement declares them NOT NULL.
        _columnsFeed.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("superlikeCount", new TableInfo.Column("superlikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("hahaCount", new TableInfo.Column("hahaCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("yayCount", new TableInfo.Column("yayCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("wowCount", new TableInfo.Column("wowCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("sadCount", new TableInfo.Column("sadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isSuperliked", new TableInfo.Column("isSuperliked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isHaha", new TableInfo.Column("isHaha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isYay", new TableInfo.Column("isYay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isWow", new TableInfo.Column("isWow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isSad", new TableInfo.Column("isSad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("documentID", new TableInfo.Column("documentID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("activityImgurl", new TableInfo.Column("activityImgurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("watchedSubCategory", new TableInfo.Column("watchedSubCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("prjFeedVisibility", new TableInfo.Column("prjFeedVisibility", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isSecret", new TableInfo.Column("isSecret", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("detailsURL", new TableInfo.Column("detailsURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventRSVPValue", new TableInfo.Column("feedEventRSVPValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventID", new TableInfo.Column("feedEventID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventStartDate", new TableInfo.Column("feedEventStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventEndDate", new TableInfo.Column("feedEventEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventTitle", new TableInfo.Column("feedEventTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventLocation", new TableInfo.Column("feedEventLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventNote", new TableInfo.Column("feedEventNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("event_detail_hash", new TableInfo.Column("event_detail_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("event_day_based_flag", new TableInfo.Column("event_day_based_flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isPastEvent", new TableInfo.Column("isPastEvent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isRecEvent", new TableInfo.Column("isRecEvent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventRecStartDate", new TableInfo.Column("feedEventRecStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventRecEndDate", new TableInfo.Column("feedEventRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventNextRecEndDate", new TableInfo.Column("feedEventNextRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedEventLastRecEndDate", new TableInfo.Column("feedEventLastRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedAdditionalInfoUrl", new TableInfo.Column("feedAdditionalInfoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isEdited", new TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("companyNewsHeader", new TableInfo.Column("companyNewsHeader", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isCompanyAnnouncement", new TableInfo.Column("isCompanyAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAnnouncement", new TableInfo.Column("isAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isCompanyMustRead", new TableInfo.Column("isCompanyMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isDepartmentMustRead", new TableInfo.Column("isDepartmentMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("areCommentsEnabled", new TableInfo.Column("areCommentsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("tileUrl", new TableInfo.Column("tileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("strippedDesc", new TableInfo.Column("strippedDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAcknowledge", new TableInfo.Column("isAcknowledge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("convHasGuestUsers", new TableInfo.Column("convHasGuestUsers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isMention", new TableInfo.Column("isMention", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("trackerAdditionalInfoUrl", new TableInfo.Column("trackerAdditionalInfoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAlertPost", new TableInfo.Column("isAlertPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedRequestResponse", new TableInfo.Column("feedRequestResponse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("teamTypeRequest", new TableInfo.Column("teamTypeRequest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaTitle", new TableInfo.Column("ideaTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaCampId", new TableInfo.Column("ideaCampId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAcked", new TableInfo.Column("isAcked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedHeaderTitle", new TableInfo.Column("feedHeaderTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedHeaderMessage", new TableInfo.Column("feedHeaderMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedRawTitle", new TableInfo.Column("feedRawTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("milestoneStatus", new TableInfo.Column("milestoneStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("milestoneDueDate", new TableInfo.Column("milestoneDueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("viewProperty", new TableInfo.Column("viewProperty", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // intCategory and statusType are INTEGER NOT NULL, unlike the TEXT category and
        // subCategory columns above them. The two kinds of category fields are stored differently.
        _columnsFeed.put("intCategory", new TableInfo.Column("intCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("statusType", new TableInfo.Column("statusType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollVote1", new TableInfo.Column("pollVote1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollVote2", new TableInfo.Column("pollVote2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollVote3", new TableInfo.Column("pollVote3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollOptionsList", new TableInfo.Column("pollOptionsList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollCloseTime", new TableInfo.Column("pollCloseTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollMultiplVoteAllowed", new TableInfo.Column("pollMultiplVoteAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollCommentAllowed", new TableInfo.Column("pollCommentAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("hasCustomLabels", new TableInfo.Column("hasCustomLabels", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollNotifyVoteAllowed", new TableInfo.Column("pollNotifyVoteAllowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollOptionsValuesMap", new TableInfo.Column("pollOptionsValuesMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("extraPropertiesMap", new TableInfo.Column("extraPropertiesMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("mustReadAckOption", new TableInfo.Column("mustReadAckOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("expireOption", new TableInfo.Column("expireOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("expireOn", new TableInfo.Column("expireOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isHighlighted", new TableInfo.Column("isHighlighted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaCampTitle", new TableInfo.Column("ideaCampTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaStatus", new TableInfo.Column("ideaStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("projectIdList", new TableInfo.Column("projectIdList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("quizID", new TableInfo.Column("quizID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isQuizEnabled", new TableInfo.Column("isQuizEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isquizMandatory", new TableInfo.Column("isquizMandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isEndDateEnabled", new TableInfo.Column("isEndDateEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("noOfQuestions", new TableInfo.Column("noOfQuestions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("answeredCount", new TableInfo.Column("answeredCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isQuizCompleted", new TableInfo.Column("isQuizCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("takenOn", new TableInfo.Column("takenOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("quizUserNameList", new TableInfo.Column("quizUserNameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("hidden_player_count", new TableInfo.Column("hidden_player_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("quiz", new TableInfo.Column("quiz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("remaining_audience_count", new TableInfo.Column("remaining_audience_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAnonymousQuizSurvey", new TableInfo.Column("isAnonymousQuizSurvey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("totalViewCount", new TableInfo.Column("totalViewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("totalNewsCount", new TableInfo.Column("totalNewsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("gamificationPoints", new TableInfo.Column("gamificationPoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("canDelete", new TableInfo.Column("canDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedReferenceAttachments", new TableInfo.Column("feedReferenceAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedDocAttachments", new TableInfo.Column("feedDocAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedImageAttachments", new TableInfo.Column("feedImageAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAttachmentContainVideo", new TableInfo.Column("isAttachmentContainVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("gifList", new TableInfo.Column("gifList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ccTeamDataMap", new TableInfo.Column("ccTeamDataMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isPostVoiceEnabled", new TableInfo.Column("isPostVoiceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("postVoiceUrl", new TableInfo.Column("postVoiceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("msgContentType", new TableInfo.Column("msgContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("msgContentUrl", new TableInfo.Column("msgContentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("recFeedCoreValues", new TableInfo.Column("recFeedCoreValues", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("rewardPoints", new TableInfo.Column("rewardPoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("mangoReferencesList", new TableInfo.Column("mangoReferencesList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("hasStories", new TableInfo.Column("hasStories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAutomationFeed", new TableInfo.Column("isAutomationFeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isBoostPostDm", new TableInfo.Column("isBoostPostDm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("colorCode", new TableInfo.Column("colorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("hashTags", new TableInfo.Column("hashTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isHashTag", new TableInfo.Column("isHashTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedMsgLocale", new TableInfo.Column("feedMsgLocale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("showTranslatedText", new TableInfo.Column("showTranslatedText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isShowingTranslatedlText", new TableInfo.Column("isShowingTranslatedlText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedTranslatedText", new TableInfo.Column("feedTranslatedText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ackCount", new TableInfo.Column("ackCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedDBType", new TableInfo.Column("feedDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("remainingUserCount", new TableInfo.Column("remainingUserCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedAction", new TableInfo.Column("feedAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isApprovalDM is the last Feed column. In DirectMessage the same list carries on past
        // this point with the ten extra columns.
        _columnsFeed.put("isApprovalDM", new TableInfo.Column("isApprovalDM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        // Reads the live Feed table. With 162 columns, this is one of the largest comparisons in
        // the method.
        final TableInfo _existingFeed = TableInfo.read(db, "Feed");
        if (! _infoFeed.equals(_existingFeed)) {
          // The qualified class name in this message points at a different package from the
          // NoteModel and TrackerModel messages, which shows where the Feed entity is declared.
          return new RoomOpenHelper.ValidationResult(false, "Feed(com.ms.engage.Cache.Feed).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }

        // The capacity of 172 is Feed's 162 columns plus the ten columns only DirectMessage has.
        // That sum is the quick check that the two lists have stayed in step.
        final HashMap<String, TableInfo.Column> _columnsDirectMessage = new HashMap<String, TableInfo.Column>(172);
        _columnsDirectMessage.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedType", new TableInfo.Column("feedType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("convId", new TableInfo.Column("convId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("fromUserId", new TableInfo.Column("fromUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserId", new TableInfo.Column("toUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserName", new TableInfo.Column("toUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // As in Feed, feedId is the required key column and id above it is nullable data.
        _columnsDirectMessage.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("convName", new TableInfo.Column("convName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedMessage", new TableInfo.Column("feedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("fullFeedMessage", new TableInfo.Column("fullFeedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollLable1", new TableInfo.Column("pollLable1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollLable2", new TableInfo.Column("pollLable2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollLable3", new TableInfo.Column("pollLable3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("yourVote", new TableInfo.Column("yourVote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isPollClosed", new TableInfo.Column("isPollClosed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isUpdating", new TableInfo.Column("isUpdating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isUnseen", new TableInfo.Column("isUnseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("comments", new TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("subCategory", new TableInfo.Column("subCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("superlikeCount", new TableInfo.Column("superlikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("hahaCount", new TableInfo.Column("hahaCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("yayCount", new TableInfo.Column("yayCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("wowCount", new TableInfo.Column("wowCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("sadCount", new TableInfo.Column("sadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isSuperliked", new TableInfo.Column("isSuperliked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isHaha", new TableInfo.Column("isHaha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isYay", new TableInfo.Column("isYay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isWow", new TableInfo.Column("isWow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isSad", new TableInfo.Column("isSad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("documentID", new TableInfo.Column("documentID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("activityImgurl", new TableInfo.Column("activityImgurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("watchedSubCategory", new TableInfo.Column("watchedSubCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("prjFeedVisibility", new TableInfo.Column("prjFeedVisibility", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isSecret", new TableInfo.Column("isSecret", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("detailsURL", new TableInfo.Column("detailsURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventRSVPValue", new TableInfo.Column("feedEventRSVPValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventID", new TableInfo.Column("feedEventID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventStartDate", new TableInfo.Column("feedEventStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventEndDate", new TableInfo.Column("feedEventEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventTitle", new TableInfo.Column("feedEventTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventLocation", new TableInfo.Column("feedEventLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventNote", new TableInfo.Column("feedEventNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("event_detail_hash", new TableInfo.Column("event_detail_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("event_day_based_flag", new TableInfo.Column("event_day_based_flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isPastEvent", new TableInfo.Column("isPastEvent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isRecEvent", new TableInfo.Column("isRecEvent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventRecStartDate", new TableInfo.Column("feedEventRecStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventRecEndDate", new TableInfo.Column("feedEventRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventNextRecEndDate", new TableInfo.Column("feedEventNextRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedEventLastRecEndDate", new TableInfo.Column("feedEventLastRecEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedAdditionalInfoUrl", new TableInfo.Column("feedAdditionalInfoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isEdited", new TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("companyNewsHeader", new TableInfo.Column("companyNewsHeader", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isCompanyAnnouncement", new TableInfo.Column("isCompanyAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAnnouncement", new TableInfo.Column("isAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isCompanyMustRead", new TableInfo.Column("isCompanyMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isDepartmentMustRead", new TableInfo.Column("isDepartmentMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("areCommentsEnabled", new TableInfo.Column("areCommentsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("tileUrl", new TableInfo.Column("tileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("strippedDesc", new TableInfo.Column("strippedDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAcknowledge", new TableInfo.Column("isAcknowledge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("convHasGuestUsers", new TableInfo.Column("convHasGuestUsers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isMention", new TableInfo.Column("isMention", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("trackerAdditionalInfoUrl", new TableInfo.Column("trackerAdditionalInfoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAlertPost", new TableInfo.Column("isAlertPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedRequestResponse", new TableInfo.Column("feedRequestResponse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("teamTypeRequest", new TableInfo.Column("teamTypeRequest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaTitle", new TableInfo.Column("ideaTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaCampId", new TableInfo.Column("ideaCampId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAcked", new TableInfo.Column("isAcked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedHeaderTitle", new TableInfo.Column("feedHeaderTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedHeaderMessage", new TableInfo.Column("feedHeaderMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedRawTitle", new TableInfo.Column("feedRawTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("milestoneStatus", new TableInfo.Column("milestoneStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("milestoneDueDate", new TableInfo.Column("milestoneDueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("viewProperty", new TableInfo.Column("viewProperty", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("intCategory", new TableInfo.Column("intCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("statusType", new TableInfo.Column("statusType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollVote1", new TableInfo.Column("pollVote1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollVote2", new TableInfo.Column("pollVote2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollVote3", new TableInfo.Column("pollVote3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollOptionsList", new TableInfo.Column("pollOptionsList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollCloseTime", new TableInfo.Column("pollCloseTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollMultiplVoteAllowed", new TableInfo.Column("pollMultiplVoteAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollCommentAllowed", new TableInfo.Column("pollCommentAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("hasCustomLabels", new TableInfo.Column("hasCustomLabels", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollNotifyVoteAllowed", new TableInfo.Column("pollNotifyVoteAllowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollOptionsValuesMap", new TableInfo.Column("pollOptionsValuesMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("extraPropertiesMap", new TableInfo.Column("extraPropertiesMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("mustReadAckOption", new TableInfo.Column("mustReadAckOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("expireOption", new TableInfo.Column("expireOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("expireOn", new TableInfo.Column("expireOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isHighlighted", new TableInfo.Column("isHighlighted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaCampTitle", new TableInfo.Column("ideaCampTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaStatus", new TableInfo.Column("ideaStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("projectIdList", new TableInfo.Column("projectIdList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("quizID", new TableInfo.Column("quizID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isQuizEnabled", new TableInfo.Column("isQuizEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isquizMandatory", new TableInfo.Column("isquizMandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isEndDateEnabled", new TableInfo.Column("isEndDateEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("noOfQuestions", new TableInfo.Column("noOfQuestions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("answeredCount", new TableInfo.Column("answeredCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isQuizCompleted", new TableInfo.Column("isQuizCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("takenOn", new TableInfo.Column("takenOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("quizUserNameList", new TableInfo.Column("quizUserNameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("hidden_player_count", new TableInfo.Column("hidden_player_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("quiz", new TableInfo.Column("quiz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("remaining_audience_count", new TableInfo.Column("remaining_audience_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAnonymousQuizSurvey", new TableInfo.Column("isAnonymousQuizSurvey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("totalViewCount", new TableInfo.Column("totalViewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("totalNewsCount", new TableInfo.Column("totalNewsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("gamificationPoints", new TableInfo.Column("gamificationPoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("canDelete", new TableInfo.Column("canDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedReferenceAttachments", new TableInfo.Column("feedReferenceAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedDocAttachments", new TableInfo.Column("feedDocAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedImageAttachments", new TableInfo.Column("feedImageAttachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAttachmentContainVideo", new TableInfo.Column("isAttachmentContainVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("gifList", new TableInfo.Column("gifList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ccTeamDataMap", new TableInfo.Column("ccTeamDataMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isPostVoiceEnabled", new TableInfo.Column("isPostVoiceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("postVoiceUrl", new TableInfo.Column("postVoiceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("msgContentType", new TableInfo.Column("msgContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("msgContentUrl", new TableInfo.Column("msgContentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("recFeedCoreValues", new TableInfo.Column("recFeedCoreValues", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("rewardPoints", new TableInfo.Column("rewardPoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("mangoReferencesList", new TableInfo.Column("mangoReferencesList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("hasStories", new TableInfo.Column("hasStories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAutomationFeed", new TableInfo.Column("isAutomationFeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isBoostPostDm", new TableInfo.Column("isBoostPostDm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("colorCode", new TableInfo.Column("colorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("hashTags", new TableInfo.Column("hashTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isHashTag", new TableInfo.Column("isHashTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedMsgLocale", new TableInfo.Column("feedMsgLocale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("showTranslatedText", new TableInfo.Column("showTranslatedText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isShowingTranslatedlText", new TableInfo.Column("isShowingTranslatedlText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedTranslatedText", new TableInfo.Column("feedTranslatedText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ackCount", new TableInfo.Column("ackCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedDBType", new TableInfo.Column("feedDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("remainingUserCount", new TableInfo.Column("remainingUserCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedAction", new TableInfo.Column("feedAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isApprovalDM", new TableInfo.Column("isApprovalDM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here down are the ten columns that Feed does not have. The first six are nullable
        // TEXT.
        _columnsDirectMessage.put("toUsers", new TableInfo.Column("toUsers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserNameList", new TableInfo.Column("toUserNameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserIDList", new TableInfo.Column("toUserIDList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("huddleSessionID", new TableInfo.Column("huddleSessionID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("directMsgItemName", new TableInfo.Column("directMsgItemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("directMsgItemUser", new TableInfo.Column("directMsgItemUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isMute, isArchived and isDraft are required integers. A row of this table must always
        // give a value for each of them.
        _columnsDirectMessage.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isArchived", new TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("dmSubject", new TableInfo.Column("dmSubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isDraft", new TableInfo.Column("isDraft", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectMessage = new TableInfo("DirectMessage", _columnsDirectMessage, _foreignKeysDirectMessage, _indicesDirectMessage);
        // Reads the live DirectMessage table for the comparison below.
        final TableInfo _existingDirectMessage = TableInfo.read(db, "DirectMessage");
        if (! _infoDirectMessage.equals(_existingDirectMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "DirectMessage(com.ms.engage.Cache.DirectMessage).\n"
                  + " Expected:\n" + _infoDirectMessage + "\n"
                  + " Found:\n" + _existingDirectMessage);
        }

        // Seventy-five columns are expected, matching the Post CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(75);
        _columnsPost.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // postID is the key column, and the id put just above stays nullable and outside the key.
        _columnsPost.put("postID", new TableInfo.Column("postID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("stripDesc", new TableInfo.Column("stripDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorName", new TableInfo.Column("creatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorImgUrl", new TableInfo.Column("creatorImgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("tile_image", new TableInfo.Column("tile_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("assocFeedID", new TableInfo.Column("assocFeedID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canComment", new TableInfo.Column("canComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canDelete", new TableInfo.Column("canDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canMove", new TableInfo.Column("canMove", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canDuplicate", new TableInfo.Column("canDuplicate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here type is INTEGER NOT NULL, while several other tables declare a column named type as
        // TEXT. The same name means a different storage type depending on the table.
        _columnsPost.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAcknowledge", new TableInfo.Column("isAcknowledge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByName", new TableInfo.Column("updatedByName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByID", new TableInfo.Column("updatedByID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByImgUrl", new TableInfo.Column("updatedByImgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("viewsCount", new TableInfo.Column("viewsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("superlikeCount", new TableInfo.Column("superlikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("hahaCount", new TableInfo.Column("hahaCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("yayCount", new TableInfo.Column("yayCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("wowCount", new TableInfo.Column("wowCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("sadCount", new TableInfo.Column("sadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isSuperliked", new TableInfo.Column("isSuperliked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isHaha", new TableInfo.Column("isHaha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isYay", new TableInfo.Column("isYay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isWow", new TableInfo.Column("isWow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isSad", new TableInfo.Column("isSad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("uiParentId", new TableInfo.Column("uiParentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isExplored", new TableInfo.Column("isExplored", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isExploredPermission", new TableInfo.Column("isExploredPermission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("children_count", new TableInfo.Column("children_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postDBType", new TableInfo.Column("postDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isVoiceEnabled", new TableInfo.Column("isVoiceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("voiceUrl", new TableInfo.Column("voiceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canShowViewCount", new TableInfo.Column("canShowViewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canShowReactions", new TableInfo.Column("canShowReactions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyPost", new TableInfo.Column("isCompanyPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("expireOption", new TableInfo.Column("expireOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("expiresOn", new TableInfo.Column("expiresOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // scheduledOn is required, so even a post that is not scheduled is expected to store a
        // number.
        _columnsPost.put("scheduledOn", new TableInfo.Column("scheduledOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isDraft", new TableInfo.Column("isDraft", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canSeeAckMembers", new TableInfo.Column("canSeeAckMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("ackCount", new TableInfo.Column("ackCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postURL", new TableInfo.Column("postURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // conversation_id is expected as a nullable INTEGER, the only column of that kind in the
        // schema. Marking it required would break validation against existing files.
        _columnsPost.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyAnnouncement", new TableInfo.Column("isCompanyAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAnnouncement", new TableInfo.Column("isAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyMustRead", new TableInfo.Column("isCompanyMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isDepartmentMustRead", new TableInfo.Column("isDepartmentMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("teamName", new TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postTitleLocale", new TableInfo.Column("postTitleLocale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("showTranslatedText", new TableInfo.Column("showTranslatedText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isShowingTranslatedlText", new TableInfo.Column("isShowingTranslatedlText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postTitleTranslatedText", new TableInfo.Column("postTitleTranslatedText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAlertPost", new TableInfo.Column("isAlertPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canSeeViewMembers", new TableInfo.Column("canSeeViewMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPost = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPost = new TableInfo("Post", _columnsPost, _foreignKeysPost, _indicesPost);
        // Reads the live Post table for the comparison below.
        final TableInfo _existingPost = TableInfo.read(db, "Post");
        if (! _infoPost.equals(_existingPost)) {
          return new RoomOpenHelper.ValidationResult(false, "Post(com.ms.engage.Cache.Post).\n"
                  + " Expected:\n" + _infoPost + "\n"
                  + " Found:\n" + _existingPost);
        }

        // Five required columns are expected, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsLibraryModel = new HashMap<String, TableInfo.Column>(5);
        _columnsLibraryModel.put("categoryList", new TableInfo.Column("categoryList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("iconProperty", new TableInfo.Column("iconProperty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("isIconPropertyEnable", new TableInfo.Column("isIconPropertyEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLibraryModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLibraryModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLibraryModel = new TableInfo("LibraryModel", _columnsLibraryModel, _foreignKeysLibraryModel, _indicesLibraryModel);
        // Reads the live LibraryModel table.
        final TableInfo _existingLibraryModel = TableInfo.read(db, "LibraryModel");
        if (! _infoLibraryModel.equals(_existingLibraryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LibraryModel(com.ms.engage.model.LibraryModel).\n"
                  + " Expected:\n" + _infoLibraryModel + "\n"
                  + " Found:\n" + _existingLibraryModel);
        }

        // Four required columns are expected.
        final HashMap<String, TableInfo.Column> _columnsLearnSectionModel = new HashMap<String, TableInfo.Column>(4);
        _columnsLearnSectionModel.put("courses", new TableInfo.Column("courses", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // keyName, not an id, carries key position 1, matching PRIMARY KEY(keyName).
        _columnsLearnSectionModel.put("keyName", new TableInfo.Column("keyName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearnSectionModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearnSectionModel.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLearnSectionModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLearnSectionModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLearnSectionModel = new TableInfo("LearnSectionModel", _columnsLearnSectionModel, _foreignKeysLearnSectionModel, _indicesLearnSectionModel);
        // Reads the live LearnSectionModel table.
        final TableInfo _existingLearnSectionModel = TableInfo.read(db, "LearnSectionModel");
        if (! _infoLearnSectionModel.equals(_existingLearnSectionModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LearnSectionModel(com.ms.engage.model.LearnSectionModel).\n"
                  + " Expected:\n" + _infoLearnSectionModel + "\n"
                  + " Found:\n" + _existingLearnSectionModel);
        }

        // Five required columns are expected, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsCourseCategoryModel = new HashMap<String, TableInfo.Column>(5);
        _columnsCourseCategoryModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("iconProperty", new TableInfo.Column("iconProperty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCategoryModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseCategoryModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseCategoryModel = new TableInfo("CourseCategoryModel", _columnsCourseCategoryModel, _foreignKeysCourseCategoryModel, _indicesCourseCategoryModel);
        // Reads the live CourseCategoryModel table.
        final TableInfo _existingCourseCategoryModel = TableInfo.read(db, "CourseCategoryModel");
        if (! _infoCourseCategoryModel.equals(_existingCourseCategoryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CourseCategoryModel(com.ms.engage.model.CourseCategoryModel).\n"
                  + " Expected:\n" + _infoCourseCategoryModel + "\n"
                  + " Found:\n" + _existingCourseCategoryModel);
        }

        // Thirty-two columns are expected, matching the EngageUser CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsEngageUser = new HashMap<String, TableInfo.Column>(32);
        _columnsEngageUser.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("presenceStr", new TableInfo.Column("presenceStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("activeAt", new TableInfo.Column("activeAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // userID is the required key column, and id above it is nullable data.
        _columnsEngageUser.put("userID", new TableInfo.Column("userID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("serverEmailId", new TableInfo.Column("serverEmailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("aka", new TableInfo.Column("aka", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // IAmFollowing starts with a capital letter. Map key, Column name and SQL name must keep
        // that exact spelling.
        _columnsEngageUser.put("IAmFollowing", new TableInfo.Column("IAmFollowing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followingMe", new TableInfo.Column("followingMe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followerCount", new TableInfo.Column("followerCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followingCount", new TableInfo.Column("followingCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("conversationId", new TableInfo.Column("conversationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("contactId", new TableInfo.Column("contactId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userType", new TableInfo.Column("userType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userRole", new TableInfo.Column("userRole", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userMentionName", new TableInfo.Column("userMentionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("hasDefaultPhoto", new TableInfo.Column("hasDefaultPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isDeactivated", new TableInfo.Column("isDeactivated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userHumanMentionName", new TableInfo.Column("userHumanMentionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bannerUrl", new TableInfo.Column("bannerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bannerColor", new TableInfo.Column("bannerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("additionalInfo", new TableInfo.Column("additionalInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("customStatusModel", new TableInfo.Column("customStatusModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isBlock", new TableInfo.Column("isBlock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isInnerCircle", new TableInfo.Column("isInnerCircle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEngageUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEngageUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEngageUser = new TableInfo("EngageUser", _columnsEngageUser, _foreignKeysEngageUser, _indicesEngageUser);
        // Reads the live EngageUser table.
        final TableInfo _existingEngageUser = TableInfo.read(db, "EngageUser");
        if (! _infoEngageUser.equals(_existingEngageUser)) {
          return new RoomOpenHelper.ValidationResult(false, "EngageUser(com.ms.engage.Cache.EngageUser).\n"
                  + " Expected:\n" + _infoEngageUser + "\n"
                  + " Found:\n" + _existingEngageUser);
        }

        // Forty-four columns are expected, with the key column put last.
        final HashMap<String, TableInfo.Column> _columnsMConversation = new HashMap<String, TableInfo.Column>(44);
        _columnsMConversation.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("noOfNewMsgs", new TableInfo.Column("noOfNewMsgs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("convSubType", new TableInfo.Column("convSubType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("updatedTime", new TableInfo.Column("updatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isOpen", new TableInfo.Column("isOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDataStale", new TableInfo.Column("isDataStale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("profileImageUrl", new TableInfo.Column("profileImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // createdAt is expected as INTEGER NOT NULL in this table, in contrast to the TEXT
        // createdAt of the feed-like tables.
        _columnsMConversation.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("typingString", new TableInfo.Column("typingString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isHyperRealComing", new TableInfo.Column("isHyperRealComing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("folderID", new TableInfo.Column("folderID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("hasDefaultPhoto", new TableInfo.Column("hasDefaultPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDetailsAvailable", new TableInfo.Column("isDetailsAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("creatorName", new TableInfo.Column("creatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("memberTotalCount", new TableInfo.Column("memberTotalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("muteEndTime", new TableInfo.Column("muteEndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDefaultTeam", new TableInfo.Column("isDefaultTeam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("canInviteMembers", new TableInfo.Column("canInviteMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("invitationSettings", new TableInfo.Column("invitationSettings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("teamType", new TableInfo.Column("teamType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("otherUserID", new TableInfo.Column("otherUserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isMsgReceivedInBG", new TableInfo.Column("isMsgReceivedInBG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("imPermission", new TableInfo.Column("imPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isTeamAdmin", new TableInfo.Column("isTeamAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("canViewMember", new TableInfo.Column("canViewMember", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("importantMsgPermission", new TableInfo.Column("importantMsgPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("hasImportantMessage", new TableInfo.Column("hasImportantMessage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("importantMessageCount", new TableInfo.Column("importantMessageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("convSpecialType", new TableInfo.Column("convSpecialType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("otherUsersCanJoin", new TableInfo.Column("otherUsersCanJoin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("lastAnimatedMsgId", new TableInfo.Column("lastAnimatedMsgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isChatPinned", new TableInfo.Column("isChatPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // convId is the required key column, put last to mirror its position in the CREATE
        // statement. Its position in the map is not what gets compared.
        _columnsMConversation.put("convId", new TableInfo.Column("convId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMConversation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMConversation = new TableInfo("MConversation", _columnsMConversation, _foreignKeysMConversation, _indicesMConversation);
        // Reads the live MConversation table. This is the last of the twelve comparisons.
        final TableInfo _existingMConversation = TableInfo.read(db, "MConversation");
        if (! _infoMConversation.equals(_existingMConversation)) {
          // This message names an entity class from a separate package. The table definition
          // therefore follows that class, not the package of this database.
          return new RoomOpenHelper.ValidationResult(false, "MConversation(ms.imfusion.model.MConversation).\n"
                  + " Expected:\n" + _infoMConversation + "\n"
                  + " Found:\n" + _existingMConversation);
        }
        // Reached only when all twelve tables matched. A null message is enough because nothing
        // needs reporting.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "14b3c94f12cb0c1ed9f6b45d8fcec07b", "b1db6c88bc80288551c5a31bcfe96032");
    // Builds the framework-level configuration from the builder's context and database name, and
    // attaches the RoomOpenHelper as the callback so that create, upgrade and open events reach
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Whichever factory the builder was configured with creates the concrete helper, so a
    // different SQLite implementation can be plugged in without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    // The helper is returned unopened. The first getWritableDatabase or getReadableDatabase call
    // triggers creation, migration and validation.
    return _helper;
  }

  // Room calls this during initialisation to build the tracker behind observable queries and
  // invalidation callbacks.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table map is empty because no table here is an FTS table with shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // The view map is empty because the schema defines no database views.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the twelve entity tables that are watched for changes. room_master_table is left out,
    // so writes to it notify nobody. A new entity table must be added here as well as to
    // createAllTables, or observers will not hear of changes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecentModel","MediaGalleryItem","TrackerModel","NoteModel","Feed","DirectMessage","Post","LibraryModel","LearnSectionModel","CourseCategoryModel","EngageUser","MConversation");
  }

  // Deletes every row from all twelve entity tables in one transaction, keeps the schema and
  // room_master_table, and then tries to give disk space back. The rows either all go or, if a
  // delete throws, the rollback keeps them all.
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM below can take a long time.
    super.assertNotMainThread();
    // Opening the writable database here may itself trigger creation or migration if the file has
    // not been opened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than straight through _db, so Room's own
      // transaction bookkeeping and invalidation tracking see it.
      super.beginTransaction();
      // DELETE without a WHERE clause removes every row. For RecentModel it does not reset the
      // AUTOINCREMENT counter, so after a clear the next id continues from the highest id ever
      // used rather than starting at 1.
      _db.execSQL("DELETE FROM `RecentModel`");
      _db.execSQL("DELETE FROM `MediaGalleryItem`");
      _db.execSQL("DELETE FROM `TrackerModel`");
      _db.execSQL("DELETE FROM `NoteModel`");
      // Feed and DirectMessage are separate tables with separate keys, so each needs its own
      // delete. Emptying one does nothing to the other.
      _db.execSQL("DELETE FROM `Feed`");
      _db.execSQL("DELETE FROM `DirectMessage`");
      _db.execSQL("DELETE FROM `Post`");
      _db.execSQL("DELETE FROM `LibraryModel`");
      _db.execSQL("DELETE FROM `LearnSectionModel`");
      _db.execSQL("DELETE FROM `CourseCategoryModel`");
      _db.execSQL("DELETE FROM `EngageUser`");
      // This is the last entity table. The order of deletes does not matter, because no table has
      // foreign keys.
      _db.execSQL("DELETE FROM `MConversation`");
      // Marks the transaction for commit. If any DELETE above threw, this line is skipped and
      // endTransaction rolls back every delete made so far.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, depending on whether setTransactionSuccessful was reached. Because
      // it sits in finally, the transaction is closed even when a delete failed.
      super.endTransaction();
      // Asks SQLite for a full write-ahead-log checkpoint so that the deletions are copied into
      // the main file. The query returns a cursor, which is closed at once because only the side
      // effect matters. This runs even after a rollback.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. When this call was itself made inside an
      // outer transaction, the vacuum is skipped and the freed pages stay in the file.
      if (!_db.inTransaction()) {
        // VACUUM rewrites the database file without the space the deleted rows left free, so the
        // file can shrink after a clear.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the one cached RecentModelDao, building it on first use. The fast path reads the
  // volatile field without locking. Only when it is null does the method lock this database
  // object, check again and construct. If two threads call at once and both see null, one builds
  // the DAO inside the lock, and the second then finds it set and returns the same instance.
  @Override
  public RecentModelDao recentDao() {
    // The unsynchronized fast path. Once the DAO exists, calls from every thread skip the lock.
    if (_recentModelDao != null) {
      return _recentModelDao;
    } else {
      // The lock is the database object itself, which all twelve getters share. A first call to
      // one getter can therefore briefly wait on another getter's first construction.
      synchronized(this) {
        // The second null check stops a thread that waited for the lock from building another
        // instance after a different thread has already stored one.
        if(_recentModelDao == null) {
          // The DAO gets this database so that its queries go through the same open helper and
          // transaction methods.
          _recentModelDao = new RecentModelDao_Impl(this);
        }
        return _recentModelDao;
      }
    }
  }

  // Same lazy pattern for MediaModelDao, with the same lock, so at most one MediaModelDao_Impl
  // exists for each database object.
  @Override
  public MediaModelDao mediaDao() {
    if (_mediaModelDao != null) {
      return _mediaModelDao;
    } else {
      synchronized(this) {
        if(_mediaModelDao == null) {
          _mediaModelDao = new MediaModelDao_Impl(this);
        }
        return _mediaModelDao;
      }
    }
  }

  // The TrackerModelDao is built on first request and then returned from the volatile field
  // without locking.
  @Override
  public TrackerModelDao trackerDao() {
    if (_trackerModelDao != null) {
      return _trackerModelDao;
    } else {
      synchronized(this) {
        if(_trackerModelDao == null) {
          _trackerModelDao = new TrackerModelDao_Impl(this);
        }
        return _trackerModelDao;
      }
    }
  }

  // The NoteModelDao follows the pattern: fast read, then a locked second check, then
  // construction.
  @Override
  public NoteModelDao noteDao() {
    if (_noteModelDao != null) {
      return _noteModelDao;
    } else {
      synchronized(this) {
        if(_noteModelDao == null) {
          _noteModelDao = new NoteModelDao_Impl(this);
        }
        return _noteModelDao;
      }
    }
  }

  // The returned type is FeedDao, built as FeedDao_Impl. The override name feedModelDao must match
  // the abstract method in the parent class.
  @Override
  public FeedDao feedModelDao() {
    if (_feedModelDao != null) {
      return _feedModelDao;
    } else {
      synchronized(this) {
        if(_feedModelDao == null) {
          _feedModelDao = new FeedDao_Impl(this);
        }
        return _feedModelDao;
      }
    }
  }

  // The DirectMessageModelDao is created on first use under the shared lock and cached for every
  // later caller.
  @Override
  public DirectMessageModelDao directMessageModelDao() {
    if (_directMessageModelDao != null) {
      return _directMessageModelDao;
    } else {
      synchronized(this) {
        if(_directMessageModelDao == null) {
          _directMessageModelDao = new DirectMessageModelDao_Impl(this);
        }
        return _directMessageModelDao;
      }
    }
  }

  // The PostDao getter keeps the lazy, double-checked construction and returns the same instance
  // to every caller.
  @Override
  public PostDao postModelDao() {
    if (_postModelDao != null) {
      return _postModelDao;
    } else {
      synchronized(this) {
        if(_postModelDao == null) {
          _postModelDao = new PostDao_Impl(this);
        }
        return _postModelDao;
      }
    }
  }

  // The LibraryDao is built only when first requested, so a process that never asks for it never
  // constructs it.
  @Override
  public LibraryDao libraryModelDao() {
    if (_libraryModelDao != null) {
      return _libraryModelDao;
    } else {
      synchronized(this) {
        if(_libraryModelDao == null) {
          _libraryModelDao = new LibraryDao_Impl(this);
        }
        return _libraryModelDao;
      }
    }
  }

  // The LearnSectionModelDao uses the same fast path and locked second check as the other getters.
  @Override
  public LearnSectionModelDao learnSectionDao() {
    if (_learnSectionDao != null) {
      return _learnSectionDao;
    } else {
      synchronized(this) {
        if(_learnSectionDao == null) {
          _learnSectionDao = new LearnSectionModelDao_Impl(this);
        }
        return _learnSectionDao;
      }
    }
  }

  // This getter overrides the parent's courseCategoryModelDaoDao and caches a
  // CourseCategoryModelDao_Impl in the field of the same doubled name.
  @Override
  public CourseCategoryModelDao courseCategoryModelDaoDao() {
    if (_courseCategoryModelDaoDao != null) {
      return _courseCategoryModelDaoDao;
    } else {
      synchronized(this) {
        if(_courseCategoryModelDaoDao == null) {
          _courseCategoryModelDaoDao = new CourseCategoryModelDao_Impl(this);
        }
        return _courseCategoryModelDaoDao;
      }
    }
  }

  // The EngageUserModelDao is built on first use and shared afterwards, with the volatile field
  // letting later reads skip the lock.
  @Override
  public EngageUserModelDao engageUserModelDao() {
    if (_engageUserModelDao != null) {
      return _engageUserModelDao;
    } else {
      synchronized(this) {
        if(_engageUserModelDao == null) {
          _engageUserModelDao = new EngageUserModelDao_Impl(this);
        }
        return _engageUserModelDao;
      }
    }
  }

  // The last getter caches an MConversationDao_Impl. Like the other eleven, it is never cleared,
  // so it lives as long as this database object.
  @Override
  public MConversationDao mConversationDao() {
    if (_mConversationDao != null) {
      return _mConversationDao;
    } else {
      synchronized(this) {
        if(_mConversationDao == null) {
          _mConversationDao = new MConversationDao_Impl(this);
        }
        return _mConversationDao;
      }
    }
  }
}
