/*
 * Shows all trackers from Cache.allTrackerList on top of BaseTrackerFragment and loads them page
 * by page through RequestUtility.getAllTracker. This class handles replies with what 1 and arg1
 * 575: when arg2 is 4 it shows obj as a toast, and for any other arg2 it stores obj in isGotEmpty
 * and rebuilds the list. Both cases clear isReqSend, and every other message goes to the base
 * class. setListData either requests a page or builds the list view, and it may then run one
 * forced refresh.
 */
package com.ms.engage.ui.trackers

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.text.setFormattedTextView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class AllTrackerFragment : BaseTrackerFragment() {
    override fun handleUI(message: Message) {

        if (message.what == 1 && message.arg1 == 575) {
            val msg = message.arg2

            val obj = message.obj
            if (msg == 4) {
                MAToast.makeText(parentActivity, obj.toString(), Toast.LENGTH_SHORT)
            } else {
                if (obj != null) isGotEmpty = obj as Boolean
                if (view != null) setListData(true)
            }
            isReqSend = false
            return
        } else {
            super.handleUI(message)
        }
    }

    override fun updateEmptyView() {
        val mDescriptionText = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        val format = getString(R.string.str_format_no_available)
        setFormattedTextView(
            arrayOf(ConfigurationCache.TrackersLabel),
            1, format, "java.lang.String.format(format, *args)", mDescriptionText
        )
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.empty_tracker)
    }

    // SWIPE REFRESH
    override fun onRefresh() {
        // A swipe made while a request is pending only clears the flag and stops the spinner, so
        // the next swipe sends.
        if (!isReqSend) {
            super.onRefresh()
            RequestUtility.getAllTracker(parentActivity, 1)
        } else {
            isReqSend = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    override fun sendRequest() {
        // Pages hold 200 items. With 450 trackers loaded, 450 / 200 + 1 = 3 is requested, and an
        // empty list asks for page 1.
        val pageNo: Int = trackerList.size / 200 + 1
        RequestUtility.getAllTracker(parentActivity, pageNo)
        isReqSend = true
    }

    override fun setListData(fromOnRequestCallBack: Boolean) {
        trackerList.clear()
        if (Cache.allTrackerList != null && Cache.allTrackerList.size > 0) trackerList.addAll(Cache.allTrackerList)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // A fetch starts only when the list is empty, the call is not from a request callback, and
        // the last reply did not report an empty result. A callback with no data therefore shows
        // the empty view instead of asking again.
        if (trackerList.isEmpty() && !fromOnRequestCallBack && (!Cache.isFromPostNotification || trackerList.isEmpty()) && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }

        // trackerForceRefreshAll is used once. It is cleared before onRefresh, and with isReqSend
        // false, onRefresh requests page 1 instead of just stopping the spinner.
        if (!isReqSend && Cache.trackerForceRefreshAll && !Cache.isFromPostNotification) {
            Cache.trackerForceRefreshAll = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && !trackerList.isEmpty()) {
            Cache.trackerForceRefreshAll = false
        }
    }


    override fun setEmptyViewText() {}

    companion object {
        const val TAG = "AllTrackerFragment"

        var instanceObject: AllTrackerFragment? = null

        val instance: AllTrackerFragment
            get() {
                instanceObject = AllTrackerFragment()
                return instanceObject as AllTrackerFragment
            }
    }
}
