/*
 * Tags every feed with feedType and writes it into the feed table one insert at a time, logging
 * each insert's result.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.Feed

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun storeFeedCoroutine(context: Context, arrFeeds: ArrayList<Feed>, feedType: String){
    val userModelDao: FeedDao = MARecentDatabase.getDatabase(context).feedModelDao()
    for (feed in arrFeeds) {
        // feedDBType keeps the '|'-separated list of types this feed belongs to
        if (!feed.feedDBType.contains(feedType)) {
            // For example, "A|" with feedType "B" becomes "A|B|".
            feed.feedDBType = StringBuilder(feed.feedDBType).append(feedType).append("|").toString()
        }
        Log.d("storeFeed", (userModelDao.insert(feed).toString() +""))
    }
}
