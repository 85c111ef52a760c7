/*
 * Persists document metadata in one SQLite table and rebuilds Document objects from it. addRecord
 * writes one row per call, and loadToCache reads every row and fills Cache.docs and
 * Cache.docHashMap. Parameter names do not line up with column names in two places, so the mapping
 * in addRecord is what decides what each column holds.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Document;

import ms.imfusion.model.MModel;

public class DocumentsTable implements BaseColumns
{
	public static final String TABLE_DOCUMENTS = "documents_table";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_UPLOADED_BY = "uploaded_by";
	public static final String COLUMN_FOLLOWERS = "followers";
	/**
	 * Despite the constant's name, this column is "upload_access", and addRecord stores the
	 * uploadAccess argument in it.
	 */
	public static final String COLUMN_SIZE = "upload_access";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_PREVIEW_IMG_URL = "preview_img_url";
	public static final String COLUMN_DOCUMENT_ID = "document_id";
	public static final String COLUMN_DATE = "submission_date";
	public static final String COLUMN_CREATOR_ID = "creator_id";
	public static final String COLUMN_CONVERSATION_ID = "conversation_id";


	/**
	 * Note the crossed mapping: documentUrl is stored in download_url and downloadUrl in url.
	 * loadToCache reads them back in the same positions, so a round trip keeps each value where it
	 * went in.
	 */
	public static long addRecord(SQLiteDatabase database, String name, String previewURL, String documentUrl, 
			String uploadedBy, String uploadAccess ,String followers , String creatorID , String date,
			String conversationID , String id, String downloadUrl)
	{
		ContentValues values = CommonHelpers.buildContentValues(COLUMN_NAME, name, COLUMN_PREVIEW_IMG_URL, previewURL);
		values.put(COLUMN_DOWNLOAD_URL, documentUrl);
		values.put(COLUMN_UPLOADED_BY, uploadedBy);
		values.put(COLUMN_FOLLOWERS, followers);
		values.put(COLUMN_SIZE, uploadAccess);
		values.put(COLUMN_CREATOR_ID, creatorID);
		values.put(COLUMN_DATE, date);
		values.put(COLUMN_DOCUMENT_ID, id);
		values.put(COLUMN_CONVERSATION_ID, conversationID);
		values.put(COLUMN_URL, downloadUrl);

		// insert returns the new row id, or -1 if the row could not be written.
		return database.insert(TABLE_DOCUMENTS, null, values);
	}

	public static void deleteDocuments(SQLiteDatabase db)
	{
		Log.d("DocumentsTable", "deleteColleagues() - begin");
		String sql = "DELETE FROM "+ TABLE_DOCUMENTS;
		db.execSQL(sql);
	}

	public static Cursor getAllRecords(SQLiteDatabase db)
	{
		String[] columns = new String[] {COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL,
				COLUMN_DOWNLOAD_URL, COLUMN_UPLOADED_BY, COLUMN_FOLLOWERS, COLUMN_SIZE, 
				COLUMN_CONVERSATION_ID, COLUMN_DATE , COLUMN_DOCUMENT_ID, COLUMN_CREATOR_ID, COLUMN_URL};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		return db.query(TABLE_DOCUMENTS, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	public static Cursor getRecord(SQLiteDatabase db, long rowId)
	{
		String[] columns = new String[] {COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID, COLUMN_URL};
		// The row id is a long concatenated straight into the WHERE clause, for example _id=42;
		// numbers need no quoting.
		String selection = CommonHelpers.concatLong(_ID + "=", rowId);
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		// Only five columns are selected here, so a caller cannot read uploader, date or follower
		// data from this cursor.
		return db.query(TABLE_DOCUMENTS, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	/**
	 * Load the documents from local sqlite db into the cache.
	 * 
	 * @param db the db
	 */
	public static void loadToCache(SQLiteDatabase db)
	{
		Cursor cursor = getAllRecords(db);
		if(cursor != null){
			// Cache.docs is cleared only once at least one row exists, so an empty table leaves
			// the previous cache contents in place.
			if(cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					Cache.docs.clear();
					do{

						// Argument order: document id, name, a null third value, download_url,
						// preview URL, date, the upload_access value, followers, conversation id,
						// uploaded_by, creator id and url.
						MModel mModel = new Document(cursor.getString(cursor.getColumnIndex(COLUMN_DOCUMENT_ID)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), 
								null, 
								cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_URL)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_PREVIEW_IMG_URL)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_DATE)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_SIZE)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_FOLLOWERS)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_UPLOADED_BY)), 
								cursor.getString(cursor.getColumnIndex(COLUMN_CREATOR_ID)),
								cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
						//add to cache list
						Cache.docs.add((Document)mModel );
						// docHashMap is never cleared here; an entry with the same id is replaced,
						// and entries for ids no longer in the table remain.
						Cache.docHashMap.put(mModel.id, (Document) mModel);
					}while(cursor.moveToNext());
				}
			}	
			cursor.close();
		}
	}
}
