/*
 * Shows tasks in the Tasks_as_creator bucket, either all of them (projectID empty) or those of one
 * project, using project cache slot 8. updateUI checks the TaskCache sent flags. It then either
 * calls sendRequest for page 1 or draws the cached list. sendRequest picks one of four request
 * types, clears the cache on page 1 and marks the request sent. cacheModified turns the finished
 * transaction into a handler message and a last-page flag, and handleUI redraws from the same
 * cache list once that message arrives.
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
 * Same flow as the completed-task list, but with request types 152/153/156/160, delegatedTaskList
 * and project slot 8.
 */
class TaskDelegatedListFragment : BaseTaskFragment() {
    companion object {

        const val TAG = "TaskDelegatedListFragment"
    }

    /**
     * Does nothing further if BaseTaskFragment already handled the transaction; the response it
     * returns is the one the base produced, possibly with isHandled set.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super<BaseTaskFragment>.cacheModified(transaction)
        val rType = transaction.requestType
        if (!response.isHandled) {
            // Any failed transaction posts what 1 with arg2 4, but isHandled is set only for the
            // four types above.
            if (response.isError) {
                val msg = mHandler.obtainMessage(
                    1, transaction.requestType,
                    4
                )
                mHandler.sendMessage(msg)
                if ((rType == 152) || (rType == 153) || (rType == 156) ||
                    (rType == 160)
                ) response.isHandled = true
            } else if ((rType == 152) || (rType == 153) || (rType == 156) ||
                (rType == 160)
            ) {
                // On success the message carries arg2 3 and the request type in arg1, which
                // handleUI matches against the same four types.
                val msg = mHandler.obtainMessage(
                    1, transaction.requestType,
                    3
                )
                mHandler.sendMessage(msg)
                // A missing data map, missing task entry or non-ArrayList value leaves the size at
                // 0, which marks the last page; a full page of 10 keeps gotZeroTasks false.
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
                // Clears isRequestSent after a response for this fragment is processed.
                isRequestSent = false
            }
        }
        return response
    }

    /**
     * Bucket name also sent with every request from sendRequest.
     */
    override val bucket: String get() = "Tasks_as_creator"
    /**
     * Stops the swipe indicator first, for any message, then redraws only for this fragment's
     * request types.
     */
    override fun handleUI(message: Message) {
        if (view?.findViewById<View?>(R.id.mSwipeRefreshLayout) != null) {
            val swipeRefreshLayout: SwipeRefreshLayout =
                requireView().findViewById(R.id.mSwipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        when (message.what) {
            1 ->
                if ((message.arg1 == 152) ||
                    (message.arg1 == 153) ||
                    (message.arg1 == 156) ||
                    (message.arg1 == 160)
                ) {
                    // Guards against drawing into a view destroyed before the message was handled.
                    if (view != null) {
                        buildTaskList(
                            if (projectID.isEmpty()) TaskCache.delegatedTaskList
                            else TaskCache.projectTempTaskList[8]
                        )
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Page 1 sends 152 (no project) or 156 (project) after emptying the target cache. Later pages
     * send 153 or 160 and keep adding to it. For example, page 3 with no project sends 153.
     */
    override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        val requestType: Int
        if (pageNo == 1) {
            // A pull-to-refresh first page leaves the loader hidden.
            if (!isFromRefresh) {
                requireView().findViewById<ProgressBar>(R.id.progressloader).visibility =
                    View.VISIBLE
            }
            if (projectID.isEmpty()) {
                requestType = 152
                TaskCache.initVector(TaskCache.delegatedTaskList)
            } else {
                requestType = 156
                // 8 is the project bucket for delegated tasks
                TaskCache.clearProjectTaskBucket(8)
            }
        } else {
            if (projectID.isEmpty()) requestType =
                153 else requestType =
                160
        }
        // The flag is set as soon as the request goes out, so later updateUI calls use the cache
        // instead of requesting again.
        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Tasks_as_creator", pageNo, limit)
            TaskCache.isDelegatedTaskRequestSent = true
        } else {
            // instance must be set, or the !! throws before the request is sent.
            RequestUtility.sendAdvancedProjectTaskRequest(
                instance!!.get(),
                requestType,
                "Tasks_as_creator",
                pageNo,
                projectID,
                limit
            )
            TaskCache.isDelegatedProjectTaskRequestSent = true
        }
    }

    /**
     * Turns on the refresh indicator, lets updateUI draw or fetch, then calls onRefresh.
     */
    override fun sortList() {
        val mSwipeLayout: SwipeRefreshLayout = requireView().findViewById(R.id.mSwipeRefreshLayout)
        mSwipeLayout.isRefreshing = true
        updateUI()
        onRefresh()
    }

    /**
     * Only the task container is handled; its tag must be a String link, and a blank tag does
     * nothing. The trimmed link goes to the linkify helper as an ACTION_VIEW intent.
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

    /**
     * Sends a first-page request with Constants.TASK_PAGE_LIMIT when none was sent for the current
     * scope, otherwise draws delegatedTaskList or project slot 8 directly.
     */
    override fun updateUI() {
        if ((projectID.isEmpty() && !TaskCache.isDelegatedTaskRequestSent) ||
            (!projectID.isEmpty() && !TaskCache.isDelegatedProjectTaskRequestSent)
        ) {
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        } else {
            buildTaskList(
                if (projectID.isEmpty()) TaskCache.delegatedTaskList
                else TaskCache.projectTempTaskList[8]
            )
        }
    }

}
