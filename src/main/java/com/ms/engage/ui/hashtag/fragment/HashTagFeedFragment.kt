/*
 * Shows a hashtag feed list: pages are requested through RequestUtility.sendHashTagsRequest and
 * rows are read back from FeedsCache.hashTagsFeeds. For request types 609 and 610, cacheModified
 * turns each finished request into a handler message (what 2, arg2 3 on success, 4 on error), and
 * handleUI redraws the list from it via setListData. The shared isReqSend flag is set when a
 * request goes out and cleared on completion, so onLoadMore never sends overlapping page requests.
 */
package com.ms.engage.ui.hashtag.fragment

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.hashtag.HashTagsActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class HashTagFeedFragment : BaseHashTagFeedFragment() {

    companion object {
        /**
         * Holds the fragment most recently made by getInstance.
         */
        private var instance: HashTagFeedFragment? = null

        /**
         * Builds a new fragment on every call and stores it in instance, replacing any earlier
         * one.
         */
        fun getInstance(): HashTagFeedFragment {
            instance = HashTagFeedFragment()
            return instance!!
        }

        const val TAG = "HashTagFeedFragment"
    }

    override fun cacheModified(transaction: MTransaction): MResponse? {
        // With no view there is nothing to update, so null is returned and no message is posted.
        if (view != null) {
            val response = transaction.mResponse
            val requestType = transaction.requestType

            // Responses already marked handled post nothing and are returned as they are.
            if (response.isHandled) {
            } else {
                if (response.isError) {
                    if (requestType == 609 || requestType == 610) {
                        val response1 = response.errorString
                        // A blank or whitespace-only error string gets no error message (what -1);
                        // the status message below is still posted.
                        if (response1 != null && response1.trim { it <= ' ' }.isNotEmpty()) {
                            val message = (parentActivity?.handler)!!
                                .obtainMessage(
                                    -1, 0, 0, response1
                                )
                            message?.let { parentActivity?.handler?.sendMessage(it) }
                        }
                        // arg2 4 tells handleUI that the request failed.
                        parentActivity?.handler?.sendMessage(
                            parentActivity!!.handler.obtainMessage(
                                2,
                                requestType,
                                4
                            )
                        )
                    } else {
                        super.cacheModified(transaction)
                    }
                } else {
                    if (requestType == 609 || requestType == 610) {
                        // arg2 3 marks success and carries the transaction's extraInfo as the
                        // message object.
                        parentActivity?.handler?.sendMessage(
                            parentActivity!!.handler.obtainMessage(
                                2,
                                requestType,
                                3,
                                transaction.extraInfo
                            )
                        )
                        isReqSend = false
                    } else {
                        super.cacheModified(transaction)
                    }

                }
            }

            return response
        } else {
            return null
        }

    }

    override fun handleUI(message: Message) {
        // Only status messages (what 2) for request types 609 and 610 are handled here; everything
        // else goes to the parent.
        if (2 == message.what && (message.arg1 == 609 || message.arg1 == 610)) {
            if (message.arg2 == 4) {
                // The first page failed: drop the cached feeds before redrawing
                if (609 == message.arg1) {
                    FeedsCache.hashTagsFeeds.clear()
                }
                if (view != null) {
                    setListData(true)
                }
            } else if (message.arg2 == 3) {
                if (view != null) {
                    setListData(true)
                }
            } else {
                super.handleUI(message)
            }
            // Clearing the flag here as well lets onLoadMore page again after a failure, since the
            // error path in cacheModified leaves it set.
            isReqSend = false
        } else {
            super.handleUI(message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // Uses the number of feeds already cached as the offset. For example, with 20 feeds
            // cached the next page starts at 20.
            RequestUtility.sendHashTagsRequest(
                parentActivity!!.iCacheListener,
                (activity as HashTagsActivity?)!!.fromTagId,
                FeedsCache.hashTagsFeeds.size
            )
            isReqSend = true

        }
    }


    override fun onRefresh() {
        super.onRefresh()
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume");
    }

    override fun sendRequest() {
        // Offset 0 asks for the feed from its start, as a refresh does.
        RequestUtility.sendHashTagsRequest(
            parentActivity!!.iCacheListener,
            (activity as HashTagsActivity?)!!.fromTagId,
            0
        )
        isReqSend = true

    }

    override fun setListData(showList: Boolean) {
        // feedData is emptied even when there is no parent activity or view, which leaves the list
        // with no rows.
        feedData.clear()
        if (parentActivity != null && view != null) {

            if (FeedsCache.hashTagsFeeds.size > 0) {
                feedData.addAll(FeedsCache.hashTagsFeeds)
            }

            val swipeRefreshLayout =
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.setRefreshing(false)

            // An empty cache on a call with showList false shows the progress bar and falls
            // through to sendRequest for a first load.
            if (feedData.isEmpty() && !showList) {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                hide(requireView().findViewById<TextView>(R.id.emptyViewText))
                hide(requireView().findViewById<View>(R.id.emptyView))
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).setEmptyView(
                    requireView().findViewById<View>(
                        R.id.emptyView
                    )
                )
                buildListView()
                // Once the list is built, a new fetch happens only for a pending forced refresh
                // that did not come from a post notification, and only when the network is up.
                if (!Cache.hashtagsForceRefresh || Cache.isFromPostNotification
                    || !Utility.isNetworkAvailable(context)) {
                    return
                }
                // The flag is reset before the request, so only one forced refresh runs per flag
                // set.
                Cache.hashtagsForceRefresh = false
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.setRefreshing(true)
            }
            sendRequest()
        }
    }




}
