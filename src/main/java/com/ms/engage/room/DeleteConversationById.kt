/*
 * Removes the conversation with the given id from the Room database through the DAO's id-based
 * delete; the scope goes unused.
 */
package com.ms.engage.room

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class DeleteConversationById(
    private val context: Context,
    private val conversationId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).mConversationDao().delete(conversationId)
    }
}
