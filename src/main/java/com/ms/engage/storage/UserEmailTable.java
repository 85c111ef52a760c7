/*
 * Stores users' email entries in the table named by TABLE_PHONE, "user_email_table", one row per
 * entry keyed by felix_id. addEmailList writes a whole vector through addRecord, loadUserEmailList
 * reads one id's rows back into EmailAddress objects, and deleteAllEmailEntries empties the table
 * for all users.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Vector;

public class UserEmailTable implements BaseColumns{

	public static final String TABLE_PHONE = "user_email_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_EMAIL_ID = "email_id";
	public static final String COLUMN_EMAIL_TYPE = "email_type";
	
	

	public static void addEmailList(SQLiteDatabase mdb,String felixIDToInsert,Vector<com.ms.engage.Cache.EmailAddress> emailList){

		// One row per element in vector order, all sharing the same id; existing rows for that id
		// stay, so repeating the call stores each entry again.
		for(int index = 0; index < emailList.size(); index++)
		{
			addRecord(mdb,felixIDToInsert,emailList.get(index).emailId,emailList.get(index).emailType);
		}
	}

	/**
	 * The value passed as phoneNumber is written to the email_id column; the result is the new row
	 * id, or -1 when SQLite rejects the insert.
	 */
	public static long addRecord(SQLiteDatabase mdb,String felidID,String phoneNumber,String type)
	{
		ContentValues values=new ContentValues();
		values.put(COLUMN_FELIX_ID, felidID);
		values.put(COLUMN_EMAIL_ID, phoneNumber);
		values.put(COLUMN_EMAIL_TYPE, type);

		return mdb.insert(TABLE_PHONE, null, values);
	}


	public static void deleteAllEmailEntries(SQLiteDatabase mdb){
		Log.d("UserEmailTable", "deleteAllEmailEntries() - begin");

		String sql = "DELETE FROM " + TABLE_PHONE;
		mdb.execSQL(sql);
	}
	
	public static Vector<com.ms.engage.Cache.EmailAddress> loadUserEmailList(SQLiteDatabase mdb, String felidID)
	{
		Vector<com.ms.engage.Cache.EmailAddress> emailList = new Vector<com.ms.engage.Cache.EmailAddress>();
		
		Cursor cursor = mdb.query(TABLE_PHONE, new String[] {COLUMN_EMAIL_ID,COLUMN_EMAIL_TYPE,COLUMN_FELIX_ID}, COLUMN_FELIX_ID + "=" + DatabaseUtils.sqlEscapeString(felidID), null, null, null, null,null);
		
		// The id is quoted by sqlEscapeString before being placed in the filter; with no matching
		// rows an empty vector comes back, and the cursor is closed either way.
		if (cursor != null)
		{
			if (cursor.getCount() > 0 )
			{
					
				cursor.moveToFirst();
				do
				{
					emailList.add(new com.ms.engage.Cache.EmailAddress(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL_TYPE))));
				} while (cursor.moveToNext()); 

			
			}
			
			cursor.close();
		}
		
		return emailList;
	}
}
