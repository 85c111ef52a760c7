/*
 * Shows the must-read post list, copying FeedsCache.postMustRead into feedsList and paging more
 * posts in through RequestUtility.sendMustReadRequest. Replies for request types 493 and 494 reach
 * cacheModified, which posts messages to mHandler; handleUI turns the what-2 messages into a
 * rebuild through setListData. isReqSend is shared state: set when a request is sent and cleared
 * when its reply or error arrives, so onLoadMore sends one page at a time. isGotEmpty records an
 * empty FEED_LIST reply so setListData stops asking for more. The companion keeps one reused
 * instance.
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

class MustReadFragment : BasePostFragment() {

    /**
     * Only unhandled responses for types 493 and 494 are acted on. An error posts any non-blank
     * error text, then a what-2 message with arg2 4. A success posts what 2 with arg2 3 and
     * extraInfo as obj. Whenever the fragment is attached the response is returned, otherwise
     * null.
     */
    override fun cacheModified(t: MTransaction?): MResponse? {
        if (activity != null) {
            val mResponse = t!!.mResponse
            val request = t.requestType
            if (!mResponse.isHandled) {
                val isError = mResponse.isError
                if (isError) {
                    val errorMsg = mResponse.errorString
                    if (request == 493 || request == 494) {

                        if (errorMsg != null) {
                            // Trim surrounding whitespace before checking whether there is anything to show
                            var i = 0
                            var j = errorMsg.length - 1
                            var flag = false
                            // Characters with code 32 or less count as blank. For "  x " i moves
                            // from 0 to 2, the front stops there, then j drops from 3 to 2, so
                            // subSequence(2, 3) is "x" with length 1. For "  " i passes j and the
                            // length is 0, so nothing is posted.
                            while (i <= j) {
                                // Picks which end is tested: index i until a non-blank character
                                // is found at the front, then index j from the back.
                                val flag1 = if (flag) j else i
                                val wh = errorMsg.get(flag1).toInt() <= 32
                                if (!flag) {
                                    if (!wh) {
                                        flag = true
                                    } else {
                                        i++
                                    }
                                } else if (!wh) {
                                    break
                                } else {
                                    j--
                                }
                            }

                            if (errorMsg.subSequence(i, j + 1).length > 0) {
                                // The raw, untrimmed text is sent as what -1 with the string in
                                // obj.
                                val message = mHandler.obtainMessage(-1, 0, 0, errorMsg)
                                mHandler.sendMessage(message)
                            }
                        }
                        // arg1 keeps the request type. arg2 4 marks the error path, and the list
                        // is still rebuilt so the refresh spinner stops.
                        val message = mHandler.obtainMessage(2, request, 4)
                        mHandler.sendMessage(message)
                        isReqSend = false
                    }
                } else {
                    if (request == 493 ||
                        request == 494
                    ) {
                        // arg2 3 marks success for handleUI.
                        val message = mHandler.obtainMessage(2, request, 3, t.extraInfo)

                        mHandler.sendMessage(message)
                        if (t.mResponse.response.get("data") != null) {
                            if (t.mResponse.response.get("data") != null) {

                                val data = t.mResponse.response["data"];
                                val dataMap: HashMap<*, *>
                                // The cast throws ClassCastException if data is not a HashMap.
                                dataMap = data as HashMap<*, *>
                                if (dataMap.get("FEED_LIST") != null) {
                                    val feedList = dataMap["FEED_LIST"]
                                    // A non-empty page sets isGotEmpty back to false, so later
                                    // empty-cache rebuilds may request again.
                                    isGotEmpty = (feedList as ArrayList<*>).size == 0
                                }
                            }
                        }
                        // Clearing the flag after a reply lets onLoadMore send the next page.
                        isReqSend = false
                    }
                }
            }
            return mResponse
        }
        return null
    }

    /**
     * Both arg2 3 and 4 rebuild with isFromHandleUI true, so an empty cache after a reply does not
     * fire another request. The view check skips the rebuild once the view is gone.
     */
    override fun handleUI(recMessage: Message?) {
        val what = recMessage!!.what
        if (what == 2) {
            val request = recMessage.arg1

            if (request == 493 || request == 494) {
                val type = recMessage.arg2
                if (type == 3) {
                    if (view != null) {
                        setListData(true)
                    }

                } else if (type == 4) {
                    if (view != null) {
                        setListData(true)
                    }
                }

            }
        }
    }

    /**
     * The offset is the cached count: with 20 posts held, the next request starts at 20. The guard
     * drops repeated scroll calls until cacheModified clears isReqSend.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendMustReadRequest(this, FeedsCache.postMustRead.size)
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
     * Offset 0 reloads from the first post.
     */
    override fun sendRequest() {
        RequestUtility.sendMustReadRequest(this, 0)
        isReqSend = true
    }


    override fun setListData(isFromHandleUI: Boolean) {
        feedsList.clear()
        if (FeedsCache.postMustRead.size > 0) {
            feedsList.addAll(FeedsCache.postMustRead)
        }

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        // Fetches only on an empty list shown outside a reply, and only while no empty page has
        // been seen. An example is the first display with an empty cache.
        if (feedsList.isEmpty() && !isFromHandleUI && !isGotEmpty) {
            val pBar = requireView().findViewById<View>(R.id.progressBar)
            pBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val pBar = requireView().findViewById<View>(R.id.progressBar)
            pBar.visibility = View.GONE
            buildListView()

            // After showing cached posts, a pull-refresh is started while
            // FeedsCache.isMustReadPostParse is false, unless the screen was opened from a post
            // notification.
            if (!FeedsCache.isMustReadPostParse && !Cache.isFromPostNotification) {
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private var sharedInstance: MustReadFragment? = null

        var instanceObject: MustReadFragment?
            get() = sharedInstance
            set(`object`) {
                sharedInstance = `object`
            }

        /**
         * Creates the instance on first call and returns the same one afterwards, unless
         * instanceObject is reassigned.
         */
        fun getInstance(): MustReadFragment {
            if (MustReadFragment.instanceObject == null) {
                val fragment = MustReadFragment()
                MustReadFragment.instanceObject = fragment
            }
            return instanceObject!!
        }

        const val TAG = "MustReadFragment"
    }
}
