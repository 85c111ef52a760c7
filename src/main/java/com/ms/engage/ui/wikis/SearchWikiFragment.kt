/*
 * Drives wiki search inside WikiListView, and its host activity must be both a WikiListView and a
 * RecentItemClick. While the query is empty it shows a RecentSearchAdapter. Once a query is typed
 * it builds or reuses a WikiAdapter over dataList and filters that adapter locally.
 * setServerSearchingHint clears the list and shows a searching text, and setServerData later fills
 * dataList from Cache.searchWikis. The adapter lives only as long as the view: onDestroyView drops
 * it and buildList recreates it on demand.
 */
package com.ms.engage.ui.wikis

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class SearchWikiFragment : Fragment(), OnLoadMoreListener {
    companion object {
        const val TAG = "SearchWikiFragment"

        /**
         * A single fragment is created when the companion loads. buildList hands this same object
         * to every WikiAdapter it creates.
         */
        @JvmStatic
        val instance = SearchWikiFragment()
    }

    /**
     * The adapter is built over this list, and the methods below clear and refill it in place.
     */
    var dataList: ArrayList<Post> = ArrayList()
    var searchAdapter: WikiAdapter? = null
    /**
     * Cleared by setServerData once server results arrive.
     */
    var isReq = false

    /**
     * The cast throws if the fragment is hosted by any activity other than WikiListView.
     */
    private val parentActivity: WikiListView
        get() = activity as WikiListView

    /**
     * Search results are not paged, so reaching the end of the list triggers nothing.
     */
    override fun onLoadMore() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is turned off for search.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list), R.id.offline_empty_list_layout, requireActivity(), null)
        // The empty layout is shown whenever the list has no rows, and its text is changed later
        // by the search methods.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        val label = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        label.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.WikisLabel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment object survives configuration changes, so dataList is kept while the view
        // is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter was tied to the old RecyclerView, and clearing it makes buildList create a
        // new one against the new view.
        searchAdapter = null
    }

    override fun onResume() {
        super.onResume()
        // With a query in progress, the current results are kept instead of being replaced by
        // recent searches.
        if (parentActivity.getSearchQuery().isEmpty())
            attachRecent()
    }

    private fun attachRecent() {
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).apply {
            // Replacing the adapter here means doFilter must reattach searchAdapter before results
            // show again.
            adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
        }
    }

    /**
     * Starts from an empty list, so the adapter exists before any filter or server data arrives.
     */
    fun setListData() {
        dataList.clear()
        buildList()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    /**
     * The text is used only in the hint shown when no results match.
     */
    fun setServerData(text: String) {
        isReq = false
        dataList.clear()
        dataList.addAll(Cache.searchWikis)
        buildList()
        val label = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        label.text = String.format(getString(R.string.str_media_server_search_hint), text)
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun setServerSearchingHint() {
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls push dataList
     * into the existing adapter and redraw it. In both cases the footer is switched off.
     */
    fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = WikiAdapter(dataList, parentActivity, parentActivity, instance, requireView().findViewById(R.id.media_gallery_list))
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter?.setData(dataList)
            searchAdapter?.notifyDataSetChanged()
        }
        searchAdapter!!.setFooter(false)
    }

    /**
     * The adapter is created if needed, the query filters it locally, and it is reattached because
     * attachRecent may have replaced it. An empty query returns to the recent searches.
     */
    fun doFilter(searchQuery: String) {
        if (searchAdapter == null)
            setListData()
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else
            attachRecent()
    }

    /**
     * A what of 1 only dismisses the progress dialog keyed "-1". Every other message is passed to
     * the host activity.
     */
    fun handleUI(message: Message) {
        if (message.what == 1)
            ProgressDialogHandler.dismiss(activity, "-1")
        else
            parentActivity.handleUI(message)
    }
}
