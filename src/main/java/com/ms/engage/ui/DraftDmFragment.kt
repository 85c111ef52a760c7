/*
 * Shows the draft direct message list, reusing BaseDmFragment's list and handler machinery. Draft
 * results arrive through cacheModified for request codes 462 and 464. It posts messages to
 * mHandler rather than touching views, and handleUI then reloads the list from FeedsCache. Other
 * request codes and message kinds go to the base class.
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

class DraftDmFragment : BaseDmFragment() {
    companion object {
        const val TAG = "DraftDmFragment"
        /**
         * Reassigned on each getInstance call, so it refers to the most recently created fragment.
         */
        lateinit var instanceObject: DraftDmFragment

        fun getInstance(): DraftDmFragment {
            instanceObject = DraftDmFragment()
            return instanceObject
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.no_draft_messages)
    }

    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this,context, 462)
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 464)
    }
    /**
     * Returns null when the fragment is detached and returns early for responses already marked
     * handled; any other request code is left to the base class.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) {
            return null
        }
        val response: MResponse = transaction!!.mResponse
        val reqCode = transaction.requestType
        if (response.isHandled) {
            return response
        }
        // 462 is the draft request, 464 its refresh
        if (response.isError) {
            val msg = response.errorString
            if (reqCode == 462 || reqCode == 464) {
                if (msg != null) {
                    // Trims spaces and control characters from the front, then walks back from the
                    // end past them, so the count is positive only when the error has
                    // visible text.
                    var st = 0
                    var et = msg.length - 1
                    var startedGettingText = false
                    while (st <= et) {
                        val ch = if (!startedGettingText) msg[st] else msg[et]
                        // Any character at or below the space code counts as blank, which covers
                        // spaces, tabs, newlines and other control characters.
                        val gotWhiteSpace =
                            ch <= ' '
                        if (!startedGettingText) {
                            if (!gotWhiteSpace) {
                                startedGettingText = true
                            } else {
                                st++
                            }
                        } else {
                            if (!gotWhiteSpace) {
                                break
                            }
                            et--
                        }
                    }
                    // For example, " ab " gives st 1 and et 2, so len is 2; "  " moves st past et
                    // and gives len 0, so no error text is posted.
                    val len = et - st + 1
                    if (len > 0) {
                        // A what of -1 carries the raw error string for the handler to show.
                        val message = mHandler.obtainMessage(
                            -1,
                            0,
                            0,
                            msg
                        )
                        mHandler.sendMessage(message)
                    }
                }
                // Posted even when there is no usable text, so the list still leaves its loading
                // state. An arg2 of 4 marks failure and 3 marks success, and handleUI treats both
                // the same.
                val message = mHandler.obtainMessage(
                    2,
                    reqCode,
                    4
                )
                mHandler.sendMessage(message)
                return response
            }
        } else if (reqCode == 462 || reqCode == 464) {
            val message = mHandler.obtainMessage(
                2,
                reqCode,
                3,
                transaction.extraInfo
            )
            mHandler.sendMessage(message)
            if (transaction.mResponse.response["data"] != null) {
                val hashMap =
                    transaction.mResponse.response["data"] as HashMap<*, *>
                if (hashMap["FEED_LIST"] != null) {
                    // Records whether the server returned an empty FEED_LIST.
                    isGotEmpty = (hashMap["FEED_LIST"] as ArrayList<*>).size == 0
                }
            }
            // Cleared only on this success path; the error path returns without touching it.
            isReqSend = false
            return response
        }
        super.cacheModified(transaction)
        return response
    }
    override fun handleUI(message: Message) {
        // Both outcomes of either draft request rebuild the list from the cache with showList
        // true, so an empty result does not fire another request.
        if (message.what == 2 && (message.arg1 == 462 || message.arg1 == 464) && (message.arg2 == 3 || message.arg2 == 4)) {
            setListData(true)
            return
        }
        super.handleUI(message)
    }

    /**
     * When showList is false and the cache is empty, this shows the progress bar and requests
     * drafts; otherwise it hides the bar and builds the list.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if(FeedsCache.draftDirectMessagesList.size>0)
            feedsList.addAll(FeedsCache.draftDirectMessagesList)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setRefreshing(false)
        if (feedsList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A refresh starts only when the cached drafts have not been parsed yet and the screen
            // was opened from a notification.
            if (!FeedsCache.isDraftDirectMessagesParsed) {
                if (fromNotificationFlag) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .setRefreshing(true)
                    onRefresh()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
