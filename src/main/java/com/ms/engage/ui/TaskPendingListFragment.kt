/*
 * Pending-task tab: it requests pages of pending tasks, either general ones or those of the
 * project in projectID, and rebuilds the list once the matching response is cached. sendRequest
 * picks the request type from the page number and the project mode. On a first page it clears the
 * cache bucket, and it then sets a sent flag in TaskCache. cacheModified posts a message to
 * mHandler and records whether the page was short. handleUI then reads the same cached list and
 * passes it to buildTaskList. updateUI sends the first request only while the sent flag is false;
 * otherwise it reuses the cached tasks.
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

import java.util.ArrayList
import java.util.HashMap

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class TaskPendingListFragment : BaseTaskFragment() {

    override fun onClick(v: View) {
        if (v.id == R.id.task_container) {
            // A non-empty tag on a task row is treated as a URL, trimmed and handed to the app's
            // link handler; an empty tag does nothing.
            if (v.tag as String != "") {
                val url = v.tag as String
                val action = Intent(Intent.ACTION_VIEW, Uri.parse(url.trim { it <= ' ' }))
                val mAfterLinkClick = LinkifyWithMangoApps(parentActivity, action)
                mAfterLinkClick.handleLinkifyText()
            }
        }
    }

    override val bucket: String
        get() = "Pending_Tasks"

    override fun handleUI(message: Message) {
        val refresh : SwipeRefreshLayout? = view?.findViewById(R.id.mSwipeRefreshLayout)
        // The refresh spinner stops for every message, not only for task-list results.
        refresh?.isRefreshing = false
        if (message.what == 1) {
            if (message.arg1 == 142 || message.arg1 == 148 || message.arg1 == 154 || message.arg1 == 158) {
                if (view != null) {

                    // Project mode reads bucket 7 of projectTempTaskList, the same bucket
                    // sendRequest clears on a first page.
                    val list = if (projectID.isNotEmpty()) {
                        TaskCache.projectTempTaskList[7]
                    } else {
                        TaskCache.currentTaskList
                    }
                    buildTaskList(list)
                }
            }
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // The parent handles the response first; anything it marks handled is returned untouched.
        val mResponse = super.cacheModified(transaction)
        val rType = transaction.requestType
        if (mResponse.isHandled) {
            return mResponse
        }
        if (mResponse.isError) {
            // Posts what 1 with the request type in arg1, so handleUI rebuilds the list from the
            // cache even after an error.
            val msg = mHandler.obtainMessage(1, transaction.requestType, 4)
            mHandler.sendMessage(msg)
            // task list and project task list request types, first page and pagination
            if (rType == 142 || rType == 148 || rType == 154 || rType == 158) {
                mResponse.isHandled = true
            }
            return mResponse
        }
        // Responses to other request types are left for other handlers.
        if (!(rType == 142 || rType == 148 || rType == 154 || rType == 158)) {
            return mResponse
        }

        val msg = mHandler.obtainMessage(1, transaction.requestType, 3)
        mHandler.sendMessage(msg)


        var count = 0
        // Counts the entries under data.task; a missing data or task entry leaves the count at 0.
        val hData = transaction.mResponse.response["data"]

        if (hData != null){
            val hArr = (hData as HashMap<*, *>)["task"]

            if (hArr != null && hArr is ArrayList<*>)
                count = hArr.size
        }

        // Example: a page of 7 tasks sets gotZeroTasks to true, a page of 10 sets it false.
        gotZeroTasks = count < 10

        mResponse.isHandled = true
        // Cleared after a successful task page so the next page can be requested.
        isRequestSent = false
        return mResponse
    }

    internal override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        // On page 1 the loader shows only for non-refresh loads, and the cached list is reset so
        // new results don't add onto old ones.
        val reqType = if (pageNo == 1) {
            if (!isFromRefresh)
                (requireView().findViewById<ProgressBar>(R.id.progressloader)).visibility = View.VISIBLE

            when{
                projectID.isEmpty() -> {
                    TaskCache.initVector(TaskCache.currentTaskList)
                    142
                }
                else -> {
                    TaskCache.clearProjectTaskBucket(7)
                    154
                }
            }
        } else{
            // Later pages use their own request types and keep the cached tasks.
            when (projectID.isEmpty()) {
                true -> 148
                else -> 158
            }
        }

        if (projectID.isNotEmpty()) {
            RequestUtility.sendAdvancedProjectTaskRequest(
                instance!!.get(),
                reqType,
                "Pending_Tasks",
                pageNo,
                projectID,
                limit
            )
            // These flags tell updateUI the first page was already requested, so returning to the
            // tab reuses the cache.
            TaskCache.isPendingProjectTaskRequestSent = true
        } else {
            sendTaskRequest(
                reqType,
                "Pending_Tasks",
                pageNo,
                limit
            )
            TaskCache.isPendingTaskRequestSent = true

        }
    }

    internal override fun updateUI() {
        // Picks the flag that matches the mode, general or project, before deciding whether to
        // send or reuse.
        if (if (projectID.isEmpty())
                !TaskCache.isPendingTaskRequestSent
            else
                !TaskCache.isPendingProjectTaskRequestSent)
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        else {
            val finalList = if (projectID.isEmpty()) TaskCache.currentTaskList else TaskCache.projectTempTaskList[7]

            buildTaskList(finalList)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun sortList() {

        val refresh : SwipeRefreshLayout = requireView().findViewById(R.id.mSwipeRefreshLayout)
        // The spinner is started here; handleUI stops it when the response message arrives.
        refresh.isRefreshing = true

        updateUI()
        onRefresh()
    }

    companion object {
        const val TAG = "TaskPendingListFragment"
    }
}
