/*
 * Shows announcement posts. It requests pages through RequestUtility and reads each reply in
 * cacheModified. For request types 491 and 492, a what=2 message lets handleUI rebuild feedsList
 * from FeedsCache.postAnnouncement. isReqSend limits onLoadMore to one page request at a time, and
 * isGotEmpty marks an empty last page so setListData stops fetching.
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

class AnnounceFragment : BasePostFragment() {

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val requestType = transaction.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val errorMessage = response.errorString
                    // isReqSend is cleared on any unhandled error, and also after any unhandled
                    // success, whatever its request type. A reply to some other request therefore
                    // frees onLoadMore too.
                    isReqSend = false
                    // A non-blank error string goes out as a what=-1 message, with whitespace-only
                    // strings skipped. Then what=2 with arg2=4 redraws the list from the cache.
                    if (requestType == 491 || requestType == 492) {
                        if (errorMessage != null) {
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
                    }
                } else {
                    if (requestType == 491 || requestType == 492) {
                        val msg = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo)
                        mHandler.sendMessage(msg)

                        if (transaction.mResponse.response["data"] != null
                            && transaction.mResponse.response["data"] != null) {

                            val hashMap = transaction.mResponse.response["data"] as HashMap<*, *>
                            // isGotEmpty is true only for a FEED_LIST with zero items. A reply
                            // without FEED_LIST keeps the last value.
                            if (hashMap["FEED_LIST"] != null) {
                                val feedList = (transaction.mResponse.response["data"] as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>
                                isGotEmpty = feedList.size == 0
                            }
                        }
                    }
                    isReqSend = false
                }
            }
            return response
        } else {
            return null
        }
    }

    override fun handleUI(message: Message?) {
        // Success (3) and error (4) redraw alike with showList=true, so an empty list sends no new
        // request here. A destroyed view skips the redraw.
        if (message!!.what == 2) {
            val reqType = message.arg1
            if (reqType == 491 || reqType == 492) {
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
        // The offset equals the number of cached announcements, so with 15 cached the request
        // starts at 15. Further calls wait until isReqSend is cleared.
        if (!isReqSend) {
            val id = FeedsCache.postAnnouncement.size
            RequestUtility.sendAnnouncementPostRequest(this@AnnounceFragment, id)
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
     * Always starts from offset 0 and does not check isReqSend first.
     */
    override fun sendRequest() {
        val id = 0
        RequestUtility.sendAnnouncementPostRequest(this@AnnounceFragment, id)
        isReqSend = true
    }

    /**
     * An empty cache with showList false and no empty page seen fetches the first page under a
     * progress bar. Otherwise the list is built, and a refresh starts unless
     * FeedsCache.isAnnouncementPostParse or Cache.isFromPostNotification is set.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postAnnouncement.size > 0)
            feedsList.addAll(FeedsCache.postAnnouncement)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isAnnouncementPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {

        const val TAG = "AnnounceFragment"

        var instanceObject: AnnounceFragment? = null
        /**
         * The fragment is created on the first read, and the same one is returned on every later
         * read.
         */
        val instance: AnnounceFragment
            get() {
                if (instanceObject == null) instanceObject = AnnounceFragment()
                return instanceObject as AnnounceFragment
            }
    }
}
