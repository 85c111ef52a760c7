/*
 * Loads documents from the local database into the shared cache on a background thread, then
 * notifies the activity's handler. The advanced documents table is loaded, after DocsCache init(),
 * only when the master list is empty; saved documents load on every run.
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

class DocsLoadThread extends Thread {
    final DocsBaseActivity activity;

    DocsLoadThread(DocsBaseActivity docsbaseactivity1) {
        super();
        activity = docsbaseactivity1;
    }

    public void run() {
        Log.d(activity.TAG, "loadDocsFromDB() : BEGIN");

        SQLiteDatabase db = null;
        // Other code synchronizing on Cache.lock waits until loading finishes.
        synchronized (Cache.lock) {
            try {
                DBManager dbManager = new DBManager(activity._instance.get());
                db = dbManager.getReadableDatabase();
                if (DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                    AdvancedDocumentsTable.loadToCache(db);
                }

                SavedDocsTables.loadToCache(db);
                // Sent only after both loads succeed; on an exception nothing is sent.
                Message message = activity.mHandler.obtainMessage(2, -187, -187);
                activity.mHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }
}
