/*
 * Deletes all rows through the media DAO, then clears the in-memory gallery items.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

internal suspend fun ClearMediaCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    db.mediaDao().deleteAll()
    Cache.mainMediaGalleryItems.clear()
}
