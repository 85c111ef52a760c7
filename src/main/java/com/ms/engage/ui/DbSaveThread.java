/*
 * Writes the last message of each cached conversation, ordinary and important, to the database in
 * one transaction on a background thread. The whole write runs while holding Cache.lock, so other
 * code that synchronizes on that lock cannot run while the lists are being read.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class DbSaveThread extends Thread {
    @Override
    public void run() {
        // Background priority keeps this database work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;

            try {
                final DBManager dbManager = new DBManager(this.activity.getApplicationContext());
                db = dbManager.getWritableDatabase();
                db.beginTransaction();
                Log.d("BaseActivity", "---------- addDataToDB START");
                // Both sizes are read once, before either loop starts.
                final int convSize = MAConversationCache.convList.size();
                final int importnatConvSize = MAConversationCache.importnatConvList.size();
                for (int index = 0; index < convSize; index++)
                    MAConversationTable.updateLastMessage(db, MAConversationCache.convList.get(index));

                for (int index2 = 0; index2 < importnatConvSize; index2++)
                    MAConversationTable.updateLastMessage(db, MAConversationCache.importnatConvList.get(index2));


                // Reached only when every update succeeded; if any update throws, endTransaction
                // in the finally block rolls all of them back.
                db.setTransactionSuccessful();
                Log.d("BaseActivity", "---------- addDataToDB END");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // db stays null when opening the database failed, and then there is no transaction
                // to end or connection to close.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    final BaseActivity activity;

    DbSaveThread(final BaseActivity activity) {
        this.activity = activity;
    }
}
