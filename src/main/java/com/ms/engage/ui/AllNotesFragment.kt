/*
 * Lists every note held in Cache.allNotes and pages through the server by using the cached count
 * as the offset. Responses come back through handleUI: they clear isReqSend and rerun setListData,
 * which copies the cache into notesList. When the list is empty it requests data, unless a search
 * is active or the last response reported zero notes. If the force-refresh flag is set, it reloads
 * from offset 0. getInstance makes a new fragment on every call and keeps the latest one in
 * instanceObj.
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

class AllNotesFragment : BaseNotesFragment() {

    /**
     * Only messages with what 1 and arg1 528 are handled here; all others pass to the base class.
     */
    override fun handleUI(msg: Message) {
        when {
            msg.what == 1 && msg.arg1 == 528 -> {
                // When arg2 is 4, msg.obj is shown as a toast and setListData(true) is called,
                // which skips the automatic re-request for an empty list.
                if (msg.arg2 == 4) {
                    MAToast.makeText(parentActivity, msg.obj.toString(), Toast.LENGTH_SHORT)
                    isReqSend = false
                    setListData(true)
                } else {
                    isReqSend = false
                    if (msg.obj != null)
                        // msg.obj is read as an Int count; a count of 0 sets isGotEmpty, which
                        // stops setListData from requesting again for an empty list.
                        isGotEmpty = msg.obj as Int == 0
                    setListData(false)
                }
            }
            else -> super.handleUI(msg)
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pull-to-refresh requests from offset 0 with the currently selected filter.
     */
    override fun onRefresh() {

        RequestUtility.getAllNotes(parentActivity, 0, parentActivity.getSelectedFilter())

    }

    override fun sendRequest() {

        // The offset is the number of notes already cached; for example, with 20 cached notes the
        // next page is requested from 20.
        RequestUtility.getAllNotes(parentActivity, Cache.allNotes.size, parentActivity.getSelectedFilter())

    }

    override fun setEmptyViewText() {
        val imageView = requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
        imageView.setImageResource(R.drawable.all_notes_empty)
        val tv=requireView().findViewById<TextView>(R.id.offline_empty_text_view)

        tv.text=String.format(getString(R.string.str_format_no_available),parentActivity.getConfigNoteName())

    }


    /**
     * notesList is cleared first, so it always mirrors Cache.allNotes without duplicates.
     */
    override fun setListData(isSearchQuery: Boolean) {
        notesList!!.clear()
        if (Cache.allNotes.size > 0) {
            notesList!!.addAll(Cache.allNotes)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = (false)
        if (notesList!!.isEmpty() && !isSearchQuery && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The flag is cleared before onRefresh, so one forced refresh runs per time it is set,
            // and it is skipped while isFromPostNotification is true.
            if (Cache.allNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.allNotesForceRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = (true)
                onRefresh()
            }
        }
    }
    companion object {

        var instanceObj: AllNotesFragment?=null

        /**
         * Each call replaces instanceObj with a new fragment, so it refers only to the most
         * recently created one.
         */
        fun getInstance(): AllNotesFragment {
            instanceObj= AllNotesFragment()
            return instanceObj as AllNotesFragment
        }
        const val TAG= "AllNotesFragment"

    }
}
