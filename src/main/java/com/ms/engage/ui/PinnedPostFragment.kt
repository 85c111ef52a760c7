/*
 * Shows the pinned posts held in FeedsCache.postPinned in the list inherited from
 * BasePostFragment, and asks the server for them when nothing usable is cached. setListData copies
 * the cache into feedsList and then either shows the progress bar and sends a first-page request,
 * or builds the list and may start a refresh. Responses for request types 489 and 490 reach
 * cacheModified, which posts what-2 messages carrying a success (3) or failure (4) code to
 * mHandler. handleUI turns either code into setListData(true). The isReqSend flag keeps onLoadMore
 * from paging while a request is pending, and isGotEmpty records an empty FEED_LIST so an empty
 * list does not trigger endless requests.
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

class PinnedPostFragment : BasePostFragment() {

    companion object {
        const val TAG = "PinnedPostFragment"

        /**
         * Public and mutable, so setting it to null makes the next read of instance create a new
         * fragment.
         */
        var instanceObject: PinnedPostFragment? = null
        /**
         * Creates the fragment on first access and hands back that same object on every later
         * read.
         */
        val instance: PinnedPostFragment
            get() {
                if (instanceObject == null)
                    instanceObject = PinnedPostFragment()
                return instanceObject as PinnedPostFragment
            }
    }

    /**
     * showList is true when called after a response, which stops an empty result from sending yet
     * another request.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postPinned.isNotEmpty()) {
            feedsList.addAll(FeedsCache.postPinned)
        }

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        // A request is sent only when the cache is empty, this is not a post-response call, and
        // the last reply was not empty. For example, on first open with nothing cached a spinner
        // shows and page 0 is requested. If the server then returns an empty FEED_LIST, isGotEmpty
        // becomes true and the empty list is built instead.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            val progressBar = requireView().findViewById<View>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val progressBar = requireView().findViewById<View>(R.id.progressBar)
            progressBar.visibility = View.GONE
            buildListView()
            // Cached posts are shown at once, then refreshed with the pull-to-refresh spinner if
            // the pinned posts have not been parsed yet, unless the screen came from a post
            // notification.
            if (!FeedsCache.isPinnedPostParse && !Cache.isFromPostNotification) {
                val swipeRefreshLayout1 = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout1.isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun sendRequest() {
        // Offset 0 asks for the first page; setting isReqSend makes onLoadMore wait for this
        // reply.
        RequestUtility.sendPinnedPostRequest(this, 0)
        isReqSend = true
    }

    /**
     * isReqSend blocks a second page request until cacheModified clears it after a response.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset is the number of cached pinned posts, so with 20 cached the next page
            // starts at 20.
            RequestUtility.sendPinnedPostRequest(this, FeedsCache.postPinned.size)
            isReqSend = true
        }
    }

    override fun handleUI(msg: Message?) {
        // The !! throws on a null message; only what 2 is handled here.
        if (msg!!.what == 2) {
            when (msg.arg1) {
                489, 490 -> {
                    // arg2: 3 on success, 4 on failure
                    when (msg.arg2) {
                        // Success and failure both rebuild from whatever the cache now holds, and
                        // only while the view exists.
                        3 -> if (view != null) setListData(true)
                        4 -> if (view != null) setListData(true)
                    }
                }
            }
        }
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // When detached, the transaction is not processed and null is returned.
        if (activity == null) {
            return null
        }
        val mResponse = transaction!!.mResponse
        var statusString: String? = ""
        val requestType = transaction.requestType
        when (requestType) {
            // Responses already marked handled are returned unchanged.
            489, 490 -> if (!mResponse.isHandled) {
                if (mResponse.isError) {
                    statusString = mResponse.errorString
                    // Only non-blank error text is posted, as a what -1 message with the text as
                    // obj.
                    if (statusString != null && statusString.trim { it <= ' ' }.isNotEmpty()) {
                        val message = mHandler.obtainMessage(-1, 0, 0, statusString)
                        mHandler.sendMessage(message)
                    }
                    if (requestType == 489 || requestType == 490) {
                        // Failure code 4 lets handleUI rebuild from cache; clearing isReqSend
                        // allows a later retry.
                        val message = mHandler.obtainMessage(2, requestType, 4)
                        mHandler.sendMessage(message)
                        isReqSend = false
                    }
                } else {
                    if (requestType == 489 || requestType == 490) {
                        // Success code 3, with the transaction's extraInfo passed along as the
                        // message obj.
                        val message = mHandler.obtainMessage(2, transaction.requestType, 3, transaction.extraInfo)
                        mHandler.sendMessage(message)

                        // isGotEmpty follows the size of this reply's FEED_LIST; if data or
                        // FEED_LIST is absent it keeps its previous value. The casts throw if the
                        // values are not a HashMap and an ArrayList.
                        if (transaction.mResponse.response["data"] != null) {
                            if (transaction.mResponse.response["data"] != null) {
                                val responseData = transaction.mResponse.response["data"] as HashMap<*, *>
                                if (responseData["FEED_LIST"] != null) {
                                    val feedsArrayList = responseData["FEED_LIST"] as ArrayList<*>
                                    isGotEmpty = feedsArrayList.isEmpty()
                                }
                            }
                        }
                        // Cleared on every 489/490 response, so onLoadMore can send the next
                        // page.
                        isReqSend = false
                    }
                }
            }
        }

        // The response is returned to the caller whether or not this fragment acted on it.
        return mResponse
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
