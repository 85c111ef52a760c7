/*
 * Empties the stored colleague table in the Room database, then clears the in-memory colleague
 * cache so the two stay in step.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.MAColleaguesCache
import kotlinx.coroutines.CoroutineScope

internal class ClearColleagues(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).engageUserModelDao().deleteAll()
        MAColleaguesCache.allColleagues.clear()
    }
}
