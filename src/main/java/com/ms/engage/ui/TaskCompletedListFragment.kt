/*
 * Shows completed tasks, either all of them (projectID empty) or those of one project. sendRequest
 * picks a request type from the page number and scope, resets the matching TaskCache list on page
 * 1, and sets a sent flag in TaskCache. cacheModified then gets the finished transaction, posts a
 * message to mHandler and records whether more pages remain. handleUI receives that message, stops
 * the refresh spinner and rebuilds the list from the cache list the request filled. updateUI reads
 * the TaskCache flags to choose between a first request and drawing cached data.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.ProgressBar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.LinkifyWithMangoApps

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Supplies the completed-task parts to BaseTaskFragment: the bucket name, four request types and
 * the two cache lists it reads.
 */
class TaskCompletedListFragment : BaseTaskFragment() {

    companion object {
        const val TAG = "TaskCompletedListFragment"
    }

    /**
     * Runs the base handler first and acts only when the response is still unhandled, so a
     * transaction the base consumed is not processed twice; returns the same response object.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super<BaseTaskFragment>.cacheModified(transaction)
        val rType = transaction.requestType
        if (!response.isHandled) {
            // The error message (arg2 4) is posted for any request type, but only this fragment's
            // four types are marked handled in the returned response.
            if (response.isError) {
                val msg = mHandler.obtainMessage(
                    1, transaction.requestType,
                    4
                )
                mHandler.sendMessage(msg)
                if ((rType == 141) || (rType == 147) || (rType == 155) ||
                    (rType == 159)
                ) response.isHandled = true
            } else if ((rType == 141) || (rType == 147) || (rType == 155) ||
                (rType == 159)
            ) {
                // On success it posts what 1, arg1 the request type and arg2 3, which handleUI
                // picks up to redraw the list.
                val msg = mHandler.obtainMessage(
                    1, transaction.requestType,
                    3
                )
                mHandler.sendMessage(msg)
                // Stays 0 when data or data.task is missing or not an ArrayList, so a malformed
                // reply also counts as the final page; 7 tasks gives gotZeroTasks true, 10 gives
                // false.
                var listSize = 0
                if ((transaction.mResponse.response["data"] != null) &&
                    ((transaction.mResponse.response["data"] as HashMap<*, *>)["task"] != null) &&
                    ((transaction.mResponse.response["data"] as HashMap<*, *>)["task"] is ArrayList<*>)
                ) {
                    listSize =
                        ((transaction.mResponse.response["data"] as HashMap<*, *>)["task"] as ArrayList<*>).size
                }
                // a page with fewer than 10 tasks is treated as the last one
                gotZeroTasks = listSize < 10
                response.isHandled = true
                // Resets isRequestSent once this fragment's response has been processed.
                isRequestSent = false
            }
        }
        return response
    }

    /**
     * Same bucket string that sendRequest passes with both the all-tasks and the project requests.
     */
    override val bucket: String get() = "Completed_Tasks"

    /**
     * The swipe indicator is stopped for every message before the type check; the safe call on
     * view covers messages that arrive after the view is gone.
     */
    override fun handleUI(message: Message) {
        if (view?.findViewById<View?>(R.id.mSwipeRefreshLayout) != null) {
            val swipeRefreshLayout: SwipeRefreshLayout =
                requireView().findViewById(R.id.mSwipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        when (message.what) {
            // arg2 is not read here, so success and error messages both redraw from the cache as
            // it stands.
            1 ->
                if ((message.arg1 == 141) ||
                    (message.arg1 == 147) ||
                    (message.arg1 == 155) ||
                    (message.arg1 == 159)
                ) {
                    // Skips drawing when the view was destroyed before the message arrived.
                    if (view != null) {
                        buildTaskList(
                            if (projectID.isEmpty()) TaskCache.completedTaskList
                            else TaskCache.projectTempTaskList[9]
                        )
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Page 1 uses 141 without a project or 155 with one, and clears the target cache first so new
     * results do not land on an old list. Later pages use 147 or 159 and add to what is there. For
     * example, page 2 inside a project sends 159.
     */
    public override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        val requestType: Int
        if (pageNo == 1) {
            // Only a first page not started by pull-to-refresh shows the loader.
            if (!isFromRefresh) requireView().findViewById<ProgressBar>(R.id.progressloader).visibility =
                View.VISIBLE
            if (projectID.isEmpty()) {
                requestType = 141
                TaskCache.initVector(TaskCache.completedTaskList)
            } else {
                requestType = 155
                // 9 is the project bucket for completed tasks
                TaskCache.clearProjectTaskBucket(9)
            }
        } else {
            if (projectID.isEmpty()) requestType = 147
            else requestType = 159
        }
        // Setting the flag right after dispatch makes updateUI draw from the cache next time
        // instead of requesting again.
        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Completed_Tasks", pageNo, limit)
            TaskCache.isCompletedTaskRequestSent = true
        } else {
            // Requires instance to be non-null, because the !! throws otherwise.
            RequestUtility.sendAdvancedProjectTaskRequest(
                instance!!.get(),
                requestType,
                "Completed_Tasks",
                pageNo,
                projectID,
                limit
            )
            TaskCache.isCompletedProjectTaskRequestSent = true
        }
    }

    /**
     * If the flag for the current scope is false, fetches page 1 with Constants.TASK_PAGE_LIMIT.
     * Otherwise it draws the cached list with no network call.
     */
    override fun updateUI() {
        if ((projectID.isEmpty() && !TaskCache.isCompletedTaskRequestSent) ||
            (!projectID.isEmpty() && !TaskCache.isCompletedProjectTaskRequestSent)
        ) {
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        } else {
            buildTaskList(
                if (projectID.isEmpty()) TaskCache.completedTaskList
                else TaskCache.projectTempTaskList[9]
            )
        }
    }

    /**
     * Shows the refresh indicator, redraws from the cache (or sends the first request if none was
     * sent), then calls onRefresh.
     */
    override fun sortList() {
        val mSwipeLayout: SwipeRefreshLayout = requireView().findViewById(R.id.mSwipeRefreshLayout)
        mSwipeLayout.isRefreshing = true
        updateUI()
        onRefresh()
    }

    /**
     * A task row's tag must be a String, or the cast throws. The link is trimmed of leading and
     * trailing characters at or below space, wrapped in an ACTION_VIEW intent and passed to the
     * linkify helper rather than started directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.task_container -> {
                var link = v.tag as String
                if (link.isNotEmpty()) {
                    link = link.trim { it <= ' ' }
                    val sendintent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    LinkifyWithMangoApps(parentActivity, sendintent).handleLinkifyText()
                }
            }
            else -> {}
        }
    }

}
