/*
 * Stores users' phone numbers in "user_phone_table", one row per number keyed by felix_id.
 * addPhoneList writes a vector through addRecord, loadUserPhoneList reads one id's rows back into
 * Phone objects, and deleteAllPhoneEntries empties the whole table, not just one user's rows.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Vector;

public class UserPhoneTable implements BaseColumns{

	public static final String TABLE_PHONE = "user_phone_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_PHONE_TYPE = "phone_type";
	
	
	public static void addPhoneList(SQLiteDatabase mdb,String felixIDToInsert,Vector<com.ms.engage.Cache.Phone> phonelist){
		
		// Adds one row per element in vector order under the same id; earlier rows for that id are
		// not removed, so repeating the call stores duplicates.
		for(int index = 0; index < phonelist.size(); index++)
		{
			addRecord(mdb,felixIDToInsert,phonelist.get(index).phoneNumber,phonelist.get(index).phoneType);
		}
	}
	
	public static long addRecord(SQLiteDatabase mdb,String felidID,String phoneNumber,String type)
	{
		ContentValues values=new ContentValues();
		values.put(COLUMN_FELIX_ID, felidID);
		values.put(COLUMN_PHONE_NUMBER, phoneNumber);
		values.put(COLUMN_PHONE_TYPE, type);
		
	    // SQLiteDatabase.insert yields the new row id, or -1 on failure; addPhoneList discards it.
	    return mdb.insert(TABLE_PHONE, null, values);
	}
	
	public static void deleteAllPhoneEntries(SQLiteDatabase mdb){
		Log.d("UserPhoneTable", "deleteAllPhoneEntries() - begin");
		
		String sql = "DELETE FROM " + TABLE_PHONE;
		mdb.execSQL(sql);
	}
	
	public static Vector<com.ms.engage.Cache.Phone> loadUserPhoneList(SQLiteDatabase mdb, String felidID)
	{
		Vector<com.ms.engage.Cache.Phone> phoneList = new Vector<com.ms.engage.Cache.Phone> ();
		
		// Execute the query.		
		Cursor cursor = mdb.query(TABLE_PHONE, new String[] {COLUMN_PHONE_NUMBER,COLUMN_PHONE_TYPE,COLUMN_FELIX_ID}, COLUMN_FELIX_ID + "=" + DatabaseUtils.sqlEscapeString(felidID), null, null, null, null,null);
		
		// The id is quoted with sqlEscapeString, so quotes inside it match literally; no matching
		// rows means the loop is skipped and an empty vector is returned, never null.
		if (cursor != null)
		{
			if (cursor.getCount() > 0 )
			{
					
				cursor.moveToFirst();
				do
				{
					phoneList.add(new com.ms.engage.Cache.Phone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER)), cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_TYPE))));
				} while (cursor.moveToNext()); 

			
			}
			
			cursor.close();
		}
		
		return phoneList;
	}
}
