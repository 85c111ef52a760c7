/*
 * Links followers to documents: each row pairs a colleague id with a document key. getRecord turns
 * the rows for one key back into EngageUser objects through MAColleaguesCache.
 * DownloadedAdvancedDocumentsTable writes and reads the key as its local row id in string form, so
 * both sides must use that same form.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.Vector;

public class DocFollowingTable implements BaseColumns
{
	public static final String TABLE_DOC_FLW_COLLEAGUES = "doc_follow_colleagues_table";
	
	public static final String COLUMN_FELIX_ID = "felix_id";
	public static final String COLUMN_DOC_ID = "doc_id";
	
	/**
	 * message_id is stored in doc_id; addFollowers in DownloadedAdvancedDocumentsTable passes the
	 * downloaded document's local row id as a string here, for example row 7 becomes "7".
	 */
	public static long addRecord(SQLiteDatabase db, String message_id, String felix_id)
	{
		ContentValues values = CommonHelpers.buildContentValues(COLUMN_DOC_ID, message_id, COLUMN_FELIX_ID, felix_id);
		return db.insert(TABLE_DOC_FLW_COLLEAGUES, null, values);
	}
	
	public static void deleteColleagues(SQLiteDatabase db)
	{
		Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
		String sql = "DELETE FROM "+ TABLE_DOC_FLW_COLLEAGUES;
		db.execSQL(sql);
	}
	
	public static Cursor getAllRecords(SQLiteDatabase db)
	{
		String[] columns = new String[] {_ID, COLUMN_FELIX_ID, COLUMN_DOC_ID};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		return db.query(TABLE_DOC_FLW_COLLEAGUES, columns, selection, selectionArgs, groupBy, having, sortOrder);
	}
	
	/**
	 * Each row's felix_id is resolved through MAColleaguesCache.getColleague, and the result is
	 * added to the vector without filtering. A missing or empty result set gives an empty vector.
	 */
	public static Vector<EngageUser> getRecord(SQLiteDatabase db, String messageID){
        String[] columns = new String[] {_ID, COLUMN_FELIX_ID, COLUMN_DOC_ID};
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so the
        // value is compared as a literal; for example abc becomes doc_id='abc'.
        String selection = CommonHelpers.newBuilderFromString(COLUMN_DOC_ID + "=").append(DatabaseUtils.sqlEscapeString(messageID)).toString();
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null; 
        String sortOrder = null;
        Cursor cursor= db.query(TABLE_DOC_FLW_COLLEAGUES, columns, selection, selectionArgs, groupBy, having, sortOrder);
        Vector<EngageUser> vector = new Vector<EngageUser>();
        EngageUser user;
        if(cursor != null){
                if(cursor.getCount() > 0){
                        cursor.moveToFirst();
                        do{
                            MAColleaguesCache.getInstance();
                            user = MAColleaguesCache.getColleague(cursor.getString(cursor.getColumnIndex(COLUMN_FELIX_ID))); 
                            vector.add(user);
                        }while(cursor.moveToNext());
                        
                }
                // The cursor is closed whether or not any rows matched.
                cursor.close();
        }
        return vector;
}
}
