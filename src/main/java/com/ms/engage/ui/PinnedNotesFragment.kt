/*
 * Lists pinned notes from Cache.pinnedNotes, built on the shared notes list fragment. Requests go
 * out through RequestUtility.getPinnedNotes with an offset: 0 on refresh and the current cache
 * size on sendRequest. handleUI takes the what 1 / arg1 530 messages. An error (arg2 4) shows a
 * toast and redraws with setListData(true). Any other result records in isGotEmpty whether the
 * returned count was zero, then calls setListData(false). That method requests again only when the
 * guards on emptiness, the last result, pin changes and the network all pass.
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
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class PinnedNotesFragment : BaseNotesFragment() {
    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            1 -> {
                when (msg.arg1) {
                    530 -> {
                        when (msg.arg2) {
                            4 -> {
                                val errorStr = msg.obj.toString()
                                MAToast.makeText(parentActivity, errorStr, Toast.LENGTH_SHORT)
                                isReqSend = false
                                // Passing true after an error keeps setListData from sending the
                                // request again straight away.
                                setListData(true)
                            }
                            else -> {
                                isReqSend = false
                                if (msg.obj != null) {
                                    // A count of 0 sets isGotEmpty, and that blocks the automatic
                                    // request in setListData unless a pin or unpin has happened
                                    // since.
                                    isGotEmpty = msg.obj as Int == 0
                                }
                                setListData(false)
                            }
                        }
                        return
                    }
                }
            }
        }
        super.handleUI(msg)
    }

    override fun onRefresh() {
        // An offset of 0 asks for the list from its start.
        RequestUtility.getPinnedNotes(parentActivity, 0, parentActivity.selectedFilter)
    }

    override fun sendRequest() {
        // Using the cache size as the offset asks for entries after those already cached, for
        // example from 20 when 20 are held.
        RequestUtility.getPinnedNotes(parentActivity, Cache.pinnedNotes.size, parentActivity.selectedFilter)
    }

    override fun setEmptyViewText() {
        val tv: TextView = requireView().findViewById(R.id.offline_empty_text_view)

        val sString = getString(R.string.str_format_no_available)
        // The pinned notes label is inserted into the shared "no available" format string.
        tv.text = String.format(sString, *arrayOf<Any>(getString(R.string.pinned_notes)))
        val iv: ImageView = requireView().findViewById(R.id.offline_empty_img_view)
        iv.setImageResource(R.drawable.pinned_notes_empty)
    }

    override fun setListData(_show: Boolean) {
        notesList.clear()
        if (Cache.pinnedNotes.size > 0) notesList.addAll(Cache.pinnedNotes)
        val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefresh.isRefreshing = false
        // A request is sent only if the list is empty, the call is not after an error, the last
        // result was non-empty or a pin/unpin has occurred, and the network is up. For example, an
        // empty list with isGotEmpty true and no pin change shows the empty view.
        if (((notesList.isEmpty()) && !_show) && ((!isGotEmpty) || Cache.isNotePinUnpinPerformed) && Utility.isNetworkAvailable(parentActivity)) {
            // The flag is cleared before sending, so one pin or unpin leads to one fetch.
            Cache.isNotePinUnpinPerformed = false
            val pbar: View = requireView().findViewById(R.id.progressBar)
            pbar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val pbar: View = requireView().findViewById(R.id.progressBar)
            pbar.visibility = View.GONE
            buildListView()
            // The force-refresh flag is cleared and used once, and it is skipped while opened from
            // a post notification.
            if (Cache.pinnedNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.pinnedNotesForceRefresh = false
                val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
                swipeRefresh.isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG = "PinnedNotesFragment"
        /**
         * Each getInstance call replaces this value.
         */
        var instanceObj: PinnedNotesFragment? = null

        fun getInstance(): PinnedNotesFragment {
            instanceObj = PinnedNotesFragment()
            return instanceObj as PinnedNotesFragment
        }
    }
}
