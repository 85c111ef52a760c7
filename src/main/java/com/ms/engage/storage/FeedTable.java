package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

public class FeedTable implements BaseColumns {
	protected static String TABLE_FEED="feed_table";
	
	public static final String SORT_DEFAULT	= "updated_at DESC";
	
	public static final String COLUMN_FEED_ID 					= "feed_id";
	public static final String COLUMN_FEED_TYPE 				= "feed_type";
	public static final String COLUMN_NAME 						= "name";
	public static final String COLUMN_FEED 						= "feed";
	public static final String COLUMN_FEED_MESSAGE 				= "feed_message";
	public static final String COLUMN_FEED_RAW_TITLE			= "raw_title";
	
	public static final String COLUMN_CONV_ID 					= "conv_id";
	public static final String COLUMN_CONV_NAME 				= "conv_name";
	public static final String COLUMN_FROM_USER_ID 				= "from_user_id";
	public static final String COLUMN_TO_USER_ID 				= "to_user_id";
	public static final String COLUMN_PLATFORM 					= "platform";
	public static final String COLUMN_CREATED_AT 				= "created_at";
	public static final String COLUMN_IS_LOCKED 				= "is_locked";
	public static final String COLUMN_URL 						= "url";
	
	public static final String COLUMN_CATEGORY 					= "category";
	public static final String COLUMN_LABLE1 					= "lable1";
	public static final String COLUMN_LABLE2 					= "lable2";
	public static final String COLUMN_LABLE3 					= "lable3";
	public static final String COLUMN_YOUR_VOTE 				= "your_vote";
	public static final String COLUMN_LABLE1_VOTE 				= "lable1_vote";
	public static final String COLUMN_LABLE2_VOTE 				= "lable2_vote";
	public static final String COLUMN_LABLE3_VOTE 				= "lable3_vote";
	public static final String COLUMN_IS_POLL_CLOSED 			= "is_poll_closed";
	public static final String COLUMN_TITLE 					= "title";
	public static final String COLUMN_IMAGE_URL 				= "image_Url";
	public static final String COLUMN_IS_PUSHED					= "is_pushed";
	public static final String COLUMN_IS_UPDATING 				= "is_updating";
	
	public static final String COLUMN_IS_WATCHED 				= "is_watched";
	public static final String COLUMN_IS_SECRET 				= "is_secret";
	
	public static final String COLUMN_FEED_EVENT_RSVPVALUE 		= "feed_event_RSVPValue";
	
	public static final String COLUMN_LIKE_COUNT 				= "like_count";
	public static final String COLUMN_IS_LIKED 					= "is_liked";
	public static final String COLUMN_COMMENT_COUNT 			= "comment_count";
	public static final String COLUMN_UPDATED_AT 				= "updated_at";
	
	public static final String COLUMN_ACTIVITY_IMG_URL 			= "act_img_url";
	public static final String COLUMN_TO_USER_NAME 				= "to_user_name";
	public static final String COLUMN_DOC_ID 					= "doc_id";
	public static final String COLUMN_BOOKMARK_SUBCATEGORY 		= "bookmark_subcat";
	public static final String COLUMN_PRJ_FEED_VISIBILITY 		= "prj_feed_visibility";
	
	public static final String COLUMN_MILESTONE_STATUS 			= "milestone_status";
	public static final String COLUMN_MILESTONE_DUEDATE	 		= "milestone_duedate";
	public static final String COLUMN_TO_USER_NAMELIST 			= "to_user_namelist";
	public static final String COLUMN_TO_USER_IDLIST 			= "to_user_idlist";
	public static final String COLUMN_IS_DIRECTMESSAGE 			= "is_direct_message";
	public static final String COLUMN_FEED_STATUS_TYPE			= "feed_status_type";
	public static final String COLUMN_FEED_POLL_OPTIONS_LIST	= "poll_options_list";
	public static final String COLUMN_FEED_POLL_OPTIONS_VOTE_COUNT	= "vote_count_list";
	public static final String COLUMN_FEED_POLL_CLOSE_TIME		= "poll_close_time";
	public static final String COLUMN_FEED_POLL_IS_MULTI_VOTE_ALLOW		= "is_multi_vote_allow";
	public static final String COLUMN_FEED_POLL_IS_COMMENT_ALLOW		= "is_poll_comment_allow";
	
	public static final String COLUMN_FEED_MOBILE_URL = "full_details_mobile_url";
	public static final String COLUMN_FEED_IS_ACK_REQUIRED = "is_ack_required";
	public static final String COLUMN_FEED_IS_ACKNOWLEDGED = "is_acknowledged";
	public static final String COLUMN_IS_QUIZ_ENABLED = "is_quiz_enabled";
	public static final String COLUMN_IS_QUIZ_MANDATORY = "is_quiz_man";
	public static final String COLUMN_NO_OF_QUESTIONS = "quiz_ques_count";
	public static final String COLUMN_ANSWERED_COUNT = "quiz_ans_count";
	public static final String COLUMN_QUIZ_END_DATE = "quiz_end_date";
	public static final String COLUMN_IS_QUIZ_COMPLETED = "is_quiz_completed";
	public static final String COLUMN_QUIZ_TAKEN_ON = "quiz_compl_time";
	public static final String COLUMN_PLAYERS_NAME = "quiz_players_name";
	public static final String COLUMN_PLAYERS_HIDDEN_COUNT = "quiz_players_hidden_count";
	public static final String COLUMN_QUIZ_ID = "quiz_id";
	
