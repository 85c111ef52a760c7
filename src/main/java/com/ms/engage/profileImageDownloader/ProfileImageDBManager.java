/*
 * Opens the profile image database through SQLiteOpenHelper, creating the url-to-path table on
 * first use and rebuilding it on any version change.
 */
package com.ms.engage.profileImageDownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ProfileImageDBManager extends SQLiteOpenHelper implements BaseColumns 
{
    public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "profile_db";

    
	public ProfileImageDBManager(Context context) 
	{
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// _ID comes from BaseColumns. IF NOT EXISTS makes a second run harmless, which onUpgrade
		// relies on after dropping the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ProfileImageDB.TABLE_PROFILE_IMAGE_PATH+" (" + _ID + " INTEGER PRIMARY KEY, " +
				ProfileImageDB.COLUMN_URL + " TEXT, " +
				ProfileImageDB.COLUMN_PATH + " TEXT" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table and loses every url-to-path row; the image files
		// themselves are not touched here.
		db.execSQL("DROP TABLE IF EXISTS "+ProfileImageDB.TABLE_PROFILE_IMAGE_PATH);
		onCreate(db);
	}
}
