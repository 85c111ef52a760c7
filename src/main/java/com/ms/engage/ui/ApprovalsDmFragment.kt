/*
 * Shows the approvals direct-message list, copied from FeedsCache, and loads or refreshes it
 * through RequestUtility with this fragment as the listener. Replies arrive in cacheModified,
 * which posts messages to mHandler. handleUI turns the messages for this list's request types into
 * a redraw through setListData(true). Responses for any other request type are passed to the base
 * fragment.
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

// Request types: 521 loads the approvals DM list, 522 refreshes it.
class ApprovalsDmFragment : BaseDmFragment() {
    companion object {
        const val TAG: String = "PinnedDmFragment"
        lateinit var instanceObject:ApprovalsDmFragment

        /**
         * Each call creates a new fragment and overwrites instanceObject, so instanceObject holds
         * the last fragment created.
         */
        fun getInstance(): ApprovalsDmFragment {
             instanceObject = ApprovalsDmFragment()
            return instanceObject
        }
    }

    /**
     * Returns null and does nothing when no activity is attached. Otherwise it returns the
     * response, and a response already marked handled is returned untouched.
     */
    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = mTransaction!!.mResponse
            val reqType: Int = mTransaction.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val errString = response.errorString
                    if (reqType == 521 || reqType == 522) {
                        // Error text that is blank after trimming spaces and control characters is
                        // not posted. The what -1 message carrying the text is left to the base
                        // handleUI.
                        if (errString != null && errString.trim { it <= ' ' }.isNotEmpty()) {
                            val message: Message =
                                mHandler.obtainMessage(-1, 0, 0, errString)
                            mHandler.sendMessage(message)
                        }
                        // This is sent even when there is no error text, with arg2 4 marking
                        // failure, so the list is still redrawn and the spinners stop.
                        val message = mHandler.obtainMessage(
                            2,
                            reqType, 4
                        )
                        mHandler.sendMessage(message)
                        return response
                    }
                } else {
                    if (reqType == 521 || reqType == 522) {
                        // arg2 3 marks success, and the transaction's extraInfo travels as the
                        // message object.
                        val message = mHandler.obtainMessage(
                            2, reqType,
                            3, mTransaction.extraInfo
                        )
                        mHandler.sendMessage(message)
                        if (mTransaction.mResponse.response
                                .get("data") != null
                        ) {
                            if (mTransaction.mResponse.response
                                    .get("data") != null
                            ) {
                                if ((mTransaction.mResponse.response
                                        .get("data") as HashMap<*, *>).get(
                                        "FEED_LIST"
                                    ) != null
                                ) {
                                    // A FEED_LIST of size 0 sets isGotEmpty to true, while a
                                    // missing FEED_LIST leaves the flag unchanged.
                                    isGotEmpty = ((mTransaction.mResponse.response
                                        .get("data") as HashMap<*, *>).get(
                                        "FEED_LIST"
                                    ) as ArrayList<*>).size == 0
                                }
                            }
                        }
                        // Only the success path clears this flag, because the error path above
                        // returns first.
                        isReqSend = false
                        return response
                    }
                }
                super.cacheModified(mTransaction)
            }
            return response
        }
        return null
    }


    override fun handleUI(message: Message) {
        // For example, what 2, arg1 522, arg2 4 (a failed refresh) still calls setListData(true).
        // All other messages go to the base class.
        if (message.what == 2) {
            if (message.arg1 == 521 || message.arg1 == 522) {
                if (message.arg2 == 3 || message.arg2 == 4) {
                    setListData(true)
                    return
                }
            }
        }
        super.handleUI(message)
    }

    override fun setListData(showList:Boolean) {
        feedsList.clear()
        if (FeedsCache.approvalsDirectMessagesList.size > 0) {
           feedsList.addAll(FeedsCache.approvalsDirectMessagesList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // A request is sent only when the cache is empty and showList is false. Replies always
        // pass true, so an empty result is drawn as an empty list instead of being requested
        // again.
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When the fragment is opened from a notification before the approvals list has been
            // parsed into FeedsCache, the cached copy is shown and a refresh (522) is started with
            // the spinner on.
            if (!FeedsCache.isActionItemDirectMessagesParsed && fromNotificationFlag) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(
                    true
                )
                onRefresh()
            }
        }
    }
    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel)
            .setText(R.string.empty_approval_list_msg)
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(
            this,
            context,
            522
        )
    }


    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(
            this,
            context,
            521
        )
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
