/*
 * Shows the user's draft posts from the cache and pages more from the server. sendRequest and
 * onLoadMore send draft requests, and isReqSend keeps only one in flight. cacheModified receives
 * each response and merges the returned posts into Cache.masterPostDraftList. It then posts a
 * message with what 2, arg1 the request type and arg2 3 (success) or 4 (error), which is the shape
 * handleUI matches. setListData then rebuilds feedsList from Cache.draftPost, and isGotEmpty stops
 * it from re-requesting after the server has returned an empty page.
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

class DraftPostFragment : BasePost1Fragment() {

    /**
     * Offset 0 requests the first page; isReqSend blocks onLoadMore until a response clears it.
     */
    override fun sendRequest() {
        RequestUtility.sendDraftPostRequest(this, 0)
        isReqSend = true
    }

    override fun updateEmptyText() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_draft_post_empty_msg)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.post_draft_empty)
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "onResume")
    }

    /**
     * Returns null while detached, and returns an already handled response untouched. Only request
     * types 540 and 541 are processed; any other type comes back unchanged.
     */
    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        if (activity == null) {
            return null
        }
        val mResponse = mTransaction!!.mResponse
        val requestType = mTransaction.requestType
        if (mResponse.isHandled) {
            return mResponse
        }
        val errorOccured = mResponse.isError
        if (errorOccured) {
            val errorString = mResponse.errorString
            if (requestType == 540 || requestType == 541) {

                if (!errorString.isNullOrEmpty()) {

                    // Trimming every char up to ' ' drops spaces and control characters, so an
                    // error made only of whitespace posts no message.
                    if (errorString.trim { it <= ' ' }.length > 0) {
                        val msg =
                            mHandler.obtainMessage(-1, 0, 0, errorString)
                        mHandler.sendMessage(msg)
                    }
                }
                // The list is redrawn and isReqSend cleared on error too, so a failed page does
                // not block later onLoadMore calls.
                val msg1 = mHandler.obtainMessage(
                    2,
                    requestType,
                    4
                )
                mHandler.sendMessage(msg1)
                isReqSend = false
            }
        } else if (requestType == 540 || requestType == 541) {
            // The message is built here but sent only after the merge below, so handleUI reads the
            // updated cache.
            val msg = mHandler.obtainMessage(2, requestType, 3, mTransaction.extraInfo)
            // The response must hold a "data" HashMap with a "posts" ArrayList of Post, or these
            // casts throw.
            val mData = mResponse.response["data"] as HashMap<*, *>
            @Suppress("UNCHECKED_CAST")
            val posts: ArrayList<Post> = mData["posts"] as ArrayList<Post>
            if (posts.isNotEmpty()) {
                for (post in posts) {
                    // A known id merges the new fields into the cached Post, so existing
                    // references stay valid; an unknown id is inserted as is.
                    if (Cache.masterPostDraftList.containsKey(post.id)) {
                        Cache.masterPostDraftList[post.id]!!.merge(post)
                    } else {
                        Cache.masterPostDraftList[post.id] = post
                    }
                }
            }
            mHandler.sendMessage(msg)
            if (mTransaction.mResponse.response["data"] != null && mTransaction.mResponse.response["data"] != null && (mTransaction.mResponse.response["data"] as HashMap<*, *>)["posts"] != null) {
                val counterList = (mTransaction.mResponse.response["data"] as HashMap<*, *>)["posts"] as ArrayList<*>
                val counter = counterList.size
                // A page with zero posts, for example an offset past the last draft, sets
                // isGotEmpty, so an empty list shows the empty view instead of requesting again.
                if (counter == 0) {
                    isGotEmpty = true
                } else {
                    isGotEmpty = false
                }
            }
            isReqSend = false
        }
        return mResponse
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset is the number of cached drafts: with 20 in Cache.draftPost, the next
            // request starts at 20.
            RequestUtility.sendDraftPostRequest(this, Cache.draftPost.size)
            isReqSend = true
        }
    }

    /**
     * With showOnlyList true the list is only redrawn. When it is false, an empty cache that has
     * not yet come back empty shows the progress bar and fetches.
     */
    override fun setListData(showOnlyList: Boolean) {
        feedsList.clear()
        if (Cache.draftPost.size > 0) feedsList.addAll(Cache.draftPost)

        val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        mSwipeRefreshLayout.isRefreshing = false

        if (feedsList.isEmpty() && !showOnlyList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            // A refresh is started automatically unless the drafts are already parsed or the
            // screen was opened from a post notification.
            if (!Cache.isDraftPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun handleUI(msg: Message?) {
        if (msg!!.what == 2) {
            if ((msg.arg1 == 540 || msg.arg1 == 541)) {
                // The view check is needed because setListData calls requireView, which throws
                // after the view is destroyed.
                if ((msg.arg2 == 3 && view != null) || ((msg.arg2 == 4) && (view != null))) {
                    setListData(true)
                }
            }
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PinnedPostFragment"
        var instanceObject: DraftPostFragment? = null

        /**
         * A single shared fragment is created on the first call and then reused.
         */
        fun getInstance(): DraftPostFragment {
            if (instanceObject == null) {
                instanceObject = DraftPostFragment()
            }
            return instanceObject as DraftPostFragment
        }
    }
}
