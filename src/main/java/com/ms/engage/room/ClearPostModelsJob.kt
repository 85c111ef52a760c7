/*
 * Deletes every stored post model row; no in-memory cache is touched.
 */
package com.ms.engage.room

import android.content.Context

internal suspend fun ClearPostModelsJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    db.postModelDao().deleteAll()
}
