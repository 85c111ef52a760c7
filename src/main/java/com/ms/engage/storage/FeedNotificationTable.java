/*
 * Persists feed notifications (sender, feed, sender image, message text and update time) and
 * reloads them into Cache.notificationsList. addRecord writes one notification per row.
 * loadToCache clears the list, adds every stored row through the Cache instance and then sorts by
 * update time. deleteNotifications empties the table.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.utils.Utility;

public class FeedNotificationTable implements BaseColumns {
    protected static final String TABLE_NOTIFICATION = "feed_notification_table";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_SENDER_ID = "sender_id";
    public static final String COLUMN_NOTIFICATION_MESSAGE = "message";
    public static final String COLUMN_SENDER_IMAGE_URL = "sender_img_url";
    public static final String COLUMN_UPDATED_AT = "updated_at";

    public static long addRecord(SQLiteDatabase sqLiteDatabase, EngageNotification engageNotification) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SENDER_ID, engageNotification.senderID);
        values.put(COLUMN_FEED_ID, engageNotification.feedID);
        values.put(COLUMN_SENDER_IMAGE_URL, engageNotification.senderImageURL);
        values.put(COLUMN_NOTIFICATION_MESSAGE, engageNotification.text);
        values.put(COLUMN_UPDATED_AT, engageNotification.updatedAt);
        // All five columns are always put, so the COLUMN_UPDATED_AT null-column hack never comes
        // into play; returns the row id, or -1 on failure.
        return sqLiteDatabase.insert(TABLE_NOTIFICATION, COLUMN_UPDATED_AT, values);
    }

    public static void loadToCache(SQLiteDatabase readableDatabase) {
        String[] columns = { COLUMN_SENDER_ID, COLUMN_FEED_ID, COLUMN_SENDER_IMAGE_URL, COLUMN_NOTIFICATION_MESSAGE, COLUMN_UPDATED_AT };
        Cursor query = readableDatabase.query(TABLE_NOTIFICATION, columns, null, null, null, null, null, null);
        if (query != null) {
            int count = query.getCount();
            // The list is cleared even when the table is empty, so loading zero rows leaves it
            // empty rather than holding earlier notifications.
            Cache.notificationsList.clear();
            if (count > 0) {
                query.moveToFirst();
                do {
                    // The sender id and feed id columns are read into the first two constructor
                    // arguments, in that order.
                    EngageNotification engageNotification = new EngageNotification(query.getString(query.getColumnIndex(COLUMN_SENDER_ID)), query.getString(query.getColumnIndex(COLUMN_FEED_ID)), query.getString(query.getColumnIndex(COLUMN_SENDER_IMAGE_URL)), query.getString(query.getColumnIndex(COLUMN_NOTIFICATION_MESSAGE)), query.getString(query.getColumnIndex(COLUMN_UPDATED_AT)));
                    Cache.getInstance().addEngageNotification(engageNotification);
                } while(query.moveToNext());
            }

            // Sorting runs after all rows are added, even when there were none, so the cache order
            // does not follow the table's row order.
            Utility.sortNotificationsByUpdatedTime();
            query.close();
        }
    }

    public static void deleteNotifications(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_NOTIFICATION);
    }
}
