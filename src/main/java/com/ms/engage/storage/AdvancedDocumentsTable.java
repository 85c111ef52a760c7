/*
 * Stores cached document objects as rows of one SQLite table and rebuilds the in-memory document
 * cache from those rows. Full-row writes from addFile and addFolder go through
 * insertOrUpdateDocument. It tries an insert and falls back to an update keyed on the document id.
 * Boolean flags are stored as "Y"/"N" strings, and the parent id "0" marks top-level items, a
 * convention that the root delete methods and loadToCache both rely on. addFollowers, addComments
 * and addComment take their data from DocsCache.masterDocsList, so the document must already be
 * cached when they run. loadToCache is the reverse path: it reads every row, builds MFolder and
 * MFile objects and links each one into its parent folder in the shared cache.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * Holds only static helpers and column names; every method works on the database object the caller
 * passes in and opens no transaction of its own.
 */
public class AdvancedDocumentsTable implements BaseColumns {
    public static final String COLUMN_PARENT_DOCID = "parentDocID" ;
    public static final String COLUMN_DOCUMENT_ID = "document_id" ;
    public static final String COLUMN_TYPE = "type" ;
    
    
    public static final String COLUMN_CONTENT_TYPE = "contentType" ;
    public static final String COLUMN_DOC_FEEDID = "docFeedId" ;
    public static final String COLUMN_VERSION_NUM = "versionNumber" ;
    public static final String COLUMN_CARRIER_FEEDID = "carrierFeedId" ;
    public static final String COLUMN_LOCAL_STORAGE_PATH = "localStoragePath" ;
    public static final String COLUMN_IS_DOWNLOADED = "isDownloaded" ;
    public static final String COLUMN_DATE = "submission_date" ;
    public static final String COLUMN_NAME = "name" ;
    public static final String COLUMN_DOWNLOAD_URL = "download_url" ;
    public static final String COLUMN_MESSAGE = "message" ;
    public static final String COLUMN_IS_FOLDER = "isFolder" ;
    public static final String COLUMN_IS_FAVOURITE = "isFavourite";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id" ;
    public static final String COLUMN_UPLOADED_BY = "uploaded_by" ;
    public static final String COLUMN_FOLLOWERS_COUNT = "followers_count" ;
    /**
     * The size value lives in the column named upload_access; every read and write in this class
     * goes through this constant, so code here never spells the column name directly.
     */
    public static final String COLUMN_SIZE = "upload_access" ;
    public static final String COLUMN_CREATOR_ID = "creator_id";
    
    
    public static final String COLUMN_FILE_COUNT = "fileCount";
    public static final String COLUMN_FOLDER_COUNT = "folderCount";
    public static final String COLUMN_IS_EXPLORED = "isExplored";
    public static final String COLUMN_IS_COLL_ENABLED = "isCollEnabled";
    public static final String COLUMN_DOC_DESCRIPTION = "doc_description";
    public static final String COLUMN_DOC_TYPE = "doc_type";
    public static final String COLUMN_FOLDER_REL = "folder_rel";
    public static final String COLUMN_FOLDER_CAN_UPLOAD = "can_upload";
    public static final String COLUMN_MLINK_URL = "mlink_url";
    public static final String COLUMN_PREVIEW_IMG_URL ="preview_img_url";
    public static final String COLUMN_DOC_ROLE = "doc_role";
  
    /**
     * One table holds both files and folders; the isFolder column ("Y" or "N") tells them apart,
     * and the delete and load methods filter on it or branch on it.
     */
    public static final String TABLE_ADVANCED_DOCUMENTS = "advanced_documents_table" ;
    
