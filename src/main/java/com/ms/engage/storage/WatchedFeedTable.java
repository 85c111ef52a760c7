/*
 * Binds the shared FeedTable routines to the table named by TABLE_FEED, passing each call through
 * with that name. addFeedToFeedsCache puts a feed into the watched list of FeedsCache and, when it
 * has a sub-category whose bookmarked index is 0 to 3, also into that sub-category's filtered
 * list.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class WatchedFeedTable extends FeedTable{

	/**
	 * Not final, so an assignment would change the table used by every method here.
	 */
	protected static String TABLE_FEED = "watched_feed_table";


	protected static  void addFeedToFeedsCache(Feed feed) {
		FeedsCache.getInstance().addWatchedFeed(feed);

		// add the feed to the relevant filtered list hashtable
		if(feed.watchedSubCategory != null)
        {
             int subcatID =  Utility.getBookmarkedCategoryIndex(feed.watchedSubCategory);

            // Reuses the list already stored for this sub-category; when there is none, a fresh
            // empty list is passed on instead.
            ArrayList<Feed> individualCategoryList = FeedsCache.filterWatchedFeedsList.get(feed.watchedSubCategory);
            if(individualCategoryList == null)
                individualCategoryList = new ArrayList<>();

            // Any other index keeps the feed only in the general watched list.
            if(subcatID ==0 || subcatID ==1 || subcatID ==2 || subcatID ==3)
            {
                FeedsCache.getInstance().addFilteredWatchedFeed(feed,individualCategoryList);
            }

        }
	}




	public static long addRecord(SQLiteDatabase mdb,Feed feed){
		return FeedTable.addRecord(mdb,feed,TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase mdb){
		mdb.execSQL("DELETE FROM " + TABLE_FEED);
	}

	public static void deleteFeeds(SQLiteDatabase mdb, boolean isInsertOperation){
		// Resolves to the inherited three-argument FeedTable.deleteFeeds with this table's name.
		deleteFeeds(mdb,TABLE_FEED,isInsertOperation);
	}

	protected static Cursor getRecord(SQLiteDatabase mdb,long id){
		return FeedTable.getRecord(mdb,id,TABLE_FEED);
	}

	public static void loadToCache(SQLiteDatabase mdb){
		FeedTable.loadToCache(mdb,TABLE_FEED);
	}

	public static void updateAllUnreadFlag(SQLiteDatabase mdb,String type){
		FeedTable.updateAllUnreadFlag(mdb,type,TABLE_FEED);
	}

	public static void updateUnreadFlag(SQLiteDatabase mdb, String messageID, String type){
		FeedTable.updateUnreadFlag(mdb, messageID, type, TABLE_FEED);
	}

	
}
