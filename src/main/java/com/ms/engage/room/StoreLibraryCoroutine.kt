/*
 * Replaces the library table's contents with the given list by deleting every row before
 * inserting. A failure prints its stack trace, and the function returns normally.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.model.LibraryModel

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeLibraryCoroutine(
    arrLibraryModels: ArrayList<LibraryModel>,
    context: Context
) {
    Log.w("storeLibraryModel", "storeLibraryModel size :: " + arrLibraryModels.size)
    try {
        // If the DAO is null, both steps are skipped.
        MARecentDatabase.getDatabase(context).libraryModelDao()?.apply {
            deleteAll()
            insertAll(arrLibraryModels)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