	public static final String COLUMN_FEED_EVENT_STARTDATE 	="feed_event_start_date";
	public static final String COLUMN_FEED_EVENT_ENDDATE 	="feed_event_end_Date";
	public static final String COLUMN_FEED_EVENT_TITLE 		="feed_event_title";
	public static final String COLUMN_FEED_EVENT_LOCATION 	="feed_event_location";
	public static final String COLUMN_FEED_EVENT_NOTE 		="feed_event_note";
	public static final String COLUMN_FEED_EVENT_ID 		="feed_event_ID";
	public static final String COLUMN_FEED_SUBCATEGORY 		="feed_subcategory";
	
	public static final String COLUMN_TILE_URL = "tile_url";
	
	public static final String COLUMN_FEED_ICON_PROPERTIES = "iconProperties";
	public static final String COLUMN_FEED_HASH_TAGS = "hashTags";
	public static final String COLUMN_FEED_COLOR_CODE = "colorCode";
	public static final String COLUMN_FEED_ICON_URL = "icon_url";
	public static final String COLUMN_FEED_MSG_CONTENT_TYPE = "msgContentType";
	public static final String COLUMN_FEED_MSG_CONTENT_URL = "msgContentUrl";
	
	public static final String COLUMN_FEED_IS_AUTOMATION = "isAutomationFeed";
	public static final String COLUMN_FEED_IS_BOOST_POST_DM = "isBoostPostDm";
	public static final String COLUMN_FEED_STRIPPEDDESC = "strippedDesc";
	public static final String COLUMN_FEED_EXTRA_PROPERTIES_MAP = "extraPropertiesMap";
	
	public static final String COLUMN_FEED_CONV_HAS_GUEST_USERS = "convHasGuestUsers";

	protected static void addFeedToFeedsCache(Feed feed,String tableFeed) {
		FeedsCache.getMasterFeedsList().put(feed.id, feed);
		if(tableFeed.equals(PrimaryFeedTable.TABLE_FEED)){
			PrimaryFeedTable.addFeedToFeedsCache(feed);
		}else if(tableFeed.equals("secondary_feed_table")){
			SecondaryFeedTable.addFeedToFeedsCache(feed);
		}else if(tableFeed.equals(MentionFeedTable.TABLE_FEED)){
			MentionFeedTable.addFeedToFeedsCache(feed);
		}else if(tableFeed.equals(WatchedFeedTable.TABLE_FEED)){
			WatchedFeedTable.addFeedToFeedsCache(feed);
		}else if(tableFeed.equals("unread_feed_table")){
			UnreadFeedTable.addFeedToFeedsCache(feed);
		}else if(tableFeed.equals("my_feed_table")){
			MyFeedTable.addFeedToFeedsCache(feed);
		}
	}
	
	public static void deleteFeeds(SQLiteDatabase sqldb)
	{
		String  query = "DELETE FROM "+TABLE_FEED;
		sqldb.execSQL(query);
	}

	public static void deleteFeeds(SQLiteDatabase sqldb, boolean isLogout){
		deleteFeeds(sqldb, TABLE_FEED, isLogout);
	}

	protected static void deleteFeeds(SQLiteDatabase sqldb, String tableName,boolean isLogOut){
		CommonHelpers.logDebug("deleteFeeds() - begin",tableName, "FeedTable");
		if(isLogOut){
			String   query = "DELETE FROM like_table";
			sqldb.execSQL(query);	

			query = "DELETE FROM attachment_table";
			sqldb.execSQL(query);

			CommentTable.deleteAllComments(sqldb, 0, 0);
		}
		String  query = "DELETE FROM "+tableName;
		sqldb.execSQL(query);
		Log.d("FeedTable","deleteFeeds() - end");
	}
	
	public static long addRecord(SQLiteDatabase sqldb, Feed feed)
	{
		return addRecord(sqldb,feed,FeedTable.TABLE_FEED);
	}
	public static long addRecord(SQLiteDatabase sqldb, Feed feed,String tableName)
	{
		long queryResult = -1;
		ContentValues vals;
		if(feed instanceof AppMessage) {
			vals = addRecord(sqldb, feed, Constants.IS_APPMESSAGE, toUserNamesList(((AppMessage) feed).toUsers), toUserIDs(((AppMessage) feed).toUsers));
		} else if(feed instanceof DirectMessage) {
			vals = addRecord(sqldb, feed, Constants.IS_DIRECTMESSAGE, toUserNamesList(((DirectMessage) feed).toUsers), toUserIDs(((DirectMessage) feed).toUsers));
		} else {
			vals = addRecord(sqldb, feed, Constants.IS_FEED, "", "");
		}

		queryResult = sqldb.insert(tableName, COLUMN_UPDATED_AT, vals);
		if(feed.comments.size() > 0)
		{
			int size = feed.comments.size();
			Log.d("FeedTable","addRecord(), feed.id: "+feed.id+" :: comment size : "+size+", add record with id: "+queryResult);
			for(int i = 0; i < size; i++)
			{
				CommentTable.addRecord(sqldb, feed.comments.get(i), feed.id);
			}
		}

		if(feed.attachments.size() > 0)
		{
			for(int i = 0, size = feed.attachments.size(); i < size; i++)
				AttachmentTable.addRecord(sqldb,feed.attachments.get(i),feed.id, -1L);
		}
		return queryResult;
	}
	
