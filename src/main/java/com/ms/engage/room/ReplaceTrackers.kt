/*
 * Replaces the stored tracker table with the given list: all existing rows are deleted first, then
 * every tracker is inserted, so an empty list leaves the table empty.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.model.TrackerModel
import kotlinx.coroutines.CoroutineScope

internal class ReplaceTrackers(
    private val context: Context,
    private val trackers: ArrayList<TrackerModel>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).trackerDao().deleteAll()
        MARecentDatabase.getRoomDb(context).trackerDao().insertAll(trackers)
    }
}
