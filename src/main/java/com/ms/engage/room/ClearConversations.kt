/*
 * Deletes every conversation row from the Room database when invoked; the coroutine scope argument
 * goes unused.
 */
package com.ms.engage.room

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class ClearConversations(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).mConversationDao().deleteAll()
    }
}
