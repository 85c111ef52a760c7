/*
 * Shows the all-posts feed. It asks RequestUtility for pages of posts and reads each reply in
 * cacheModified. For request types 486 and 487, cacheModified posts a what=2 message to mHandler,
 * and handleUI then rebuilds feedsList from FeedsCache.postAll. isReqSend keeps onLoadMore to one
 * page request at a time, and isGotEmpty records whether the last page came back empty.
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

class AllPostFragment : BasePostFragment() {

    /**
     * Returns null once the fragment has no activity, so nothing is posted. Otherwise it returns
     * the response it was given, whether or not it acted on it.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val requestType = transaction.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val errorMessage = response.errorString
                    // For these two types, an error with a non-blank string first sends a what=-1
                    // message, then what=2 with arg2=4. That second message makes the list redraw
                    // from whatever is cached.
                    if (requestType == 486 || requestType == 487) {
                        if (errorMessage != null) {
                            // Trimming drops every character up to and including space, so an
                            // error of only whitespace sends no what=-1 message.
                            var str: String = errorMessage.trim { it <= ' ' }
                            if (str.length > 0) {
                                val message = mHandler.obtainMessage(
                                    -1,
                                    0,
                                    0,
                                    errorMessage
                                )
                                mHandler.sendMessage(
                                    message
                                )
                            }
                        }

                        val msg = mHandler.obtainMessage(2, requestType, 4)
                        mHandler.sendMessage(msg)
                        isReqSend = false
                    }
                } else {
                    if (requestType == 486 || requestType == 487) {
                        val msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo)
                        mHandler.sendMessage(msg)

                        if (transaction.mResponse.response["data"] != null
                            && transaction.mResponse.response["data"] != null) {

                            val hashMap = transaction.mResponse.response["data"] as HashMap<*, *>
                            // isGotEmpty becomes true only for a FEED_LIST with zero items. A
                            // reply without FEED_LIST keeps the previous value.
                            if (hashMap["FEED_LIST"] != null) {
                                val feedList = (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>
                                isGotEmpty = feedList.size == 0
                            }
                        }
                        // Cleared on every 486/487 response; this is what lets
                        // onLoadMore send the next page.
                        isReqSend = false
                    }
                }
            }
            return response
        } else {
            return null
        }
    }

    override fun handleUI(message: Message?) {
        // Success (3) and error (4) both redraw with showList=true, which stops setListData from
        // sending another request on an empty list. The view check skips messages that arrive
        // after the view is gone.
        if (message!!.what == 2) {
            val reqType = message.arg1
            if (reqType == 486 || reqType == 487) {
                val status = message.arg2
                if (status == 3) {
                    if (view != null)
                        setListData(true)
                } else if (status == 4) {
                    if (view != null)
                        setListData(true)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        // The offset is the number of posts already cached, so with 20 cached the request starts
        // at 20. Scroll callbacks are ignored until a 486/487 reply clears isReqSend.
        if (!isReqSend) {
            val id = FeedsCache.postAll.size
            RequestUtility.sendAllPostRequest(this@AllPostFragment, id)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    /**
     * Always restarts at offset 0. It does not check isReqSend, so a refresh can overlap a pending
     * page load.
     */
    override fun sendRequest() {
        val id = 0
        RequestUtility.sendAllPostRequest(this@AllPostFragment, id)
        isReqSend = true
    }

    /**
     * With no posts, showList false and no empty page seen yet, this shows the progress bar and
     * fetches the first page. Otherwise it builds the list and, unless FeedsCache.isAllPostParse
     * or Cache.isFromPostNotification is set, shows the spinner and refreshes.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postAll.size > 0)
            feedsList.addAll(FeedsCache.postAll)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isAllPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {

        const val TAG = "AllPostFragment"

        var instanceObject: AllPostFragment? = null
        /**
         * Every read creates a new fragment and overwrites instanceObject, so two reads return two
         * different fragments.
         */
        val instance: AllPostFragment
            get() {
                instanceObject = AllPostFragment()
                return instanceObject as AllPostFragment
            }
    }
}
