/*
 * Persists feed comments in an SQLite table and reads them back into Comment objects. Rows are
 * inserted either from a Comment object, which also writes its attachments through AttachmentTable
 * under the new row's _ID, or from loose field values. Each row carries a feed id and two 0/1
 * flags, isDocComment and isDocSaved. The two loaders query by feed id, one of them also by both
 * flags, and adjust titles from the cached Feed's category; only the feed-only loader pulls
 * attachments back. Deletion removes one comment, or every comment with a given flag pair after
 * first clearing their attachments.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.UiUtility;

import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * Holds only static helpers; the _ID column inherited from BaseColumns is the per-row key that
 * links a comment to its attachment rows.
 */
public class CommentTable implements BaseColumns
{
	public static final String TABLE_COMMENT = "comment_table";
	public static final String COLUMN_COMMENT_ID  	  		 = "comment_id";
	public static final String COLUMN_NAME             		 = "name";
	public static final String COLUMN_COMMENT          		 = "message";
	public static final String COLUMN_COMMENT_MESSAGE  		 = "feed_message";
	public static final String COLUMN_FROM_USER_ID      	 = "from_user_id";
	public static final String COLUMN_PLATFORM      		 = "platform";
	public static final String COLUMN_LIKE_COUNT    		 = "like_count";
	public static final String COLUMN_I_LIKED      			 = "i_like_it";
	public static final String COLUMN_SENDER_IMAGE_URL		 = "sender_img_url";
	public static final String COLUMN_TITLE					 = "title";
	public static final String COLUMN_TITLE_FOR_FEED		 = "title_for_feed";
	public static final String COLUMN_COMMENT_TYPE			 = "comment_type";
 	/**
 	 * Timestamps are written as integers parsed from the model's strings and read back with
 	 * getString, so a stored 1500 comes back as the text "1500".
 	 */
 	public static final String COLUMN_CREATED_AT			 = "created_at"; 
		public static final String COLUMN_UPDATED_AT        	 = "updated_at";
		public static final String COLUMN_FEED_ID			  	 = "feed_id";
	/**
	 * Both flags are stored as 0 or 1 integers; every query and delete in this class filters on
	 * the pair, except the loader that takes only a feed id.
	 */
	public static final String COLUMN_IS_DOC_COMMENT    = "isDocComment";
	public static final String COLUMN_IS_DOC_SAVED      = "isDocSaved";
	
	/**
	 * Inserts one comment from a Comment object, then one attachment row per entry in
	 * comment.attachments, and returns the comment row's id. createdAt and updatedAt must hold
	 * decimal digits, because Long.parseLong throws NumberFormatException on null, empty or
	 * non-numeric text; attachments must be non-null.
	 */
	public static long addRecord(SQLiteDatabase db, Comment comment,String lFeedID)
	{ 
		final String comment_id;
		final String comment_name;
		final String message;
		final String from_user_id ;
		final String platform ;
		final String created;
		final String last_modified_date ;
		final String comment_message;
		final String image_url;
		final String comment_title;
		final String comment_title_feed;
		final int comment_type; 
		comment_id 					= comment.id;
		comment_name 				= comment.senderName;
		message 					= comment.message; 
		from_user_id 				= comment.fromUserId;
		platform 					= comment.platform;
		created 					= comment.createdAt;
		last_modified_date 			= comment.updatedAt;
		comment_message 			= comment.fullMessage;
		image_url 					= comment.senderImgURL;
		comment_title 				= comment.commentTitle;
		comment_title_feed 			= comment.titleForFeed;
		comment_type 				= comment.commentType;
		
		final int numericComment_id;
		final int likeCount;
		final int iLikeIt;
		long recordID;
		final int attachmentCount;
		int iterator;
		
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_COMMENT_ID,comment_id);
		cv.put(COLUMN_NAME,comment_name);
		cv.put(COLUMN_COMMENT,message);
		cv.put(COLUMN_COMMENT_MESSAGE,comment_message);
		cv.put(COLUMN_FROM_USER_ID,from_user_id);
		cv.put(COLUMN_PLATFORM,platform);
		cv.put(COLUMN_CREATED_AT,Long.parseLong(created));
		cv.put(COLUMN_UPDATED_AT,Long.parseLong(last_modified_date));
		cv.put(COLUMN_FEED_ID,lFeedID);
		// Rows written here get 0 for both doc flags, so they are found by loadComments(db,
		// feedId, 0, 0) and removed by deleteAllComments(db, 0, 0).
		numericComment_id = 0;
			cv.put(COLUMN_IS_DOC_COMMENT, numericComment_id);
			cv.put(COLUMN_IS_DOC_SAVED, numericComment_id);
		
