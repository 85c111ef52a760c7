/*
 * Writes one conversation into the Room database through the conversation DAO's insert; the
 * coroutine scope passed on invocation goes unused.
 */
package com.ms.engage.room

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import ms.imfusion.model.MConversation

internal class InsertConversation(
    private val context: Context,
    private val conversationModel: MConversation
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MARecentDatabase.getRoomDb(context).mConversationDao().insert(conversationModel)
    }
}
