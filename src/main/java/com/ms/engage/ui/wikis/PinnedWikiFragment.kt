/*
 * Shows pinned wikis, backed by one Post stored under Constants.PINNED_WIKI_ID in
 * Cache.masterPostList and reached through Cache.pinnedWikis. onAttach creates that Post once.
 * sendRequest marks a request as pending with isReqSend, and handleUI clears the flag when a code
 * 183 reply arrives. On success, handleUI also records whether the reply was empty and redraws
 * through setListData(false). setListData draws the cached posts, requests the first page while
 * nothing is cached, or triggers a refresh from offset 0. Messages with other codes go to the
 * parent class.
 */
package com.ms.engage.ui.wikis

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class PinnedWikiFragment : BaseWikiListFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (Cache.masterPostList[Constants.PINNED_WIKI_ID] == null) {
            val post = Post(Constants.PINNED_WIKI_ID).apply {
                name = getString(R.string.str_pinned_wiki)
                uiParentId = "0"
                isExplored = true
                type = 5
            }
            Cache.masterPostList[post.id] = post
        }
        Cache.pinnedWikis = Cache.masterPostList[Constants.PINNED_WIKI_ID]
    }

    override fun handleUI(message: Message) {
        // On an error (arg2 4), the message is shown as a toast, the pending flag is cleared and
        // both spinners stop.
        if (message.what == 1 && message.arg1 == 183) {
            if (message.arg2 == 4) {
                val msg = message.obj.toString()
                MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT)
                isReqSend = false
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            } else {
                isReqSend = false
                // A non-null obj is read as an Int, and 0 sets isGotEmpty so the redraw below
                // stops asking for the first page.
                if (message.obj != null) {
                    isGotEmpty = message.obj as Int == 0
                }
                setListData(false)
            }
        } else super.handleUI(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        RequestUtility.getWikisByIdType(parentActivity, Constants.PINNED_WIKI_ID,
                "", this.context, 183, 0, 20, false)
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
        if (Cache.pinnedWikis != null && Cache.pinnedWikis!!.posts.size > 0) {
            wikiList.addAll(Cache.pinnedWikis!!.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // The first-load request runs only for an empty cache with showList false and no empty
        // reply seen. Otherwise the list is drawn, and an offset-0 refresh starts unless
        // Cache.isPinnedWikiParse or Cache.isFromPostNotification is set or the network is down.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!Cache.isPinnedWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(this.context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun sendRequest() {
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.PINNED_WIKI_ID,
            "", this.context, 183, wikiList.size, 20, false
        )
        // Set after the call and cleared by either kind of reply in handleUI.
        isReqSend = true
    }

    companion object {
        const val TAG = "PinnedWikiFragment"

        var latestInstance: PinnedWikiFragment? = null

        /**
         * Each call replaces latestInstance with a new fragment.
         */
        fun getInstance(): PinnedWikiFragment {
            latestInstance = PinnedWikiFragment()
            return latestInstance as PinnedWikiFragment
        }
    }
}
