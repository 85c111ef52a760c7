/*
 * Stores attachments of feed posts and comments in SQLite, one row per attachment keyed by the
 * local _ID. A row holds the feed id, the comment id, the attachment's own id, its name, size,
 * short URL, a downloaded flag and a repository type. Attachments are inserted with the flag at 0,
 * read back as Attachment objects for one feed and comment pair, and can be marked as downloaded.
 * Deleting a comment's attachments removes only the rows still flagged 0.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Attachment;

import java.util.ArrayList;

public class AttachmentTable implements BaseColumns {
	
	public static final String TABLE_ATTACHMENT = "attachment_table";
	public static final String COLUMN_ID = "col_id";
	public static final String COLUMN_FEED_ID = "feed_id";
	public static final String COLUMN_COMMENT_ID = "comment_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_SHORT_URL = "short_url";
	

	public static final String COLUMN_IS_ATT_DOWNLOADED = "att_download_flag";
	
	public static final String COLUMN_REPOSITORY_TYPE = "repositoryType";
		
	// Feed attachment queries

	public static long addRecord(SQLiteDatabase mDB, Attachment att, String feedId, long commentID) {

		return addRecord(mDB, feedId, commentID, att.id, att.name,
				att.size, att.url, 0, att.repositoryType);
	}

	/**
	 * Performs no duplicate check, so adding the same attachment twice creates two rows. Returns
	 * the row id from insert, or -1 on failure.
	 */
	public static long addRecord(SQLiteDatabase mDB, String feedId, long commentID, String col_id, String name, int size, String short_url, 
			int isAttachmentDownloaded, String repositoryType) {

		final ContentValues values = new ContentValues();

		values.put(COLUMN_FEED_ID, feedId);
		values.put(COLUMN_COMMENT_ID, commentID);
		values.put(COLUMN_ID, col_id);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_SIZE, size);
		values.put(COLUMN_SHORT_URL, short_url);
		values.put(COLUMN_IS_ATT_DOWNLOADED, isAttachmentDownloaded);

		values.put(COLUMN_REPOSITORY_TYPE, repositoryType);
		
		return mDB.insert(TABLE_ATTACHMENT, null, values);
	}

	/**
	 * Walks every row for the comment and deletes only those whose downloaded flag is 0. Rows with
	 * any other flag value are kept.
	 */
	public static void deleteAllCommentAttachments(SQLiteDatabase mDB, long feedId, String commentID) {
		
		Cursor c = getRecordFromCommentId(mDB, commentID);
		if (null != c && c.getCount() > 0) {
			if (c.moveToFirst()) {
				
				do {
					int isDownloadedAtt = c.getInt(c.getColumnIndex(COLUMN_IS_ATT_DOWNLOADED));
					if(isDownloadedAtt == 0) {
						long attachmentId = c.getLong(c.getColumnIndex(_ID));
						// Each row is deleted by its local _ID taken from the cursor.
						mDB.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + _ID + " = " + attachmentId);
					}
				} while (c.moveToNext());
				
			}
		}
		c.close();
	}

	/**
	 * Matches the local _ID, not the feed id. The comment id and the downloaded flag are not
	 * returned.
	 */
	public static Cursor getFeedAttachmentDetails(SQLiteDatabase mDB, long ID) {

		final Cursor c = mDB.query(TABLE_ATTACHMENT, new String[] { _ID,
				COLUMN_FEED_ID, COLUMN_NAME, COLUMN_SIZE,COLUMN_SHORT_URL
				 , COLUMN_ID, COLUMN_REPOSITORY_TYPE},
				_ID + "=" + ID, null, null, null, null);

		return c;
	}

	/**
	 * Looks up by local _ID and, unlike getFeedAttachmentDetails, also returns the comment id.
	 */
	public static Cursor getRecord(SQLiteDatabase mDB, long id) {
		final Cursor c = mDB.query(TABLE_ATTACHMENT, new String[] { _ID, COLUMN_FEED_ID, COLUMN_COMMENT_ID , 
				COLUMN_ID, COLUMN_NAME, COLUMN_SIZE,COLUMN_SHORT_URL, COLUMN_REPOSITORY_TYPE}, _ID + "=" + id, null,
				null, null, null, null);

		return c;
	}
	
	/**
	 * The comment id is bound as a string argument. The downloaded flag is included because
	 * deleteAllCommentAttachments reads it.
	 */
	public static Cursor getRecordFromCommentId(SQLiteDatabase mDB, String comment_id) {
		final Cursor c = mDB.query(TABLE_ATTACHMENT, new String[] { _ID, COLUMN_FEED_ID, COLUMN_COMMENT_ID , 
				COLUMN_ID, COLUMN_NAME, COLUMN_SIZE,COLUMN_SHORT_URL, COLUMN_IS_ATT_DOWNLOADED, COLUMN_REPOSITORY_TYPE},
				COLUMN_COMMENT_ID + "=?", new String[] { comment_id },	null, null, null, null);

		return c;
	}
	
	/**
	 * Matches on both the feed id and the comment id, and returns an empty list when nothing
	 * matches. Each Attachment takes the current time instead of a stored one. The video and
	 * streaming URLs are set to empty strings because the table does not store them.
	 */
	public static ArrayList<Attachment> loadAttachments(SQLiteDatabase mDB, String feedID, long commentID)
	{
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		Cursor c = mDB.query(TABLE_ATTACHMENT, new String[] { _ID, COLUMN_FEED_ID, COLUMN_COMMENT_ID , 
				COLUMN_ID, COLUMN_NAME, COLUMN_SIZE,COLUMN_SHORT_URL, COLUMN_REPOSITORY_TYPE},
				COLUMN_FEED_ID + "=? AND " + COLUMN_COMMENT_ID + "=" + commentID, new String[] { feedID },
				null, null, null, null);
		if (c!=null){
			if ( c.getCount() > 0){
				c.moveToFirst();
				do {
					final Attachment att = new Attachment(c.getString(c.getColumnIndex(COLUMN_ID)),c.getString(c.getColumnIndex(COLUMN_FEED_ID)),c.getString(c.getColumnIndex(COLUMN_COMMENT_ID)), c.getString(c.getColumnIndex(COLUMN_NAME)),
							c.getInt(c.getColumnIndex(COLUMN_SIZE)), c.getString(c.getColumnIndex(COLUMN_SHORT_URL)),System.currentTimeMillis());
					
					att.repositoryType = c.getString(c.getColumnIndex(COLUMN_REPOSITORY_TYPE));
					att.videoURL = "";
					att.mobileStreamingUrl = "";

					attachmentList.add(att);

				} while (c.moveToNext());
			}
			
			c.close();
		}
		
		return attachmentList;
	}
	
	/**
	 * attServerId is compared with the local _ID column. The return value is the number of rows
	 * updated, which is 0 when no row has that _ID.
	 */
	public static int updateDownloadedAttFlag(SQLiteDatabase mDB, long attServerId, int status, String downloadedPath) {
		
		final ContentValues values = new ContentValues();

		values.put(COLUMN_IS_ATT_DOWNLOADED, status);
		
		return mDB.update(TABLE_ATTACHMENT,values,  _ID + "="+attServerId, null);
	}
	
}
