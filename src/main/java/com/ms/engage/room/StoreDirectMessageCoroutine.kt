/*
 * Writes only the DirectMessage items of a mixed Feed list into the direct-message table, one row
 * at a time. Each item is tagged with feedType before it is inserted.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeDirectMessageCoroutine(context: Context, arrDirectMessages: ArrayList<Feed>, feedType: String){
    val userModelDao: DirectMessageModelDao = MARecentDatabase.getDatabase(context).directMessageModelDao()

    for (feed in arrDirectMessages) {
        if (feed is DirectMessage) {
            // feedDBType keeps the '|'-separated list of types this message belongs to
            if (!feed.id.startsWith("-") && !feed.feedDBType.contains(feedType)) {
                feed.feedDBType = StringBuilder(feed.feedDBType).append(feedType).append("|").toString()
            }
            Log.d("storeDirectMessage", (userModelDao.insert(feed).toString() +""))
        }
    }
}
