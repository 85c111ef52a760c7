/*
 * Writes the in-memory custom status options to the database on a background-priority thread, so
 * the stored table ends up holding the current contents of Cache.customStatusOptions. It holds
 * Cache.lock for the whole write, so other code that synchronizes on that lock cannot change the
 * list while it is copied.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;

class CustomStatusSaveThread extends Thread {
    final CustomStatusListScreen screen;

    CustomStatusSaveThread(CustomStatusListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(screen._instance.get()).getWritableDatabase();

                // Clearing first makes the table match the list exactly, and an empty list leaves
                // the table empty.
                CustomStatusTable.deleteAllStatusEntries(db);

                for (int i = 0, lim = Cache.customStatusOptions.size(); i < lim; i++) {
                    CustomStatusTable.addRecord(
                            db,
                            Cache.customStatusOptions.get(i));
                }
            } catch (Exception e) {
                // A failure part way through is only logged, and the database is still closed in
                // finally.
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }
}
