/*
 * Persists company news feed items in their own SQLite table and rebuilds them into the in-memory
 * feed cache. addRecord starts from the shared feed columns built by FeedTable, adds the
 * company-news fields plus JSON-encoded hashtags and extra properties, inserts the row, then
 * writes the feed's comments and attachments keyed by its feed id. loadToCache reverses this: it
 * reads each row, skips placeholder rows, rebuilds a Feed with its children and derived header
 * fields, registers its hashtags in global Cache maps and hands it to FeedsCache. The delete,
 * lookup and unread-flag methods pass this table's name to the matching FeedTable helpers.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/*
useful methods

1.addRecord
2.deleteFeeds 
3.loadToCache
4.updateAllUnreadFlag etc


 */

public class CompanyNewsFeedTable extends FeedTable {

	/**
	 * Table name passed to every FeedTable helper, so all shared feed operations act on this
	 * table.
	 */
	protected static final String TABLE_FEED = "company_news_feed_table";
	
	//columns
	public static final String COLUMN_COMPANY_NEWS_HEADER 		 = "company_news_header";
	public static final String COLUMN_ARE_COMMENTS_ENABLED 		 = "are_comments_enabled";
	public static final String COLUMN_IS_COMPANY_ANNOUNCEMENT 	 = "is_company_announcement";
	public static final String COLUMN_IS_ANNOUNCEMENT 			 = "is_announcement";
	public static final String COLUMN_IS_COMPANY_MUST_READ	 	 = "is_company_must_read";
	public static final String COLUMN_IS_DEPARTMENT_MUST_READ 	 = "is_department_must_read";
	public static final String COLUMN_FEED_POST_VOICE_URL = "post_voice_url";
	public static final String COLUMN_FEED_POST_COUNT = "post_view_count";

	/**
	 * Builds the query projection as the base feed columns followed by the eight company-news
	 * columns; loadToCache uses it, so a column read there by name must be in this list.
	 */
	protected static String[] getColumns() {
		ArrayList<String> array = new ArrayList<>();

		array.addAll(Arrays.asList(FeedTable.getColumns()));
		
		array.add(COLUMN_COMPANY_NEWS_HEADER);
		array.add(COLUMN_ARE_COMMENTS_ENABLED);
		array.add(COLUMN_IS_COMPANY_ANNOUNCEMENT);
		array.add(COLUMN_IS_ANNOUNCEMENT);
		array.add(COLUMN_IS_COMPANY_MUST_READ);
		array.add(COLUMN_IS_DEPARTMENT_MUST_READ);
		array.add(COLUMN_FEED_POST_VOICE_URL);
		array.add(COLUMN_FEED_POST_COUNT);

		return array.toArray(new String[0]);
	}

