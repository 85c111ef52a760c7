/*
 * Loads the recent-GIF list from the local database on a background thread into the activity's
 * recentGifUrl, then posts a message to the activity's handler so it can use the result. The work
 * runs while holding Cache.lock, and it is skipped when the activity is neither opened from a
 * share nor tied to a conversation.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MARecentGifTable;

class RecentGifLoaderThread extends Thread{

    final GifListActivity activity;

    RecentGifLoaderThread(GifListActivity giflistactivity)
    {
        activity = giflistactivity;
    }

    @Override
    public void run()
    {   android.os.Process.setThreadPriority(-8);

        synchronized(Cache.lock)
        {
            if(!activity.fromShare && activity.convId == null)
                return;
            Log.d(GifListActivity.TAG5, "loadDataFromDB---BEGIN");
            DBManager dbManager = null;
            SQLiteDatabase db = null;
            try{
                dbManager= new DBManager(activity.getApplicationContext());
                db = dbManager.getWritableDatabase();

                activity.recentGifUrl = MARecentGifTable.loadToCache(db);


                Message mss = activity.mHandler.obtainMessage(2,-212, -10000);
                activity.mHandler.sendMessage(mss);
            } catch (Exception e) {
                e.printStackTrace();
            }


            finally {
                // Closed in finally, so a failed load or message post still releases the database.
                if(db!=null)
                    db.close();
            }
            Log.d(GifListActivity.TAG5, "loadDataFromDB---END");
        }
    }
}
