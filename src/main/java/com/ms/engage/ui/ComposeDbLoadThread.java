/*
 * Background thread that fills the compose screen's open conversation with messages read from the
 * local database. It holds Cache.lock for the whole load, the same lock the save thread takes, so
 * a load and a save never use the database at the same time. When rows come back it posts a
 * message to the screen's handler so the screen can react.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import java.util.ArrayList;

class ComposeDbLoadThread extends Thread {
    final MAComposeScreen screen;

    ComposeDbLoadThread(MAComposeScreen maComposeScreen) {
        this.screen = maComposeScreen;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        synchronized (Cache.lock) {
            // Nothing is loaded without a conversation id.
            if (screen.convId != null) {
                Log.d(MAComposeScreen.TAG, "loadDataFromDB---BEGIN");
                try {
                    DBManager dbManager = new DBManager(screen.getApplicationContext());
                    db = dbManager.getWritableDatabase();
                    if (screen.conv != null) {
                        ArrayList<EngageMMessage> arrlistConv = MAMessagesTable.loadMessages(db, screen.convId, new Crypto(screen._instance.get()), 0, screen._instance.get());
                        // Database rows are only inserted when the in-memory list is empty, so
                        // messages already held are never duplicated; the list is sorted either
                        // way.
                        if (screen.conv.convers.size() == 0) {
                            screen.conv.convers.addAll(0, arrlistConv);
                        }
                        MAConversationCache.sortChatMessagesByUpdatedTime(screen.conv.convers);
                        if (arrlistConv.size() != 0) {
                            // Sent only when the database returned rows; the what code 2 and both
                            // arguments of -212 are read by the screen's handler.
                            Message m = screen.mHandler.obtainMessage(2, -212, -212);
                            screen.mHandler.sendMessage(m);
                        } else {
                            db.close();
                            return;
                        }
                    }
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                } catch (Throwable e2) {
                    if (db != null) {
                        db.close();
                    }
                    throw e2;
                }
                Log.d(MAComposeScreen.TAG, "loadDataFromDB---END");
            }
        }
    }
}
