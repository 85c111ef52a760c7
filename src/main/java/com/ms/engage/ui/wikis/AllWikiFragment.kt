/*
 * Shows the recent-wikis list, backed by one Post stored under Constants.ALL_WIKIS_ID in
 * Cache.masterPostList. onAttach makes sure that Post exists and points Cache.allWikis at it.
 * setListData copies its posts into wikiList and either draws them or, when nothing is cached yet,
 * calls sendRequest. Requests go out through RequestUtility with code 384, and handleUI redraws
 * the list from the cache. onRefresh reloads from offset 0, while sendRequest continues from the
 * number of posts already cached.
 */
package com.ms.engage.ui.wikis

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllWikiFragment : BaseWikiListFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The placeholder is built only once, so a recreated fragment reuses the same Post and any
        // posts already loaded into it.
        if (Cache.masterPostList[Constants.ALL_WIKIS_ID] == null) {
            val post = Post(Constants.ALL_WIKIS_ID).apply {
                name = getString(R.string.str_recent)
                uiParentId = "0"
                isExplored = true
                type = 5
            }
            Cache.masterPostList[post.id] = post
        }
        // Cache.allWikis and the map entry are the same object, so posts added to either show up
        // in both.
        Cache.allWikis = Cache.masterPostList[Constants.ALL_WIKIS_ID]
    }

    /**
     * Every message but an error reply to this list's 384 request redraws the list with showList
     * true, so it never triggers a first-load request; an error only stops the spinners, as a
     * redraw would refresh and ask the server again.
     */
    override fun handleUI(message: Message) {
        if (message.what == 1 && message.arg1 == 384 && message.arg2 == 4) {
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            return
        }
        setListData(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Reloads the first 20 posts from offset 0 under the same request code 384 that handleUI
        // matches.
        RequestUtility.getWikisByIdType(parentActivity, Constants.ALL_WIKIS_ID, "", this.context, 384, 0, 20, false)
    }

    override fun setEmptyViewText() {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyView)
        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.str_wikis)
        )
    }

    override fun onItemClick(selPost: Post) {
        if (postAdapter != null) {
            parentActivity.attachProjectFragment(selPost)
        }
    }

    /**
     * The cache is copied again on every call. The first-load branch runs only when the copy is
     * empty, showList is false and isGotEmpty is not set. Otherwise the list is drawn, and a
     * refresh from offset 0 starts with the spinner showing, unless Cache.isAllWikiParse or
     * Cache.isFromPostNotification is set or there is no network.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.allWikis != null && Cache.allWikis!!.posts.size > 0) {
            wikiList.addAll(Cache.allWikis!!.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!Cache.isAllWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(this.context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    /**
     * Asks for 20 more posts, starting at the number already cached: with 40 cached, the request
     * starts at 40.
     */
    override fun sendRequest() {
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.ALL_WIKIS_ID, "", this.context, 384,
            Cache.allWikis!!.posts.size, 20, false
        )
    }

    companion object {
        const val TAG = "AllWikiFragment"

        var latestInstance: AllWikiFragment? = null

        /**
         * Each call builds a new fragment and replaces latestInstance, so only the newest one
         * stays reachable here.
         */
        fun getInstance(): AllWikiFragment {
            latestInstance = AllWikiFragment()
            return latestInstance as AllWikiFragment
        }
    }
}
