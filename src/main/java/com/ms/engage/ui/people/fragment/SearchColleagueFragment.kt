/*
 * Shows the colleague search screen. While the query is empty the team list shows recent searches;
 * otherwise the query goes to the filter of the inherited colleaguesAdapter. Between the two, the
 * empty-state texts switch from a "type to search" prompt to a "no data found" message that
 * includes the searched term. The fragment shares userData, colleaguesAdapter and isGotEmpty with
 * BaseColleaguesFragment and never sends a request of its own.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Locale
import java.util.Vector

class SearchColleagueFragment : BaseColleaguesFragment() {
    companion object {
        const val TAG = "SearchColleagueFragment"
    }


    /**
     * An empty query, for example after the box is cleared, swaps the list back to recents.
     * Otherwise filtering happens only once colleaguesAdapter exists; a null adapter makes the
     * call do nothing.
     */
    fun doFilter(searchQuery: String) {
        if (searchQuery.isEmpty()) {
            attacheRecent()
        } else {
            if (colleaguesAdapter != null) {
                if (searchQuery.isNotEmpty()) {
                    colleaguesAdapter!!.filter!!.filter(searchQuery)
                } else {
                    colleaguesAdapter!!.setData(Vector())
                    colleaguesAdapter!!.notifyDataSetChanged()
                    updateEmptyViewText()
                }
            }
        }
    }

    override fun updateEmptyViewText() {
        // Attaches the offline empty layout to the list so it shows whenever the list has no rows.
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        hide(requireView().findViewById<ImageView>(R.id.offline_empty_img_view))
        var str = getString(R.string.type_to_search)
        // The format string is filled with the configured colleague label, lowercased in the
        // default locale.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(str, ConfigurationCache.ColleagueLabel.lowercase(Locale.getDefault()))
        hide(requireView().findViewById<TextView>(R.id.offline_empty_text_view))
        hide(requireView().findViewById<TextView>(R.id.emptyView))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {}

    /**
     * Replaces any adapter on the list with a new recent-search adapter. The host activity must
     * implement RecentItemClick, or the cast throws.
     */
    fun attacheRecent() {
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
        recyclerView.adapter = RecentSearchAdapter(
            requireContext(),
            activity as RecentItemClick
        )
    }

    /**
     * Runs after the base class has handled the search and puts the searched term into the hint
     * format.
     */
    override fun setSearchData(toBeSearched: String) {
        super.setSearchData(toBeSearched)
        show(requireView().findViewById<TextView>(R.id.offline_empty_text_view))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_no_data_found)
        val str = getString(R.string.str_media_server_search_hint)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(str, toBeSearched)
    }

    /**
     * Stops the spinner at once, because nothing is fetched. The reload shows recents.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        setListData()
    }

    override fun sendRequest() {}
    /**
     * Empties the loaded users, disables pull-to-refresh and hides the large progress view before
     * showing recents.
     */
    override fun setListData(showList: Boolean) {
        userData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        attacheRecent()
    }

    /**
     * Clearing colleaguesAdapter before buildListView means doFilter skips filtering until an
     * adapter is assigned again.
     */
    fun setServerSearchingHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = getString(R.string.searching_on_server)
        userData.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        colleaguesAdapter = null
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

}
