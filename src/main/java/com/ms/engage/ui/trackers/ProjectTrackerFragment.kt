/*
 * Shows the trackers of the parent activity's current project, filling trackerList from
 * Cache.projectTrackerList and requesting pages through RequestUtility.getTeamTracker when the
 * cache is empty. The reply arrives in handleUI as a Message with what 1 and arg1 577. When arg2
 * is 4 its text is shown as a toast; otherwise its obj may set isGotEmpty, and setListData redraws
 * the list from the cache. isReqSend is set when a request is sent and cleared when that reply is
 * handled.
 */
package com.ms.engage.ui.trackers

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class ProjectTrackerFragment : BaseTrackerFragment() {

    override fun handleUI(message: Message) {
        // Every other message goes to the base class unchanged.
        if (message.what == 1 && message.arg1 == 577) {
            val arg2 = message.arg2
            val obj = message.obj
            if (arg2 == 4) {
                MAToast.makeText(parentActivity, obj.toString(), Toast.LENGTH_SHORT)
            } else {
                // isGotEmpty keeps a later setListData from sending the same request again.
                if (obj != null) isGotEmpty = obj as Boolean
                // Passing true builds the list even when the cache is still empty, so this call
                // sends no further request.
                setListData(true)
            }
            isReqSend = false
        } else {
            super.handleUI(message)
        }
    }

    override fun onRefresh() {
        // A pull-to-refresh asks again for page 1, with the current sort.
        RequestUtility.getTeamTracker(parentActivity, 1, parentActivity.projectIDLocal, parentActivity.sortInt)
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        trackerList.clear()
        if (Cache.projectTrackerList != null && Cache.projectTrackerList.size > 0) {
            trackerList.addAll(Cache.projectTrackerList)
        }
        val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        layout.isRefreshing = false
        // A request goes out only when nothing is cached, the caller did not force the list and
        // the server has not reported an empty result.
        if (trackerList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (trackerList.isEmpty()) {
                // With no trackers, a project that is not the user's group switches the activity
                // to its join screen.
                if (MATeamsCache.getProject(parentActivity.projectIDLocal) != null &&
                    !MATeamsCache.getProject(parentActivity.projectIDLocal).isMyGroup
                ) parentActivity.setJointFragment()
            }
        }
    }

    override fun setEmptyViewText() {}

    override fun updateEmptyView() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.empty_tracker)
    }

    override fun sendRequest() {
        // Next page number, pages hold 200 trackers
        var pageNo = trackerList.size / 200
        // For example, 450 cached trackers give 450 / 200 = 2, and the pre-increment requests page
        // 3.
        RequestUtility.getTeamTracker(parentActivity, ++pageNo, parentActivity.projectIDLocal, parentActivity.sortInt)
        isReqSend = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ProjectTrackerFragment"
        var instanceObject: ProjectTrackerFragment? = null

        fun getInstance(): ProjectTrackerFragment {
            // Each call creates a new fragment and replaces the one held in instanceObject.
            instanceObject = ProjectTrackerFragment(); return instanceObject as ProjectTrackerFragment
        }
    }
}
