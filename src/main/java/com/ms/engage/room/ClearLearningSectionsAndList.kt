/*
 * Deletes every learning section row from the Room database, then clears the cached learning list;
 * the scope argument goes unused.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache
import kotlinx.coroutines.CoroutineScope

internal class ClearLearningSectionsAndList(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
        Cache.myLearningList.clear()
    }
}
