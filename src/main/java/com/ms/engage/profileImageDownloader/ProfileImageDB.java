/*
 * Static helpers over the table that maps image urls to saved file paths. addRecord keeps one row
 * per url by deleting before inserting, deleteProfileImageDB empties the table, and loadToCache
 * reads every row into a url-to-path Hashtable shaped like ImageProcessor.imageCache. Callers open
 * and close the database themselves.
 */
package com.ms.engage.profileImageDownloader;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class ProfileImageDB  implements BaseColumns
{
	public static final String TABLE_PROFILE_IMAGE_PATH = "profile_image_path_table";
	public static final String COLUMN_URL = "image_url";
	public static final String COLUMN_PATH = "image_path";
	
	public static long addRecord(SQLiteDatabase db, String imageUrl, String imagePath)
	{	
		ContentValues values = CommonHelpers.buildContentValues(COLUMN_URL, imageUrl, COLUMN_PATH, imagePath);
		long message_id = -1;
		// sqlEscapeString quotes the url as an SQL literal, so quotes inside a url cannot break
		// the statement.
		db.execSQL(CommonHelpers.newBuilderFromString("DELETE FROM " + TABLE_PROFILE_IMAGE_PATH + " WHERE " + COLUMN_URL + "=").append(DatabaseUtils.sqlEscapeString(imageUrl)).toString());
	    // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
	    message_id = db.insert(TABLE_PROFILE_IMAGE_PATH, null, values);	
		return message_id;
	}
	
	public static void deleteProfileImageDB(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM " + TABLE_PROFILE_IMAGE_PATH);
	}
	
	public static Hashtable<String, String> loadToCache(SQLiteDatabase db, Context context)
	{
		final Cursor c = db.query(TABLE_PROFILE_IMAGE_PATH, new String[]{COLUMN_URL, COLUMN_PATH}, null, null, null, null, null);
		Hashtable<String, String> cache = new Hashtable<String, String>();
		if(c != null)
		{
			// An empty table gives an empty Hashtable, and moveToFirst is called only when rows
			// exist.
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String imageUrl = c.getString(c.getColumnIndex(COLUMN_URL));
					String imagePath = c.getString(c.getColumnIndex(COLUMN_PATH));
					// Hashtable rejects nulls, so a row with a null url or path throws here; a
					// repeated url keeps the last row read.
					cache.put(imageUrl, imagePath);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		return cache;
	}
}
