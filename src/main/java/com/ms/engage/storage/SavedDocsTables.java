/*
 * Keeps downloaded documents as rows in a SQLite table and rebuilds them into DocsCache when the
 * app loads. addFile turns an MFile into addRecord's arguments. addRecord inserts the row, then
 * copies that document's comments and followers out of DocsCache.masterDocsList into CommentTable
 * and DocFollowingTable, so the document must already be in that map when it is saved. loadToCache
 * reads every row back, re-attaches followers by the row _ID and comments by document id, and
 * keeps only files whose local path still exists on disk. Booleans are stored as "Y"/"N" text, and
 * comment rows use the fixed pair 1, 1 throughout.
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
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.utils.Utility;

/**
 * Holds only column names and static helpers. The _ID row key comes from BaseColumns and is what
 * ties a saved row to its follower rows in DocFollowingTable.
 */
public class SavedDocsTables implements BaseColumns {

    public static final String TABLE_SAVED_DOCUMENTS = "saved_documents_table";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PREVIEW_IMG_URL = "preview_img_url";
    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_UPLOADED_BY = "uploaded_by";
    /**
     * Holds the size string given to addRecord, although the SQL column is called upload_access,
     * so every query must go through this constant rather than a column name typed by hand.
     */
    public static final String COLUMN_SIZE = "upload_access";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_FOLLOWERS_COUNT = "followers_count";
    /**
     * addFile fills this column from the file's updatedAt, and loadToCache passes it back as the
     * date argument of AdvancedDocument.
     */
    public static final String COLUMN_DATE = "submission_date";
    public static final String COLUMN_DOCUMENT_ID = "document_id";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_LOCAL_STORAGE_PATH = "localStoragePath";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_PARENT_DOCID = "parentDocID";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_DOC_FEEDID = "docFeedId";
    public static final String COLUMN_VERSION_NUM = "versionNumber";
    public static final String COLUMN_CARRIER_FEEDID = "carrierFeedId";
    /**
     * Written as "Y" or "N". loadToCache compares the stored text with "Y", so any other text
     * reads back as false.
     */
    public static final String COLUMN_IS_FAVOURITE = "isFavourite";
    /**
     * Holds the file's isCommentEnabled flag, in the same "Y"/"N" form as isFavourite.
     */
    public static final String COLUMN_IS_COLL_ENABLED = "isCollEnabled";

    public static final String COLUMN_DOC_DESCRIPTION = "doc_description";
    public static final String COLUMN_DOC_TYPE = "doc_type";
    public static final String COLUMN_MLINK_URL = "mlink_url";
    public static final String COLUMN_DOC_ROLE = "doc_role";


