/*
 * A Room database callback whose only added work is logging a debug line whenever a destructive
 * migration runs.
 */
package com.ms.engage.room

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class MARecentDatabaseCallback internal constructor() : RoomDatabase.Callback() {
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        Log.d("DB", "onDestructiveMigration:")
    }
}