	protected static String toUserIDs(ArrayList<EngageUser> userList) {
		String resultString = "";
		for (EngageUser user : userList) {
			if((userList.size() > 1) && user.id.equals(Engage.felixId)){
				continue;
			}
			resultString += "," + user.id;
		}
		if (resultString.length() > 0)
			resultString = resultString.substring(1, resultString.length());
		return resultString;
	}

	protected static String toUserNamesList(ArrayList<EngageUser> userNameList) {
		String userNames = "";
		for (EngageUser user : userNameList) {
			if((userNameList.size() > 1) && user.id.equals(Engage.felixId)){
				continue;
			}
			userNames += "," + user.getName();
		}
		if (userNames.length() > 0)
			userNames = userNames.substring(1, userNames.length());
		return userNames;
	}
	
	protected static ContentValues addRecord(SQLiteDatabase sqldb, Feed feed, int isDirectMessage, String userName, String userID)
	{
		String scopeFeedID = feed.id;
		String scopeFeedType = feed.feedType;
		String scopeName = feed.name;
		String scopeFeedMsg = feed.feedMessage;
		String scopeFeedMessage = feed.fullFeedMessage;
		String scopeConvID = feed.convId;
		String scopeConvName = feed.convName;
		String scopeFromUserID = feed.fromUserId;
		String scopeToUserId = feed.toUserId;
		String scopeToUserName = feed.toUserName;
		String scopePlatform = feed.platform;
		
		String scopeCreatedAt = feed.createdAt;
		
		String scopeIsLocked = feed.isLocked?"Y":"N";
		String scopeCategory = feed.category;
		String scopeLable1 = isDirectMessage == Constants.IS_DIRECTMESSAGE?((DirectMessage) feed).dmSubject:feed.pollLable1;
		String scopeLable2 = "NULL";
		if(isDirectMessage == Constants.IS_DIRECTMESSAGE){
			scopeLable2 = ((DirectMessage) feed).isApprovalDM?"Y":"N";
		}else {
			scopeLable2 = feed.pollLable2;
		}
		String scopeLable3 = feed.pollLable3;
		int scopeLabel1Vote = feed.pollVote1;
		int scopeLabel2Vote = feed.pollVote2;
		int scopeLabel3Vote = feed.pollVote3;
		
		
		String scopeTitle = feed.title;
		String scopeImageUrl = feed.imgUrl;
		String scopeIsPushed = feed.isUnseen?"Y":"N";
		String scopeYourVote = feed.yourVote;
		String scopeIsPollClosed = feed.isPollClosed?"Y":"N";
		String scopeUrl = feed.mLink;
		
		String scopeIsWatched = feed.isWatched?"Y":"N";
		int scopeLikecount = feed.likeCount;
		String scopeIsLiked = feed.isLiked?"Y":"N";
		String scopeActivityImgUrl = feed.activityImgurl;
		String scopeDocID = feed.documentID;
		String scopeBookmarkSubcat = feed.watchedSubCategory;
		String scopePrjFeedVisibility = feed.prjFeedVisibility;
		String scopeIsSecret = feed.isSecret?"Y":"N";
		
		String scopeFeedEventRSVPValue = feed.feedEventRSVPValue;
		String scopeFeedEventID = feed.feedEventID;
		String scopeFeedEventStartDate = feed.feedEventStartDate;
		String scopeFeedEventEndDate = feed.feedEventEndDate;
		String scopeFeedEventTitle = feed.feedEventTitle;
		String scopeFeedEventLocation = feed.feedEventLocation;
		String scopeFeedEventNote = feed.feedEventNote;
		
		int scopeCommentCount = feed.commentCount;
		String scopeUpdatedAt = feed.updatedAt;
		
		String scopeFeedRawtitle = feed.feedRawTitle;
		
		String scopeMilestoneStatus = feed.milestoneStatus;
		String scopeMilestoneDuedate = feed.milestoneDueDate;
		
		int statusType = feed.statusType;

		String scopeConvHasGuestUsers = feed.convHasGuestUsers?"Y":"N";


		ContentValues vals = new ContentValues();
		vals.put(COLUMN_FEED_ID, scopeFeedID);
		vals.put(COLUMN_FEED_TYPE, scopeFeedType);
		vals.put(COLUMN_NAME, scopeName);
		vals.put(COLUMN_FEED, scopeFeedMsg);
		vals.put(COLUMN_FEED_MESSAGE, scopeFeedMessage);
		
		vals.put(COLUMN_CONV_ID, scopeConvID);
		vals.put(COLUMN_CONV_NAME, scopeConvName);
		vals.put(COLUMN_FROM_USER_ID, scopeFromUserID);
		vals.put(COLUMN_TO_USER_ID, scopeToUserId);
		
		vals.put(COLUMN_TO_USER_NAME, scopeToUserName);
		
		vals.put(COLUMN_PLATFORM, scopePlatform);

		if(scopeUpdatedAt == null)
			vals.put(COLUMN_UPDATED_AT, 0);
		else
			vals.put(COLUMN_UPDATED_AT, Long.parseLong(scopeUpdatedAt));
		vals.put(COLUMN_IS_LOCKED, scopeIsLocked);
		
		vals.put(COLUMN_CATEGORY, scopeCategory);
		vals.put(COLUMN_LABLE1, scopeLable1);
		vals.put(COLUMN_LABLE2, scopeLable2);
		vals.put(COLUMN_LABLE3, scopeLable3);
		vals.put(COLUMN_LABLE1_VOTE, scopeLabel1Vote);
		vals.put(COLUMN_LABLE2_VOTE, scopeLabel2Vote);
		vals.put(COLUMN_LABLE3_VOTE, scopeLabel3Vote);
		
		vals.put(COLUMN_YOUR_VOTE, scopeYourVote);
		vals.put(COLUMN_IS_POLL_CLOSED, scopeIsPollClosed);
		
		vals.put(COLUMN_TITLE, scopeTitle);
		vals.put(COLUMN_IMAGE_URL, scopeImageUrl);
		vals.put(COLUMN_IS_PUSHED, scopeIsPushed);
		
		vals.put(COLUMN_URL, scopeUrl);
		vals.put(COLUMN_IS_WATCHED, scopeIsWatched);
		vals.put(COLUMN_LIKE_COUNT, scopeLikecount);
		vals.put(COLUMN_IS_LIKED, scopeIsLiked);
		
		vals.put(COLUMN_ACTIVITY_IMG_URL, scopeActivityImgUrl);
		vals.put(COLUMN_DOC_ID, scopeDocID);
		vals.put(COLUMN_BOOKMARK_SUBCATEGORY, scopeBookmarkSubcat);
		vals.put(COLUMN_PRJ_FEED_VISIBILITY, scopePrjFeedVisibility);
		vals.put(COLUMN_IS_SECRET, scopeIsSecret);
		
		vals.put(COLUMN_FEED_EVENT_RSVPVALUE, scopeFeedEventRSVPValue);
		vals.put(COLUMN_FEED_EVENT_ID, scopeFeedEventID);
		vals.put(COLUMN_FEED_EVENT_STARTDATE, scopeFeedEventStartDate);
		vals.put(COLUMN_FEED_EVENT_ENDDATE, scopeFeedEventEndDate);
		vals.put(COLUMN_FEED_EVENT_TITLE, scopeFeedEventTitle);
		vals.put(COLUMN_FEED_EVENT_LOCATION, scopeFeedEventLocation);
		vals.put(COLUMN_FEED_EVENT_NOTE, scopeFeedEventNote);
		
		vals.put(COLUMN_COMMENT_COUNT, scopeCommentCount);
		
		vals.put(COLUMN_CREATED_AT, Long.parseLong(scopeCreatedAt));
		
		vals.put(COLUMN_FEED_RAW_TITLE, scopeFeedRawtitle);
		
		vals.put(COLUMN_MILESTONE_STATUS, scopeMilestoneStatus);
		vals.put(COLUMN_MILESTONE_DUEDATE, scopeMilestoneDuedate);
		
		vals.put(COLUMN_IS_DIRECTMESSAGE, isDirectMessage);
		
		vals.put(COLUMN_FEED_STATUS_TYPE, statusType);
		
		vals.put(COLUMN_FEED_CONV_HAS_GUEST_USERS, scopeConvHasGuestUsers);

		vals.put(COLUMN_TO_USER_NAMELIST, userName);
		vals.put(COLUMN_TO_USER_IDLIST, userID);
		
		if(feed.category!=null && feed.category.equalsIgnoreCase("O")) {
			vals.put(COLUMN_FEED_POLL_OPTIONS_LIST, Utility.encodeString(feed.pollOptionsList, ","));
			vals.put(COLUMN_FEED_POLL_OPTIONS_VOTE_COUNT, Utility.encodeString(feed.pollOptionsValuesMap, ","));
			vals.put(COLUMN_FEED_POLL_CLOSE_TIME, feed.pollCloseTime==null?"":feed.pollCloseTime);

			vals.put(COLUMN_FEED_POLL_IS_MULTI_VOTE_ALLOW, feed.pollMultiplVoteAllowed?"Y":"N");
			vals.put(COLUMN_FEED_POLL_IS_COMMENT_ALLOW, feed.pollCommentAllowed?"Y":"N");
		} else {
			vals.put(COLUMN_FEED_POLL_OPTIONS_LIST, "");
			vals.put(COLUMN_FEED_POLL_OPTIONS_VOTE_COUNT, "");
			vals.put(COLUMN_FEED_POLL_CLOSE_TIME, "");

			vals.put(COLUMN_FEED_POLL_IS_MULTI_VOTE_ALLOW, "N");
			vals.put(COLUMN_FEED_POLL_IS_COMMENT_ALLOW, "N");
		}
		
		
		vals.put(COLUMN_FEED_MOBILE_URL, feed.detailsURL);
		vals.put(COLUMN_FEED_IS_ACK_REQUIRED, feed.isAckRequired?"Y":"N");
		vals.put(COLUMN_FEED_IS_ACKNOWLEDGED, feed.isAcknowledge?"Y":"N");
		
		if(feed.category!=null && (feed.category.equalsIgnoreCase("QZ") || feed.category.equalsIgnoreCase("SU"))) {
			vals.put(COLUMN_QUIZ_ID, feed.quizID);
			vals.put(COLUMN_IS_QUIZ_ENABLED, feed.isQuizEnabled?"Y":"N");
			vals.put(COLUMN_IS_QUIZ_MANDATORY, feed.isquizMandatory?"Y":"N");
			vals.put(COLUMN_QUIZ_END_DATE, feed.expireOn);
			vals.put(COLUMN_NO_OF_QUESTIONS, feed.noOfQuestions);
			vals.put(COLUMN_ANSWERED_COUNT, feed.answeredCount);
			vals.put(COLUMN_IS_QUIZ_COMPLETED, feed.isQuizCompleted);
			vals.put(COLUMN_QUIZ_TAKEN_ON, feed.takenOn);
			vals.put(COLUMN_PLAYERS_NAME, TextUtils.join(",", feed.quizUserNameList));
			vals.put(COLUMN_PLAYERS_HIDDEN_COUNT, feed.hidden_player_count);
		}else{
			vals.put(COLUMN_IS_QUIZ_ENABLED, "");
			vals.put(COLUMN_IS_QUIZ_MANDATORY, "");
			vals.put(COLUMN_QUIZ_END_DATE, "");
			vals.put(COLUMN_NO_OF_QUESTIONS, 0);
			vals.put(COLUMN_ANSWERED_COUNT, 0);
			vals.put(COLUMN_IS_QUIZ_COMPLETED, -1);
			vals.put(COLUMN_QUIZ_TAKEN_ON, "");
			vals.put(COLUMN_PLAYERS_NAME, "");
			vals.put(COLUMN_PLAYERS_HIDDEN_COUNT, "");
		}
		
		vals.put(COLUMN_FEED_SUBCATEGORY, feed.subCategory);

		vals.put(COLUMN_TILE_URL, TextUtils.isEmpty(feed.tileUrl)?"":feed.tileUrl);
		vals.put(COLUMN_FEED_ICON_PROPERTIES, feed.iconProperties);
		try {
			String objectLinkedHashMap = Utility.gson.toJson(feed.hashTags);
			vals.put(COLUMN_FEED_HASH_TAGS, objectLinkedHashMap);
		} catch (Exception exp) {

		}
		vals.put(COLUMN_FEED_COLOR_CODE, feed.colorCode);

		vals.put(COLUMN_FEED_ICON_URL, feed.icon_url);
		vals.put(COLUMN_FEED_MSG_CONTENT_TYPE, feed.msgContentType);
		vals.put(COLUMN_FEED_MSG_CONTENT_URL, feed.msgContentUrl);
		vals.put(COLUMN_FEED_IS_AUTOMATION,
				(feed.isAutomationFeed) ? "Y" : "N"
		);

		vals.put(COLUMN_FEED_IS_BOOST_POST_DM,
				(feed.isBoostPostDm) ? "Y" : "N"
		);

		vals.put(COLUMN_FEED_STRIPPEDDESC, feed.strippedDesc);

		try {
			String objectLinkedHashMap = Utility.gson.toJson(feed.extraPropertiesMap);
			vals.put(COLUMN_FEED_EXTRA_PROPERTIES_MAP, objectLinkedHashMap);
		} catch (Exception exp) {

		}

		return vals;
	}
	
