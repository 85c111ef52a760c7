/*
 * Forwards a click on a view to the share-story adapter, opening the profile of the user who wrote
 * the bound comment.
 */
package com.ms.engage.ui.story

import android.view.View

import com.ms.engage.Cache.Comment

internal class FromUserClickListener(private val adapter: ShareStoryAdapter, private val comment: Comment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val userId = comment.fromUserId
        adapter.openProfile(userId)
    }
}
