/*
 * Shows shared notes by paging them from the server into Cache.sharedNotes and copying the cache
 * into notesList. setListData drives the flow: an empty cache sends a request using the cache size
 * as the offset. handleUI then rebuilds the list from the response.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class SharedNotesFragment : BaseNotesFragment() {
    override fun handleUI(message: Message) {
        // Only what 1 with arg1 531 is handled here. arg2 4 marks a failure, whose text goes to
        // MAToast before the cached notes are listed. Any other arg2 carries the count received,
        // and zero sets isGotEmpty so setListData stops requesting.
        if (message.what == 1 && message.arg1 == 531) {
            if (message.arg2 == 4) {
                val msg = message.obj.toString()
                MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT)
                isReqSend = false
                setListData(true)
            } else {
                isReqSend = false
                if (message.obj != null) {
                    isGotEmpty = message.obj as Int == 0
                }
                setListData(false)
            }
        } else super.handleUI(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Refresh clears the shown list and requests again from offset 0 with the activity's current
     * filter.
     */
    override fun onRefresh() {
        notesList.clear()
        RequestUtility.getSharedNotes(
            parentActivity,
            0,
            parentActivity.selectedFilter
        )
    }

    override fun sendRequest() {
        RequestUtility.getSharedNotes(
            parentActivity,
            Cache.sharedNotes.size,
            parentActivity.selectedFilter
        )
    }

    override fun setEmptyViewText() {
        val emptyLabel = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        emptyLabel.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.shared_notes)
        )
        val emptyImgView = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        emptyImgView.setImageResource(R.drawable.all_notes_empty)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.sharedNotes.size > 0) notesList.addAll(
            Cache.sharedNotes
        )
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeLayout.isRefreshing = false
        // A request is sent only when nothing is cached, the caller did not force the list and no
        // empty page has come back. Otherwise the spinner hides and the list is built, even if
        // empty.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }

    companion object {
        const val TAG = "SharedNotesFragment"
        var instanceObj: SharedNotesFragment? = null
        /**
         * Every read creates a new fragment and stores it in instanceObj, so instanceObj holds the
         * last one handed out.
         */
        val instance: SharedNotesFragment
            get() {
                instanceObj = SharedNotesFragment()
                return instanceObj!!
            }
    }
}
