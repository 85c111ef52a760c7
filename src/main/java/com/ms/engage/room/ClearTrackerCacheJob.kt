/*
 * Deletes stored trackers from Room, clears the all, pinned and master tracker collections, and
 * sets both tracker refresh flags false.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

internal suspend fun ClearTrackerCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    db.trackerDao().deleteAll()
    Cache.allTrackerList.clear()
    Cache.pinnedTrackerList.clear()
    Cache.masterTracker.clear()
    Cache.trackerForceRefreshAll = false
    Cache.trackerForceRefreshPinned = false
}
