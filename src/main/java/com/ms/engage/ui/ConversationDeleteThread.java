/*
 * Deletes the compose screen's conversation record, by its convId, from the local database on a
 * background-priority thread.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class ConversationDeleteThread extends Thread{
    final MAComposeScreen composeScreen;
    ConversationDeleteThread(MAComposeScreen screen){
        this.composeScreen = screen;
    }
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The delete runs under Cache.lock, so it is serialised with other code synchronised on
        // that lock; the database closes through try-with-resources and any exception is only
        // printed.
        synchronized (Cache.lock) {
            try {
                DBManager dbManager = new DBManager(this.composeScreen.getApplicationContext());
                try (SQLiteDatabase db = dbManager.getWritableDatabase()) {
                    MAConversationTable.deleteRecord(db, this.composeScreen.convId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
