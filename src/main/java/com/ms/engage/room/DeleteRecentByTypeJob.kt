package com.ms.engage.room

import android.content.Context

/**
 * Coroutine job for deleting recent entries of a given type from Room.
 */

internal suspend fun DeleteRecentByTypeJob(context: Context, type: String) {
    val db = MARecentDatabase.getDatabase(context)
    // Removes only rows matching type; other recent entries and RecentCache stay untouched.
    db.recentDao().deleteByType(type)
}
