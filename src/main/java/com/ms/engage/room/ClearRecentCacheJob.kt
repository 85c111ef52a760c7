package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.RecentCache

/**
 * Coroutine job for clearing all recent data from Room and the in-memory recent cache.
 */

internal suspend fun ClearRecentCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    // Clears both stores so RecentCache and Room stay in step.
    db.recentDao().deleteAll()
    RecentCache.clear()
}
