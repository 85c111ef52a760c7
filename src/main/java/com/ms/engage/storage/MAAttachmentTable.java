/*
 * Keeps a local SQLite table of message attachments, one row per attachment per conversation, and
 * offers static helpers to insert, update, query and delete those rows. loadAttachments reads a
 * conversation's rows through getRecord and reuses any MFile already held in the shared
 * DocsCache.masterDocsList. When no cached MFile exists, it builds one from the row, checks
 * whether a full copy already sits in the downloads folder, and puts it into that cache. The
 * MFile-based addRecord and updateRecord overloads turn the object's fields and flags into strings
 * and pass them on to the column-by-column versions.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;

import java.io.File;
import java.util.HashMap;

public class MAAttachmentTable implements BaseColumns {

    public static final String TAG = "MAAttachmentTable";

    public static final String TABLE_ATTACHMENT = "ma_attachment_table";

    public static final String COLUMN_CONVERSATION_ID = "conv_id";

    public static final String COLUMN_ATTACHMENT_ID = "att_id";

    public static final String COLUMN_DOWNLOAD_URL = "download_url";

    public static final String COLUMN_FROM_USER_NAME = "from_user_name";

    /**
     * When rows are written through the MFile-based addRecord or updateRecord, this column holds
     * the msgId argument, not msgTime, and the three-argument deleteAttachments matches message
     * ids against it.
     */
    public static final String COLUMN_MESSAGE_TIME = "message_time";

    public static final String COLUMN_ATTACHMENT_SIZE = "att_size";

    /**
     * The MFile-based overloads store their msgTime argument in this column.
     */
    public static final String COLUMN_MESSAGE_SENDER = "message_sender";

    public static final String COLUMN_ATTACHMENT_TYPE = "att_type";

    public static final String COLUMN_ISFOLDER = "isfolder";

    public static final String COLUMN_ISCOMMENT_ENABLED = "iscomment_enabled";

    public static final String COLUMN_ISFAV_STRING = "isfav_string";

    /**
     * Stored as an integer; deleteAttachmentsWithoutFailedMessages keeps rows whose value is 4, 0
     * or 1.
     */
    public static final String COLUMN_ACK = "ack";

    public static final String COLUMN_ATTACHMENT_NAME = "att_name";

    public static final String COLUMN_PREVIEW_URL = "preview_url";

    /**
     * Returns a map from attachment id to MFile for one conversation. The map is empty when the
     * cursor is null or has no rows. Rows with the same attachment id collapse into one entry, and
     * the last row wins.
     */
    public static HashMap<String, MFile> loadAttachments(SQLiteDatabase database, String conversationID, Context Ctx) {
        HashMap<String, MFile> attchmentIds = new HashMap<>();

        Cursor query = MAAttachmentTable.getRecord(database, conversationID);

        if (query != null) {
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    // Checking the shared cache first means the same MFile instance is reused
                    // across loads. A cached file skips both the row copy and the disk check
                    // below.
                    MFile attachment = (MFile) DocsCache.masterDocsList.get(query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_ID)));

                    if (attachment == null) {
                        attachment = new MFile(query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_ID)),
                                query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_NAME)), "", query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_DOWNLOAD_URL)),
                                query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_PREVIEW_URL)), query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_MESSAGE_TIME)),
                                query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_SIZE)), "", query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_MESSAGE_SENDER)),
                                "", "", query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_TYPE)), query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_FROM_USER_NAME)),
                                "", "", "", "", query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ISFOLDER)), query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ISFAV_STRING)),
                                query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ISCOMMENT_ENABLED)), "", "");

                        // The expected local copy is the downloads folder from the string resource
                        // joined with the attachment name.
                        File localFile = new File(Ctx.getResources().getString(R.string.sdcard_docs_downloaded_path), attachment.name);
                        try {
                            // A null size skips the check. A non-numeric size makes parseLong
                            // throw, which the catch absorbs, so the file stays not downloaded but
                            // is still cached.
                            if (!attachment.isFileDownloadingFromNotification && localFile.exists() && attachment.size != null) {
                                // For example, with size "2048", a 2048-byte file counts as
                                // downloaded. A 1000-byte file is taken as incomplete and deleted
                                // so it can be fetched again.
                                if (localFile.length() >= Long.parseLong(attachment.size)) {
                                    attachment.localStorageViewPath = localFile.getAbsolutePath();
                                    attachment.localStorageDownloadedPath = localFile.getAbsolutePath();
                                    attachment.isDownloaded = true;
                                } else {
                                    localFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only newly built files are added, so later loads of any conversation
                        // find this instance.
                        DocsCache.masterDocsList.put(attachment.id, attachment);
                    }
                    attchmentIds.put(query.getString(query.getColumnIndex(MAAttachmentTable.COLUMN_ATTACHMENT_ID)), attachment);
                } while (query.moveToNext());
            }
            // The cursor is closed here, so callers only receive the map.
            query.close();
        }
        return attchmentIds;
    }

    /**
     * The caller must close the returned cursor. Because the filter is on attachment id alone,
     * rows from several conversations can come back.
     */
    public static Cursor getAttachmentWithID(SQLiteDatabase database, String attachmentID) {
        return database.query(TABLE_ATTACHMENT, new String[]{COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,
                        COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE,
                        COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK},
                COLUMN_ATTACHMENT_ID + "=?", new String[]{String.valueOf(attachmentID)}, null, null, null, null);
    }

    /**
     * The caller must close the returned cursor; loadAttachments does so.
     */
    public static Cursor getRecord(SQLiteDatabase database, String conversationId) {
        return database.query(TABLE_ATTACHMENT, new String[]{COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,
                        COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE,
                        COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK},
                COLUMN_CONVERSATION_ID + "=?", new String[]{String.valueOf(conversationId)}, null, null, null, null);
    }

    /**
     * Removes every row for every conversation.
     */
    public static void deleteAttachments(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_ATTACHMENT);
    }

    public static void deleteAttachments(SQLiteDatabase database, String conversationId) {
        database.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=?", new Object[]{String.valueOf(conversationId)});
    }

    /**
     * msgId is matched against the message time column, and the number of deleted rows is logged.
     */
    public static void deleteAttachments(SQLiteDatabase database, String conversationId, String msgId) {

        int val = database.delete(TABLE_ATTACHMENT, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_MESSAGE_TIME + "=?",
                new String[]{String.valueOf(conversationId), String.valueOf(msgId)});
        CommonHelpers.logDConcat("Attachment delete", val, TAG);
    }

    public static void deleteAttachmentsBasedOnId(SQLiteDatabase database, String conversationId, String attachmentID) {
        database.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_ATTACHMENT_ID + "=?",
                new Object[]{String.valueOf(conversationId), String.valueOf(attachmentID)});
    }

    /**
     * A row with a NULL ack is not deleted either, since NOT IN against NULL does not evaluate to
     * true in SQL.
     */
    public static void deleteAttachmentsWithoutFailedMessages(SQLiteDatabase database, String conversationId) {
        database.execSQL("DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_ACK + " NOT IN (4, 0, 1)",
                new Object[]{String.valueOf(conversationId)});
    }

    /**
     * Writes whatever columns contentValues holds to the rows matching both conversation and
     * attachment id.
     */
    public static void updateAttachmentVideoPreviewUrl(SQLiteDatabase database, String conversationId, String attachmentID, ContentValues contentValues) {
        database.update(TABLE_ATTACHMENT, contentValues, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_ATTACHMENT_ID + "=?",
                new String[]{String.valueOf(conversationId), String.valueOf(attachmentID)});
    }

    /**
     * msgId, msgTime and senderName go into the messageTime, messageSender and fromUserName
     * positions of the full overload. Boolean flags are turned into text through a builder.
     */
    public static void addRecord(SQLiteDatabase database, String conversationId, MFile uploadedAttachmentObject, String msgId,
                                 String msgTime, String senderName, int ack) {
        addRecord(database, conversationId, uploadedAttachmentObject.id, uploadedAttachmentObject.name, uploadedAttachmentObject.documentUrl, uploadedAttachmentObject.docPreviewUrl,
                msgId, uploadedAttachmentObject.size, msgTime, uploadedAttachmentObject.contentType, senderName, CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isFolder).toString(),
                CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isFavourite).toString(), CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isCommentEnabled).toString(), ack);
    }

    /**
     * Inserts a new row on every call without checking for an existing one, so calling it twice
     * with the same ids leaves duplicate rows.
     */
    public static void addRecord(SQLiteDatabase database, String conversationId, String attachmentId, String name, String downloadUrl,
                                 String previewUrl, String messageTime, String size, String messageSender, String attachmentType,
                                 String fromUserName, String isFolder, String isfav_string, String comment_enabled, int ack) {
        ContentValues values = CommonHelpers.contentValuesOf(COLUMN_CONVERSATION_ID, conversationId, COLUMN_ATTACHMENT_ID, attachmentId);
        values.put(COLUMN_ATTACHMENT_NAME, name);
        values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        values.put(COLUMN_PREVIEW_URL, previewUrl);
        values.put(COLUMN_MESSAGE_TIME, messageTime);
        values.put(COLUMN_ATTACHMENT_SIZE, size);
        values.put(COLUMN_MESSAGE_SENDER, messageSender);
        values.put(COLUMN_ATTACHMENT_TYPE, attachmentType);
        values.put(COLUMN_FROM_USER_NAME, fromUserName);
        values.put(COLUMN_ISFOLDER, isFolder);
        values.put(COLUMN_ISFAV_STRING, isfav_string);
        CommonHelpers.putStringAndInt(values, COLUMN_ISCOMMENT_ENABLED, comment_enabled, ack, COLUMN_ACK);

        database.insert(TABLE_ATTACHMENT, null, values);
    }

    public static void updateRecord(SQLiteDatabase database, String conversationId, MFile uploadedAttachmentObject, String msgId,
                                    String msgTime, String senderName, int ack) {
        updateRecord(database, conversationId, uploadedAttachmentObject.id, uploadedAttachmentObject.name, uploadedAttachmentObject.documentUrl, uploadedAttachmentObject.docPreviewUrl,
                msgId, uploadedAttachmentObject.size, msgTime, uploadedAttachmentObject.contentType, senderName, CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isFolder).toString(),
                CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isFavourite).toString(), CommonHelpers.newBuilder("").append(uploadedAttachmentObject.isCommentEnabled).toString(), ack);
    }

    public static void updateRecord(SQLiteDatabase database, String conversationId, String attachmentId, String name, String downloadUrl,
                                    String previewUrl, String messageTime, String size, String messageSender, String attachmentType,
                                    String fromUserName, String isFolder, String isfav_string, String comment_enabled, int ack) {
        // The attachment id is not written here because it is only used in the WHERE clause, which
        // leaves it unchanged on matched rows.
        ContentValues values = CommonHelpers.contentValuesOf(COLUMN_CONVERSATION_ID, conversationId, COLUMN_ATTACHMENT_NAME, name);
        values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        values.put(COLUMN_PREVIEW_URL, previewUrl);
        values.put(COLUMN_MESSAGE_TIME, messageTime);
        values.put(COLUMN_ATTACHMENT_SIZE, size);
        values.put(COLUMN_MESSAGE_SENDER, messageSender);
        values.put(COLUMN_MESSAGE_SENDER, messageSender);
        values.put(COLUMN_ATTACHMENT_TYPE, attachmentType);
        values.put(COLUMN_FROM_USER_NAME, fromUserName);
        values.put(COLUMN_ISFOLDER, isFolder);
        values.put(COLUMN_ISFAV_STRING, isfav_string);
        values.put(COLUMN_ISCOMMENT_ENABLED, comment_enabled);
        values.put(COLUMN_ACK, ack);

        // Matches by conversation and attachment id, so rows for that id in other conversations
        // are left as they are.
        database.update(TABLE_ATTACHMENT, values, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_ATTACHMENT_ID + "=?",
                new String[]{String.valueOf(conversationId), String.valueOf(attachmentId)});
    }
}
