/*
 * Shows the scheduled posts list: it loads posts through RequestUtility.sendSchedulePostRequest
 * and rebuilds the list when the cache layer reports a finished transaction. Responses for request
 * types 545 and 546 arrive in cacheModified, which merges the returned posts into
 * Cache.masterPostDraftList, records whether the page was empty and posts a what=2 message.
 * handleUI then calls setListData, which copies Cache.schedulePost into feedsList. The isReqSend
 * flag is set by each send and cleared by each unhandled 545/546 response, so onLoadMore sends at
 * most one paging request at a time.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class SchedulePostFragment : BasePost1Fragment() {

    /**
     * Returns null without touching any state when the fragment is detached, and otherwise returns
     * the same response; responses already marked handled pass through with no effect.
     */
    public override fun cacheModified(aTransaction: MTransaction?): MResponse? {

        val activity = activity
        if (activity == null) return null

        val aResponse = aTransaction!!.mResponse
        val aRequestId = aTransaction.requestType

        if (!aResponse.isHandled) {

            if (aResponse.isError) {

                val aErrMsg = aResponse.errorString

                // Only request types 545 and 546 are acted on; errors for other requests are
                // returned without posting any message.
                if (aRequestId == 545
                    || aRequestId == 546)
                {
                    val aErrorMsg = aResponse.errorString
                    // A non-blank error text is posted first as what=-1 with the text as obj, but
                    // the what=2/arg2=4 message after it is posted either way, so the list is
                    // still rebuilt after a failure.
                    if (aErrorMsg?.trim { it <= ' ' }?.isNotEmpty() == true) {

                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                -1,
                                0,
                                0,
                                aErrMsg
                            )
                        )
                    }

                    val aUIMessage = mHandler.obtainMessage(2, aRequestId, 4)
                    mHandler.sendMessage(aUIMessage)
                    isReqSend = false
                }
            } else if (aRequestId == 545
                || aRequestId == 546)
            {

                // arg2=3 marks success for handleUI; the message is built here but sent only after
                // the merge below has finished.
                val aUIMessage = mHandler.obtainMessage(
                    2,
                    aRequestId,
                    3,
                    aTransaction.extraInfo
                )

                // Merge the received posts into the draft post cache
                val aReceivedMsg = aResponse.response["data"] as HashMap<*, *>
                val tempList = aReceivedMsg["posts"] as ArrayList<Post>?
                if (tempList != null && tempList.isNotEmpty()) {
                    for (masterPost in tempList) {
                        // A post whose id is already cached is merged into the cached object, so
                        // that instance is kept; a new id is inserted. For example, if ids 7 and 9
                        // arrive while 7 is cached, the cached 7 is updated and 9 is added.
                        if (Cache.masterPostDraftList.containsKey(masterPost.id)) {
                            val exitingPost = Cache.masterPostDraftList[masterPost.id]
                            exitingPost!!.merge(masterPost)
                        } else {
                            Cache.masterPostDraftList[masterPost.id] = masterPost
                        }
                    }
                }

                mHandler.sendMessage(aUIMessage)

                if (aTransaction.mResponse.response["data"] != null) {
                    val aReceivedMsg1 = aTransaction.mResponse.response["data"] as HashMap<*, *>
                    if (aReceivedMsg1["posts"] != null) {
                        val aReceivedMsg2 = aTransaction.mResponse.response["data"] as HashMap<*, *>
                        val aConvList = aReceivedMsg2["posts"] as ArrayList<*>
                        // This records whether this page had zero posts; when it is true,
                        // setListData stops re-requesting for an empty cache and builds the empty
                        // list instead.
                        isGotEmpty = aConvList.isEmpty()
                    }
                }

                // Cleared on every 545/546 response, so onLoadMore can send the next page.
                isReqSend = false
            }
        }
        return aResponse
    }



    /**
     * Refreshes the list once a scheduled post request has finished.
     */
    public override fun handleUI(aMessage: Message?) {

        // Only what=2 is handled, and arg2 3 and 4 both rebuild from cache; the view check keeps
        // requireView from throwing after the view has been destroyed.
        if (aMessage!!.what == 2) {

            val isNotification = aMessage.arg1 == 545
                    || aMessage.arg1 == 546

            if (isNotification) {

                val messageType = aMessage.arg2
                if (messageType == 3 && view != null) {
                    setListData(true)
                } else if (messageType == 4 && view != null) {
                    setListData(true)
                }
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handle the Load more.
     */
    override fun onLoadMore() {
        // Passes the number of cached scheduled posts as the second argument, where sendRequest
        // passes 0, and does nothing while an earlier request is still outstanding.
        if (!isReqSend) {
            RequestUtility.sendSchedulePostRequest(this, Cache.schedulePost.size)

            isReqSend = true
        }
    }

    /**
     * Handle the Pull to refresh
     */
    override fun onRefresh() {
        sendRequest()
    }

    public override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun sendRequest() {
        // Unlike onLoadMore, this does not check isReqSend before sending.
        RequestUtility.sendSchedulePostRequest(this, 0)

        isReqSend = true
    }

    /**
     * Called after the Layout is loaded to set the appropriate list view adapter.
     *
     * @param doForceRefresh Pass true to show the list even when no cached posts are available
     */
    public override fun setListData(doForceRefresh: Boolean) {
        // feedsList is rebuilt from Cache.schedulePost on every call rather than appended to.
        feedsList.clear()

        if (Cache.schedulePost.size > 0) feedsList.addAll(Cache.schedulePost)

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refreshLayout.isRefreshing = false

        // Example: with an empty cache, doForceRefresh false and isGotEmpty false, this shows the
        // progress bar and requests the first page; if any of those three differs, the list is
        // built instead.
        if (feedsList.isEmpty() && !doForceRefresh && !isGotEmpty) {

            var aView = requireView().findViewById<View>(R.id.progressBar)
            aView.visibility = View.VISIBLE

            sendRequest()
        } else {

            val aView = requireView().findViewById<View>(R.id.progressBar)
            aView.visibility = View.GONE

            buildListView()
            // After cached data is shown, a pull-to-refresh style reload is started unless either
            // cache flag is set.
            if (!Cache.isSchedulePostParse && !Cache.isFromPostNotification) {

                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun updateEmptyText() {
        var emptyMessage = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        emptyMessage.text = getString(R.string.str_schedule_post_empty_msg)

        val imgEmpty = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        imgEmpty.setImageResource(R.drawable.scheduled_post_empty)
    }

    companion object {

        const val TAG = "PinnedPostFragment"

        var instanceObject: SchedulePostFragment? = null

        /**
         * Creates the fragment on first access and returns that same object on every later access.
         */
        val instance: SchedulePostFragment
            get() {
                if (instanceObject == null) {
                    instanceObject = SchedulePostFragment()
                }
                return instanceObject as SchedulePostFragment
            }
    }
}
