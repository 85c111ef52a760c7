/*
 * Shows a notes search that filters an already cached list instead of asking a server. setListData
 * picks the cached list that matches the activity's current fragment (all notes, pinned notes, or
 * otherwise my notes), copies it into notesList and rebuilds the list view. doFilter then narrows
 * that list through the adapter's filter, or reloads the full cached list when the query is empty.
 * Pull-to-refresh is switched off both on refresh and on load. Each getInstance call replaces the
 * shared instanceObj with a new fragment.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R

class SearchNotesFragment : BaseNotesFragment() {
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    override fun sendRequest() {
        TODO("Not yet implemented")
    }

    /**
     * An empty query restores the unfiltered cached list. A non-empty query reads adapter with !!,
     * so setListData must already have built the list view.
     */
    fun doFilter(searchQuery: String) {
        if (searchQuery.isNotEmpty()) {
            adapter!!.filter.filter(searchQuery)
        } else {
            setListData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setEmptyViewText() {

        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.all_notes_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), parentActivity.getConfigNoteName())
    }

    override fun setListData(showList: Boolean) {
       notesList.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        when {
            // Any current fragment that is neither AllNotesFragment nor PinnedNotesFragment falls
            // through to Cache.myNotes.
            parentActivity.currentFragment is AllNotesFragment -> {
                if (Cache.allNotes.isNotEmpty()) {
                    notesList.addAll(Cache.allNotes)
                }
            }
            parentActivity.currentFragment is PinnedNotesFragment -> {
                if (Cache.pinnedNotes.isNotEmpty()) {
                    notesList.addAll(Cache.pinnedNotes)
                }
            }
            else -> {
                if (Cache.myNotes.isNotEmpty()) {
                    notesList.addAll(Cache.myNotes)
                }
            }
        }

        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
        buildListView()
    }

    companion object {
        const val TAG = "SearchNotesFragment"

        var instanceObj: SearchNotesFragment? = null

        fun getInstance(): SearchNotesFragment {
            instanceObj = SearchNotesFragment()
            return instanceObj as SearchNotesFragment
        }
    }
}
