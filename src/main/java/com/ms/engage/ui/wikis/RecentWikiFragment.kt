/*
 * Shows the recent wikis list, backed by one shared Post in Cache.masterPostList under
 * RECENT_WIKI_ID. onAttach makes sure that Post exists and points Cache.recentWikis at it.
 * setListData copies its posts into wikiList, then either builds the list or shows the progress
 * bar and requests a page. handleUI takes responses tagged 184 and records an empty result in
 * isGotEmpty. onRefresh always fetches from offset 0, while sendRequest fetches from
 * wikiList.size, both 20 at a time.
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

class RecentWikiFragment : BaseWikiListFragment() {

    companion object {
        const val TAG = "RecentWikiFragment"
        var latestInstance: RecentWikiFragment? = null

        /**
         * Each call builds a new fragment and overwrites latestInstance, so latestInstance always refers to
         * the most recently created one.
         */
        fun getInstance() : RecentWikiFragment {
            latestInstance = RecentWikiFragment()
            return latestInstance as RecentWikiFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The Post is created only when missing, so an entry that already holds loaded posts is
        // reused across attaches rather than replaced.
        if (Cache.masterPostList[Constants.RECENT_WIKI_ID] == null) {
            val notesView = Post(Constants.RECENT_WIKI_ID).apply {
                name = getString(R.string.str_recent)
                uiParentId = "0"
                isExplored = true
                type = 5
            }
            Cache.masterPostList.put(notesView.id, notesView)
        }
        // This is reassigned on every attach, so Cache.recentWikis and the master list always
        // share the same Post object.
        Cache.recentWikis = Cache.masterPostList[Constants.RECENT_WIKI_ID]
    }

    override fun handleUI(message: Message) {
        // 184 is the request code used for the recent wikis request
        if (message.what == 1 && message.arg1 == 184) {
            // An arg2 of 4 is handled as a failure: the text of obj is toasted and both loading
            // indicators stop, while wikiList is left unchanged.
            if (message.arg2 == 4) {
                val errorResponse = message.obj.toString()
                MAToast.makeText(parentActivity, errorResponse, Toast.LENGTH_SHORT)
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            } else {
                // On success the list is first shown as is, then isReqSend is cleared.
                // setListData(false) then either keeps the list or, if it is still empty and not
                // marked empty, sends another request.
                setListData(true)
                isReqSend = false
                val obj = message.obj
                // If obj is absent or not an Int, isGotEmpty keeps its previous value. A count of
                // 0 marks the server result as empty, which stops setListData from requesting
                // again.
                if (obj != null && obj is Int) {
                    isGotEmpty = obj == 0
                }
                setListData(false)
            }
        } else {
            // Messages not tagged 184 refresh the list from cache before the base class handles
            // them.
            setListData(true)
            super.handleUI(message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        // A refresh always reloads the first 20 items from offset 0, whatever is already listed.
        RequestUtility.getWikisByIdType( parentActivity, Constants.RECENT_WIKI_ID, "", context, 184,0, 20, false)
    }

    /**
     * The list is built when it has items, when showList forces it or when the server reported
     * nothing. Otherwise the progress bar appears and a page is requested. For example, with an
     * empty cache, showList false and isGotEmpty false, it calls sendRequest with offset 0.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.recentWikis != null && Cache.recentWikis!!.posts.size > 0) {
            wikiList.addAll(Cache.recentWikis!!.posts)
        }
        // The swipe spinner is cleared on every call and may be switched back on below if a
        // background refresh starts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (wikiList.isNotEmpty() || showList || isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A refresh starts only if the recent list has not yet been parsed, the screen was not
            // opened from a post notification, and a network is available.
            if (!Cache.isRecentWikiParse
                && !Cache.isFromPostNotification
                && Utility.isNetworkAvailable(context)
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun sendRequest() {
        // The offset is the current item count, so after 20 items have loaded the next request
        // starts at 20.
        RequestUtility.getWikisByIdType(parentActivity, Constants.RECENT_WIKI_ID, "", context, 184, wikiList.size, 20, false)
    }

    override fun setEmptyViewText() {
        val label = requireView().findViewById<TextView>(R.id.emptyView)
        label.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }
}
