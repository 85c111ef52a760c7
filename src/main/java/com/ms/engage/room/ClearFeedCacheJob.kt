package com.ms.engage.room

import android.content.Context

import com.ms.engage.Cache.Cache

/**
 * Coroutine job for clearing feed data from Room and resetting the feed refresh flags.
 */

internal suspend fun ClearFeedCacheJob(context: Context) {
    val db = MARecentDatabase.getDatabase(context)
    // Only Room feed rows are deleted; no in-memory list is cleared, just the flags below reset to
    // false.
    db.feedModelDao().deleteAll()
    Cache.greetingsForceRefresh = false
    Cache.recognitionFeedRequestResponse = false
    Cache.hashtagsForceRefresh = false
    Cache.allQuestionsFeedRequestResponse = false
    Cache.answeredQuestionsFeedRequestResponse = false
    Cache.unansweredQuestionsFeedRequestResponse = false
    Cache.pinnedQuestionsFeedRequestResponse = false
}
