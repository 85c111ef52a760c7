/*
 * Shows the greeting feed held in FeedsCache.allGreetring and keeps it current by sending greeting
 * requests and handling their replies. sendRequest asks for greetings from offset 0, and
 * onLoadMore asks from the current cache size. For the listed request types, cacheModified posts a
 * message with what 2 to the parent activity's handler, with arg2 3 on success and 4 on error.
 * handleUI turns that message into setListData(true), which copies the cache into feedData and
 * rebuilds the list. isReqSend is set when a request goes out and is cleared on a successful
 * reply, which stops onLoadMore from stacking page requests.
 */
package com.ms.engage.ui.feed.greeting

import android.os.Message
import android.util.Log
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import java.util.ArrayList
import java.util.HashMap

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AllGreetingFeedFragment : BaseGreetingFeedFragment() {

    companion object {
        const val TAG = "AllPostFragment"

        private var instance: AllGreetingFeedFragment? = null

        // Creates a fresh fragment and keeps it as the current instance
        fun getInstance(): AllGreetingFeedFragment {
            // Each call creates a new fragment and overwrites the stored one, so instance always
            // refers to the most recently created fragment.
            instance = AllGreetingFeedFragment()
            return instance!!
        }
    }

    /**
     * Returns null when the fragment has no view; otherwise it returns the transaction's response,
     * whichever branch ran.
     */
    override fun cacheModified(transaction: MTransaction): MResponse? = if (view != null) {
        val mResponse = transaction.mResponse
        val requestType = transaction.requestType
        // An already-handled response is left alone but is still returned.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                val errorString = mResponse.errorString
                // For an error on a listed type, a non-blank error text is posted as what -1, then
                // what 2 with arg2 4 is posted so the list is rebuilt; other types go to the base
                // class.
                if (requestType == 499 || requestType == 500 || requestType == 502 || requestType == 503 || requestType == 504 || requestType == 505 || requestType == 506 || requestType == 507 || requestType == 508 || requestType == 509 || requestType == 510 || requestType == 511) {
                    // Trimming every character up to a space means an error text of only spaces or
                    // control characters is never shown.
                    if (errorString != null && errorString.trim { it <= ' ' }.isNotEmpty()) {
                        if (parentActivity != null && parentActivity!!.mHandler != null) parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(-1, 0, 0, errorString))
                    }
                    if (parentActivity != null && parentActivity!!.mHandler != null) parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(2, requestType, 4))
                } else {
                    super.cacheModified(transaction)
                }
            } else if (requestType == 499 || requestType == 500 || requestType == 502 || requestType == 503 || requestType == 504 || requestType == 505 || requestType == 506 || requestType == 507 || requestType == 508 || requestType == 509 || requestType == 510 || requestType == 511) {
                // On success, arg2 3 is posted with extraInfo as the message object.
                if (parentActivity != null && parentActivity!!.mHandler != null) parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo))
                // For this subset of types, isGotEmpty becomes true for an empty FEED_LIST and
                // false for one with three items; if data or FEED_LIST is absent, isGotEmpty keeps
                // its earlier value.
                if (requestType == 500 || requestType == 505 || requestType == 507 || requestType == 509 || requestType == 503 || requestType == 511) if (transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null && (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] != null) isGotEmpty = ((transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>).size == 0
                // Clearing the flag here lets onLoadMore send the next page.
                isReqSend = false
            } else {
                super.cacheModified(transaction)
            }
        }
        mResponse
    } else null

    override fun handleUI(message: Message) {
        when (message.what) {
            2 -> {
                when (message.arg1) {
                    // Only arg2 3 or 4 on a listed type is consumed here, returning without
                    // calling super; every other message reaches super.handleUI.
                    499, 500, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511 -> when (message.arg2) {
                        3, 4 -> {
                            // The view may already be destroyed when the queued message is
                            // handled.
                            if (view == null) return
                            setListData(true)
                            return
                        }
                        else -> {}
                    }
                    else -> {}
                }
            }
            else -> {}
        }
        super.handleUI(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // The cache size is the paging offset, so with 20 cached greetings the next request
            // starts at 20.
            if (parentActivity!!.selFilter == 0) RequestUtility.sendAllGreetingRequest(parentActivity, FeedsCache.allGreetring.size)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun sendRequest() {
        if (parentActivity!!.selFilter == 0) {
            // Offset 0 reloads from the start, and nothing is sent unless selFilter is 0.
            RequestUtility.sendAllGreetingRequest(parentActivity, 0)
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        // Clearing first means repeated calls never duplicate entries.
        feedData.clear()
        if (parentActivity != null && view != null) {
            if (parentActivity!!.selFilter == 0 && FeedsCache.allGreetring.size > 0) feedData.addAll(FeedsCache.allGreetring)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            // With nothing to show and showList false, the spinner stays and a request is sent;
            // otherwise the list is built, and a request follows only for a pending forced
            // refresh.
            if (feedData.isEmpty() && !showList) {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                buildListView()
                if (Cache.greetingsForceRefresh && !Cache.isFromPostNotification) {
                    // The force flag is consumed once, so later rebuilds return without requesting
                    // again.
                    Cache.greetingsForceRefresh = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                } else {
                    return
                }
            }
            sendRequest()
        }
    }
}