	public static long addRecord(SQLiteDatabase db, Feed feed) {
		// The base helper returns the shared feed columns, and the company-news values below are
		// added to that same ContentValues before the single insert.
		ContentValues cv = FeedTable.addRecord(db, feed, Constants.IS_FEED, "", "");
		
		cv.put(COLUMN_COMPANY_NEWS_HEADER, feed.companyNewsHeader);
		// These five flags are stored as the strings "true"/"false" and read back at load by
		// comparing with "true". The flags further down use "Y"/"N", so each writer and reader
		// pair must keep the same literal.
		cv.put(COLUMN_ARE_COMMENTS_ENABLED, feed.areCommentsEnabled ? "true" : "false");
		cv.put(COLUMN_IS_COMPANY_ANNOUNCEMENT, feed.isCompanyAnnouncement ? "true" : "false");
		cv.put(COLUMN_IS_ANNOUNCEMENT, feed.isAnnouncement ? "true" : "false");
		cv.put(COLUMN_IS_COMPANY_MUST_READ, feed.isCompanyMustRead ? "true" : "false");
		cv.put(COLUMN_IS_DEPARTMENT_MUST_READ, feed.isDepartmentMustRead ? "true" : "false");
		cv.put("tile_url", feed.tileUrl);
		cv.put(COLUMN_FEED_POST_VOICE_URL, feed.postVoiceUrl);
		cv.put(COLUMN_FEED_POST_COUNT, feed.totalViewCount);
		cv.put("iconProperties", feed.iconProperties);

		/* Hashtags are stored as JSON in a single column */
		try {
			// The hashtag list is written as one JSON column; if serialization throws, the column
			// is left out and the row is still inserted.
			String conv = Utility.gson.toJson(feed.hashTags);
			cv.put("hashTags", conv);	
		}catch (Exception e){
		}
		cv.put("colorCode", feed.colorCode);
		cv.put("icon_url", feed.icon_url);
		cv.put("msgContentType", feed.msgContentType);
		cv.put("msgContentUrl", feed.msgContentUrl);
		cv.put("isAutomationFeed", feed.isAutomationFeed ? "Y" : "N");
		cv.put("isBoostPostDm", feed.isBoostPostDm ? "Y" : "N");
		cv.put("strippedDesc", feed.strippedDesc);
		/*JSON for adding multiple properties in single Column*/
		try {
			// The extra properties map is stored the same way as JSON, and a failure here also
			// leaves only this column out.
			String extraPropertiesMapString = Utility.gson.toJson(feed.extraPropertiesMap);
			cv.put("extraPropertiesMap", extraPropertiesMapString);	
		}catch (Exception e){
		}

		// SQLiteDatabase.insert returns the new row id, or -1 on error; "updated_at" is the
		// null-column hack, used only if cv is empty.
		long id = db.insert(TABLE_FEED, "updated_at", cv);

		// Comments and attachments are keyed by feed.id, not by the returned row id, matching how
		// loadToCache fetches them.
		if(feed.comments.size() > 0) {
			for(int i = 0, size = feed.comments.size(); i < size; i++) {
				CommentTable.addRecord(db, feed.comments.get(i), feed.id);
			}
		}
		
		if(feed.attachments.size() > 0) {
			for(int i = 0, size = feed.attachments.size(); i < size; i++) {
				// The -1L second key is the same value loadToCache passes to
				// AttachmentTable.loadAttachments, so both sides must agree.
				AttachmentTable.addRecord(db, feed.attachments.get(i), feed.id, -1L);
			}
		}
		
		return id;
	}
	