    /**
     * Renames every row whose document id matches and returns how many rows changed, so a result
     * of 0 means the id is not stored.
     */
    public static int updateDocForNewName(SQLiteDatabase db,String document_id,String newName){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, newName);
        return db.update(TABLE_ADVANCED_DOCUMENTS, cv
                , COLUMN_DOCUMENT_ID +" = ?", new String[] { document_id });
    }
    
    /**
     * Persists only the download flag and local path, leaving other columns unchanged; loadToCache
     * treats a row as downloaded only if the flag is "Y" and this path is non-empty, so both
     * values must be written together.
     */
    public static int updateDocForDownloadFlag(SQLiteDatabase db,MFile doc){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IS_DOWNLOADED, doc.isDownloaded ? "Y" : "N");
        cv.put(COLUMN_LOCAL_STORAGE_PATH,doc.localStorageViewPath);
        return db.update(TABLE_ADVANCED_DOCUMENTS, cv
                , COLUMN_DOCUMENT_ID +" = ?", new String[] { doc.id });
    }
    /**
     * Overwrites every column of the row matched by document_id but stores localFile.id as its
     * document id, so when the two ids differ the row is re-keyed to localFile.id. Folder-only
     * columns are reset: both counts to 0, explored and can-upload to "N", folder relation and
     * conversation id to empty strings. The return value is the count of rows updated, 0 when no
     * row has document_id.
     */
    public static long updateFileRecord(SQLiteDatabase db,MFile localFile,String document_id){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, localFile.name);
        cv.put(COLUMN_PREVIEW_IMG_URL, localFile.docPreviewUrl);
        cv.put(COLUMN_DOWNLOAD_URL, localFile.documentUrl);
        cv.put(COLUMN_UPLOADED_BY, localFile.uploadedBy);
        cv.put(COLUMN_FOLLOWERS_COUNT, localFile.followerCount);
        cv.put(COLUMN_SIZE, localFile.size);
        cv.put(COLUMN_CREATOR_ID, localFile.fromUserId);
        cv.put(COLUMN_DATE,localFile.updatedAt);
        cv.put(COLUMN_DOCUMENT_ID, localFile.id);
        cv.put(COLUMN_CONVERSATION_ID, "");
        cv.put(COLUMN_LOCAL_STORAGE_PATH,localFile.localStorageViewPath);
        cv.put(COLUMN_TYPE, localFile.type);
        cv.put(COLUMN_MESSAGE, localFile.message);
        cv.put(COLUMN_IS_FOLDER, localFile.isFolder? "Y" : "N");
        cv.put(COLUMN_PARENT_DOCID, localFile.parentDocID);
        cv.put(COLUMN_CONTENT_TYPE, localFile.contentType);
        cv.put(COLUMN_DOC_FEEDID,localFile.docFeedId);
        cv.put(COLUMN_VERSION_NUM, localFile.versionNumber);
        cv.put(COLUMN_CARRIER_FEEDID,localFile.carrierFeedId);
        cv.put(COLUMN_IS_DOWNLOADED, localFile.isDownloaded? "Y" : "N");
        cv.put(COLUMN_IS_FAVOURITE, localFile.isPinned? "Y" : "N");
        cv.put(COLUMN_FILE_COUNT, 0);
        cv.put(COLUMN_FOLDER_COUNT, 0);
        cv.put(COLUMN_IS_EXPLORED, "N");
        cv.put(COLUMN_IS_COLL_ENABLED, localFile.isCommentEnabled ? "Y" : "N");
        cv.put(COLUMN_DOC_DESCRIPTION, localFile.description);
        cv.put(COLUMN_DOC_TYPE, localFile.docType);
        cv.put(COLUMN_FOLDER_REL, "");
        cv.put(COLUMN_FOLDER_CAN_UPLOAD, "N");
        cv.put(COLUMN_MLINK_URL, localFile.mLink);
        cv.put(COLUMN_DOC_ROLE,localFile.docRole);

        return db.update(TABLE_ADVANCED_DOCUMENTS, cv
                , COLUMN_DOCUMENT_ID +" = ?", new String[] { document_id });
    }

    
    /**
     * Marks one row by setting its parent to "-1000", the exact string
     * deleteDocumentsWithTempParentID deletes by, so marking rows here and calling that method
     * later removes the marked rows unless something rewrites their parent in between.
     */
    public static int updateParentDoc(SQLiteDatabase db,String doc_id){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PARENT_DOCID, "-1000");
        
        int rowsUpdated =  db.update(TABLE_ADVANCED_DOCUMENTS, cv 
                , COLUMN_DOCUMENT_ID +" = ?", new String[] { doc_id });

        Log.d("AdvancedDocumentsTable", "updateParentDocwithTempParentID() - updatedRows" + rowsUpdated);
        return rowsUpdated ;
    }
        
    /**
     * Shared write path for files and folders. It first tries an insert; if the insert breaks a
     * table constraint, it updates the rows with the same document id using the same values. The
     * result is the new row id when the insert succeeds and the count of updated rows when the
     * update path runs. A caller that needs the row id in both cases has to look it up with
     * getRecordIDfromDocID.
     */
    private static long insertOrUpdateDocument(SQLiteDatabase db, String name, String preUrl, String download_url, String uploader
            , String size, int follower, String creatorid, String date, String convId, String document_id, String localStorageViewPath
            , String type, String message, boolean isFolder, String parentDocid, String contentType, String docFeedId
            , String versionNumber, String carrierFeedId, boolean isDownloaded, boolean isFavourite
            , int fileCount, int folderCount, boolean isExplored, boolean isCollEnabled, String docDescription,
            String docType, String folderRel, boolean can_upload, String mlink_url, String docRole) {
        
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_PREVIEW_IMG_URL, preUrl);
        cv.put(COLUMN_DOWNLOAD_URL, download_url);
        cv.put(COLUMN_UPLOADED_BY, uploader);
        cv.put(COLUMN_FOLLOWERS_COUNT, follower);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_CREATOR_ID, creatorid);
        cv.put(COLUMN_DATE,date);
        cv.put(COLUMN_DOCUMENT_ID, document_id);
        cv.put(COLUMN_CONVERSATION_ID, convId);
        cv.put(COLUMN_LOCAL_STORAGE_PATH,localStorageViewPath);
        cv.put(COLUMN_TYPE, type);
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_IS_FOLDER, isFolder? "Y" : "N");
        cv.put(COLUMN_PARENT_DOCID, parentDocid);
        cv.put(COLUMN_CONTENT_TYPE, contentType);
        cv.put(COLUMN_DOC_FEEDID,docFeedId);
        cv.put(COLUMN_VERSION_NUM, versionNumber);
        cv.put(COLUMN_CARRIER_FEEDID,carrierFeedId);
        cv.put(COLUMN_IS_DOWNLOADED, isDownloaded? "Y" : "N");
        cv.put(COLUMN_IS_FAVOURITE, isFavourite? "Y" : "N");
        cv.put(COLUMN_FILE_COUNT, fileCount);
        cv.put(COLUMN_FOLDER_COUNT, folderCount);
        cv.put(COLUMN_IS_EXPLORED, isExplored ? "Y" : "N");
        cv.put(COLUMN_IS_COLL_ENABLED, isCollEnabled ? "Y" : "N");
        cv.put(COLUMN_DOC_DESCRIPTION, docDescription);
        cv.put(COLUMN_DOC_TYPE, docType);
        cv.put(COLUMN_FOLDER_REL, folderRel);
        cv.put(COLUMN_FOLDER_CAN_UPLOAD, can_upload ? "Y" : "N");
        cv.put(COLUMN_MLINK_URL, mlink_url);
        cv.put(COLUMN_DOC_ROLE,docRole);

        long row_inserted;
        try {
             // insertOrThrow is needed here because plain insert catches the SQL error and returns
             // -1, which would never reach the catch that performs the update.
             row_inserted = db.insertOrThrow(TABLE_ADVANCED_DOCUMENTS , null , cv );
        } catch(SQLiteConstraintException e){
             // Row already exists: update it instead
             row_inserted = db.update(TABLE_ADVANCED_DOCUMENTS, cv,
                    COLUMN_DOCUMENT_ID + " = ?", new String[] { document_id });
        }


        return row_inserted ;
    }
    
    /**
     * Flattens an MFile into insertOrUpdateDocument. Conversation id and folder relation are
     * written as empty strings, both folder counts as 0, and explored and can-upload as false.
     */
    public static long addFile(MFile file, SQLiteDatabase db){
        return insertOrUpdateDocument(db,file.name,file.docPreviewUrl,file.documentUrl,file.uploadedBy
                ,file.size,file.followerCount,file.fromUserId,file.updatedAt,""
                ,file.id, file.localStorageViewPath, file.type,file.message, file.isFolder
                ,file.parentDocID,file.contentType, file.docFeedId,file.versionNumber, file.carrierFeedId
                ,file.isViewed, file.isPinned,0,0,false,file.isCommentEnabled, file.description, file.docType, "",false, file.mLink,file.docRole);
    }
     

    /**
     * Copies the followers of a cached file into DocFollowingTable, keyed by the table row id
     * turned into a string (row 42 becomes "42"), not by the document id. Folders and ids missing
     * from DocsCache.masterDocsList are skipped without error, and each follower entry is cast to
     * MModel.
     */
    public static void addFollowers(SQLiteDatabase db, long id_advdoc, String documentId) {
        AdvancedDocument doc1 = DocsCache.masterDocsList.get(documentId);
        if(doc1!=null && !doc1.isFolder){
            MFile file = (MFile) doc1;
            int size = file.followers.size();
            for(int i=0;i<size;i++) {
                String following_id = ((MModel) file.followers.get(i)).id;
                DocFollowingTable.addRecord(db,id_advdoc + "",following_id);
            }
        }
    }
    /**
     * Writes every comment of a cached file through CommentTable.addRecord, linking each one to
     * the file's document id with the fixed values 1 and 0 that addComment also passes. The
     * comments come from the cached MFile, not from the database, and nothing is written for
     * folders or for ids absent from the cache.
     */
    public static void addComments(SQLiteDatabase db, long id_advdoc, String document_id) {
        AdvancedDocument doc = DocsCache.masterDocsList.get(document_id);
        if(doc!=null && !doc.isFolder){
            MFile file = (MFile) doc;
            int size = file.comments.size();
            for(int i=0;i<size;i++) {
                Comment comment = file.comments.get(i);
                CommentTable.addRecord(db,comment.id,comment.getName(),comment.message
                        ,comment.fromUserId ,comment.platform
                        ,comment.createdAt,comment.updatedAt,comment.fullMessage,file.id
                        ,1,0,comment.likeCount,comment.iLiked
                ,comment.senderImgURL,comment.commentTitle,comment.titleForFeed,comment.commentType);
            }
        }
    }
    /**
     * Stores one given comment the same way addComments does, but only when the document is cached
     * and is not a folder; the comment does not have to be in the cached file's comment list.
     */
    public static void addComment(SQLiteDatabase db, long id_advdoc, String document_id,Comment comment) {
        AdvancedDocument doc = DocsCache.masterDocsList.get(document_id);
        if(doc!=null && !doc.isFolder){
            CommentTable.addRecord(db,comment.id,comment.getName(),comment.message
                        ,comment.fromUserId ,comment.platform
                        ,comment.createdAt,comment.updatedAt,comment.fullMessage,doc.id
                        ,1,0,comment.likeCount,comment.iLiked
            ,comment.senderImgURL,comment.commentTitle,comment.titleForFeed,comment.commentType);
        }
    }
    /**
     * Removes one comment through CommentTable using the row id, the comment's id and the same 1
     * and 0 values used when comments are added. The cached file's comment list is not changed
     * here, so callers must update it themselves.
     */
    public static void deleteComment(SQLiteDatabase db, long id_advdoc, String document_id,Comment comment) {
        CommentTable.deleteComment(db,id_advdoc,comment.id,1,0);
    }

    /**
     * Empties the whole table, folders and files at every level, then clears comments through
     * CommentTable with the same 1 and 0 values this class passes when adding them.
     * DocFollowingTable is not touched by this method.
     */
    public static void deleteDocuments(SQLiteDatabase db){
        Log.d("AdvancedDocumentsTable", "deleteDocuments() - begin");
        db.execSQL("DELETE FROM " + TABLE_ADVANCED_DOCUMENTS);
        CommentTable.deleteAllComments(db, 1,0);
    }
    /**
     * Removes the row for one document id, with the id bound as a parameter; rows that name this
     * document as their parent are not removed.
     */
    public static void deleteDocument(SQLiteDatabase db,String documentId){
        Log.d("AdvancedDocumentsTable", "deleteDocument() - size");
        db.execSQL("DELETE FROM " + TABLE_ADVANCED_DOCUMENTS + " WHERE " +
                COLUMN_DOCUMENT_ID + " = ?", new Object[] { documentId });
    }
    /**
     * Prunes files of one folder that the server list no longer contains. Only non-folder rows
     * whose parent is folder.id and whose document id is absent from serverFilesIds are deleted,
     * so subfolders and files in other folders survive. The first bound argument is the folder id,
     * and the rest fill the placeholder list in order.
     */
    public static void deleteFilesNotInServerList(SQLiteDatabase db, ArrayList<String> serverFilesIds, MFolder folder ){
        long row_deleted = 0 ;
        int idCount = serverFilesIds.size();
        String[] args = new String[idCount + 1];
        args[0] = folder.id;
        // Example: for serverFilesIds ["5", "9"], the loop builds "(?, ?)" and args {folder.id,
        // "5", "9"}, giving isFolder='N' AND parentDocID = ? AND document_id NOT IN (?, ?).
        StringBuilder stringArray = new StringBuilder("(");
        for (int i = 0; i < idCount; i++) {
            if (i > 0) {
                stringArray.append(", ");
            }
            stringArray.append("?");
            args[i + 1] = serverFilesIds.get(i);
        }
        stringArray.append(")");
        String clause = AdvancedDocumentsTable.COLUMN_IS_FOLDER + "='N' AND " +
                AdvancedDocumentsTable.COLUMN_PARENT_DOCID + " = ? AND " +
                AdvancedDocumentsTable.COLUMN_DOCUMENT_ID +" NOT IN " +stringArray ;
        row_deleted = db.delete(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS
                , clause
                , args);
        Log.d("AdvancedDocumentsTable", "deleteFilesNotInServerList() - rowdeleted" + row_deleted);

    }

    /**
     * Keeps only top-level rows (parent "0"). SQL treats a comparison with NULL as unknown, so
     * rows with a NULL parent match neither this clause nor the one in deleteDocumentsOnRoot, and
     * they survive both methods.
     */
    public static void deleteDocumentsExceptRoot(SQLiteDatabase db){
        long row_deleted = 0 ;
        Log.d("AdvancedDocumentsTable", "deleteDocumentsExceptRoot() - size");
        String clause = AdvancedDocumentsTable.COLUMN_PARENT_DOCID +" != '0'"  ;
        row_deleted = db.delete(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS
                , clause
                , null);
        Log.d("AdvancedDocumentsTable", "deleteDocumentsExceptRoot() - rowdeleted" + row_deleted);
    }

    /**
     * Complement of deleteDocumentsExceptRoot: removes only the top-level rows, leaving nested
     * folders and files in the table even though their root-level ancestors are gone.
     */
    public static void deleteDocumentsOnRoot(SQLiteDatabase db){
        long row_deleted = 0 ;
        Log.d("AdvancedDocumentsTable", "deleteDocumentsOnRoot() - begin");
        String clause = AdvancedDocumentsTable.COLUMN_PARENT_DOCID +" = '0'"  ;
        row_deleted = db.delete(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS
                , clause
                , null);
        Log.d("AdvancedDocumentsTable", "deleteDocumentsOnRoot() - rootrowdeleted" + row_deleted);
    }
    /**
     * Deletes every row still carrying the "-1000" parent written by updateParentDoc. The
     * comparison is against a string literal, which matches the string value that method stores.
     */
    public static void deleteDocumentsWithTempParentID(SQLiteDatabase db){
        long row_deleted = 0 ;
        String clause = AdvancedDocumentsTable.COLUMN_PARENT_DOCID +" = '-1000'"  ;
        row_deleted = db.delete(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS
                , clause
                , null);
        Log.d("AdvancedDocumentsTable", "deleteDocumentsWithTempParentID() - rowdeleted" + row_deleted);
               
    }

    /**
     * Writes each direct subfolder of the cached root entry "0" through addFolder; files and
     * deeper folders are not written. The cache must hold an MFolder under "0", otherwise the cast
     * or the access to its folders list throws.
     */
    public static void addRootFolderstoDB(SQLiteDatabase db){
        Log.d("AdvDocTable", "addRootFolderstoDB() - size");
        MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");
        Vector<MFolder> listFolder = rootFolder.folders;
        int size = listFolder.size();
        for(int i=0;i<size;i++){
            MFolder mfolder = listFolder.get(i);
            addFolder(mfolder, db);
        }
    }

    /**
     * Returns every row with every column this class reads. loadToCache looks columns up by name,
     * so a new column must also be added to this projection, or getColumnIndex will return -1 for
     * it.
     */
    public static Cursor getAllRecords(SQLiteDatabase db){
        return db.query(TABLE_ADVANCED_DOCUMENTS, new String[] {
                _ID, AdvancedDocumentsTable.COLUMN_NAME
                , AdvancedDocumentsTable.COLUMN_PREVIEW_IMG_URL
                , AdvancedDocumentsTable.COLUMN_DOWNLOAD_URL
                , AdvancedDocumentsTable.COLUMN_DOCUMENT_ID
                , AdvancedDocumentsTable.COLUMN_UPLOADED_BY
                , AdvancedDocumentsTable.COLUMN_SIZE
                , AdvancedDocumentsTable.COLUMN_DATE
                , AdvancedDocumentsTable.COLUMN_CONVERSATION_ID
                , AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH
                , AdvancedDocumentsTable.COLUMN_TYPE
                , AdvancedDocumentsTable.COLUMN_MESSAGE
                , AdvancedDocumentsTable.COLUMN_IS_FOLDER
                , AdvancedDocumentsTable.COLUMN_PARENT_DOCID
                , AdvancedDocumentsTable.COLUMN_CONTENT_TYPE
                , AdvancedDocumentsTable.COLUMN_DOC_FEEDID
                , AdvancedDocumentsTable.COLUMN_VERSION_NUM
                , AdvancedDocumentsTable.COLUMN_CARRIER_FEEDID
                , AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED
                , AdvancedDocumentsTable.COLUMN_IS_FAVOURITE
                , AdvancedDocumentsTable.COLUMN_FILE_COUNT
                , AdvancedDocumentsTable.COLUMN_FOLDER_COUNT
                , AdvancedDocumentsTable.COLUMN_IS_EXPLORED
                , AdvancedDocumentsTable.COLUMN_IS_COLL_ENABLED
                , AdvancedDocumentsTable.COLUMN_CREATOR_ID
                , AdvancedDocumentsTable.COLUMN_FOLLOWERS_COUNT
                , AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION
                , AdvancedDocumentsTable.COLUMN_DOC_TYPE
                , AdvancedDocumentsTable.COLUMN_FOLDER_REL
                , AdvancedDocumentsTable.COLUMN_FOLDER_CAN_UPLOAD
                , AdvancedDocumentsTable.COLUMN_MLINK_URL
                ,COLUMN_DOC_ROLE
                
        }, null, null, null, null, null,null);
    }
    
    /**
     * Same projection as getAllRecords, limited to one table row id; because the id is a long,
     * concatenating it into the selection can only produce a number.
     */
    public static Cursor getRecord(SQLiteDatabase db, long id){
        return db.query(TABLE_ADVANCED_DOCUMENTS, new String[] {
                _ID,AdvancedDocumentsTable.COLUMN_NAME
                ,AdvancedDocumentsTable.COLUMN_PREVIEW_IMG_URL
                ,AdvancedDocumentsTable.COLUMN_DOWNLOAD_URL
                ,AdvancedDocumentsTable.COLUMN_DOCUMENT_ID
                ,AdvancedDocumentsTable.COLUMN_UPLOADED_BY
                ,AdvancedDocumentsTable.COLUMN_SIZE
                ,AdvancedDocumentsTable.COLUMN_DATE
                ,AdvancedDocumentsTable.COLUMN_CONVERSATION_ID
                ,AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH
                ,AdvancedDocumentsTable.COLUMN_TYPE
                ,COLUMN_MESSAGE
                ,AdvancedDocumentsTable.COLUMN_IS_FOLDER
                ,AdvancedDocumentsTable.COLUMN_PARENT_DOCID
                ,AdvancedDocumentsTable.COLUMN_CONTENT_TYPE
                ,AdvancedDocumentsTable.COLUMN_DOC_FEEDID
                ,AdvancedDocumentsTable.COLUMN_VERSION_NUM
                ,AdvancedDocumentsTable.COLUMN_CARRIER_FEEDID
                ,AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED
                ,AdvancedDocumentsTable.COLUMN_IS_FAVOURITE
                ,AdvancedDocumentsTable.COLUMN_FILE_COUNT
                ,AdvancedDocumentsTable.COLUMN_FOLDER_COUNT
                ,AdvancedDocumentsTable.COLUMN_IS_EXPLORED
                ,AdvancedDocumentsTable.COLUMN_IS_COLL_ENABLED
                ,AdvancedDocumentsTable.COLUMN_CREATOR_ID
                ,AdvancedDocumentsTable.COLUMN_FOLLOWERS_COUNT
                ,AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION
                ,AdvancedDocumentsTable.COLUMN_DOC_TYPE
                ,AdvancedDocumentsTable.COLUMN_FOLDER_REL
                ,AdvancedDocumentsTable.COLUMN_FOLDER_CAN_UPLOAD
                ,AdvancedDocumentsTable.COLUMN_MLINK_URL
                ,COLUMN_DOC_ROLE
                
        }, _ID + "=" + id
        , null, null, null, null,null);
    }
    /**
     * Maps a document id to the table's row id and returns -1 when no row matches. If several rows
     * share the id, the first row the cursor returns wins. The cursor is closed on both paths.
     */
    public static long getRecordIDfromDocID(SQLiteDatabase db,String document_id){
        long recordId = -1;
        Cursor cursor = db.query(TABLE_ADVANCED_DOCUMENTS, new String[] {
                _ID
                }, AdvancedDocumentsTable.COLUMN_DOCUMENT_ID + " = ?"
                , new String[] { document_id }, null, null, null,null);
        int cursorCount = cursor.getCount() ;
        if(cursorCount>0){
            if(cursor.moveToFirst()){
                recordId = cursor.getLong(cursor.getColumnIndex(_ID));
            }
            
        }
      cursor.close();
        return recordId ;
    }
    /**
     * Flattens an MFolder into insertOrUpdateDocument. File-only fields (preview and download
     * URLs, uploader, local path, content type, feed, version and carrier ids, description) are
     * written as empty strings, followers as 0, and the downloaded and comment flags as false. A
     * null folderRel becomes an empty string, while other null fields such as mLink are passed
     * through as they are.
     */
    public static long addFolder(MFolder folder, SQLiteDatabase db) {
        String name = folder.name;
        String size = folder.size ;
        String creator = folder.fromUserId ;
        String date = folder.updatedAt ;
        String conv_id = folder.convId ;
        String document_id = folder.id ;
        String type = folder.folderType ;
        String message = folder.message ;
        boolean isFolder = folder.isFolder ;
        String parentDocId = folder.parentDocID ;
        boolean isFavourite = folder.isPinned ;
        int fileCount =  folder.fileCount ;
        int folderCount =  folder.folderCount ;
        boolean isExplored = folder.isExplored ;
        String docType = folder.docType ;
        String folderRel = folder.folderRel !=null ?  folder.folderRel : "" ;
        boolean can_upload = folder.canUpload;
        String mlink_url = folder.mLink;
        
        return insertOrUpdateDocument(db, name, "", "", ""
                , size, 0, creator, date, conv_id
                , document_id, "", type, message, isFolder
                , parentDocId , "" , ""
                , ""
                , "", false, isFavourite,fileCount,folderCount,isExplored,false,"",docType,folderRel, can_upload,mlink_url,folder.docRole);
    }
    
    
    /**
     * Rebuilds DocsCache.masterDocsList from the table. Rows can arrive in any order. When a row
     * names a parent that is not cached yet, an empty placeholder MFolder is stored under that id.
     * When the parent's own row is read later, that placeholder is found and merged instead of
     * replaced. An empty table leaves the cache as it was, because clear only runs once the cursor
     * has a first row.
     */
    public static void loadToCache(SQLiteDatabase db) {
        Cursor cursor = getAllRecords(db);

        if(cursor!=null){
            try{
                int rows = cursor.getCount();
                Log.d("AdvDocTable loadToCache", "size ---"+rows);
                
                if(rows>0 && cursor.moveToFirst()){
                    DocsCache.getInstance().clear();
                    do{
                        // Fields shared by files and folders are read first; the folder flag is
                        // normalised so that only the exact string "Y" yields a folder. A NULL in
                        // this or any other flag column compared with equals throws, and the catch
                        // below then ends the load at that row.
                        AdvancedDocument doc = new AdvancedDocument(cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOCUMENT_ID))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_NAME))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_MESSAGE))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DATE))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_SIZE))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_CREATOR_ID))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_UPLOADED_BY))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FOLDER)).equals("Y") ? "Y" : "N"
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION))
                                , cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE)));
                        
                        if(doc.isFolder){
                            MFolder folder;
                            // Reuses any entry already cached under this id, for example a
                            // placeholder created when one of its children was read first, so the
                            // child lists already attached to that object are kept.
                            if((folder=(MFolder) DocsCache.masterDocsList.get(doc.id))==null){
                                folder = new MFolder(doc);
                            }else{
                                //Folder already in list
                                // get it and merge values
                                folder.merge(doc);
                            }
                            folder.mLink        = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_MLINK_URL));
                            folder.docRole      = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_ROLE));
                            folder.isExplored   = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_EXPLORED)).equals("Y");
                            folder.fileCount    = cursor.getInt(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_FILE_COUNT));
                            folder.folderCount  = cursor.getInt(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_COUNT));
                            folder.convId       = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_CONVERSATION_ID));
                            folder.folderType   = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_TYPE));
                            folder.docType      = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE));
                            folder.parentDocID  = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_PARENT_DOCID));
                            folder.folderRel    = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_REL));
                            folder.canUpload    = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_CAN_UPLOAD)).equals("Y");
                            folder.isPinned     = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FAVOURITE)).equals("Y");

                            // A NULL parent matches neither branch, so the folder is not linked
                            // to any parent.
                            if("0".equals(folder.parentDocID)){
                                ((MFolder) DocsCache.masterDocsList.get("0")).folders.add(folder);
                                // Root folders that allow uploads also join the root's
                                // uploadFolders list; this line and the folders.add above both
                                // require an MFolder cached under "0".
                                if(folder.canUpload){
                                    ((MFolder) DocsCache.masterDocsList.get("0")).uploadFolders.add(folder);
                                }

                            }else if(folder.parentDocID!=null){
                                // If the parent is not cached yet, a placeholder folder with that
                                // id is stored, so later rows, including the parent's own row,
                                // attach to the same object.
                                MFolder mfold = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
                                if(mfold == null){
                                     mfold = new MFolder(folder.parentDocID,"","Y");
                                     DocsCache.masterDocsList.put(folder.parentDocID, mfold);
                                }   
                                mfold.folders.add(folder);
                                if(folder.canUpload){
                                    mfold.uploadFolders.add(folder);
                                }

                            }

                            // Stores the new folder, or stores the merged existing entry again,
                            // under its own id after it has been linked to its parent.
                            DocsCache.masterDocsList.put(folder.id, folder);
                        }else{
                            // Files are always built fresh from the row and then replace any
                            // cached entry with the same id; unlike folders, no cached object is
                            // merged.
                            MFile file =  new MFile( doc );  
                            file.contentType = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_CONTENT_TYPE));
                            file.uploadedBy = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_UPLOADED_BY));
                            file.docFeedId = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_FEEDID));
                            file.followerCount = cursor.getInt(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLLOWERS_COUNT));
                            file.versionNumber = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_VERSION_NUM));
                            file.carrierFeedId = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_CARRIER_FEEDID));
                            file.documentUrl    = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOWNLOAD_URL));
                            file.docPreviewUrl     = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_PREVIEW_IMG_URL));

                            file.isDownloaded     = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED)).equals("Y");
                            file.localStorageViewPath  = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH));
                            // A file counts as downloaded only when the flag is "Y" and a
                            // non-empty local path is stored. For example, flag "Y" with an empty
                            // path loads as not downloaded. In the downloaded case, isViewed is
                            // set to true and the view path is reused as the downloaded path.
                            if(file.isDownloaded==true && file.localStorageViewPath!=null && !file.localStorageViewPath.isEmpty()){
                                file.isViewed  = file.isDownloaded ;
                                file.localStorageDownloadedPath  = file.localStorageViewPath ;
                            }else{
                                file.isDownloaded   = false ;
                            }
                            file.isPinned       = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FAVOURITE)).equals("Y");
                            file.isCommentEnabled = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_COLL_ENABLED)).equals("Y");
                            file.description = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION));
                            file.docType = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE));
                            file.parentDocID = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_PARENT_DOCID));
                            file.mLink = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_MLINK_URL));
                            file.docRole      = cursor.getString(cursor.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_ROLE));
                            // The id must parse as an int: a positive id gives upload status 2,
                            // and zero or a negative id gives 3. A non-numeric or out-of-range id
                            // throws, which ends the load through the catch below.
                            if(Integer.parseInt(file.id)>0){
                                file.fileUploadStatus = 2;
                            }else{
                                file.fileUploadStatus = 3;
                            }
                            
                            
                            // Files are cached before linking. Files whose parent is "0" or NULL
                            // are only cached and are not added to any folder's files list, unlike
                            // root folders, which go into the root's folders list.
                            DocsCache.masterDocsList.put(file.id,file);
                            if(file.parentDocID!=null && !file.parentDocID.equalsIgnoreCase("0")){
                                MFolder mfold = (MFolder) DocsCache.masterDocsList.get(file.parentDocID);
                                if(mfold == null){
                                     mfold = new MFolder(file.parentDocID,"","Y");
                                     DocsCache.masterDocsList.put(file.parentDocID, mfold);
                                }   
                                mfold.files.add(file);
                            }
                        }
                    }while(cursor.moveToNext());
                }
            }catch(Exception e){
                // Any failure is only printed: rows read before the failing one stay in the cache,
                // and later rows are not read.
                e.printStackTrace();
            }finally{
                // Runs on every path, so the cursor is released even when the load stops early.
                cursor.close();
            }
        }
    }
}
