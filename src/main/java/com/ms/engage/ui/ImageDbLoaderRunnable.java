/*
 * Fills ImageProcessor.imageCache with the profile images stored in the image database, replacing
 * the previous cache object. It opens a readable database with the application context, loads and
 * logs the cache, and closes the database in finally.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.profileImageDownloader.ProfileImageDB;
import com.ms.engage.profileImageDownloader.ProfileImageDBManager;

class ImageDbLoaderRunnable implements Runnable {
    final LoginView loginView;

    ImageDbLoaderRunnable(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void run() {
        SQLiteDatabase dbRead = null;
        try {
            Log.d("", "----------- Loading image db -------------");
            ProfileImageDBManager imageDb = new ProfileImageDBManager(loginView.getApplicationContext());
            dbRead = imageDb.getReadableDatabase();
            // Any exception is swallowed silently. If loadToCache throws, the assignment never
            // happens and the old cache stays in place.
            ImageProcessor.imageCache = ProfileImageDB.loadToCache(dbRead, loginView.getApplicationContext());
            Log.d("", "----------- ImageProcessor.imageCache -------------");
            Log.d("", ImageProcessor.imageCache + "");

        } catch (Exception e) {
        } finally {
            if (dbRead != null)
                dbRead.close();
        }
    }
}
