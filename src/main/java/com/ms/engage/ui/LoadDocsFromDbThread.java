/*
 * Runs off the main thread and holds Cache.lock for the whole database read, so other code that
 * synchronizes on that lock never sees DocsCache half filled. The handler message goes out only
 * after both loads succeed. Any exception is only logged, so the screen then gets no message, and
 * the database opened here is closed in every case.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;

/**
 * Loads the folder tree (when not loaded yet) and the files saved on the device from the database
 * into DocsCache, then tells the documents screen (message 1, -187).
 */
class LoadDocsFromDbThread extends Thread {

    private static final String TAG = "LoadDocsFromDbThread";
    private final DocsBaseActivity activity;

    LoadDocsFromDbThread(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(activity).getReadableDatabase();
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                    AdvancedDocumentsTable.loadToCache(db);
                }
                SavedDocsTables.loadToCache(db);
                Message msg = activity.mHandler.obtainMessage(1, -187, -187);
                activity.mHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.d(TAG, "run() - " + e.getMessage());
            } finally {
                // db stays null when opening the database throws, which is why it is checked
                // before closing.
                if (db != null)
                    db.close();
            }
        }
    }
}
