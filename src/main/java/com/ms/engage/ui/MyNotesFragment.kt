/*
 * Shows the user's notes from Cache.myNotes, fetched through RequestUtility.getMyNotes with the
 * activity's selected filter. sendRequest asks for the next page from the cached count, and
 * onRefresh starts again from 0. Replies arrive in handleUI as what-1 messages with arg1 529, and
 * every other message goes to the base class. isGotEmpty is set from the reply's count, so
 * setListData stops re-requesting once an empty page is seen. getInstance always makes a new
 * fragment and stores it as the shared instance.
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

/**
 * Fragment class used to handle work on the myNotes list
 */
class MyNotesFragment : BaseNotesFragment() {
    /**
     * The text uses the shared "none available" format with the activity's configured note name,
     * and a notes-specific image is shown.
     */
    override fun setEmptyViewText() {
        val emptyText = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        val formatString = getString(R.string.str_format_no_available)

        emptyText.text = String.format(
            formatString,
            parentActivity.getConfigNoteName()
        )

        val img = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        img.setImageResource(R.drawable.my_notes_empty)
    }

    /**
     * Offset 0 reloads from the first note under the current filter.
     */
    override fun onRefresh() {
        RequestUtility.getMyNotes(
            parentActivity,
            0,
            parentActivity.getSelectedFilter()
        )
    }

    override fun handleUI(recMessage: Message) {
        val what = recMessage.what
        // arg2 4 carries text in obj, which is shown as a toast. The list is rebuilt with
        // isFromHandleUI true, so no new request follows.
        if (what == 1 && recMessage.arg1 == 529) {
            val type = recMessage.arg2
            if (type == 4) {
                val message = recMessage.obj.toString()
                MAToast.makeText(parentActivity, message, Toast.LENGTH_SHORT)
                isReqSend = false
                setListData(true)
            } else {
                isReqSend = false
                // obj is read as the reply's Int count. For example, 0 sets isGotEmpty true, so
                // the setListData(false) below does not request again on an empty list. A null obj
                // keeps the previous value.
                if (recMessage.obj != null) {
                    isGotEmpty = recMessage.obj as Int == 0
                }
                setListData(false)
            }
        } else {
            super.handleUI(recMessage)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun sendRequest() {

        // With 15 notes cached, the next page starts at 15.
        val size = Cache.myNotes.size
        RequestUtility.getMyNotes(
            parentActivity,
            size,
            parentActivity.getSelectedFilter()
        )
    }


    override fun setListData(isFromHandleUI: Boolean) {
        notesList.clear()
        if (Cache.myNotes.size > 0) {
            notesList.addAll(Cache.myNotes)
        }

        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        // Requests only for an empty list outside a reply before any empty page has been seen.
        if (notesList.isEmpty() && !isFromHandleUI && !isGotEmpty) {
            val pBar = requireView().findViewById<View>(R.id.progressBar)
            pBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val pBar = requireView().findViewById<View>(R.id.progressBar)
            pBar.visibility = View.GONE
            buildListView()

            // The flag is cleared before refreshing, so each setting of myNotesForceRefresh gives
            // one refresh. It is skipped when opened from a post notification.
            if (Cache.myNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.myNotesForceRefresh = false
                swipeRefreshLayout.isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG = "MyNotesFragment"

        private var sharedInstance: MyNotesFragment? = null

        var instanceObj: MyNotesFragment?
            get() = sharedInstance
            set(mNoteObject) {
                sharedInstance = mNoteObject
            }

        /**
         * Each call replaces the shared instance with a fresh fragment.
         */
        fun getInstance(): MyNotesFragment {
            instanceObj = MyNotesFragment()
            return instanceObj!!
        }
    }
}
