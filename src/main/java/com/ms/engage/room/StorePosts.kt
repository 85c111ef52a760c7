/*
 * Saves each given post to the Room database after copying its id into postID and adding the list
 * tag to postDBType, so one stored post can carry several list tags.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.Post
import kotlinx.coroutines.CoroutineScope

internal class StorePosts(
    private val context: Context,
    private val posts: ArrayList<Post>,
    private val tag: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val roomDb = MARecentDatabase.getRoomDb(context).postModelDao()
        posts.forEach {id->
            id.postID = id.id
            // Tag the post with the list type once, entries are '|' separated
            if(!id.postDBType.contains(tag)) {
                // For example, postDBType "feed|" with tag "team" becomes "feed|team|".
                id.postDBType= id.postDBType+tag + "|"
            }
            // The insert result is only logged.
            val flag = roomDb.insert(id)
            Log.d("storePost", flag.toString())
        }
    }
}
