/*
 * Shows document search results in the list inherited from BaseDocsFragment, switching the
 * RecyclerView between a RecentSearchAdapter when the query is empty and docAdapter when it is
 * not. doFilter filters what is already loaded, setServerSearchingHint clears the list into a
 * "searching" state, and setServerData rebuilds the list from DocsCache.searchDocsList once server
 * results are in. The base class's request, list-data and empty-text hooks are overridden as
 * no-ops, so the list only changes through these methods.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.ui.docs.BaseDocsFragment
import com.ms.engage.ui.docs.DocsListView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class SearchDocsFragment: BaseDocsFragment(), OnLoadMoreListener {
    fun doFilter(searchQuery: String) {
        // With no adapter yet, the list is cleared and rebuilt; buildListView must leave
        // docAdapter non-null, because it is dereferenced with !! below.
        if (null == docAdapter) {
            docsList.clear()
            buildListView()
        } else if (searchQuery.isNotEmpty() &&
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).adapter is RecentSearchAdapter
        ) {
            // When recent searches are showing and a query arrives, docAdapter is put back on the
            // list before it filters.
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).adapter = docAdapter
        }
        if (searchQuery.isNotEmpty()) {
            docAdapter!!.filter?.filter(searchQuery)
        } else {
            // An empty query shows recent searches instead of running the filter.
            attacheRecent()
        }
    }

    /**
     * Fill recent searched list in case the search query is empty
     */
    private fun attacheRecent() {
        val progress = requireView().findViewById<LinearLayout>(R.id.progressLarge)
        // The progress view is hidden because recent searches are local and need no loading
        // indicator.
        hide(progress)
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
        recyclerView.adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Recent searches are re-attached only when the host's query is empty, so a resumed active
        // search keeps its results.
        if ((activity as DocsListView).searchQuery.isEmpty()) {
            attacheRecent()
        }

        hide(requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView)
        hide(requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView)
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is turned off because results only come from setServerData.
        swipeRefreshLayout.isEnabled = false
    }

    fun setServerData(text: String) {
        reqSend = false
        // Clearing docAdapter makes buildListView construct a new adapter over the refreshed
        // docsList, not filter the old one.
        docAdapter = null
        docsList.clear()
        // The cache list is sorted in place before it is copied, so docsList takes on the sorted
        // order.
        sortFolders(DocsCache.searchDocsList)
        docsList.addAll(DocsCache.searchDocsList)
        buildListView()
        // The empty layout is shown only when the server returned no documents.
        if (docsList.isEmpty()) {
            show(requireView().findViewById<View>(R.id.offline_empty_list_layout) as RelativeLayout)
        } else {
            hide(requireView().findViewById<View>(R.id.offline_empty_list_layout) as RelativeLayout)
        }

        val hintView = requireView().findViewById<View>(R.id.offline_empty_text_view2) as TextView
        // The hint shows the searched text through the format string, whether or not results were
        // found.
        hintView.text = String.format(getString(R.string.str_media_server_search_hint), text)
    }

    override fun sendRequest() {
        // Do Nothing...
    }

    override fun setListData(showList: Boolean) {
        // Do Nothing...
    }

    override fun updateEmptyViewText(isFromResponse: Boolean) {
        // Do Nothing...
    }

    fun setServerSearchingHint() {
        // The list is emptied before rebuilding, so only the empty layout with the "searching"
        // text shows until setServerData runs.
        docsList.clear()
        (requireView().findViewById<View>(R.id.offline_empty_text_view2) as TextView).setText(
            getString(
                R.string.str_searching
            )
        )

        hide(requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView)
        hide(requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView)
        show(requireView().findViewById<View>(R.id.offline_empty_list_layout) as RelativeLayout)
        buildListView()
    }

    override fun onLoadMore() {
        // Do Nothing...
    }

    companion object {
        const val TAG = "SearchTaskFragment"

        @JvmStatic
        val instance: SearchDocsFragment = SearchDocsFragment()
    }
}
