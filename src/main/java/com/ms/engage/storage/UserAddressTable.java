/*
 * Stores users' addresses in "user_address_table", one row per address keyed by the felix_id
 * column. addAddressList writes a whole vector through addRecord, loadUserAddress reads the rows
 * for one id back into Address objects in a new vector, and deleteAllAddresses empties the table
 * for every user at once.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Vector;

public class UserAddressTable implements BaseColumns{

	public static final String TABLE_ADDRESS = "user_address_table";
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_ADDRESS_TYPE = "address_type";
	
	public static void addAddressList(SQLiteDatabase mdb,String felixIDToInsert,Vector<com.ms.engage.Cache.Address> addressList){
		
		// Inserts one row per element in vector order, all with the same id; rows already stored
		// for that id are kept, so adding the same list twice stores every address twice.
		for(int index = 0; index < addressList.size(); index++)
		{
			addRecord(mdb,felixIDToInsert,addressList.get(index).address,addressList.get(index).addressType);
		}
	}
	
	public static long addRecord(SQLiteDatabase mdb,String felidID,String address,String type)
	{
		ContentValues values=new ContentValues();
		values.put(COLUMN_FELIX_ID, felidID);
		values.put(COLUMN_ADDRESS, address);
		values.put(COLUMN_ADDRESS_TYPE, type);
		
	    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails;
	    // addAddressList drops this value.
	    return mdb.insert(TABLE_ADDRESS, null, values);
	}
	
	public static void deleteAllAddresses(SQLiteDatabase mdb){
		Log.d("AddressTable", "deleteAllLikes() - begin");
		
		String sql = "DELETE FROM " + TABLE_ADDRESS;
		mdb.execSQL(sql);
	}
	
	public static Vector<com.ms.engage.Cache.Address> loadUserAddress(SQLiteDatabase mdb, String felidID)
	{
		Vector<com.ms.engage.Cache.Address> addressList = new Vector<com.ms.engage.Cache.Address>();
		
		// Execute the query.		
		Cursor cursor = mdb.query(TABLE_ADDRESS, new String[] {COLUMN_ADDRESS,COLUMN_ADDRESS_TYPE,COLUMN_FELIX_ID}, COLUMN_FELIX_ID + "=" + DatabaseUtils.sqlEscapeString(felidID), null, null, null, null,null);
		
		// sqlEscapeString quotes the id, so an id containing an apostrophe still matches
		// literally; with no matching rows the loop is skipped and an empty vector is returned,
		// never null.
		if (cursor != null)
		{
			if (cursor.getCount() > 0 )
			{
					
				cursor.moveToFirst();
				do
				{
					addressList.add(new com.ms.engage.Cache.Address(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)), cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS_TYPE))));
				} while (cursor.moveToNext()); 

			
			}
			
			cursor.close();
		}
		
		return addressList;
	}

}
