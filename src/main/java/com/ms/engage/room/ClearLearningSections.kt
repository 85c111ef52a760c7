/*
 * Removes all learning sections from the Room database, then empties the in-memory learning list
 * so neither keeps old entries.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache
import kotlinx.coroutines.CoroutineScope

internal class ClearLearningSections(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
        Cache.myLearningList.clear()
    }
}
