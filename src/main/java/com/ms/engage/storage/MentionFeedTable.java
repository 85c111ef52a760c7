/*
 * Routes each shared FeedTable operation to the mention feed table by passing its own table name,
 * and adds mention feeds to FeedsCache, placing unseen ones in the unread mention list as well.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

public class MentionFeedTable  extends FeedTable{

    /**
     * Table name given to every FeedTable call in this class and to the unfiltered delete below.
     */
    protected static String TABLE_FEED = "mention_feed_table";

    public static void updateAllUnreadFlag(SQLiteDatabase mDatabase, String value) {
        FeedTable.updateAllUnreadFlag(mDatabase,value, TABLE_FEED);
    }

    public static void updateUnreadFlag(SQLiteDatabase mDatabase, String feedId, String value) {
        FeedTable.updateUnreadFlag(mDatabase, feedId, value, TABLE_FEED);
    }

    protected static Cursor getRecord(SQLiteDatabase mDatabase, long id) {
        return FeedTable.getRecord(mDatabase,id, TABLE_FEED);
    }

    public static long addRecord(SQLiteDatabase mDatabase, Feed f) {
        return FeedTable.addRecord(mDatabase,f, TABLE_FEED);
    }

    public static void deleteFeeds(SQLiteDatabase mDatabase, boolean isAllRead) {
        FeedTable.deleteFeeds(mDatabase, TABLE_FEED, isAllRead);
    }

    public static void deleteFeeds(SQLiteDatabase mDatabase) {
        // Deletes every row, without the read-state filter of the other overload.
        mDatabase.execSQL("DELETE FROM " + TABLE_FEED);
    }

    protected static void addFeedToFeedsCache(Feed f) {
        FeedsCache.getInstance().addMentionFeed(f);

        // Unseen feeds are also appended to the unread mention list.
        if(f.isUnseen) {
            FeedsCache.getInstance().unreadmyMentionedFeedsList.add(f);
        }
    }

    public static void loadToCache(SQLiteDatabase mDatabase) {
        FeedTable.loadToCache(mDatabase,TABLE_FEED);
    }
}
