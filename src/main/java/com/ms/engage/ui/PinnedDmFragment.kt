/*
 * Lists pinned direct messages held in FeedsCache, built on the shared DM list fragment.
 * sendRequest asks for the feed with request type 337 and onRefresh with type 338. cacheModified
 * turns each 337 or 338 response into a handler message: what 2, arg1 set to the request type, and
 * arg2 set to 3 on success or 4 on error. handleUI then rebuilds the list from the cache with
 * setListData(true). Passing true stops setListData from sending another request, which keeps an
 * empty result from starting a loop of requests.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class PinnedDmFragment : BaseDmFragment() {

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null when the fragment is detached. Types 337 and 338 return early, so the base
     * class never sees them. Other unhandled responses go on to super.cacheModified.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val mResponse = transaction!!.mResponse
            val reqType = transaction.requestType
            if (!mResponse.isHandled) {
                if (mResponse.isError) {
                    val result = mResponse.errorString
                    when (reqType) {
                        337, 338 -> {
                            // A blank or whitespace-only error text is not posted. A non-blank one
                            // goes out as a what -1 message, with the text in obj, for the base
                            // handler.
                            if (result != null && result.trim { it <= ' ' }.isNotEmpty()) {
                                val msg = mHandler.obtainMessage(-1, 0, 0, result)
                                mHandler.sendMessage(msg)
                            }
                            // An error still posts the what 2 / arg2 4 message, so the list is
                            // redrawn from the cache and the progress bar is hidden.
                            val msg = mHandler.obtainMessage(2, reqType, 4)
                            mHandler.sendMessage(msg)
                            return mResponse
                        }
                    }
                } else {
                    when (reqType) {
                        337, 338 -> {
                            // obj carries transaction.extraInfo, but handleUI here reads only arg1
                            // and arg2.
                            val msg = mHandler.obtainMessage(2, reqType, 3, transaction.extraInfo)
                            mHandler.sendMessage(msg)

                            // isGotEmpty changes only when the data map holds a FEED_LIST; for
                            // example, a list of size 0 sets it true. If the key is missing, the
                            // earlier value stays.
                            if (transaction.mResponse?.response?.get("data") != null) {
                                val dataHM = transaction.mResponse?.response?.get("data") as HashMap<String, Any>?
                                if (dataHM?.get("FEED_LIST") != null){
                                    val feedMArrayList = dataHM.get("FEED_LIST") as ArrayList<*>
                                    isGotEmpty = feedMArrayList.size == 0
                                }
                            }
                            // This is cleared on the success path only.
                            isReqSend = false
                            return mResponse
                        }
                    }
                }
                super.cacheModified(transaction)
            }
            return mResponse
        }
        return null
    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            2 -> {
                when (msg.arg1) {
                    337, 338 -> {
                        when (msg.arg2) {
                            3, 4 -> {
                                // Both the success case (3) and the error case (4) show cached
                                // data without sending a new request.
                                setListData(true)
                                return
                            }
                        }
                    }
                }
            }
        }
        super.handleUI(msg)
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 338)
    }

    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 337)
    }

    override fun setEmptyViewText() {
        val emptyLabel: TextView = requireView().findViewById(R.id.emptyLabel)
        emptyLabel.setText(R.string.empty_pinned_list_msg)
    }

    /**
     * _show is true when the call follows a response and false on first display.
     */
    override fun setListData(_show: Boolean) {
        feedsList.clear()
        if (FeedsCache.pinnedDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.pinnedDirectMessagesList)
        }
        val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefresh.isRefreshing = false
        // With an empty cache and _show false, the progress bar appears and a 337 request is sent.
        // When it returns, setListData(true) builds the list even if it is still empty.
        if ((feedsList.isEmpty() && !_show)) {
            val pbar: View = requireView().findViewById(R.id.progressBar)
            pbar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val pbar: View = requireView().findViewById(R.id.progressBar)
            pbar.visibility = View.GONE
            buildListView()

            // When opened from a notification before the pinned list has been parsed, cached rows
            // are shown first. Then the refresh spinner starts and a 338 request is sent.
            if ((!FeedsCache.isPinnedDirectMessagesParsed && fromNotificationFlag)) {
                val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
                swipeRefresh.isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG = "PinnedDmFragment"
        /**
         * Each getInstance call replaces this value, and reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instanceObject: PinnedDmFragment

        fun getInstance(): PinnedDmFragment {
            instanceObject = PinnedDmFragment()
            return instanceObject
        }
    }
}
