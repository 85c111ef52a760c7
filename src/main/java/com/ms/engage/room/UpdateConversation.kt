/*
 * Sends the conversation id and the isSelected flag to the conversation DAO's update method in the
 * Room database; the scope argument goes unused.
 */
package com.ms.engage.room

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class UpdateConversation(
    private val context: Context,
    private val conversationId: String,
    private val isSelected: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).mConversationDao().update(conversationId, isSelected)
    }
}
