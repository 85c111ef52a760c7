/*
 * Swaps the media gallery table's contents for the given items. Any exception is printed and then
 * swallowed.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.MediaGalleryItem

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeMediaCoroutine(
    context: Context,
    arrMediaGalleryItem: ArrayList<MediaGalleryItem>
) {
    try {
        MARecentDatabase.getDatabase(context).mediaDao()?.apply {
            deleteAll()
            insertAll(arrMediaGalleryItem)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