	public static void addDumyRecord(SQLiteDatabase sqldb) 
	{
		Feed feed = new Feed("dummy","","","","","","","","",CommonHelpers.appendCurrentTimeMillis(CommonHelpers.newBuilder("")),"","","","","","","",false,"","","","","","",0,"");
		ContentValues vals = addRecord(sqldb, feed, Constants.IS_FEED, "", "");
		
		long k = sqldb.insert(TABLE_FEED, COLUMN_UPDATED_AT, vals);
		Log.d("FeedTable", "addDumyRecord() : added id " +k);
	}
	
	
	public static boolean isDummyRecordAvailable(SQLiteDatabase sqldb, String feedID)
	{
		String query = "SELECT "+ COLUMN_FEED_ID +" FROM "+ TABLE_FEED + " WHERE "+ COLUMN_FEED_ID +" = ?";
		Cursor c = sqldb.rawQuery(query, new String[]{String.valueOf(feedID)});
		Log.d("FeedTable", "isDummyRecordAvailable() : "+c.getCount());
		int size = c.getCount();
		c.close();
		if(size == 0)
		{
			return false;
		}
		else
			return true;
	}
	
	protected static Cursor getRecord(SQLiteDatabase sqldb, long rowId)
	{
		return getRecord(sqldb,rowId,FeedTable.TABLE_FEED);
	}
	
