/*
 * Pinned-trackers tab: copies Cache.pinnedTrackerList into trackerList and fetches pages with
 * RequestUtility.getPinnedTracker when nothing is cached. Responses arrive as what-1, arg1-576
 * messages, which either toast an error or rebuild the list. onRefresh toggles on isReqSend, so a
 * call made while a request is pending just stops the spinner.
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
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class PinnedTrackerFragment : BaseTrackerFragment() {

    /**
     * With no request pending, this hides the keyboard, marks a request as pending and asks for
     * page 1. Otherwise it clears the flag and stops the spinner instead of sending again.
     */
    override fun onRefresh() {
        if (!isReqSend) {
            super.onRefresh()
            RequestUtility.getPinnedTracker(parentActivity, 1)
        } else {
            isReqSend = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    companion object {
        var instanceObject: PinnedTrackerFragment? = null
        const val TAG: String = "PinnedTrackerFragment"
        /**
         * Each call creates a new fragment and overwrites instanceObject.
         */
        fun getInstance(): PinnedTrackerFragment {
            instanceObject = PinnedTrackerFragment()
            return instanceObject as PinnedTrackerFragment
        }
    }

    override fun sendRequest() {
        // Trackers are fetched in pages of 200
        val size = trackerList.size / 200 + 1
        RequestUtility.getPinnedTracker(parentActivity, size)
        isReqSend = true
    }

    override fun handleUI(message: Message) {
        if (message.what == 1 && message.arg1 == 576) {
            val what = message.arg2
            // arg2 4 is an error whose text is in obj.
            if (what == 4) {
                val data = message.obj.toString()
                MAToast.makeText(parentActivity, data, Toast.LENGTH_SHORT)
            } else {
                if (message.obj != null) {
                    // A Boolean in obj records whether the server reported no more items.
                    isGotEmpty = message.obj as Boolean
                }
                // Passing true keeps an empty result from triggering another fetch.
                setListData(true)
            }
            // Cleared on both success and error, so paging and refresh can run again.
            isReqSend = false
        } else {
            super.handleUI(message)
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(requireContext().resources.getString(R.string.str_format_no_available),requireContext().resources.getString(R.string.unwatch)+" "+ ConfigurationCache.TrackersLabel)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.empty_tracker_pinned)
    }

    override fun setListData(showList: Boolean) {
        trackerList.clear()
        if (Cache.pinnedTrackerList != null && Cache.pinnedTrackerList.size > 0) {
            trackerList.addAll(Cache.pinnedTrackerList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // This reduces to: the list is empty, showList is false and isGotEmpty is false; only then
        // does it fetch instead of building the list.
        if (trackerList.isEmpty() && !showList && (!Cache.isFromPostNotification || trackerList.isEmpty()) && !isGotEmpty
        ) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
        // A pending forced refresh runs once: the flag is cleared before onRefresh, and isReqSend
        // is false, so onRefresh sends a request.
        if (!isReqSend && Cache.trackerForceRefreshPinned && !Cache.isFromPostNotification) {
            Cache.trackerForceRefreshPinned = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && trackerList.isNotEmpty()) {
            Cache.trackerForceRefreshPinned = false
        }
    }

    override fun updateEmptyView() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