    /**
     * Returns the id from SQLiteDatabase.insert, which is -1 when the insert fails; the comment
     * and follower copies still run with that id. Comments and followers are not taken from the
     * arguments but looked up again by doc_id in DocsCache.masterDocsList.
     */
    public static long addRecord(SQLiteDatabase db , String name, String previewImgUrl, String downloadUrl, String uploadedBy, String size,
                                 int followers_count, String creatorId, String date, String conversationId, String doc_id, String localStoragePath,
                                 String message, String parentDocID, String contentType, String docFeedId, String versionNumber, String carrierFeedId,
                                 boolean isFavourite, boolean isCollEnabled, String docDescription, String docType, String Mlink_url, String role){

        ContentValues cv = CommonHelpers.buildContentValues(COLUMN_NAME, name, COLUMN_PREVIEW_IMG_URL, previewImgUrl);
        cv.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        CommonHelpers.putContentValuesPair(cv, COLUMN_UPLOADED_BY, uploadedBy, followers_count, COLUMN_FOLLOWERS_COUNT);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_CREATOR_ID, creatorId);
        cv.put(COLUMN_DATE, date);
        cv.put(COLUMN_DOCUMENT_ID, doc_id);
        cv.put(COLUMN_CONVERSATION_ID, conversationId);
        cv.put(COLUMN_LOCAL_STORAGE_PATH, localStoragePath);
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_PARENT_DOCID, parentDocID);
        cv.put(COLUMN_CONTENT_TYPE, contentType);
        cv.put(COLUMN_DOC_FEEDID, docFeedId);
        cv.put(COLUMN_VERSION_NUM, versionNumber);
        cv.put(COLUMN_CARRIER_FEEDID, carrierFeedId);
        // Booleans are stored as text so that loadToCache can read them back with a plain string
        // compare.
        cv.put(COLUMN_IS_FAVOURITE, isFavourite?"Y":"N");
        cv.put(COLUMN_IS_COLL_ENABLED, isCollEnabled?"Y":"N");
        cv.put(COLUMN_DOC_DESCRIPTION, docDescription);
        cv.put(COLUMN_DOC_TYPE, docType);
        cv.put(COLUMN_MLINK_URL, Mlink_url);
        cv.put(COLUMN_DOC_ROLE, role);


        // The insert has to come before the child rows, because the follower rows are keyed by the
        // row id returned here.
        long rowInsertId = db.insert(TABLE_SAVED_DOCUMENTS, null, cv);

        //auto add comments
        Log.d("SavedDocsTable","addComments::docID::start");
        // Comment rows are keyed by the cached file's document id, while follower rows are keyed
        // by rowInsertId, so the two child tables link back to this table in different ways.
        addComments(db, rowInsertId, doc_id);

        //auto add followers
        addFollowers(db, rowInsertId, doc_id);
        Log.d("SavedDocsTable","addComments::docID::end");

        return rowInsertId;
    }


    /* This is wrapper function during serialisation of doc to store in cache
    *  This function is called just after addRecord() to add all comments
    * */
    public static void addComments(SQLiteDatabase db, long rowId, String docID){
        // A document that is missing from the cache, or is a folder, adds no comments. rowId
        // appears only in the log; each comment is stored under file.id with the fixed 1, 1 pair
        // that loadToCache and deleteDownloadedDocuments also use.
        com.ms.engage.Cache.AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
        if (doc != null && !doc.isFolder){
            // The cast relies on every non-folder entry in masterDocsList being an MFile.
            com.ms.engage.Cache.MFile file = (com.ms.engage.Cache.MFile) doc;
            Log.d("SavedDocsTable","addComments::doc::"+file);
            int count = file.comments.size();
            for (int ind=0;ind<count;ind++){
                Comment comment = file.comments.get(ind);
                Log.d("SavedDocsTable","addComments::docID::"+rowId);
                // The id returned by CommentTable is only logged.
                long obj = CommentTable.addRecord(db,comment.id,comment.getName(),comment.message,comment.fromUserId,comment.platform,comment.createdAt,comment.updatedAt,comment.fullMessage,file.id,1,1,comment.likeCount,comment.iLiked,comment.senderImgURL,comment.commentTitle,comment.titleForFeed,comment.commentType);
                Log.d("SavedDocsTable","addComments::"+obj);
            }
        }
    }

    /*
     * This method is called during serialisation of doc to store in cache
     */
    public static long addFile(MFile file, SQLiteDatabase db) {

        // conversationId is always saved as an empty string here. The file's updatedAt goes into
        // the date column and isCommentEnabled into isCollEnabled.
        long rowInsertId = SavedDocsTables.addRecord(db, file.name, file.docPreviewUrl, file.documentUrl, file.uploadedBy, file.size,
                file.followerCount, file.fromUserId, file.updatedAt, "", file.id, file.localStorageDownloadedPath, file.message,
                file.parentDocID, file.contentType, file.docFeedId, file.versionNumber, file.carrierFeedId, file.isFavourite,
                file.isCommentEnabled,file.description,file.docType,file.mLink,file.docRole);

        return rowInsertId;
    }

    /**
     * Stores one DocFollowingTable row per follower, keyed by the saved row id turned into a
     * string; loadToCache passes the same string to DocFollowingTable.getRecord.
     */
    public static void addFollowers(SQLiteDatabase db, long myOwnId, String docId){
        com.ms.engage.Cache.AdvancedDocument doc = DocsCache.masterDocsList.get(docId);
        if (!doc.isFolder){
            com.ms.engage.Cache.MFile file = (com.ms.engage.Cache.MFile) doc;
            int count = file.followers.size();
            for (int ind=0;ind<count;ind++){
                EngageUser user = file.followers.get(ind);
                // Null entries in the followers list are skipped, so the number of rows written
                // can be less than count.
                if (user != null){
                    String userId = user.id;
                    long obj = DocFollowingTable.addRecord(db, myOwnId + "",  userId);
                }
            }
        }
    }

    /**
     * Returns an open cursor over every row with all columns. The caller must close it, as
     * loadToCache does in its finally block.
     */
    public static Cursor getAllRecords(SQLiteDatabase db){
        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,
                new String[]{ _ID , COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY,
                        COLUMN_SIZE , COLUMN_DATE , COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH , COLUMN_MESSAGE, COLUMN_PARENT_DOCID , COLUMN_CONTENT_TYPE ,COLUMN_DOC_FEEDID , COLUMN_VERSION_NUM , COLUMN_CARRIER_FEEDID , COLUMN_IS_FAVOURITE ,COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID , COLUMN_FOLLOWERS_COUNT,COLUMN_DOC_DESCRIPTION ,COLUMN_DOC_TYPE ,COLUMN_MLINK_URL ,COLUMN_DOC_ROLE},
                null, null, null, null, null, null);

        return cursor;
    }

    /**
     * rowId is a long, so it is written straight into the where clause. The cursor has at most one
     * row, since _ID is the row key, and the caller must close it.
     */
    public static Cursor getRecord(SQLiteDatabase db, long rowId){

        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,
                new String[]{ _ID , COLUMN_NAME , COLUMN_PREVIEW_IMG_URL , COLUMN_DOWNLOAD_URL , COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY,
                        COLUMN_SIZE , COLUMN_DATE , COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH , COLUMN_MESSAGE, COLUMN_PARENT_DOCID , COLUMN_CONTENT_TYPE ,COLUMN_DOC_FEEDID , COLUMN_VERSION_NUM , COLUMN_CARRIER_FEEDID , COLUMN_IS_FAVOURITE ,COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID , COLUMN_FOLLOWERS_COUNT,COLUMN_DOC_DESCRIPTION ,COLUMN_DOC_TYPE ,COLUMN_MLINK_URL ,COLUMN_DOC_ROLE},
                _ID + "=" + rowId,
                null, null, null, null, null);

        return cursor;
    }

    /**
     * Rebuilds DocsCache.downloadDocuments from the table. The list is cleared only when at least
     * one row exists, so an empty table leaves the earlier contents in place. Any exception stops
     * the loop for all remaining rows and is only printed; the cursor is always closed in finally.
     */
    public static void loadToCache(SQLiteDatabase db){

        Cursor savedFileCursor = null;
        savedFileCursor = getAllRecords(db);

        if (savedFileCursor!=null)
        {
            try
            {
                int count = savedFileCursor.getCount();
                Log.d("SavedDocsTable::loadtocache----", "" + count);
                if (count > 0) {

                    if (savedFileCursor.moveToFirst()) {
                        DocsCache.downloadDocuments.clear();
                        while (true) {
                            String name = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_NAME));
                            String uploadedBy = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_UPLOADED_BY));
                            String docId = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOCUMENT_ID));
                            String size = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_SIZE));
                            String date = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DATE));
                            String creatorId = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_CREATOR_ID));
                            String message = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_MESSAGE));
                            String contentType = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_CONTENT_TYPE));
                            String i = "N";
                            com.ms.engage.Cache.AdvancedDocument doc = new AdvancedDocument(docId, name, message, date, size, creatorId, uploadedBy, i, savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_DESCRIPTION)), savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_TYPE)));
                            // The MFile starts from the AdvancedDocument fields; the lines below
                            // fill in the fields that constructor does not take.
                            com.ms.engage.Cache.MFile file = new com.ms.engage.Cache.MFile(doc);
                            file.contentType = contentType;
                            file.uploadedBy = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_UPLOADED_BY));
                            file.docFeedId = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_FEEDID));
                            file.followerCount = savedFileCursor.getInt(savedFileCursor.getColumnIndex(COLUMN_FOLLOWERS_COUNT));
                            file.versionNumber = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_VERSION_NUM));
                            file.parentDocID = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_PARENT_DOCID));
                            // A stored version of 0 is shown as version 1. For example "0" becomes
                            // "1", while "3" stays "3".
                            int num = Integer.parseInt(file.versionNumber);
                            if (num == 0)
                                file.versionNumber = "1";
                            file.carrierFeedId = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_CARRIER_FEEDID));
                            file.documentUrl = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOWNLOAD_URL));
                            file.docPreviewUrl = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_PREVIEW_IMG_URL));
                            // The stored preview URL is not used as it is, but passed through
                            // Utility.checkURLForValidSession first.
                            file.docPreviewUrl = Utility.checkURLForValidSession(file.docPreviewUrl);
                            // Every restored file is marked as viewed.
                            file.isViewed = true;
                            file.localStorageDownloadedPath = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_LOCAL_STORAGE_PATH));
                            // Rows written by addRecord always hold "Y" or "N", so equals("Y")
                            // rebuilds the original boolean.
                            file.isFavourite = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_IS_FAVOURITE)).equals("Y");
                            file.isCommentEnabled = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_IS_COLL_ENABLED)).equals("Y");
                            file.description = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_DESCRIPTION));
                            file.docType = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_TYPE));
                            file.mLink = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_MLINK_URL));
                            file.docRole = savedFileCursor.getString(savedFileCursor.getColumnIndex(COLUMN_DOC_ROLE));

                            // add followers
                            file.followers = DocFollowingTable.getRecord(db, savedFileCursor.getLong(savedFileCursor.getColumnIndex(_ID)) + "");

                            // add comments
                            file.comments = CommentTable.loadComments(db, file.id, 1, 1);
                            Log.d("SavedDocsTable::loadtocache----", "comments of file" + file.comments);


                            // Only a file whose local path is non-empty and exists on disk goes
                            // back into the cache. Rows for files missing from disk stay in the
                            // table but are skipped here.
                            boolean isFileExists = false;
                            String localStoragePathURL = file.localStorageDownloadedPath;
                            if (localStoragePathURL != null && localStoragePathURL.length() > 0) {
                                java.io.File f = new java.io.File(localStoragePathURL);
                                if (f.exists()) {
                                    isFileExists = true;
                                }
                            }

                            if(isFileExists) {
                                DocsCache.getInstance().addDownloadedDocument(file, false);
                                Log.d("SavedDocsTable::loadtocache----", "file added" + file.id);
                            }
                            // The loop ends once moveToNext reports there is no next row.
                            if (!savedFileCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally
            {
                savedFileCursor.close();
            }
        }

    }

    /**
     * Removes every row with this document id. sqlEscapeString quotes the value, and
     * String.valueOf turns a null id into the text "null". Comment and follower rows are not
     * touched.
     */
    public static void deleteDownloadedDocument(SQLiteDatabase db, String documentID){

        Log.d("SavedDocsTable", "deleteDownloadedDocument() - begin");

        db.execSQL("DELETE FROM " + TABLE_SAVED_DOCUMENTS + " WHERE " + COLUMN_DOCUMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(documentID)));
    }

    /**
     * Clears all saved rows and every comment stored under the 1, 1 pair. DocFollowingTable rows
     * are not deleted here.
     */
    public static void deleteDownloadedDocuments(SQLiteDatabase db) {

        Log.d("SavedDocsTable", "deleteDownloadedDocuments() - begin");
        db.execSQL("DELETE FROM " + TABLE_SAVED_DOCUMENTS);
        CommentTable.deleteAllComments(db, 1, 1);
    }

    /**
     * Adds one comment for a cached non-folder document. Like addComments, it keys the comment by
     * the cached document's id rather than by the numeric row id.
     */
    public static void addComment(SQLiteDatabase db, long doc_id,  String docid_, Comment comment){
        com.ms.engage.Cache.AdvancedDocument doc = DocsCache.masterDocsList.get(docid_);
        if (!doc.isFolder) {
            long objId = CommentTable.addRecord(db, comment.id, comment.getName(), comment.message, comment.fromUserId, comment.platform, comment.createdAt, comment.updatedAt, comment.fullMessage, doc.id, 1, 1, comment.likeCount, comment.iLiked, comment.senderImgURL, comment.commentTitle, comment.titleForFeed, comment.commentType);
        }
    }

    /**
     * Deletes by the numeric doc_id and the comment's id, using the same 1, 1 pair that is used
     * when comments are added.
     */
    public static void deleteComment(SQLiteDatabase db, long doc_id,  String docid_, Comment comment){
        CommentTable.deleteComment(db, doc_id, comment.id, 1, 1);
    }

    /**
     * Queries the table only to read the cursor's column names, then compares them ignoring case.
     * For example, "DOC_ROLE" matches doc_role.
     */
    public static boolean isExistColumn(String columnName, SQLiteDatabase db){
        boolean isExist = false;
        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,null,null,null,null,null,null);

        String[] current_columns= cursor.getColumnNames();
        int count = current_columns.length;
        for (int i=0;i<count;i++)
        {
            if (columnName.equalsIgnoreCase(current_columns[i]))
            {
                isExist=true;
                break;
            }
        }
        cursor.close();

        return isExist;
    }

    /**
     * Returns the _ID of the first row with this document id, or -1 when no row matches.
     */
    public static long getRecordIDfromDocID(SQLiteDatabase db, String doc_id){
        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,
                new String[]{_ID},
                COLUMN_DOCUMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(doc_id)),
                null, null, null, null, null);
        long retID = -1;
        int count = cursor.getCount();
        if (count > 0 && cursor.moveToFirst())
        {
            retID = cursor.getLong(cursor.getColumnIndex(_ID));
        }
        cursor.close();
        return retID;
    }

    /**
     * Returns the stored version text without parsing it, or null when no row has this document
     * id.
     */
    public static String getFileVersionNumber(SQLiteDatabase db, String docID)
    {
        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,
                new String[]{COLUMN_VERSION_NUM},
                COLUMN_DOCUMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(docID)),
                null, null, null, null, null);
        String retVal = null;
        int count = cursor.getCount();
        if (count > 0 && cursor.moveToFirst())
        {
            retVal = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION_NUM));
        }
        cursor.close();
        return retVal;
    }

    /**
     * Sets the version on every row with this document id. The cursor is used to check that a
     * match exists, and each pass sends the same update, so two matching rows get the same value
     * twice.
     */
    public static void updateFileVersionNumber(SQLiteDatabase db, String docID, String value)
    {
        String selection = COLUMN_DOCUMENT_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(docID));
        Cursor cursor = db.query(TABLE_SAVED_DOCUMENTS,
                new String[]{_ID , COLUMN_NAME , COLUMN_PREVIEW_IMG_URL , COLUMN_DOWNLOAD_URL , COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY,
                        COLUMN_SIZE , COLUMN_DATE , COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH , COLUMN_MESSAGE, COLUMN_PARENT_DOCID , COLUMN_CONTENT_TYPE ,COLUMN_DOC_FEEDID , COLUMN_VERSION_NUM , COLUMN_CARRIER_FEEDID , COLUMN_IS_FAVOURITE ,COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID , COLUMN_FOLLOWERS_COUNT,COLUMN_DOC_DESCRIPTION ,COLUMN_DOC_TYPE ,COLUMN_MLINK_URL ,COLUMN_DOC_ROLE},
                selection,
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues updatedValues = new ContentValues();
                    updatedValues.put(COLUMN_VERSION_NUM, value);

                    db.update(TABLE_SAVED_DOCUMENTS,
                            updatedValues, selection, null);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        // Closes the cursor on paths where the block above did not, for example when no row
        // matched.
        if ( (cursor != null) && !cursor.isClosed())
            cursor.close();
    }

}