	protected static Cursor getRecord(SQLiteDatabase sqldb, long rowId,String tableName)
    {
        return sqldb.query(tableName, getColumns(), "_id="+rowId, null, null, null, null, null);
    }
	
	protected static String[] getColumns()
	{
		return new String[] {
				COLUMN_FEED_ID,
				COLUMN_TITLE,
				COLUMN_CATEGORY,
				COLUMN_LABLE1,
				COLUMN_LABLE2,
				COLUMN_LABLE3,
				COLUMN_LABLE1_VOTE,
				COLUMN_LABLE2_VOTE,
				COLUMN_LABLE3_VOTE,
				COLUMN_YOUR_VOTE, 
				COLUMN_IS_POLL_CLOSED,
				COLUMN_FEED_TYPE,
				COLUMN_NAME,
				COLUMN_FEED_MESSAGE,
				COLUMN_FEED,
				COLUMN_CONV_ID,
				COLUMN_FROM_USER_ID,
				COLUMN_TO_USER_ID,
				COLUMN_PLATFORM,
				COLUMN_CREATED_AT,
				COLUMN_IS_LOCKED,
				COLUMN_CONV_NAME,
				COLUMN_IS_PUSHED,
				COLUMN_TO_USER_NAME,
				COLUMN_IMAGE_URL,
				_ID,
				COLUMN_URL,
				COLUMN_IS_WATCHED,
				COLUMN_LIKE_COUNT,
				COLUMN_IS_LIKED,
				COLUMN_ACTIVITY_IMG_URL,
				COLUMN_DOC_ID,
				COLUMN_BOOKMARK_SUBCATEGORY,
				
				COLUMN_PRJ_FEED_VISIBILITY,
				COLUMN_IS_SECRET,
				
				COLUMN_FEED_EVENT_RSVPVALUE,
				COLUMN_FEED_EVENT_ID,
				COLUMN_FEED_EVENT_STARTDATE,
				COLUMN_FEED_EVENT_ENDDATE,
				COLUMN_FEED_EVENT_TITLE,
				COLUMN_FEED_EVENT_LOCATION,
				COLUMN_FEED_EVENT_NOTE,
				
				COLUMN_COMMENT_COUNT,
				COLUMN_UPDATED_AT,
				COLUMN_FEED_RAW_TITLE,
				COLUMN_MILESTONE_STATUS,
				COLUMN_MILESTONE_DUEDATE,
				COLUMN_TO_USER_NAMELIST,
				COLUMN_TO_USER_IDLIST,
				COLUMN_IS_DIRECTMESSAGE,
				COLUMN_FEED_STATUS_TYPE,
				
				COLUMN_FEED_POLL_OPTIONS_LIST,
				COLUMN_FEED_POLL_OPTIONS_VOTE_COUNT,
				COLUMN_FEED_POLL_CLOSE_TIME,
				COLUMN_FEED_POLL_IS_MULTI_VOTE_ALLOW,
				COLUMN_FEED_POLL_IS_COMMENT_ALLOW,
				
				COLUMN_FEED_MOBILE_URL,
				COLUMN_FEED_IS_ACK_REQUIRED,
				COLUMN_FEED_IS_ACKNOWLEDGED,
				
				COLUMN_FEED_CONV_HAS_GUEST_USERS,
				
				COLUMN_TILE_URL,
				
				COLUMN_QUIZ_ID,
				COLUMN_IS_QUIZ_ENABLED,
				COLUMN_IS_QUIZ_MANDATORY,
				COLUMN_QUIZ_END_DATE,
				COLUMN_NO_OF_QUESTIONS,
				COLUMN_ANSWERED_COUNT,
				COLUMN_IS_QUIZ_COMPLETED,
				COLUMN_QUIZ_TAKEN_ON,
				COLUMN_PLAYERS_NAME,
				COLUMN_PLAYERS_HIDDEN_COUNT,
				COLUMN_FEED_SUBCATEGORY,
				COLUMN_FEED_ICON_PROPERTIES,
				COLUMN_FEED_HASH_TAGS,
				COLUMN_FEED_COLOR_CODE,
				COLUMN_FEED_ICON_URL,
				COLUMN_FEED_MSG_CONTENT_TYPE,
				COLUMN_FEED_MSG_CONTENT_URL,
				COLUMN_FEED_IS_AUTOMATION,
				COLUMN_FEED_IS_BOOST_POST_DM,
				COLUMN_FEED_STRIPPEDDESC,
				COLUMN_FEED_EXTRA_PROPERTIES_MAP
		};
	}
	
