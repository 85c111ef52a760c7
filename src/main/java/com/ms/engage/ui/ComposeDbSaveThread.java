/*
 * Background thread that replaces the stored copy of the compose screen's conversation with a few
 * of its newest messages. The constructor snapshots the message list on the calling thread. run
 * then takes Cache.lock, shared with the load thread, and deletes the conversation's rows and
 * inserts the chosen messages inside one transaction.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import ms.imfusion.model.MModel;

class ComposeDbSaveThread extends Thread {
    final MAComposeScreen screen;
    // The messages as the screen holds them when it is left: the chat list may empty the
    // conversation's list (its presence answer) while this thread runs.
    final Object[] messages;

    ComposeDbSaveThread(MAComposeScreen maComposeScreen) {
        this.screen = maComposeScreen;
        // Without a conversation the snapshot is empty, and run writes nothing because it also
        // checks conv.
        this.messages = screen.conv != null ? screen.conv.convers.toArray() : new Object[0];
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            if (screen.conv != null) {
                try {
                    DBManager dbManager = new DBManager(screen.getApplicationContext());
                    db = dbManager.getWritableDatabase();
                    // The delete and the inserts share this transaction: setTransactionSuccessful
                    // is reached only when no exception was thrown, so on failure endTransaction
                    // rolls back and the old rows stay.
                    db.beginTransaction();
                    MAMessagesTable.deleteRecord(db, ((MModel) screen.conv).id);
                    Log.d(MAComposeScreen.TAG, "---------- addDataToDB START");
                    long rowId;
                    // Store at most the 10 newest eligible messages
                    int startIndex = 1;
                    // Walks the snapshot backwards from its end; startIndex counts messages passed
                    // to addRecord, so skipped messages don't use up the limit. Example: with 15
                    // messages where the last 3 are filtered out and the rest pass, indexes 11
                    // down to 2 are written and the loop stops with startIndex at 11.
                    for (int i = messages.length - 1; i >= 0 && startIndex <= 10; i--) {
                        EngageMMessage msg = (EngageMMessage) messages[i];
                        // Deleted messages and those with ackStatus 0, 1 or 4 are never stored,
                        // and neither are subTypes 10, 12, 15 and 16.
                        if (!(msg.isDeleted || msg.ackStatus == 1 || msg.ackStatus == 4 || msg.ackStatus == 0)) {
                            if (!((msg.subType == 10 ||
                                    msg.subType == 12 ||
                                    msg.subType == 15 ||
                                    msg.subType == 16))) {
                                // Messages without integration data store empty strings for the
                                // external user name and the integration URL.
                                if (msg.integrationMessage != null)
                                    rowId = MAMessagesTable.addRecord(db, ((MModel) screen.conv).id, msg.data, msg.id, msg.sender, msg.type + "", msg.platform + "", msg.dateTime, msg.fromUserName, msg.mfile, msg.ackStatus, msg.messageAckType, msg.haveIAcked, new Crypto(screen._instance.get()), msg.integrationMessage.externalUserName, msg.integrationMessage.integrationUrl, String.valueOf(msg.subType), msg.messageAckCount);
                                else
                                    rowId = MAMessagesTable.addRecord(db, ((MModel) screen.conv).id, msg.data, msg.id, msg.sender, msg.type + "", msg.platform + "", msg.dateTime, msg.fromUserName, msg.mfile, msg.ackStatus, msg.messageAckType, msg.haveIAcked, new Crypto(screen._instance.get()), "", "", String.valueOf(msg.subType), msg.messageAckCount);

                                // A rowId of -1 means the insert failed; the message is then left
                                // unmarked but still counts toward the limit.
                                if (rowId != -1) {
                                    msg.isDataStoredInDB = 1;
                                }
                                startIndex++;
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                    Log.d(MAComposeScreen.TAG, "---------- addDataToDB END");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                        db = null;
                    }
                }
            }
        }
    }
}
