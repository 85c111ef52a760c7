/*
 * Replaces all stored conversations with a copy of the given list, deleting before inserting.
 * Exceptions are printed and swallowed, so a failed insert may leave the table empty.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import ms.imfusion.model.MConversation

/**
 * Coroutine job for storing MConversation data to Room.
 */

internal suspend fun StoreConversationsJob(context: Context, list: ArrayList<MConversation>) {
    Log.w("storeConversationModel", "storeConversationModel size :: " + list.size)
    try {
        val db = MARecentDatabase.getDatabase(context)
        val dao = db.mConversationDao()
        dao.deleteAll()
        dao.insertAll(ArrayList(list))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