		likeCount = comment.likeCount;
		// The boolean is stored as 1 or 0; the loaders turn it back into a boolean by testing for
		// 1.
		iLikeIt = comment.iLiked ? 1 : 0;
		cv.put(COLUMN_LIKE_COUNT,likeCount);
		cv.put(COLUMN_I_LIKED,iLikeIt);
		cv.put(COLUMN_SENDER_IMAGE_URL,image_url);
		cv.put(COLUMN_TITLE,comment_title);
		cv.put(COLUMN_TITLE_FOR_FEED,comment_title_feed);
		cv.put(COLUMN_COMMENT_TYPE,comment_type);
		// SQLiteDatabase.insert returns the new row id, or -1 on error; COLUMN_UPDATED_AT is the
		// column SQLite may set to NULL if the values were otherwise empty.
		recordID = db.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, cv);
		
			// Each attachment is stored under the same feed id and this comment's row id, the pair
			// the feed-only loadComments passes to AttachmentTable.loadAttachments to read them
			// back.
			attachmentCount = comment.attachments.size();
			for(iterator =0;iterator < attachmentCount;iterator++)
			{ 
				AttachmentTable.addRecord(db, comment.attachments.get(iterator), lFeedID, recordID);
			}

			return recordID;
	}

	/**
	 * Projection shared by both loaders; every column they read through getColumnIndex must appear
	 * here, since a missing name yields index -1 and the read fails. _ID is included for the
	 * attachment lookup.
	 */
	private static String[] getCommentColumns()
	{ 
		String[] cols = {_ID, COLUMN_FEED_ID, COLUMN_FROM_USER_ID, COLUMN_COMMENT, COLUMN_PLATFORM, COLUMN_CREATED_AT, COLUMN_UPDATED_AT,COLUMN_COMMENT_ID, COLUMN_COMMENT_MESSAGE,COLUMN_NAME,COLUMN_I_LIKED,COLUMN_LIKE_COUNT,COLUMN_SENDER_IMAGE_URL,COLUMN_TITLE,COLUMN_TITLE_FOR_FEED,COLUMN_COMMENT_TYPE};
		return cols;
	}

	/**
	 * Inserts a comment from individual values and returns the new row id without touching
	 * attachments. Unlike the Comment overload, a null or empty createdAt or updatedAt is
	 * tolerated by leaving that column out of the insert, while non-empty text must still parse as
	 * a long.
	 */
	public static long addRecord(SQLiteDatabase db, String commentID, String senderName, String message, String fromUserID, String platform, String createdAt, String updatedAt, String fullMessage, String lFeedID, int isDocComment, int isDocSaved, int likeCount, boolean iLiked, String senderImgURL, String title, String titleForFeed, int commentType)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_COMMENT_ID, commentID);
		cv.put(COLUMN_NAME, senderName);
		cv.put(COLUMN_COMMENT, message);
		cv.put(COLUMN_COMMENT_MESSAGE, fullMessage);
		cv.put(COLUMN_FROM_USER_ID, fromUserID);
		cv.put(COLUMN_PLATFORM, platform);
		if (createdAt != null && createdAt.length() > 0)
		{
			cv.put(COLUMN_CREATED_AT, Long.parseLong(createdAt));
		}
		if (updatedAt != null && updatedAt.length() > 0)
		{
			cv.put(COLUMN_UPDATED_AT, Long.parseLong(updatedAt));
		}
		cv.put(COLUMN_FEED_ID, lFeedID);
		// records added through this method are always stored as doc comments
		cv.put(COLUMN_IS_DOC_COMMENT, 1);
		cv.put(COLUMN_IS_DOC_SAVED, isDocSaved);
		cv.put(COLUMN_LIKE_COUNT, likeCount);
		cv.put(COLUMN_I_LIKED, iLiked ? 1 : 0);
		cv.put(COLUMN_SENDER_IMAGE_URL, senderImgURL);
		cv.put(COLUMN_TITLE, title);
		cv.put(COLUMN_TITLE_FOR_FEED, titleForFeed);
		cv.put(COLUMN_COMMENT_TYPE, commentType);
		return db.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, cv);
	}
	
	/**
	 * Returns the comments of one feed whose two flags equal the given values, in cursor order,
	 * without loading attachments. Titles are set only when the feed is present in FeedsCache with
	 * category "Z".
	 */
	public static Vector<Comment> loadComments(SQLiteDatabase db, String lFeedID,int isDocComment,int isDocSaved)
	{
		Cursor commentCursor;
		Vector<Comment> comments; 
		int c_createdDate;
		
		// The feed id is quoted with sqlEscapeString while the int flags are inlined. A null feed
		// id produces feed_id=null, which SQL never evaluates as true, so the result is empty.
		commentCursor = db.query(TABLE_COMMENT, getCommentColumns(),COLUMN_FEED_ID + "=" + (lFeedID == null ? "null" : DatabaseUtils.sqlEscapeString(lFeedID))+ " AND " + COLUMN_IS_DOC_COMMENT + "=" + isDocComment + " AND " + COLUMN_IS_DOC_SAVED + "=" + isDocSaved, null, null, null, null, null);
		// The vector is created before the null check, so callers always get a non-null, possibly
		// empty, result.
		comments = new Vector<Comment>();
		if (commentCursor != null)
		{
			if (commentCursor.getCount() > 0)
			{
				commentCursor.moveToFirst();
				do
				{ 
					// created_at is not passed to the constructor; it is assigned separately below
					// from its own column.
					Comment commentObject = new Comment(commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_ID)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_FROM_USER_ID)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_PLATFORM)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_UPDATED_AT)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_NAME)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_MESSAGE)) );
										
					commentObject.iLiked = commentCursor.getShort(commentCursor.getColumnIndex(CommentTable.COLUMN_I_LIKED))==1;
					commentObject.likeCount = commentCursor.getInt(commentCursor.getColumnIndex(CommentTable.COLUMN_LIKE_COUNT));
					commentObject.senderImgURL = commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_SENDER_IMAGE_URL));
					commentObject.commentType = commentCursor.getInt(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_TYPE));
					c_createdDate = commentCursor.getColumnIndex(CommentTable.COLUMN_CREATED_AT);
					commentObject.createdAt = commentCursor.getString(c_createdDate);
					
					// The lookup uses the row's own feed_id, which equals lFeedID given the WHERE
					// clause; a feed absent from the cache leaves the titles untouched here.
					Feed feed = FeedsCache.getInstance().getFeed(commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_FEED_ID)));
					if(feed != null)
					{
						if(feed.category != null && feed.category.equals("Z"))
						{
							commentObject.commentTitle = commentObject.getTitleForZendesk(commentObject.fromUserId,commentObject.senderName);
							commentObject.titleForFeed = UiUtility.getCommentTitleForZendesk(commentObject,commentObject.fromUserId,commentObject.senderName);
						}
					}
					comments.add(commentObject);
				}
				while (commentCursor.moveToNext());
			}
			commentCursor.close();
		}
		return comments;
	}
	
	
	
	/**
	 * Loads every comment stored for a feed regardless of the doc flags, attaches each row's
	 * attachments, and applies the title rules for "Z" and "TR" feeds. A Comment already present
	 * by its equals method is skipped, so the result holds no equal duplicates.
	 */
	public static MModelVector<Comment> loadComments(SQLiteDatabase db, String lFeedID)
	{
		Cursor commentCursor;
		MModelVector<Comment> comments; 
		int c_createdDate;
		
		commentCursor = db.query(TABLE_COMMENT, getCommentColumns(),COLUMN_FEED_ID + "=" + (lFeedID == null ? "null" : DatabaseUtils.sqlEscapeString(lFeedID)), null, null, null, null, null);
		comments = new MModelVector<Comment>();
		if (commentCursor != null)
		{
			int count = commentCursor.getCount();	
			Log.d("FeedTable", "loadToCache() :: size : " + count +" , with id: "+lFeedID);
			
			if (commentCursor.getCount() > 0)
			{
				commentCursor.moveToFirst();
				do
				{ 
					Comment commentObject = new Comment(commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_ID)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_FROM_USER_ID)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_PLATFORM)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_UPDATED_AT)),
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_NAME)), 
							commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_MESSAGE)) );
					
					// load attachments list
					commentObject.attachments = AttachmentTable.loadAttachments(db, lFeedID,commentCursor.getLong(commentCursor.getColumnIndex(_ID)));		
					
					commentObject.iLiked = commentCursor.getShort(commentCursor.getColumnIndex(CommentTable.COLUMN_I_LIKED))==1;
					commentObject.likeCount = commentCursor.getInt(commentCursor.getColumnIndex(CommentTable.COLUMN_LIKE_COUNT));
					commentObject.senderImgURL = commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_SENDER_IMAGE_URL));
					commentObject.commentType = commentCursor.getInt(commentCursor.getColumnIndex(CommentTable.COLUMN_COMMENT_TYPE));
					c_createdDate = commentCursor.getColumnIndex(CommentTable.COLUMN_CREATED_AT);
					commentObject.createdAt = commentCursor.getString(c_createdDate);
					
					Feed feed = FeedsCache.getInstance().getFeed(commentCursor.getString(commentCursor.getColumnIndex(CommentTable.COLUMN_FEED_ID)));
					if(feed != null && feed.category != null)
					{
						if(feed.category.equals("Z"))
						{
							commentObject.commentTitle = commentObject.getTitleForZendesk(commentObject.fromUserId,commentObject.senderName);
							commentObject.titleForFeed = UiUtility.getCommentTitleForZendesk(commentObject,commentObject.fromUserId,commentObject.senderName);
						}
						else if(feed.category.equals("TR"))
						{
							// For a "TR" feed the title is extended only when extra properties
							// exist and the message contains "<br>"; the text before the first
							// "<br>" is appended after a space. Example: title "Update" and
							// message "Closed<br>by admin" give "Update Closed", which is also
							// copied to titleForFeed.
							if(commentObject.extraPropertiesMap != null && !commentObject.extraPropertiesMap.isEmpty() && commentObject.message!= null && !commentObject.message.isEmpty() && commentObject.message.contains("<br>"))
							{
								commentObject.commentTitle = commentObject.commentTitle + " " + commentObject.message.substring(0, commentObject.message.indexOf("<br>"));  
								commentObject.titleForFeed = commentObject.commentTitle;
							}
						}
					}
					// Comments equal under Comment.equals are dropped; the first occurrence in
					// cursor order is the one kept.
					if(!comments.contains(commentObject))					
						comments.add(commentObject);
				}
				while (commentCursor.moveToNext());
			}
			commentCursor.close();
		}
		return comments;
	}
	
	/**
	 * Removes the comment row matched by feed id, comment id and both flags; feedID is inlined as
	 * a number and commentID is quoted. Attachment rows are not deleted by this method.
	 */
	public static void deleteComment(SQLiteDatabase db, long feedID, String commentID,int isDocComment,int isDocSaved)
	{
		db.delete(TABLE_COMMENT,COLUMN_FEED_ID + "=" + feedID + " AND " + COLUMN_COMMENT_ID + "=" + DatabaseUtils.sqlEscapeString(commentID)+ " AND " + COLUMN_IS_DOC_COMMENT + "=" + isDocComment+ " AND " + COLUMN_IS_DOC_SAVED + "=" +isDocSaved, null);
		// The method closes the database handle it was given, so the caller must not use db
		// afterwards and has to reopen it for further work.
		db.close();
	}  

	/**
	 * Attachments and comment rows are removed only where both flags match.
	 */
	public static void deleteAllComments(SQLiteDatabase db,int isDocComment,int isDocSaved)
	{ 
		Log.d("CommentTable", "deleteAllComments() - begin");
		Cursor cursorAll;
		int index;
		int count;
		int lIDColIndex;
		int lIDValue;
		String lCommentID;
		// isDocSaved is bound through the ? placeholder while isDocComment is inlined; both give
		// the same equality test the final delete uses, so the rows whose attachments are removed
		// are the rows deleted afterwards.
		cursorAll = db.query(TABLE_COMMENT, new String[]{_ID,COLUMN_COMMENT_ID},COLUMN_IS_DOC_COMMENT + "=" + isDocComment + " AND " + COLUMN_IS_DOC_SAVED + "=?", new String[]{String.valueOf(isDocSaved)}, null, null, null, null);
		Log.d("CommentsTable::deleteAllComments----",""+cursorAll.getCount());
		if (cursorAll.moveToFirst())
		{
			count = cursorAll.getCount();
			// Attachments are removed first, while each comment's _ID and comment_id can still be
			// read; after the comment rows are deleted this class has no other record of those
			// ids.
			for (index = 0; index < count; ++index)
			{ 
				lIDColIndex = cursorAll.getColumnIndex(_ID);
				// This passes the row's _ID value read from the _ID column.
				lIDValue = cursorAll.getInt(lIDColIndex);
				lCommentID = cursorAll.getString(cursorAll.getColumnIndex(COLUMN_COMMENT_ID));
				AttachmentTable.deleteAllCommentAttachments(db, lIDValue, lCommentID);
				// The cursor advances once per pass, so the loop visits exactly count rows,
				// starting from the row moveToFirst selected.
				cursorAll.moveToNext();
			}
		}
		cursorAll.close();
		// delete returns the number of rows removed, which is logged; with no matching rows it is
		// 0.
		int rows = db.delete(TABLE_COMMENT, COLUMN_IS_DOC_COMMENT + "=" + isDocComment +" AND " + COLUMN_IS_DOC_SAVED + "=" + isDocSaved, null);
		Log.d("CommentTable", "deleteAllComments() - end:::" + rows);
	}
}
