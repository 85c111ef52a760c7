/*
 * Stores one row per downloaded document (id, name, download URL, local file path and preview URL)
 * in SQLite and rebuilds the in-memory downloaded-document list from it. addRecord writes a row,
 * loadToCache reads every row back into Cache.downloadedDocs as Document objects, and
 * deleteDownloadedDocs empties the table. Each method takes its database from the caller and
 * leaves opening and closing it to them.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Document;

public class DownloadedDocsTable implements BaseColumns {
    public static final String TABLE_DOWNLOADED_DOCUMENT = "downloaded_document_table";
    public static final String COLUMN_DOC_ID             = "doc_id";
    public static final String COLUMN_NAME               = "doc_name";
    public static final String COLUMN_DOWNLOAD_URL       = "download_url";
    public static final String COLUMN_DOWNLOADED_PATH    = "downloaded_path";
    public static final String COLUMN_URL                = "url";

    public static long addRecord(SQLiteDatabase sqLiteDatabase, String docId, String name, String downloadUrl,
        String downloadedPath, String preViewUrl) {
        ContentValues values = CommonHelpers.buildContentValues(COLUMN_DOC_ID, docId, COLUMN_NAME, name);
        values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        values.put(COLUMN_DOWNLOADED_PATH, downloadedPath);
        values.put(COLUMN_URL, preViewUrl);
        // Replace any existing row for the same document before inserting
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_DOWNLOADED_DOCUMENT + " WHERE " + COLUMN_NAME + "="
            + DatabaseUtils.sqlEscapeString(name) + " AND " + COLUMN_DOC_ID + "="
            + DatabaseUtils.sqlEscapeString(docId));
        // The delete above matches on both name and doc id, each quoted with sqlEscapeString, so
        // saving doc 42 as a.pdf twice leaves one row, while the same id under a new name keeps
        // the old row beside the new one. insert returns the new row id, or -1 if SQLite rejects
        // the row.
        return sqLiteDatabase.insert(TABLE_DOWNLOADED_DOCUMENT, null, values);
    }

    public static Cursor getRecord(SQLiteDatabase sqLiteDatabase, long id) {
        // This column set leaves out the preview URL, so a cursor from here has no url column to
        // read.
        String[] columns = { _ID, COLUMN_DOC_ID, COLUMN_NAME, COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOADED_PATH };
        return sqLiteDatabase.query(TABLE_DOWNLOADED_DOCUMENT, columns, CommonHelpers.concatLong(_ID + "=", id), null, null, null, null, null);
    }

    public static Cursor getAllDownloadedDocs(SQLiteDatabase sqLiteDatabase) {
        String[] columns = { COLUMN_DOC_ID, COLUMN_NAME, COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOADED_PATH, COLUMN_URL };
        return sqLiteDatabase.query(TABLE_DOWNLOADED_DOCUMENT, columns, null, null, null, null, null);
    }

    public static void loadToCache(SQLiteDatabase readableDatabase) {
        Cursor allDownloadedDocs = getAllDownloadedDocs(readableDatabase);
        // An empty table skips the clear, so Cache.downloadedDocs keeps whatever it already held;
        // only a non-empty table replaces its contents.
        if (allDownloadedDocs != null) {
            if (allDownloadedDocs.getCount() > 0) {
                allDownloadedDocs.moveToFirst();
                Cache.downloadedDocs.clear();
                do {
                    // Only doc id, name, download URL and preview URL come from the row here; the
                    // local file path is set on the next line, after construction.
                    Document document = new Document(allDownloadedDocs.getString(allDownloadedDocs.getColumnIndex(COLUMN_DOC_ID)), allDownloadedDocs.getString(allDownloadedDocs.getColumnIndex(COLUMN_NAME)), null, allDownloadedDocs.getString(allDownloadedDocs.getColumnIndex(COLUMN_DOWNLOAD_URL)), null, "", "0", "0", null, "", "", allDownloadedDocs.getString(allDownloadedDocs.getColumnIndex(COLUMN_URL)));
                    document.localStoragePath = allDownloadedDocs.getString(allDownloadedDocs.getColumnIndex(COLUMN_DOWNLOADED_PATH));
                    Cache.addDownloadedDocument(document);
                } while (allDownloadedDocs.moveToNext());
            }
            allDownloadedDocs.close();
        }
    }

    public static void deleteDownloadedDocs(SQLiteDatabase sqLiteDatabase) {
        Log.d("FollowingColleaguesTable", "deleteColleagues() - begin");
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_DOWNLOADED_DOCUMENT);
    }
}
