/*
 * Keeps a bounded list of recently used GIFs as pairs of original and small image URLs. addRecord
 * counts the rows and, once 48 are stored, deletes the oldest one before inserting, so the table
 * stays at 48 rows. loadToCache reads the rows back through getRecord, ordered by _id.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.model.GifUrl;

import java.util.ArrayList;

public class MARecentGifTable implements BaseColumns
{
	public static final String TAG = "MARecentGifTable";
	public static final String 	TABLE_RECENT_GIF	=	"recent_gif_table";
	
	public static final String 	COLUMN_IMAGE_SMALL_URL	=	"small_img_url";	
	public static final String 	COLUMN_IMAGE_ORIGINAL_URL	=	"img_url";
	
	/**
	 * Returns the new row id, or 0 if the insert throws, since that exception is swallowed.
	 * Example: with 48 rows stored, the oldest is deleted first and the table still holds 48 after
	 * the insert.
	 */
	public static long addRecord(SQLiteDatabase db, String origImgURL, String smallImgURL)
	{
		Log.d(TAG, "addRecord() : BEGIN");
		long row = 0;
		Cursor c = null;
		int size =0;
		final int maxCnt = 48; //(8*6)=48
		try
		{
			c = db.query(TABLE_RECENT_GIF, new String[]{"count(*)"}, null, null, null, null, null, null);
			c.moveToFirst();
			size = c.getInt(0);
			
			if(size>=maxCnt)
			{
				Log.d(TAG, "addRecord() size is more than 16: BEGIN");
				deleteFirstRecord(db);
			}
		}finally {
			c.close();

		}
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_IMAGE_ORIGINAL_URL, origImgURL);
		values.put(COLUMN_IMAGE_SMALL_URL, smallImgURL);
		
		try
		{
			row = db.insertOrThrow(TABLE_RECENT_GIF, null, values);
			Log.d("row id inserted", ""+row);
		}
		catch(Exception e)
		{
		}

		Log.d(TAG, "addRecord() : END");
		return row;
	}

	public static void deleteRecord(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM "+TABLE_RECENT_GIF);
	}
	
	public static void deleteFirstRecord(SQLiteDatabase db)
	{
		// The oldest entry is taken to be the row with the smallest rowid.
		db.execSQL("DELETE FROM "+TABLE_RECENT_GIF+" WHERE rowid =(SELECT rowid FROM recent_gif_table ORDER BY ROWID ASC LIMIT 1 )");
	}

	/**
	 * Orders by _id descending, which gives newest first. The caller must close the returned
	 * cursor.
	 */
	public static Cursor getRecord(SQLiteDatabase db)
	{
		Cursor c = db.query(TABLE_RECENT_GIF, new String[] { COLUMN_IMAGE_ORIGINAL_URL, COLUMN_IMAGE_SMALL_URL }, null, null, null, null,"_id DESC", null);
		return c;
	}
	
	/*Returns the stored recent GIF urls, newest first.*/
	public static ArrayList<GifUrl> loadToCache(SQLiteDatabase db)
	{
		ArrayList	<GifUrl> list = null;
		list = new ArrayList<GifUrl>();
		Log.d(TAG, "loadToCache() : BEGIN ");
		Cursor c = getRecord(db);
		if(c != null)
		{
			Log.d(TAG, "loadToCache() : c.getCount() :: "+c.getCount());
			if(c.getCount()>0)
			{
				if(c.moveToFirst())
				{
					do
					{
						String image_url = c.getString(c.getColumnIndex(COLUMN_IMAGE_ORIGINAL_URL));
						String image_small_url = c.getString(c.getColumnIndex(COLUMN_IMAGE_SMALL_URL));
						
						GifUrl gifUrl = new GifUrl();
						gifUrl.smallUrl = image_small_url;
						gifUrl.originalUrl = image_url;
						list.add(gifUrl);
						
					}while(c.moveToNext());
				}
			}
			c.close();
		}
		Log.d(TAG, "loadToCache() : MARecentGifTable"+MATeamsCache.getInstance().teamsList);
		Log.d(TAG, "loadToCache() : END ");
		return list;
	}
}