	/**
	 * Removes every row in the table regardless of type; the overload below leaves the filtering
	 * to FeedTable via isFeed.
	 */
	public static void deleteFeeds(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_FEED);
	}
	
	public static void deleteFeeds(SQLiteDatabase db, boolean isFeed) { 
		FeedTable.deleteFeeds(db, TABLE_FEED, isFeed);
	}

	protected static Cursor getRecord(SQLiteDatabase db, long id) {
		return FeedTable.getRecord(db, id, TABLE_FEED);
	}

	public static void updateAllUnreadFlag(SQLiteDatabase db, String unreadFlag) { 
		FeedTable.updateAllUnreadFlag(db, unreadFlag, TABLE_FEED);
	}

	public static void updateUnreadFlag(SQLiteDatabase db, String id, String unreadFlag) { 
		FeedTable.updateUnreadFlag(db, id, unreadFlag, TABLE_FEED);
	}

	/**
	 * Cursor rows are turned into Feed objects one by one; each object must be fully built before
	 * it is added to FeedsCache at the end of the loop body.
	 */
	public static void loadToCache(SQLiteDatabase db) {
		// load from feed table
		Cursor cur = db.query(TABLE_FEED, getColumns(), null, null, null, null, null, null);

		Feed o = null;
		if(cur != null && cur.getCount() > 0) {
			cur.moveToFirst();

			// The data-available flag is set as soon as the table has any row, before any row is
			// checked.
			Cache.setDataAvailable(true);
			do {
				// Inside a do-while, continue jumps to the cur.moveToNext() condition, so rows
				// whose feed_id is "dummy" are skipped without ending the loop.
				if(cur.getString(cur.getColumnIndex("feed_id")).equalsIgnoreCase("dummy")) {
					continue;
				}
				
				// A new Feed is built only for rows whose is_direct_message equals
				// Constants.IS_FEED.
				if(cur.getInt(cur.getColumnIndex("is_direct_message")) == Constants.IS_FEED) {
					o = new Feed(
							cur.getString(cur.getColumnIndex("feed_id")),
							cur.getString(cur.getColumnIndex("feed_type")),
							cur.getString(cur.getColumnIndex("name")), 
							cur.getString(cur.getColumnIndex("feed")), 
							cur.getString(cur.getColumnIndex("feed_message")),
							cur.getString(cur.getColumnIndex("conv_id")), 
							cur.getString(cur.getColumnIndex("conv_name")), 
							cur.getString(cur.getColumnIndex("from_user_id")),
							cur.getString(cur.getColumnIndex("to_user_id")),
							cur.getString(cur.getColumnIndex("to_user_name")), 
							cur.getString(cur.getColumnIndex("platform")),
							cur.getString(cur.getColumnIndex("created_at")), 
							CommonHelpers.cursorStringEquals(cur, "is_locked", "Y"),
							cur.getString(cur.getColumnIndex("category")), 
							cur.getString(cur.getColumnIndex("lable1")), 
							cur.getString(cur.getColumnIndex("lable2")),
							cur.getString(cur.getColumnIndex("lable3")), 
							cur.getInt(cur.getColumnIndex("lable1_vote")),
							cur.getInt(cur.getColumnIndex("lable2_vote")), 
							cur.getInt(cur.getColumnIndex("lable3_vote")), 
							cur.getString(cur.getColumnIndex("title")),
							cur.getString(cur.getColumnIndex("image_Url")), 
							CommonHelpers.cursorStringEquals(cur, "is_pushed", "Y"),
							cur.getString(cur.getColumnIndex("your_vote")),
							CommonHelpers.cursorStringEquals(cur, "is_poll_closed", "Y"),
							cur.getString(cur.getColumnIndex("url")),
							CommonHelpers.cursorStringEquals(cur, "is_watched", "Y"),
							cur.getInt(cur.getColumnIndex("like_count")),
							CommonHelpers.cursorStringEquals(cur, "is_liked", "Y")
							);
				}

				long primaryKeyId = cur.getLong(cur.getColumnIndex("_id"));
				// Children are loaded by the feed id rebuilt above, the same key addRecord used
				// when it stored them.
				o.comments = CommentTable.loadComments(db, o.id);
				o.attachments = AttachmentTable.loadAttachments(db, o.id, -1L);

				o.documentID 			= 	cur.getString(cur.getColumnIndex("doc_id"));
				o.activityImgurl 		= 	cur.getString(cur.getColumnIndex("act_img_url"));
				o.watchedSubCategory 	= 	cur.getString(cur.getColumnIndex("bookmark_subcat"));
				o.prjFeedVisibility 	= 	cur.getString(cur.getColumnIndex("prj_feed_visibility"));
				o.isSecret 				= 	CommonHelpers.cursorStringEquals(cur, "is_secret", "Y");
				o.feedEventRSVPValue  	= 	cur.getString(cur.getColumnIndex("feed_event_RSVPValue"));
				o.feedEventID  			= 	cur.getString(cur.getColumnIndex("feed_event_ID"));
				o.feedEventStartDate    = 	cur.getString(cur.getColumnIndex("feed_event_start_date"));
				o.feedEventEndDate  	= 	cur.getString(cur.getColumnIndex("feed_event_end_Date"));
				o.feedEventTitle   	    = 	cur.getString(cur.getColumnIndex("feed_event_title"));
				o.feedEventLocation     =   cur.getString(cur.getColumnIndex("feed_event_location"));
				o.feedEventNote   	    =   cur.getString(cur.getColumnIndex("feed_event_note"));
				o.commentCount  		= 	cur.getInt(cur.getColumnIndex("comment_count"));
				o.updatedAt  			= 	cur.getString(cur.getColumnIndex("updated_at"));
				o.createdAt 			= 	cur.getString(cur.getColumnIndex("created_at"));
				o.feedRawTitle  		= 	cur.getString(cur.getColumnIndex("raw_title"));
				o.milestoneStatus 		= 	cur.getString(cur.getColumnIndex("milestone_status"));
				o.milestoneDueDate 		=   cur.getString(cur.getColumnIndex("milestone_duedate"));
				
				/*Feed Header Processing*/
				o.feedHeaderTitle 		= 	UiUtility.processFeedHeaderTitle(o.toUserName, o.toUserId, o.name, o.fromUserId, o.category, o.convName, o.feedRawTitle, o.feedType);
				// The header title and header message are derived from fields already set on o, so
				// these lines must stay after the constructor and the raw_title assignment.
				o.feedHeaderMessage 	= 	UiUtility.processFeedHeaderMessage(o.feedMessage);
				/*COMPANY NEWS FEED*/
				o.companyNewsHeader 		= 	cur.getString(cur.getColumnIndex(COLUMN_COMPANY_NEWS_HEADER));
				o.areCommentsEnabled 		= 	CommonHelpers.cursorStringEquals(cur, COLUMN_ARE_COMMENTS_ENABLED, "true");
				o.isCompanyAnnouncement 	= 	CommonHelpers.cursorStringEquals(cur, COLUMN_IS_COMPANY_ANNOUNCEMENT, "true");
				o.isAnnouncement 			= 	CommonHelpers.cursorStringEquals(cur, COLUMN_IS_ANNOUNCEMENT, "true");
				o.isCompanyMustRead 		= 	CommonHelpers.cursorStringEquals(cur, COLUMN_IS_COMPANY_MUST_READ, "true");
				o.isDepartmentMustRead 		= 	CommonHelpers.cursorStringEquals(cur, COLUMN_IS_DEPARTMENT_MUST_READ, "true");
				o.tileUrl 					= 	cur.getString(cur.getColumnIndex("tile_url"));

				o.strippedDesc = o.fullFeedMessage;
				
				o.detailsURL 		= cur.getString(cur.getColumnIndex("full_details_mobile_url"));
				o.convHasGuestUsers = CommonHelpers.cursorStringEquals(cur, "convHasGuestUsers", "Y");

				o.postVoiceUrl = cur.getString(cur.getColumnIndex(COLUMN_FEED_POST_VOICE_URL));
				o.totalViewCount = cur.getInt(cur.getColumnIndex(COLUMN_FEED_POST_COUNT));
				// Voice playback has no stored flag; it is treated as enabled only when a
				// non-empty voice URL was saved.
				o.isPostVoiceEnabled = o.postVoiceUrl != null && !o.postVoiceUrl.isEmpty();

				/*Hashtags are stored as JSON in a single column*/
				try {
					// TypeToken keeps the generic element type so Gson returns HashtagModel
					// objects rather than untyped maps.
					Type listType = new TypeToken<ArrayList<HashtagModel>>() {}.getType();
					o.hashTags = Utility.gson.fromJson(cur.getString(cur.getColumnIndex("hashTags")),listType);
					o.isHashTag = o.hashTags != null && !o.hashTags.isEmpty();
					for (HashtagModel mHash:o.hashTags) {
						// Each hashtag is registered twice in global maps, once under its bare
						// name and once under "#" plus its name, so it can be looked up either
						// way; a tag that appears in several feeds is simply overwritten.
						Cache.masterOfHashTags.put(mHash.name,mHash);
						Cache.hashTagsMasterWithName.put("#" + mHash.name,mHash);
					}
				}catch (Exception e){
					// A parse error is only logged; the feed is still filled in below and added to
					// the cache.
					e.printStackTrace();
				}
				o.iconProperties = cur.getString(cur.getColumnIndex("iconProperties"));
				o.colorCode      = cur.getString(cur.getColumnIndex("colorCode"));
				o.icon_url       = cur.getString(cur.getColumnIndex("icon_url"));
				o.msgContentType = cur.getString(cur.getColumnIndex("msgContentType"));
				o.msgContentUrl  = cur.getString(cur.getColumnIndex("msgContentUrl"));
				o.isBoostPostDm  = CommonHelpers.cursorStringEquals(cur, "isBoostPostDm", "Y");
				o.isAutomationFeed = CommonHelpers.cursorStringEquals(cur, "isAutomationFeed", "Y");
				o.strippedDesc = cur.getString(cur.getColumnIndex("strippedDesc"));
				/*JSON for adding multiple properties in single Column*/
				try {
					// Parsing into a LinkedHashMap keeps the key order of the stored JSON.
					Type mapType = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
					o.extraPropertiesMap = Utility.gson.fromJson(cur.getString(cur.getColumnIndex("extraPropertiesMap")),mapType);
				}catch (Exception e){
					e.printStackTrace();
				}
				FeedsCache.getInstance().addCompanyNewsFeed(o);
				
			} while(cur.moveToNext());
		}
		
		// The cursor is closed after all rows are read.
		cur.close();
	}
	
}
