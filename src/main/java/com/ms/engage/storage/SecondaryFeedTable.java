/*
 * Reuses the shared FeedTable storage routines for a separate table, secondary_feed_table, by
 * passing TABLE_FEED into each parent helper. Loaded feeds go into FeedsCache's secondary lists.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

/**
 * Table to handle caching of secondary feeds
 *
 */
public class SecondaryFeedTable extends FeedTable{

    /**
     * Static fields are not overridden, so this name reaches FeedTable only through the table
     * argument that each wrapper passes.
     */
    protected static final String TABLE_FEED = "secondary_feed_table";

    /**
     * Every feed is added to secondaryFeedsList, and unseen feeds are also added to
     * unreadSecondaryFeedsList. The results of the getInstance calls are discarded.
     */
    protected static void addFeedToFeedsCache(Feed feed)
    {
        FeedsCache.getInstance();
        FeedsCache.secondaryFeedsList.add(feed);
        if (feed.isUnseen) {
            FeedsCache.getInstance();
            FeedsCache.unreadSecondaryFeedsList.add(feed);
        }
    }

    protected static Cursor getRecord(SQLiteDatabase db, long rowId){
        return getRecord(db, rowId, TABLE_FEED);
    }

    public static void updateAllUnreadFlag(SQLiteDatabase db, String readFlag){
        updateAllUnreadFlag(db, readFlag, TABLE_FEED);
    }

    public static void updateUnreadFlag(SQLiteDatabase db, String conversationId, String readFlag){
        updateUnreadFlag(db, conversationId, readFlag, TABLE_FEED);
    }

    public static long addRecord(SQLiteDatabase db , Feed feed) {
        return FeedTable.addRecord(db, feed, TABLE_FEED);
    }

    public static void loadToCache(SQLiteDatabase db){
        FeedTable.loadToCache(db, TABLE_FEED);
    }

    /**
     * This overload empties the whole table itself, while the one below hands the forAll flag to
     * FeedTable.
     */
    public static void deleteFeeds(SQLiteDatabase db){
        db.execSQL("DELETE FROM " + TABLE_FEED);
    }

    public static void deleteFeeds(SQLiteDatabase db , boolean forAll){
        deleteFeeds(db,TABLE_FEED,forAll);
    }
}
