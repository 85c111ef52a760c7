/*
 * Writes the compose screen's conversation last message to the database on a background-priority
 * thread. The write holds Cache.lock, so it cannot interleave with other code that synchronizes on
 * that lock. It does nothing if screen.conv is null.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class UpdateLastMessageThread extends Thread{
    final MAComposeScreen screen;

    UpdateLastMessageThread(MAComposeScreen screen) {
        this.screen = screen;
    }

    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized(Cache.lock){
            // conv is read inside the lock, so a null checked here reflects the state while the
            // lock is held.
            if(screen.conv != null){

                try{

                    // A new DBManager opens a writable database, which finally closes even when
                    // the update throws. Any exception, including one thrown while opening the
                    // database, is printed and dropped.
                    DBManager manager = new DBManager(screen.getApplicationContext());
                    SQLiteDatabase db = manager.getWritableDatabase();

                    try{
                        MAConversationTable.updateLastMessage(db,screen.conv);

                    }finally{
                        if(db != null)
                        {
                            db.close();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
};
