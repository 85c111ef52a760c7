/*
 * Records downloaded attachments, one row per name and attachment id pair, and restores them into
 * Cache.donwLoadAttachments. addRecord replaces any earlier row for the same pair, and loadToCache
 * turns each row back into an Attachment.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;

public class DownloadedAttachmentTable implements BaseColumns
{
	public static final String TABLE_DOWNLOADED_ATTACHMENT= "downloaded_attachment_table";
	public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
	public static final String COLUMN_FEED_ID = "feedID";
	public static final String COLUMN_COMMENT_ID = "commentID";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_SHORT_URL = "short_url";
	public static final String COLUMN_DOWNLOADED_AT = "downloaded_at";

	public static long addRecord(SQLiteDatabase db, String attachment_id, String feedID,
								 String commentID, String name, int size, String short_url, long downloaded_at)
	{
		ContentValues values = CommonHelpers.buildContentValues(COLUMN_ATTACHMENT_ID, attachment_id, COLUMN_FEED_ID, feedID);
		values.put(COLUMN_COMMENT_ID, commentID);
		CommonHelpers.putContentValuesPair(values, COLUMN_NAME, name, size, COLUMN_SIZE);
		values.put(COLUMN_SHORT_URL, short_url);
		values.put(COLUMN_DOWNLOADED_AT, downloaded_at);
		// The delete runs before the insert, so saving attachment "a1" named "x.pdf" a second time
		// replaces the earlier row instead of adding another; both values are quoted with
		// sqlEscapeString.
		db.execSQL("DELETE FROM "+TABLE_DOWNLOADED_ATTACHMENT+" WHERE name="+ DatabaseUtils.sqlEscapeString(name)+" AND "+COLUMN_ATTACHMENT_ID+"="+DatabaseUtils.sqlEscapeString(attachment_id));
		return db.insert(TABLE_DOWNLOADED_ATTACHMENT, null, values);
	}

	public static void deleteAttachments(SQLiteDatabase db)
	{
		Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
		String sql = "DELETE FROM "+ TABLE_DOWNLOADED_ATTACHMENT;
		db.execSQL(sql);
	}

	public static Cursor getAllFeedAttachment(SQLiteDatabase db)
	{
		String[] columns = new String[] {_ID, COLUMN_ATTACHMENT_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_DOWNLOADED_AT,COLUMN_FEED_ID, COLUMN_COMMENT_ID};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		return db.query(TABLE_DOWNLOADED_ATTACHMENT, columns, selection, selectionArgs, groupBy, having, sortOrder);
	}

	public static Cursor getRecord(SQLiteDatabase db, long rowID)
	{
		// This projection leaves out the feed and comment ids, which only getAllFeedAttachment
		// returns.
		String[] columns = new String[] {_ID, COLUMN_ATTACHMENT_ID, COLUMN_NAME, COLUMN_SIZE, COLUMN_SHORT_URL, COLUMN_DOWNLOADED_AT};
		String selection = CommonHelpers.concatLong(_ID + "=", rowID);
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		return db.query(TABLE_DOWNLOADED_ATTACHMENT, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	/**
	 * The cache list is not cleared first, so every call appends all rows again; an empty table
	 * adds nothing.
	 */
	public static void loadToCache(SQLiteDatabase db){
		Cursor cursor = getAllFeedAttachment(db);
		if(cursor != null){
			if(cursor.getCount() > 0){
				Attachment attachment;
				cursor.moveToFirst();
				do{
					attachment = new Attachment(
							cursor.getString(cursor.getColumnIndex(COLUMN_ATTACHMENT_ID)), 
							cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)), 
							cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_ID)),
							cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), 
							cursor.getInt(cursor.getColumnIndex(COLUMN_SIZE)), 
							cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_URL)), 
							cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOADED_AT)));
					// Attachments are added in cursor order, with the same seven fields in the
					// order the constructor receives them.
					Cache.donwLoadAttachments.add(attachment);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
	}
}
