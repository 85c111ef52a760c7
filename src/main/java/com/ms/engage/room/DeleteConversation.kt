/*
 * Removes the given conversation object from the Room database through the conversation DAO's
 * delete; the coroutine scope argument goes unused.
 */
package com.ms.engage.room

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import ms.imfusion.model.MConversation

internal class DeleteConversation(
    private val context: Context,
    private val conversation: MConversation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).mConversationDao().delete(conversation)
    }
}
