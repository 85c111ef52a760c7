/*
 * Empties the library table in Room, then the in-memory library model list.
 */
package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

internal suspend fun ClearLibraryCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    db.libraryModelDao().deleteAll()
    Cache.libraryModelList.clear()
}
