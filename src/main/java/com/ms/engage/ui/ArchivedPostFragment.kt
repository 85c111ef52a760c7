/*
 * Shows a paged list of archived posts held in FeedsCache, fetching pages through RequestUtility
 * and redrawing when replies arrive. sendRequest fetches from offset zero and onLoadMore from the
 * current cached size, while isReqSend allows only one request at a time. cacheModified runs when
 * a transaction completes, posts messages to mHandler and records whether a page came back empty.
 * handleUI then calls setListData, which copies the cache into feedsList and builds the list. The
 * companion keeps one shared instance.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ArchivedPostFragment : BasePostFragment() {

    companion object {
        const val TAG = "ArchivedPostFragment"
        private var instanceObject: ArchivedPostFragment? = null

        /**
         * Creates the shared fragment on the first call and returns the same one afterwards; after
         * setInstanceObject(null), the next call creates a new one.
         */
        fun getInstance(): ArchivedPostFragment {
            if (getInstanceObject() == null) {
                setInstanceObject(ArchivedPostFragment())
            }
            return getInstanceObject() as ArchivedPostFragment
        }

        fun getInstanceObject(): ArchivedPostFragment? {
            return instanceObject
        }

        fun setInstanceObject(fragment: ArchivedPostFragment?) {
            Companion.instanceObject = fragment
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG,"onResume")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always asks from offset 0, so a refresh reloads from the start instead of appending.
     */
    override fun sendRequest() {
        RequestUtility.sendGetArchivedPostListRequest(this, 0)
        isReqSend = true
    }

    /**
     * The offset is the number of archived posts already cached, so with 20 cached it asks for the
     * page starting at 20; nothing is sent while a request is pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendGetArchivedPostListRequest(this, FeedsCache.postArchivedList.size)
            isReqSend = true
        }
    }

    /**
     * Returns null without handling anything when the fragment has no activity; otherwise it
     * returns the response, whether or not it was handled here.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (getActivity() == null) {
            return null
        }
        val mResponse: MResponse = transaction!!.mResponse
        val requestType: Int = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // show error string
                val errorStr: String? = mResponse.errorString
                // 653 and 654 are the post list request types handled here
                if (requestType == 653 || requestType == 654) {
                    if (errorStr != null && errorStr.trim().length > 0) {
                        // A what of -1 carries the error text as the message object.
                        val msg = mHandler.obtainMessage(-1, 0, 0, errorStr)
                        mHandler.sendMessage(msg)
                    }
                    // Even on error, a what 2 message with arg2 4 is posted, so the list is
                    // redrawn and the refresh spinner stops.
                    val msg = mHandler.obtainMessage(2, requestType, 4)
                    mHandler.sendMessage(msg)
                    isReqSend = false
                }
            } else {
                if (requestType == 653 || requestType == 654) {
                    val msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo)
                    mHandler.sendMessage(msg)
                    if (transaction.mResponse.response.get("data") != null &&    transaction.mResponse.response.get("data") != null) {
                        var regResponseMap = transaction.mResponse.response.get("data") as HashMap<*, *>
                        if ((regResponseMap["FEED_LIST"] != null)) {
                            regResponseMap = transaction.mResponse.response.get("data") as HashMap<*, *>
                            val feedsArrayList = regResponseMap["FEED_LIST"] as ArrayList<*>
                            // An empty FEED_LIST sets isGotEmpty, which keeps setListData from
                            // requesting again for a list that stays empty.
                            isGotEmpty = feedsArrayList.size == 0
                        }
                    }
                    // The in-flight flag is cleared when a reply arrives, which lets
                    // onLoadMore send the next page.
                    isReqSend = false
                }
            }
        }
        return mResponse
    }

    override fun handleUI(msg: Message?) {
        val requestType: Int
        // Both arg2 3 (success) and 4 (error) lead to the same redraw, and only while the view
        // exists, because setListData calls requireView.
        if (msg!!.what == 2) {
            requestType = msg.arg1
            if (requestType == 653 || requestType == 654) {
                when (msg.arg2) {
                    4 -> {
                        if (getView() != null) {
                            setListData(true)
                        }
                    }
                    3 -> {
                        if (getView() != null) {
                            setListData(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds feedsList from the cache each time, so repeated calls do not pile up duplicates.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postArchivedList.size > 0) {
            feedsList.addAll(FeedsCache.postArchivedList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Fetches only when nothing is cached, the caller did not force the list, and no empty
        // page has come back yet.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // If the archived list has not been parsed and the screen was not opened from a post
            // notification, a refresh starts right after the cached items are shown.
            if (!FeedsCache.isArchivedPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }
}
