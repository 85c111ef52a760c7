/*
 * Routes each shared FeedTable operation to "my_feed_table" by passing that literal name, and
 * appends feeds to the static FeedsCache.myFeedsList.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

public class MyFeedTable  extends FeedTable{


    /**
     * The table name is repeated as a literal in every method, so renaming the table means
     * changing each one.
     */
    public static  void updateAllUnreadFlag(SQLiteDatabase mDatabase, String value) {
        FeedTable.updateAllUnreadFlag(mDatabase,value, "my_feed_table");
    }

    public static void updateUnreadFlag(SQLiteDatabase mDatabase, String feedId, String value) {
        FeedTable.updateUnreadFlag(mDatabase, feedId, value, "my_feed_table");
    }

    protected static Cursor getRecord(SQLiteDatabase mDatabase, long id) {
        return FeedTable.getRecord(mDatabase,id,"my_feed_table");
    }

    public static long addRecord(SQLiteDatabase mDatabase, Feed f) {
        return FeedTable.addRecord(mDatabase,f,"my_feed_table");
    }

    public static void deleteFeeds(SQLiteDatabase mDatabase, boolean isAllRead) {
        FeedTable.deleteFeeds(mDatabase,"my_feed_table",isAllRead);
    }

    public static void deleteFeeds(SQLiteDatabase mDatabase) {
        // Deletes every row, without the read-state filter of the other overload.
        mDatabase.execSQL("DELETE FROM " + "my_feed_table");
    }

    /**
     * Every feed is appended to one list with no unseen check, through a static field rather than
     * FeedsCache.getInstance().
     */
    static void addFeedToFeedsCache(Feed f) {
        FeedsCache.myFeedsList.add(f);
    }

    public static void loadToCache(SQLiteDatabase mDatabase) {
        FeedTable.loadToCache(mDatabase,"my_feed_table");
    }
}
