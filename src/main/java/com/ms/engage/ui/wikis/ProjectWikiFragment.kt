/*
 * Shows the wikis of the project whose id is parentActivity.projectID, read from that id's Post in
 * Cache.masterPostList. No placeholder Post is created here, so the list stays empty until that
 * entry exists. Requests use code 175 and ask for 1-based pages of 20. handleUI redraws the list
 * on each successful reply, and setListData never starts a refresh by itself.
 */
package com.ms.engage.ui.wikis

import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class ProjectWikiFragment : BaseWikiListFragment() {
    override fun handleUI(message: Message) {
        // Only code 175 is handled here. An error only shows a toast, and success redraws with
        // showList true, so a reply never sends a first-load request.
        if (message.what == 1 && message.arg1 == 175) {
            if (message.arg2 == 4) {
                val msg = message.obj.toString()
                MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT)
            } else {
                isReqSend = false
                if (message.obj != null && message.obj is Int)
                    isGotEmpty = message.obj as Int == 0
                setListData(true)
            }
        } else super.handleUI(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Always reloads page 1.
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID,
                this.context, 175, 1, 20)
    }

    override fun setEmptyViewText() {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyView)
        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.str_wikis)
        )
    }

    override fun setListData(showList: Boolean) {
        wikiList.clear()
        // A missing project entry leaves wikiList empty.
        if (Cache.masterPostList[parentActivity.projectID] != null) {
            val post: Post = Cache.masterPostList[parentActivity.projectID]!!
            if (post.posts.size > 0) {
                wikiList.addAll((Cache.masterPostList[parentActivity.projectID]!!).posts)
            }
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * With 40 wikis shown, 40 / 20 + 1 asks for page 3; with none shown, it asks for page 1.
     */
    override fun sendRequest() {
        // Pages are 1-based, 20 items each
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID,
                this.context, 175, wikiList.size / 20 + 1, 20)
        isReqSend = true
    }

    companion object {
        const val TAG = "ProjectWikiFragment"

        var latestInstance: ProjectWikiFragment? = null

        /**
         * Each call replaces latestInstance with a new fragment.
         */
        fun getInstance(): ProjectWikiFragment {
            latestInstance = ProjectWikiFragment()
            return latestInstance as ProjectWikiFragment
        }
    }
}
