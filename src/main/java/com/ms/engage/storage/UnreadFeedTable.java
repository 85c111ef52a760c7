/*
 * Binds the shared FeedTable routines to the table "unread_feed_table". Each method passes its
 * arguments through with that fixed table name, and addFeedToFeedsCache appends a feed to
 * FeedsCache.myUnreadFeedsList.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

public class UnreadFeedTable extends FeedTable {


	/**
	 * Being static, it is picked by the class named at the call site, not by a runtime type; a
	 * feed already in the list is appended again.
	 */
	static void addFeedToFeedsCache(Feed feed) {
		FeedsCache.myUnreadFeedsList.add(feed);
	}

	public static long addRecord(SQLiteDatabase mdb,Feed feed){
		return FeedTable.addRecord(mdb,feed,"unread_feed_table");
	}

	/**
	 * Clears every row with a plain DELETE, unlike the two-argument overload, which goes through
	 * FeedTable with the insert flag.
	 */
	public static void deleteFeeds(SQLiteDatabase mdb){
		mdb.execSQL("DELETE FROM " + "unread_feed_table");
	}

	public static void deleteFeeds(SQLiteDatabase mdb, boolean isInsertOperation){
		FeedTable.deleteFeeds(mdb,"unread_feed_table",isInsertOperation);
	}

	protected static Cursor getRecord(SQLiteDatabase mdb,long id){
		return FeedTable.getRecord(mdb,id,"unread_feed_table");
	}

	public static void loadToCache(SQLiteDatabase mdb){
		FeedTable.loadToCache(mdb,"unread_feed_table");
	}

	public static void updateAllUnreadFlag(SQLiteDatabase mdb,String type){
		FeedTable.updateAllUnreadFlag(mdb,type,"unread_feed_table");
	}

	public static void updateUnreadFlag(SQLiteDatabase mdb, String messageID, String type){
		FeedTable.updateUnreadFlag(mdb, messageID, type, "unread_feed_table");
	}
}
