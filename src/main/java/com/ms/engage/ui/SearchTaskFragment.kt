/*
 * Hosts task search inside TaskListNewScreen, switching one recycler view between a
 * recent-searches adapter and a filtered or server-supplied task list. doFilter filters the
 * adapter locally as the user types and falls back to recent searches for an empty query.
 * setServerSearchingHint clears the list and shows a searching message, and setServerData later
 * fills dataList from TaskCache.searchTaskList. buildList creates the TaskNewAdapter once and
 * afterwards only refreshes it with dataList. The companion holds a single shared instance, and
 * retainInstance keeps it across activity recreation.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class SearchTaskFragment : Fragment(), OnLoadMoreListener {
    var isReq: Boolean = false
    /**
     * Backing list passed to TaskNewAdapter; setServerData, setServerSearchingHint and doFilter
     * clear and refill it in place.
     */
    var dataList = ArrayList<AdvancedTask>()
    var searchAdapter: TaskNewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object, with dataList and searchAdapter, when the activity is
        // recreated, which matches the single shared instance held in the companion.
        this.retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    /**
     * Runs once the view exists: turns off pull-to-refresh, attaches the empty view and divider,
     * and labels the empty state with the task label from TaskCache.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
            R.id.offline_empty_list_layout,
            requireActivity(), null
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .setEmptyView(requireView().findViewById(R.id.offline_empty_list_layout))
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .addItemDecoration(SimpleDividerItemDecoration(activity))

        (
            requireView().findViewById<TextView>(R.id.offline_empty_text_view)
            ).text = String.format(getString(R.string.str_format_no_available), TaskCache.taskLabel)
    }

    /**
     * The cast runs on every access, so the fragment must be attached to a TaskListNewScreen
     * whenever this is read.
     */
    private val parentActivity get() = activity as TaskListNewScreen

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun handleUI(message: Message) {
        when (message.what) {
            // Message code 1 only dismisses the progress dialog; every other code goes to the
            // activity's handler.
            1 -> {
                ProgressDialogHandler.dismiss(activity, "-1")
            }

            else -> {
                parentActivity.handleUI(message)
            }
        }
    }

    /**
     * text is the query placed in the empty-state hint, so an empty result reads as no server
     * match for that text. The empty label is shown and the recent view hidden.
     */
    fun setServerData(text: String) {
        isReq = false
        dataList.clear()
        dataList.addAll(TaskCache.searchTaskList)
        buildList()

        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(
            getString(R.string.str_media_server_search_hint),
            text
        )

        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun setServerSearchingHint() {
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * The first call creates and attaches the adapter. Later calls push dataList into the existing
     * adapter and reattach it if attacheRecent had swapped in the recent-searches adapter.
     */
    fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = TaskNewAdapter(dataList, parentActivity, null, parentActivity)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter?.setData(dataList)
            searchAdapter?.notifyDataSetChanged()
            val list = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            if (list.adapter !== searchAdapter) {
                list.adapter = searchAdapter
            }
        }
    }

    fun attacheRecent() {
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .setAdapter(RecentSearchAdapter(requireContext(), activity as RecentItemClick))
    }

    /**
     * With no adapter yet, an empty one is built first so the filter has a target. A query filters
     * the search adapter and puts it back on the list; an empty query puts the recent-searches
     * adapter in its place.
     */
    fun doFilter(searchQuery: String) {
        if (searchAdapter == null) {
            dataList.clear()
            buildList()
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        }

        requireView().findViewById<TextView>(R.id.emptyLabel).hide()

        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            attacheRecent()
        }
    }

    override fun onLoadMore() {}

    companion object {
        const val TAG = "SearchTaskFragment"
        /**
         * Created eagerly when the companion loads, so every caller of instance gets the same
         * fragment.
         */
        private val sharedInstance = SearchTaskFragment()

        @JvmStatic
        val instance: SearchTaskFragment
            get() = sharedInstance
    }

    /**
     * Recent searches replace the list on resume only when no query is active, so any current
     * results stay on screen.
     */
    override fun onResume() {
        super.onResume()
        if (parentActivity.getSearchQuery().isEmpty()) {
            attacheRecent()
        }
    }
}
