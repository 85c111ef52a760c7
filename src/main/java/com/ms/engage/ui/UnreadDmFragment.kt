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

/**
 * Lists unread direct messages from FeedsCache; request type 301 is the paged load and 302 the
 * pull-to-refresh.
 */
class UnreadDmFragment : BaseDmFragment() {

    override fun onRefresh() {
        RequestUtility.refreshUnreadDirectMessageRequest(this)
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.unreadDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.unreadDirectMessagesList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isUnreadDirectMessagesParsed && fromNotificationFlag) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun sendRequest() {
        RequestUtility.getUnreadDirectMessageRequest(this)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.empty_direct_msg)
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val reqsId = transaction.requestType
        if (response.isHandled) return response
        if (reqsId == 301 || reqsId == 302) {
            if (response.isError) {
                val errorReason = response.errorString
                if (errorReason != null && errorReason.trim { it <= ' ' }.isNotEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, errorReason))
                }
                mHandler.sendMessage(mHandler.obtainMessage(2, reqsId, 4))
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(2, reqsId, 3, transaction.extraInfo))
                @Suppress("UNCHECKED_CAST")
                val responseMap = response.response["data"] as HashMap<String, *>?
                if (responseMap != null && responseMap["FEED_LIST"] != null) {
                    isGotEmpty = (responseMap["FEED_LIST"] as ArrayList<*>).size == 0
                }
                isReqSend = false
            }
            return response
        }
        super.cacheModified(transaction)
        return response
    }

    public override fun handleUI(message: Message) {
        if (message.what == 2 && (message.arg1 == 301 || message.arg1 == 302)) {
            if (message.arg2 == 3 || message.arg2 == 4) {
                setListData(true)
            }
        } else {
            super.handleUI(message)
        }
    }
}
