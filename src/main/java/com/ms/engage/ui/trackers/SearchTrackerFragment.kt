/*
 * Shows a searchable copy of the tracker list that belongs to the parent activity's current
 * fragment. Swipe-to-refresh is turned off here. setListData copies the matching cache list and
 * builds the list view. doFilter then narrows that list through the adapter's filter, or reloads
 * the full list when the query is empty.
 */
package com.ms.engage.ui.trackers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R

class SearchTrackerFragment : BaseTrackerFragment() {

    override fun onRefresh() {
        val layout: SwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A refresh gesture only disables the layout, and no data is reloaded.
        layout.isEnabled = false
    }

    override fun setListData(showList: Boolean) {
        trackerList.clear()
        val layout: SwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        layout.isEnabled = false
        // With no current fragment, the list is built empty.
        val frag = parentActivity.currentFragment
        if (frag != null) {
            if (frag is AllTrackerFragment) {
                if (Cache.allTrackerList != null && Cache.allTrackerList.size > 0) {
                    trackerList.addAll(Cache.allTrackerList)
                }
            } else if (frag is SearchTrackerFragment || frag is ProjectTrackerFragment) {
                if (Cache.projectTrackerList != null && Cache.projectTrackerList.size > 0) {
                    trackerList.addAll(Cache.projectTrackerList)
                }
            } else {
                // Any other fragment type falls back to the pinned trackers.
                if (Cache.pinnedTrackerList != null && Cache.pinnedTrackerList.size > 0) {
                    trackerList.addAll(Cache.pinnedTrackerList)
                }
            }
        }
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
        buildListView()
    }

    override fun setEmptyViewText() {
        // This text uses the activity's configTrackerName, while updateEmptyView uses
        // ConfigurationCache.TrackersLabel.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), parentActivity.configTrackerName)
    }

    override fun updateEmptyView() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.empty_tracker)
    }

    override fun sendRequest() {
        TODO("Not yet implemented")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun doFilter(searchQuery: String) {
        // trackerAdapter must already exist, because the !! throws otherwise. An empty query
        // rebuilds the full list from the cache instead of filtering.
        if (searchQuery.isNotEmpty()) trackerAdapter!!.filter.filter(searchQuery) else setListData()
    }

    companion object {
        const val TAG = "SearchTrackerFragment"
        var instanceObject: SearchTrackerFragment? = null

        fun getInstance(): SearchTrackerFragment {
            // Each call replaces the fragment held in instanceObject with a new one.
            instanceObject = SearchTrackerFragment(); return instanceObject as SearchTrackerFragment
        }
    }
}
