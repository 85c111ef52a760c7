/*
 * Provides team search for groups, projects or departments inside a parent activity, with no
 * network request or paging of its own. setListData and setServerSearchingHint clear teamData,
 * turn off pull-to-refresh and hide the large progress view, and the list shows recent searches
 * until an adapter exists. doFilter filters projectAdapter while a query is typed. On an empty
 * query, or when there is no adapter, it drops the adapter and shows recent searches.
 * updateEmptyViewText builds the type-to-search prompt from the configured label for the current
 * team kind.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Locale

class SearchTeamFragment : BaseTeamFragment() {
    override fun sendRequest() { }

    override fun onLoadMore() { }

    fun doFilter(searchQuery: String) {
        if (searchQuery.isNotEmpty() && projectAdapter != null) {
            projectAdapter!!.filter!!.filter(searchQuery)
        } else {
            // Clearing projectAdapter here makes a later setListData call show recent searches
            // again instead of the old filtered adapter.
            projectAdapter = null
            attacheRecent()
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        if (projectAdapter == null) {
            attacheRecent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setServerSearchingHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = getString(R.string.searching_on_server)
        teamData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

    override fun setSearchData(obj: String) {
        super.setSearchData(obj)
        // The server hint is written only while the header bar's current query still equals obj,
        // so a reply for an older query does not overwrite the hint for a newer one.
        if (parentActivity.getHeaderBar()!!.searchQuery() == obj) {
            requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(
                getString(R.string.str_media_server_search_hint),
                obj
            )
        }
    }

    fun attacheRecent() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setAdapter(RecentSearchAdapter(requireContext(), activity as RecentItemClick))
    }

    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            .setEmptyView(requireView().findViewById(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text =
            String.format(
                getString(R.string.type_to_search),
                when (parentActivity.whichTeam) {
                    "GRP" -> ConfigurationCache.GroupLabel.lowercase(Locale.getDefault())
                    "PRJ" -> ConfigurationCache.ProjectLabel.lowercase(Locale.getDefault())
                    else -> ConfigurationCache.DepartmentLabel.lowercase(Locale.getDefault())
                }
            )

        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.emptyView).hide()
    }

    companion object {
        const val TAG = "SearchTeamFragment"
    }
}
