/*
 * Moves conversations saved in Room back into the in-memory caches, then deletes the stored rows.
 * Each one lands in the pinned or active list by its pinned flag, and in the master map by id.
 * Exceptions are printed and swallowed.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.SingleUserConversation


/**
 * Coroutine job for restoring conversation list data from Room.
 */

internal suspend fun RestoreConversationsJob(context: Context) {
    try {
        val db = MARecentDatabase.getDatabase(context)
        val dao = db.mConversationDao()
        val storedList = dao.getAll()
        Log.w("reStoreConversation", "reStoreConversationModel size :: " + storedList.size)

        // Clear existing lists before restoring
        val pinnedList = MAConversationCache.pinnedConvList
        val convList = MAConversationCache.activeConvList
        pinnedList.clear()
        convList.clear()

        for (conversation in storedList) {
            // Non-group rows become SingleUserConversation objects built from id and name, then
            // merged with the stored row.
            val con = if (!conversation.isGroup) {
                val single = SingleUserConversation(conversation.convId, conversation.name)
                single.merge(conversation)
                single
            } else {
                conversation
            }
            val lastMessage = con.lastMessage
            // A zero timestamp counts as no message time, so lastActiveAt is left unchanged.
            if (lastMessage != null && lastMessage.dateTime != 0L) {
                con.lastActiveAt = lastMessage.dateTime
            }
            val targetList = if (conversation.isChatPinned) pinnedList else convList
            targetList.add(con)
            MAConversationCache.master.put(con.id, con)
        }
        // Reached only if the loop finishes; an earlier exception leaves the rows stored.
        dao.deleteAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
