/*
 * Keeps the primary feed list in the database table primary_feed_table and in FeedsCache. Each
 * public operation except the one-argument deleteFeeds passes TABLE_FEED to the matching FeedTable
 * method, so the shared row logic in FeedTable works on this table.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

public class PrimaryFeedTable extends FeedTable
{
    /**
     * Passed as the table argument by every delegating method below. Changing it redirects all of
     * them at once.
     */
    protected static String TABLE_FEED = "primary_feed_table";

    /**
     * An unseen feed goes into both primaryFeedsList and unreadPrimaryFeedsList, so it appears in
     * two lists. A seen feed goes only into the first.
     */
    protected static void addFeedToFeedsCache(Feed feed)
    {
        FeedsCache.getInstance().primaryFeedsList.add(feed);
        if(feed.isUnseen)
            FeedsCache.getInstance().unreadPrimaryFeedsList.add(feed);
    }

    public static long addRecord(SQLiteDatabase db, Feed feed)
    {
        return FeedTable.addRecord(db, feed, TABLE_FEED);
    }

    public static void deleteFeeds(SQLiteDatabase db)
    {
        // Removes every row but keeps the table. No FeedTable logic runs, unlike the two-argument
        // overload below.
        String selectStatement = CommonHelpers.newBuilderFromString("DELETE FROM ").append(TABLE_FEED).toString();
        db.execSQL(selectStatement);
    }

    public static void deleteFeeds(SQLiteDatabase db, boolean updatePreviousUnreadRecords)
    {
        FeedTable.deleteFeeds(db, TABLE_FEED, updatePreviousUnreadRecords);
    }

    protected static Cursor getRecord(SQLiteDatabase db, long rowIndex)
    {
        return FeedTable.getRecord(db, rowIndex, TABLE_FEED);
    }

    public static void loadToCache(SQLiteDatabase db)
    {
        FeedTable.loadToCache(db, TABLE_FEED);
    }

    public static void updateAllUnreadFlag(SQLiteDatabase db, String conversationID)
    {
        FeedTable.updateAllUnreadFlag(db, conversationID, TABLE_FEED);
    }

    public static void updateUnreadFlag(SQLiteDatabase db, String feedID, String unreadFlag)
    {
        FeedTable.updateUnreadFlag(db, feedID, unreadFlag, TABLE_FEED);
    }

}
