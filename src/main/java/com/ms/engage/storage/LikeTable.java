/*
 * Records which users liked which feed, one row per felix id and feed id pair, and reads back the
 * likes for a single feed as a list of FeedLike objects.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.FeedLike;

import java.util.ArrayList;

public class LikeTable implements BaseColumns {
    public static final String COLUMN_FEED_ID  = "feed_id";
    public static final String COLUMN_FELIX_ID = "felix_id";
    public static final String TABLE_LIKE = "like_table";

    /**
     * No duplicate check is made, so adding the same like twice stores two rows.
     */
    public static long addRecord(SQLiteDatabase sqLiteDatabase, FeedLike like, long feedId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FELIX_ID, like.felixId);
        values.put(COLUMN_FEED_ID, feedId);
        return sqLiteDatabase.insert(TABLE_LIKE, null, values);
    }

    public static void deleteAllLikes(SQLiteDatabase sqLiteDatabase) {
        Log.d("LikeTable", "deleteAllLikes() - begin");
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_LIKE);
    }

    public static ArrayList<FeedLike> loadFeedLikeList(SQLiteDatabase readableDatabase, long feedId) {
        ArrayList<FeedLike> likeList = new ArrayList<>();
        String[] columns = { COLUMN_FEED_ID, COLUMN_FELIX_ID };
        // feedId is a long, so concatenating it gives an unquoted numeric selection such as
        // feed_id=42.
        Cursor query = readableDatabase.query(TABLE_LIKE, columns, COLUMN_FEED_ID + "=" + feedId, null, null, null, null, null);
        if (query != null) {
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    likeList.add(new FeedLike(query.getString(query.getColumnIndex(COLUMN_FELIX_ID))));
                } while (query.moveToNext());
            }

            query.close();
        }
        // Returns an empty list, never null, when the feed has no likes or the query yields no
        // cursor.
        return likeList;
    }
}
