/*
 * Stores direct-message feeds in their own SQLite table and passes that table name to the shared
 * FeedTable helpers for building columns, querying, deleting, updating unread flags and loading
 * the cache. addRecord writes the feed row first and then writes each comment and attachment keyed
 * by the message id. addFeedToFeedsCache files each message in FeedsCache and also in the unread
 * set when it is unseen.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.Constants;

public class DirectMessageFeedTable extends FeedTable
{
	/**
	 * Every wrapper below passes this name to the matching FeedTable method, so all reads and
	 * writes for direct messages go to this table.
	 */
	protected static String TABLE_FEED = "direct_message_feed_table";

	protected static void addFeedToFeedsCache(Feed feed)
	{
		// The feed must really be a DirectMessage, or the cast throws ClassCastException; an
		// unseen message ends up in both the full list and the unread list.
		DirectMessage dmsg = (DirectMessage) feed;
		FeedsCache.getInstance().addDirectMessage(dmsg);
		if (feed.isUnseen) {
			FeedsCache.getInstance().addUnreadDirectMessage(dmsg);
		}
	}

	public static long addRecord(SQLiteDatabase database, Feed msg)
	{
		int feedType = Constants.IS_DIRECTMESSAGE;
		DirectMessage dmsg = (DirectMessage) msg;
		// to_users
		String strToUsers = toUserNamesList(dmsg.toUsers);
		// to_user_ids
		String strToUserIDs = toUserIDs(dmsg.toUsers);

		ContentValues values = addRecord(database, msg, feedType, strToUsers, strToUserIDs);
		// "updated_at" is the nullColumnHack: if values were empty, SQLite would insert a NULL
		// there instead of rejecting the row. insert returns -1 on failure.
		long rowID = database.insert(TABLE_FEED, "updated_at", values);
		// Comments and attachments are keyed by msg.id, not by rowID, so they are written even if
		// the feed insert returned -1.
		if (msg.comments.size() > 0) {
			int count = msg.comments.size();
			for (int i = 0; i < count; i++) {
				CommentTable.addRecord(database, msg.comments.get(i), msg.id);
			}
		}
		if (msg.attachments.size() > 0) {
			int count = msg.attachments.size();
			for (int i = 0; i < count; i++) {
				AttachmentTable.addRecord(database, msg.attachments.get(i), msg.id, -1L);
			}
		}

		return rowID;
	}

	public static void deleteFeeds(SQLiteDatabase database)
	{
		StringBuilder builder = CommonHelpers.newBuilderFromString("DELETE FROM ");
		builder.append(TABLE_FEED);
		String sql = builder.toString();
		database.execSQL(sql);
	}

	public static void deleteFeeds(SQLiteDatabase db, boolean onlyUnReadFilter) {
		// The unread filter is passed through unchanged; how it narrows the delete is decided by
		// the FeedTable helper.
		deleteFeeds(db, TABLE_FEED, onlyUnReadFilter);
	}

	protected static Cursor getRecord(SQLiteDatabase database, long msgRowID)
	{
		return getRecord(database, msgRowID, TABLE_FEED);
	}

	/**
	 * Load the direct messages from local sqlite db into the feeds cache.
	 *
	 * @param database
	 *            the db
	 */
	public static void loadToCache(SQLiteDatabase database)
	{
		loadToCache(database, TABLE_FEED);
	}

	/**
	 * Updates the unread flag of all direct messages in this table.
	 *
	 * @param db
	 *            the db
	 * @param lastSeenAt
	 *            the last seen time
	 */
	public static void updateAllUnreadFlag(SQLiteDatabase db, String lastSeenAt) {
		updateAllUnreadFlag(db, lastSeenAt, TABLE_FEED);
	}

	public static void updateUnreadFlag(SQLiteDatabase db, String feedID, String isRead) {
		updateUnreadFlag(db, feedID, isRead, TABLE_FEED);
	}
}
