/*
 * Stores users' fax numbers in "user_fax_table", one row per number keyed by felix_id. addFaxList
 * writes a vector through addRecord, loadUserFax rebuilds Fax objects for one id, and
 * deleteAllFaxEntries empties the table for all users.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Vector;

public class UserFaxTable implements BaseColumns{

	public static final String TABLE_FAX = "user_fax_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_FAX_NUMBER = "fax_number";
	public static final String COLUMN_FAX_TYPE = "fax_type";
	
	
	public static void addFaxList(SQLiteDatabase mdb,String felixIDToInsert,Vector<com.ms.engage.Cache.Fax> faxlist){
		
		// Appends one row per element in vector order under the same id; rows already there are
		// kept, so calling it twice for a user doubles the stored numbers.
		for(int index = 0; index < faxlist.size(); index++)
		{
			addRecord(mdb,felixIDToInsert,faxlist.get(index).faxNumber,faxlist.get(index).faxType);
		}
	}
	
	public static long addRecord(SQLiteDatabase mdb,String felidID,String faxnumber,String type)
	{
		ContentValues values=new ContentValues();
		values.put(COLUMN_FELIX_ID, felidID);
		values.put(COLUMN_FAX_NUMBER, faxnumber);
		values.put(COLUMN_FAX_TYPE, type);
		
	    // Returns the new row id, or -1 when the insert fails; addFaxList ignores the result.
	    return mdb.insert(TABLE_FAX, null, values);
	}
	
	public static void deleteAllFaxEntries(SQLiteDatabase mdb){
		Log.d("UserFaxTable", "deleteAllFaxEntries() - begin");
		
		String sql = "DELETE FROM " + TABLE_FAX;
		mdb.execSQL(sql);
	}
	
	public static Vector<com.ms.engage.Cache.Fax> loadUserFax(SQLiteDatabase mdb, String felidID)
	{
		Vector<com.ms.engage.Cache.Fax> faxList = new Vector<com.ms.engage.Cache.Fax>();
		
		// Execute the query.		
		Cursor cursor = mdb.query(TABLE_FAX, new String[] {COLUMN_FAX_NUMBER,COLUMN_FAX_TYPE,COLUMN_FELIX_ID}, COLUMN_FELIX_ID + "=" + DatabaseUtils.sqlEscapeString(felidID), null, null, null, null,null);
		
		// The felix id is quoted by sqlEscapeString; an id with no rows skips the loop and yields
		// an empty vector, and a non-null cursor is always closed.
		if (cursor != null)
		{
			if (cursor.getCount() > 0 )
			{
					
				cursor.moveToFirst();
				do
				{
					faxList.add(new com.ms.engage.Cache.Fax(cursor.getString(cursor.getColumnIndex(COLUMN_FAX_NUMBER)), cursor.getString(cursor.getColumnIndex(COLUMN_FAX_TYPE))));
				} while (cursor.moveToNext()); 

			
			}
			
			cursor.close();
		}
		
		return faxList;
	}
}