	public static void loadToCache(SQLiteDatabase sqldb)
	{
		loadToCache(sqldb, TABLE_FEED);
	}
	protected static void loadToCache(SQLiteDatabase sqldb,String tableFeed)
	{
		CommonHelpers.logDebug("loadToCache() - begin",tableFeed,tableFeed);
		
		Cursor cursor = null;
		cursor = sqldb.query(tableFeed, getColumns(), null, null, null, null, null, null);
		
		if(cursor!=null)
		{
			Log.d("FeedTable", "loadToCache()"+tableFeed+" :: size : "+cursor.getCount());
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				Cache.setDataAvailable(true);
				Feed feed = null;
				do {
					if (!cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)).equalsIgnoreCase("dummy")) {
						if (cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIRECTMESSAGE)) == Constants.IS_DIRECTMESSAGE) {
							feed = new DirectMessage(
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_TYPE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_PLATFORM)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_LOCKED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE1)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE2)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE3)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_PUSHED, "Y")),
									"",
									cursor.getString(cursor.getColumnIndex(COLUMN_YOUR_VOTE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_POLL_CLOSED)),
									"N",
									cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_WATCHED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_NAMELIST)),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_LIKED)));
							((DirectMessage) feed).setUserIDList(cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_IDLIST)));
							((DirectMessage) feed).dmSubject = cursor.getString(cursor.getColumnIndex(COLUMN_LABLE1));
							((DirectMessage) feed).isApprovalDM = cursor.getString(cursor.getColumnIndex(COLUMN_LABLE2)).equals("Y")?true:false;
						}else if(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIRECTMESSAGE)) == Constants.IS_APPMESSAGE) {
							feed = new AppMessage(
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_TYPE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_PLATFORM)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_LOCKED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE1)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE2)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE3)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_PUSHED, "Y")),
									"",
									cursor.getString(cursor.getColumnIndex(COLUMN_YOUR_VOTE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_POLL_CLOSED)),
									"Y",
									cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_WATCHED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_NAMELIST)),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IS_LIKED)));
							((AppMessage) feed).setUserIDList(cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_IDLIST)));
						} else if (cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DIRECTMESSAGE)) == Constants.IS_FEED) {
							feed = new Feed(
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_TYPE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FEED_MESSAGE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CONV_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TO_USER_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_PLATFORM)),
									cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_LOCKED, "Y")),
									cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE1)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE2)),
									cursor.getString(cursor.getColumnIndex(COLUMN_LABLE3)),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LABLE1_VOTE)),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LABLE2_VOTE)),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LABLE3_VOTE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_PUSHED, "Y")),
									cursor.getString(cursor.getColumnIndex(COLUMN_YOUR_VOTE)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_POLL_CLOSED, "Y")),
									cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_WATCHED, "Y")),
									cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT)),
									(CommonHelpers.columnEquals(cursor, COLUMN_IS_LIKED, "Y")));
						}
							cursor.getLong(cursor.getColumnIndex(_ID));

							feed.documentID = cursor.getString(cursor.getColumnIndex(COLUMN_DOC_ID));
							feed.activityImgurl = cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_IMG_URL));
							feed.watchedSubCategory = cursor.getString(cursor.getColumnIndex(COLUMN_BOOKMARK_SUBCATEGORY));
							feed.prjFeedVisibility = cursor.getString(cursor.getColumnIndex(COLUMN_PRJ_FEED_VISIBILITY));
							feed.isSecret = (CommonHelpers.columnEquals(cursor, COLUMN_IS_SECRET, "Y"));

							feed.feedEventRSVPValue = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_RSVPVALUE));
							feed.feedEventID = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_ID));
							feed.feedEventStartDate = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_STARTDATE));
							feed.feedEventEndDate = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_ENDDATE));
							feed.feedEventTitle = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_TITLE));
							feed.feedEventLocation = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_LOCATION));
							feed.feedEventNote = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EVENT_NOTE));

							feed.commentCount = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_COUNT));

							feed.updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATED_AT));

							feed.feedRawTitle = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_RAW_TITLE));

							feed.milestoneStatus = cursor.getString(cursor.getColumnIndex(COLUMN_MILESTONE_STATUS));
							feed.milestoneDueDate = cursor.getString(cursor.getColumnIndex(COLUMN_MILESTONE_DUEDATE));

							feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.fromUserId,
									feed.category, feed.convName, feed.feedRawTitle, feed.feedType);

							feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(feed.feedMessage);

							feed.detailsURL = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_MOBILE_URL));
							feed.statusType = cursor.getInt(cursor.getColumnIndex(COLUMN_FEED_STATUS_TYPE));

							feed.isAckRequired = CommonHelpers.columnEquals(cursor, COLUMN_FEED_IS_ACK_REQUIRED, "Y");
							feed.isAcknowledge = CommonHelpers.columnEquals(cursor, COLUMN_FEED_IS_ACKNOWLEDGED, "Y");

							feed.tileUrl = Utility.checkURLForValidSession(cursor.getString(cursor.getColumnIndex(COLUMN_TILE_URL)));

							if (feed.category != null && feed.category.equalsIgnoreCase("O")) {
								Vector<String> pollValues = Utility.decodeString(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_POLL_OPTIONS_LIST)), ",");
								if (!pollValues.isEmpty())
									feed.pollOptionsList.addAll(pollValues);
								Vector<String> pollVoteCount = Utility.decodeString(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_POLL_OPTIONS_VOTE_COUNT)), ",");
								for (int i = 0; i < pollVoteCount.size(); i++) {
									int count = Integer.parseInt("" + pollVoteCount.get(i));
									feed.pollOptionsValuesMap.put(i, count);
								}
								feed.pollCloseTime = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_POLL_CLOSE_TIME));
								feed.pollMultiplVoteAllowed = (CommonHelpers.columnEquals(cursor, COLUMN_FEED_POLL_IS_MULTI_VOTE_ALLOW, "Y"));
								feed.pollCommentAllowed = (CommonHelpers.columnEquals(cursor, COLUMN_FEED_POLL_IS_COMMENT_ALLOW, "Y"));
							}

							if (feed.category != null && (feed.category.equalsIgnoreCase("QZ")
									|| feed.category.equalsIgnoreCase("SU"))) {
								feed.isQuizEnabled = (CommonHelpers.columnEquals(cursor, COLUMN_IS_QUIZ_ENABLED, "Y"));
								feed.isquizMandatory = (CommonHelpers.columnEquals(cursor, COLUMN_IS_QUIZ_MANDATORY, "Y"));
								feed.expireOn = cursor.getString(cursor.getColumnIndex(COLUMN_QUIZ_END_DATE));
								feed.noOfQuestions = cursor.getInt(cursor.getColumnIndex(COLUMN_NO_OF_QUESTIONS));
								feed.answeredCount = cursor.getInt(cursor.getColumnIndex(COLUMN_ANSWERED_COUNT));
								feed.isQuizCompleted = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_QUIZ_COMPLETED));
								feed.takenOn = cursor.getString(cursor.getColumnIndex(COLUMN_QUIZ_TAKEN_ON));
								feed.quizID = cursor.getString(cursor.getColumnIndex(COLUMN_QUIZ_ID));

								String list = cursor.getString(cursor.getColumnIndex(COLUMN_PLAYERS_NAME));
								if (!list.isEmpty() && list.contains(",")) {
									feed.quizUserNameList = new ArrayList<String>(Arrays.asList(list.split(",")));
								} else if (!list.isEmpty()) {
									feed.quizUserNameList = new ArrayList<String>();
									feed.quizUserNameList.add(list);
								} else
									feed.quizUserNameList = new ArrayList<String>();

								feed.hidden_player_count = cursor.getString(cursor.getColumnIndex(COLUMN_PLAYERS_HIDDEN_COUNT));
							}

							Log.d("FeedTable", "loadToCache(), feed.id: " + feed.id + "load comments with id: " + feed.id);
							if (feed.category == null || (!feed.category.equals("QZ") && !feed.category.equalsIgnoreCase("SU"))) {
								feed.comments = CommentTable.loadComments(sqldb, feed.id);
							} else {
								if (Utility.isTestQuiz(feed)) {
									feed.comments = CommentTable.loadComments(sqldb, feed.id);
									feed.areCommentsEnabled = true;
								} else {
									feed.areCommentsEnabled = false;
								}
							}
							feed.attachments = AttachmentTable.loadAttachments(sqldb, feed.id, -1L);

							feed.convHasGuestUsers = CommonHelpers.columnEquals(cursor, COLUMN_FEED_CONV_HAS_GUEST_USERS, "Y");

							try {
								Type type = new TypeToken<ArrayList<HashtagModel>>() {
								}.getType();
								feed.hashTags = Utility.gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_HASH_TAGS)), type);
								feed.isHashTag = (feed.hashTags != null && !feed.hashTags.isEmpty());
								for (HashtagModel hashtagModel : feed.hashTags) {
									Cache.masterOfHashTags.put(hashtagModel.id, hashtagModel);
									Cache.hashTagsMasterWithName.put("#" + hashtagModel.name, hashtagModel);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							feed.subCategory = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_SUBCATEGORY));

							feed.iconProperties = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ICON_PROPERTIES));

							feed.colorCode = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_COLOR_CODE));

							feed.icon_url = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ICON_URL));
							feed.msgContentType = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_MSG_CONTENT_TYPE));
							feed.msgContentUrl = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_MSG_CONTENT_URL));
							feed.isBoostPostDm = (CommonHelpers.columnEquals(cursor, COLUMN_FEED_IS_BOOST_POST_DM, "Y"));
							feed.isAutomationFeed = (CommonHelpers.columnEquals(cursor, COLUMN_FEED_IS_AUTOMATION, "Y"));
							feed.strippedDesc = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_STRIPPEDDESC));
							try {
								Type type = new TypeToken<LinkedHashMap<String, String>>() {
								}.getType();
								feed.extraPropertiesMap = Utility.gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_EXTRA_PROPERTIES_MAP)), type);
							} catch (Exception e) {
								e.printStackTrace();
							}

							feed.updateProperties();

							addFeedToFeedsCache(feed, tableFeed);
					}
				} while (cursor.moveToNext());
			}
		}
		
		cursor.close();
	}
	
	public static void updateAllUnreadFlag(SQLiteDatabase sqldb, String isPushed) 
	{
		updateAllUnreadFlag(sqldb,isPushed,FeedTable.TABLE_FEED);
	}
	
	public static void updateAllUnreadFlag(SQLiteDatabase sqldb, String isPushed, String tableFeed) 
	{
		CommonHelpers.logBuilder(new StringBuilder("updateAllUnreadFlag() - begin"), TABLE_FEED, tableFeed);
		Cursor cursor = null;
		cursor = sqldb.query(tableFeed, getColumns(), COLUMN_IS_PUSHED+"=?", new String[]{String.valueOf(isPushed)}, null, null, null, null);
		
		// update is_pushed to N
		
		if(cursor!=null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			do
			{
				ContentValues vals = new ContentValues();
				String scopeServerID = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID));
				vals.put(COLUMN_IS_PUSHED, "N");
				
				String keyword = COLUMN_FEED_ID+"=?";
				
				sqldb.update(tableFeed, vals, keyword, new String[]{String.valueOf(scopeServerID)});
			}while(cursor.moveToNext());
			cursor.close();
		}
		
		if(cursor!=null && cursor.isClosed()==false) cursor.close();
	}
	
	public static void updateUnreadFlag(SQLiteDatabase sqldb, String feedID, String isPushed)
	{
		updateUnreadFlag(sqldb, feedID, isPushed, FeedTable.TABLE_FEED);
	}
	
	public static void updateUnreadFlag(SQLiteDatabase sqldb, String feedID, String isPushed, String tableFeed)
	{
		CommonHelpers.logBuilder(new StringBuilder("updateUnreadFlag() - begin"), TABLE_FEED, tableFeed);
		Cursor cursor = null;
		cursor = sqldb.query(tableFeed, getColumns(), COLUMN_FEED_ID+"=?", new String[]{String.valueOf(feedID)}, null, null, null, null);
		
		if(cursor!=null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				ContentValues vals = new ContentValues();
				vals.put(COLUMN_IS_PUSHED, isPushed);
				
				String keyword = COLUMN_FEED_ID+"=?";
				
				sqldb.update(tableFeed, vals, keyword, new String[]{String.valueOf(feedID)});
			}while(cursor.moveToNext());
			cursor.close();
		}
		
		if(cursor!=null && cursor.isClosed()==false) cursor.close();
	}
	
	public static boolean isExistColumn(String columnName, String tableName, SQLiteDatabase sqldb) {
		Cursor cursor = sqldb.query(tableName, null, null, null, null, null, null);

		String[] scopeArray = cursor.getColumnNames();
		boolean isExist = false;
		for (String scope : scopeArray) {
			if (scope.equalsIgnoreCase(columnName)) {
				isExist = true;
				break;
			}
		}
		cursor.close();
		return isExist;
	}
}
