/*
 * Shows the direct-message inbox from FeedsCache.directMessagesList on top of BaseDmFragment, and
 * asks the server only when that cache is empty. Responses for request types 41 and 49 are caught
 * in cacheModified, which posts what=2 messages to mHandler: arg2 3 on success, 4 on error.
 * handleUI answers both with setListData(true), so an empty result after a response shows the
 * empty view instead of requesting again. All other transactions and messages go to the
 * superclass.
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

class InboxDmFragment : BaseDmFragment() {

    companion object {
        const val TAG = "InboxDmFragment"
        lateinit var instanceObject: InboxDmFragment

        /**
         * Creates a new fragment on every call and overwrites instanceObject. Reading
         * instanceObject before the first call throws, since it is lateinit.
         */
        fun getInstance(): InboxDmFragment {
            instanceObject = InboxDmFragment()
            return instanceObject
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        //Fetches the new messages from the server
        RequestUtility.refreshDirectMessageRequest(this)
    }

    /**
     * With showList false, an empty cache shows the progress bar and sends a request. Otherwise
     * the list is built. A fragment opened from a notification before the cache is parsed also
     * starts a refresh.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.directMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.directMessagesList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            false
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.directMessagesParsed && fromNotificationFlag) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                onRefresh()
            }
        }
    }

    override fun sendRequest() {
        RequestUtility.getDirectMessageRequest(this)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.empty_direct_msg)
    }

    /**
     * Returns null once the fragment is detached, and returns an already handled response
     * untouched.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val reqsId = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val errorReason = response.errorString
            if (reqsId == 41 || reqsId == 49) {
                if (errorReason != null) {
                    // trim with it <= ' ' drops spaces and control characters, so a blank error
                    // posts no error message. The what=2 reload below is posted either way.
                    if (errorReason.trim { it <= ' ' }.length > 0) {
                        val message = mHandler.obtainMessage(
                            -1,
                            0,
                            0,
                            errorReason
                        )
                        mHandler.sendMessage(message)
                    }
                }
                val msg = mHandler.obtainMessage(
                    2,
                    reqsId,
                    4
                )
                mHandler.sendMessage(msg)
                return response
            }
        } else {
            if (reqsId == 41 || reqsId == 49) {
                val msg = mHandler.obtainMessage(
                    2, reqsId,
                    3, transaction.extraInfo
                )
                mHandler.sendMessage(msg)
                @Suppress("UNCHECKED_CAST")
                val responseMap = transaction.mResponse.response["data"] as HashMap<String, *>?
                if (responseMap != null && responseMap["FEED_LIST"] != null) {
                    val feedList =
                        responseMap["FEED_LIST"] as ArrayList<*>
                    // isGotEmpty changes only when FEED_LIST is present. A missing data map leaves
                    // the previous value.
                    isGotEmpty = feedList.size == 0
                }
                isReqSend = false
                return response
            }
        }
        super.cacheModified(transaction)
        return response
    }

    public override fun handleUI(message: Message) {
        if (message.what == 2 && (message.arg1 == 41 || message.arg1 == 49)) {
            if (message.arg2 == 3 || message.arg2 == 4) {
                setListData(true)
            }
        } else {
            super.handleUI(message)
        }
    }
}
