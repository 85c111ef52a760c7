/*
 * Shows the user's own wikis, backed by one Post stored under Constants.MY_WIKIS_ID in
 * Cache.masterPostList and reached through Cache.myWikis. onAttach creates that Post once.
 * Requests with code 177 come back to handleUI, which records whether the reply was empty and
 * calls setListData. setListData draws the cached posts, asks for the first page while the cache
 * is empty and no empty reply has been seen, or starts a refresh from offset 0. Messages with
 * other codes go to the parent class.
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

class MyWikiFragment : BaseWikiListFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The placeholder is created only on the first attach; later attaches reuse it and the
        // posts it already holds.
        if (Cache.masterPostList[Constants.MY_WIKIS_ID] == null) {
            val post = Post(Constants.MY_WIKIS_ID).apply {
                name = getString(R.string.str_my_wikis)
                uiParentId = "0"
                isExplored = true
                type = 5
            }
            Cache.masterPostList[post.id] = post
        }
        Cache.myWikis = Cache.masterPostList[Constants.MY_WIKIS_ID]
    }

    override fun handleUI(message: Message) {
        // An error reply (arg2 4) shows message.obj as a toast and stops both spinners without
        // touching the cache.
        if (message.what == 1 && message.arg1 == 177) {
            if (message.arg2 == 4) {
                val msg = message.obj.toString()
                MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT)
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            } else {
                isReqSend = false
                // Any Int in obj sets isGotEmpty to whether it is 0. With 0, the
                // setListData(false) below shows the empty list instead of requesting again; any
                // other obj leaves isGotEmpty unchanged.
                if (message.obj != null && message.obj is Int) {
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
        RequestUtility.getWikisByIdType(parentActivity, Constants.MY_WIKIS_ID,
                "", this.context, 177, 0, 20, false)
    }

    override fun setEmptyViewText() {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyView)
        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.str_wikis)
        )
    }

    /**
     * With showList false, an empty cache and isGotEmpty unset, this sends the first request.
     * Otherwise it draws the list and, unless Cache.isMyWikiParse or Cache.isFromPostNotification
     * is set or there is no network, refreshes from offset 0.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.myWikis != null && Cache.myWikis!!.posts.size > 0) {
            wikiList.addAll(Cache.myWikis!!.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!Cache.isMyWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(this.context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    /**
     * The offset is the number of posts shown, so 20 shown asks for posts from 20 on.
     */
    override fun sendRequest() {
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.MY_WIKIS_ID,
            "", this.context, 177, wikiList.size, 20, false
        )
    }

    companion object {
        const val TAG = "MyWikiFragment"

        var latestInstance: MyWikiFragment? = null

        /**
         * Replaces latestInstance with a fresh fragment on each call.
         */
        fun getInstance(): MyWikiFragment {
            latestInstance = MyWikiFragment()
            return latestInstance as MyWikiFragment
        }
    }
}
