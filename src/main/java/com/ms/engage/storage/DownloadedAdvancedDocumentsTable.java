/*
 * Keeps a local record of downloaded documents, together with their comments and followers, so
 * they can be restored into DocsCache. addFile flattens an MFile into addRecord, which inserts the
 * row and then copies the comments and followers of the DocsCache.masterDocsList entry with the
 * same document id. For that to happen, the document must already be in masterDocsList before it
 * is saved. Comments go through CommentTable with the pair 1, 1 and are keyed by document id,
 * while followers go to DocFollowingTable keyed by the new local row id. loadToCache rebuilds
 * MFile objects, reattaches followers and comments, and caches only those whose local file still
 * exists on disk.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;

import java.io.File;

import ms.imfusion.model.MModel;

public class DownloadedAdvancedDocumentsTable implements BaseColumns{
	public static final String TABLE_DOWNLOAD_ADVANCED_DOCUMENTS = "advanced_download_documents_table";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_UPLOADED_BY = "uploaded_by";
	public static final String COLUMN_SIZE = "upload_access";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_PREVIEW_IMG_URL = "preview_img_url";
	public static final String COLUMN_DOCUMENT_ID = "document_id";
	public static final String COLUMN_DATE = "submission_date";
	public static final String COLUMN_CREATOR_ID = "creator_id";
	public static final String COLUMN_CONVERSATION_ID = "conversation_id";
	public static final String COLUMN_LOCAL_STORAGE_PATH = "localStoragePath";
	public static final String COLUMN_PARENT_DOCID = "parentDocID";
	public static final String COLUMN_FOLLOWERS_COUNT = "followers_count";
	public static final String COLUMN_CONTENT_TYPE = "contentType";
	public static final String COLUMN_DOC_FEEDID = "docFeedId";
	public static final String COLUMN_VERSION_NUM = "versionNumber";
	public static final String COLUMN_CARRIER_FEEDID = "carrierFeedId";
	public static final String COLUMN_IS_FAVOURITE = "isFavourite";
	public static final String COLUMN_IS_COLL_ENABLED = "isCollEnabled";
	public static final String COLUMN_DOC_DESCRIPTION = "doc_description";
	public static final String COLUMN_DOC_TYPE = "doc_type";


	/**
	 * The two booleans are stored as "Y" or "N" strings, and loadToCache treats only an exact "Y"
	 * as true. Comments and followers are written after the insert because followers need the
	 * returned row id.
	 */
	public static long addRecord(SQLiteDatabase database, String name, String previewURL, String documentUrl, 
			String uploadedBy, String uploadAccess ,int followerCount , String creatorID , String date,
			String conversationID , String id, String localStoragePath, String message,String parentDocID,
			String contentType,String docFeedID,String versionNo,String carrierFeedID ,boolean isFav , boolean isCollEnabled, 
			String description, String docType)
	{
		ContentValues values = CommonHelpers.buildContentValues(COLUMN_NAME, name, COLUMN_PREVIEW_IMG_URL, previewURL);
		values.put(COLUMN_DOWNLOAD_URL, documentUrl);
		// One helper call adds both the uploaded_by value and the integer follower count under
		// their two columns.
		CommonHelpers.putContentValuesPair(values, COLUMN_UPLOADED_BY, uploadedBy, followerCount, COLUMN_FOLLOWERS_COUNT);
		values.put(COLUMN_SIZE, uploadAccess);
		values.put(COLUMN_CREATOR_ID, creatorID);
		values.put(COLUMN_DATE, date);
		values.put(COLUMN_DOCUMENT_ID, id);
		values.put(COLUMN_CONVERSATION_ID, conversationID);
		values.put(COLUMN_LOCAL_STORAGE_PATH, localStoragePath);
		values.put(COLUMN_MESSAGE, message);
		values.put(COLUMN_PARENT_DOCID, parentDocID);
		values.put(COLUMN_CONTENT_TYPE, contentType);
		values.put(COLUMN_DOC_FEEDID, docFeedID);
		values.put(COLUMN_VERSION_NUM, versionNo);
		values.put(COLUMN_CARRIER_FEEDID, carrierFeedID);
		values.put(COLUMN_IS_FAVOURITE, isFav == true?"Y":"N");
		values.put(COLUMN_IS_COLL_ENABLED, isCollEnabled == true?"Y":"N");
		values.put(COLUMN_DOC_DESCRIPTION, description);
		values.put(COLUMN_DOC_TYPE, docType);
		long rowID = database.insert(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, null, values);
		Log.d("DownloadedAdvancedDocumentsTable", "addComments::docID::start");
		// If insert failed, rowID is -1, and the follower rows are then keyed by "-1"; the
		// comments do not depend on rowID because they use the document id.
		addComments(database, rowID,id);
		addFollowers(database, rowID,id);
		Log.d("DownloadedAdvancedDocumentsTable", "addComments::docID::end");
		return rowID;
	}

	public static void deleteDownloadedDocuments(SQLiteDatabase db)
	{
		Log.d("DownloadedAdvancedDocumentsTable", "deleteDocuments() - begin");
		String sql = "DELETE FROM "+ TABLE_DOWNLOAD_ADVANCED_DOCUMENTS;
		db.execSQL(sql);
		// This removes every comment stored with the same 1, 1 pair that addComments uses;
		// follower rows in DocFollowingTable are left untouched.
		CommentTable.deleteAllComments(db, 1, 1);
	}

	public static void deleteDownloadedDocument(SQLiteDatabase db, String recordID)
	{
		Log.d("DownloadedAdvancedDocumentsTable", "deleteDocument() - begin");
		// the id is quoted so it can't alter the statement
		String escapedID = recordID == null ? "NULL" : DatabaseUtils.sqlEscapeString(recordID);
		String sql = "DELETE FROM "+ TABLE_DOWNLOAD_ADVANCED_DOCUMENTS + " WHERE document_id="+escapedID;
		db.execSQL(sql);
	}

	public static Cursor getAllRecords(SQLiteDatabase db)
	{
		String[] columns = new String[] {_ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL,
				COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID,
				COLUMN_LOCAL_STORAGE_PATH, COLUMN_MESSAGE, COLUMN_PARENT_DOCID,
				COLUMN_CONTENT_TYPE, COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID,
				COLUMN_IS_FAVOURITE, COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT, COLUMN_DOC_DESCRIPTION, COLUMN_DOC_TYPE};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		return db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	public static Cursor getRecord(SQLiteDatabase db, long rowId)
	{
		String[] columns = new String[] {_ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL,
				COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID,
				COLUMN_LOCAL_STORAGE_PATH, COLUMN_MESSAGE, COLUMN_PARENT_DOCID,
				COLUMN_CONTENT_TYPE, COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID,
				COLUMN_IS_FAVOURITE, COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT, COLUMN_DOC_DESCRIPTION, COLUMN_DOC_TYPE};
		
		// The row id is numeric, so it is concatenated without quoting, for example _id=7.
		String selection = CommonHelpers.concatLong(_ID + "=", rowId);
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		return db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	/**
	 * Load the downloaded documents whose local file still exists from local sqlite db into the docs cache.
	 * 
	 * @param db the db
	 */
	public static void loadToCache(SQLiteDatabase db)
	{
		Cursor cursor = getAllRecords(db);

		if(cursor != null){
			try
			{
				// The try/finally closes the cursor on every path; an exception on any row ends
				// the loop, but documents already added stay in the cache.
				int count = cursor.getCount();
				Log.d("DownloadedAdvancedDocumentsTable::loadtocache----", count+"");
				if(count > 0){
					if(cursor.moveToFirst()){

						DocsCache.getInstance();
						// viewedDocuments is cleared only after at least one row is found, so an
						// empty table leaves the previous list in place.
						DocsCache.viewedDocuments.clear();
						do{
							AdvancedDocument advancedDocument = new AdvancedDocument(cursor.getString(cursor.getColumnIndex(COLUMN_DOCUMENT_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
									cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)),
									cursor.getString(cursor.getColumnIndex(COLUMN_DATE)), 
									cursor.getString(cursor.getColumnIndex(COLUMN_SIZE)), 
									cursor.getString(cursor.getColumnIndex(COLUMN_CREATOR_ID)),
									cursor.getString(cursor.getColumnIndex(COLUMN_UPLOADED_BY)),
									"N", cursor.getString(cursor.getColumnIndex(COLUMN_DOC_DESCRIPTION)), cursor.getString(cursor.getColumnIndex(COLUMN_DOC_TYPE)));

							MFile file = new MFile(advancedDocument);

							file.contentType = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TYPE));
							file.uploadedBy = cursor.getString(cursor.getColumnIndex(COLUMN_UPLOADED_BY));
							file.docFeedId = cursor.getString(cursor.getColumnIndex(COLUMN_DOC_FEEDID));
							file.followerCount = cursor.getInt(cursor.getColumnIndex(COLUMN_FOLLOWERS_COUNT));
							file.versionNumber = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION_NUM));
							file.carrierFeedId = cursor.getString(cursor.getColumnIndex(COLUMN_CARRIER_FEEDID));
							file.documentUrl = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_URL));
							file.docPreviewUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PREVIEW_IMG_URL));
							// Every document restored from this table is marked as viewed.
							file.isViewed = true;
							file.localStorageViewPath =  cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_STORAGE_PATH));
							file.isFavourite = cursor.getString(cursor.getColumnIndex(COLUMN_IS_FAVOURITE)).equals("Y");
							file.isCommentEnabled = cursor.getString(cursor.getColumnIndex(COLUMN_IS_COLL_ENABLED)).equals("Y");
							file.description = cursor.getString(cursor.getColumnIndex(COLUMN_DOC_DESCRIPTION));
							file.docType = cursor.getString(cursor.getColumnIndex(COLUMN_DOC_TYPE));
							// Followers are looked up by this row's _ID as a string, which matches
							// addFollowers writing rowID+"" as the key.
							file.followers = DocFollowingTable.getRecord(db, cursor.getLong(cursor.getColumnIndex(_ID))+"");
							// Comments are read by document id with the same 1, 1 pair that
							// addComments and addComment use when writing.
							file.comments = CommentTable.loadComments(db, file.id, 1, 1);
							Log.d("DownloadedAdvancedDocumentsTable::loadtocache----", "comments of file"+file.comments);
							boolean isFileExists = false;
							// The file counts as present only if the path is non-null, non-empty
							// and exists on disk; rows that fail this check stay in the table but
							// are not cached.
							if(file.localStorageViewPath != null && file.localStorageViewPath.length()>0)
							{
								File filePath = new File(file.localStorageViewPath);
								isFileExists = filePath.exists();
							}
							
							if(isFileExists){
								DocsCache.getInstance().addViewedDocument(file);
								// masterDocsList is keyed by file.id; this is the same map that
								// addComments and addFollowers read when a document is saved.
								DocsCache.masterDocsList.put(file.id, file);
								Log.d("DownloadedAdvancedDocumentsTable::loadtocache----", "file added"+file.id);
							}
						}while(cursor.moveToNext());
					}
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}finally
			{
				cursor.close();	
			}
		}
	}

	public static void addComments(SQLiteDatabase db, long rowID,String docID){
		// If the document is missing from masterDocsList or is a folder, no comments are written.
		// rowID is used only in log output, and a non-folder entry is assumed to be an MFile.
		AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
		if(doc != null && !doc.isFolder)
		{
			Comment comment ;
			MFile feed  = (MFile)doc;
			Log.d("DownloadedAdvancedDocumentsTable",  "addComments::doc::"+feed);
			int count = feed.comments.size();
			for(int ctr = 0;ctr<count;ctr++)
			{
				comment = feed.comments.get(ctr);
				Log.d("DownloadedAdvancedDocumentsTable",  "addComments::docID::"+rowID);
				// The insert happens while this log message is being built, so removing the log
				// line would also remove the comment insert.
				Log.d("DownloadedAdvancedDocumentsTable",   "addComments::"+CommentTable.addRecord(db,comment.id, 
						comment.getName(),comment.message,comment.fromUserId,comment.platform,
						comment.createdAt,comment.updatedAt,comment.fullMessage,
						feed.id,1,1,
						comment.likeCount,comment.iLiked,comment.senderImgURL,
						comment.commentTitle,comment.titleForFeed,comment.commentType));
			}
		}
	}

	public static void addComment(SQLiteDatabase db, long rowID,String docID, Comment comment){
		// Unlike addComments there is no null check, so docID must be present in masterDocsList or
		// this throws NullPointerException.
		AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
		if(!doc.isFolder)
		{
			CommentTable.addRecord(db,comment.id, 
					comment.getName(),comment.message,
					comment.fromUserId,comment.platform,
					comment.createdAt,comment.updatedAt,comment.fullMessage,
					doc.id,1,1,comment.likeCount,comment.iLiked
					, comment.senderImgURL,comment.commentTitle,comment.titleForFeed,comment.commentType);
		}
	}

	public static void deleteComment(SQLiteDatabase db, long rowID,String docID, Comment comment){
		// docID is unused; the comment is deleted by rowID and comment id with the same 1, 1 pair
		// used when it was stored.
		CommentTable.deleteComment(db, rowID, comment.id, 1, 1);
	}

	/**
	 * Null follower entries are skipped; each remaining follower is stored with rowID in string
	 * form as its key, for example 12 becomes "12".
	 */
	public static void addFollowers(SQLiteDatabase db, long rowID,String docID){
		AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
		if(doc != null && !doc.isFolder)
		{
			MFile feed  = (MFile)doc;
			int size = feed.followers.size();
			MModel mmodel;
			for(int i = 0;i < size;i++)
			{
				mmodel = feed.followers.get(i);
				if(mmodel != null)
				{
					String felixID = mmodel.id;
					DocFollowingTable.addRecord(db, rowID+"", felixID);
				}
			}
		}
	}

	public static long addFile(MFile file, SQLiteDatabase db){
		// The conversation id is always saved as "", file.fromUserId is stored as creator id,
		// file.updatedAt as the date and file.size in upload_access.
		return DownloadedAdvancedDocumentsTable.addRecord(db,file.name, file.docPreviewUrl,file.documentUrl,
				file.uploadedBy, file.size, file.followerCount, file.fromUserId, file.updatedAt, "", file.id, file.localStorageViewPath,file.message,file.parentDocID,
				file.contentType,file.docFeedId,file.versionNumber,file.carrierFeedId,file.isFavourite,file.isCommentEnabled,file.description,file.docType);
	}

	public static long getRecordIDfromDocID(SQLiteDatabase db, String docID){
		String[] columns = new String[] {_ID};
		// A null docID becomes document_id=NULL, which matches nothing, so the result is -1;
		// otherwise the id is quoted, for example document_id='d1'.
		String selection = CommonHelpers.concatTwo(COLUMN_DOCUMENT_ID + "=", docID == null ? "NULL" : DatabaseUtils.sqlEscapeString(docID));
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null; 
		String sortOrder = null;
		String limit = null;
		Cursor cursor =  db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
		// Returns the _ID of the first matching row, or -1 when there is none.
		long rowID = -1;
		if(cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				rowID = cursor.getLong(cursor.getColumnIndex(_ID));
			}
		}
		cursor.close();
		return rowID;
	}
}
