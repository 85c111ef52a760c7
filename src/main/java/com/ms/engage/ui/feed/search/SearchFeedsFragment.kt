/*
 * Shows feed search results in a recycler list hosted by one of five activity types, and shows a
 * recent-searches list when the host's header search box is empty. Server pages of up to 50 feeds
 * arrive through setServerData, which fills dataList and calls buildList to create or refresh the
 * shared SearchFeedAdapter. Reaching the list end calls onLoadMore, which requests the next page
 * only under BaseFeedListActivity. It sets req so that no second request goes out until
 * setServerData clears it. Local filtering goes through doFilter, which relies on the subclass's
 * setDataList to fill the list.
 */
package com.ms.engage.ui.feed.search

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
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.greeting.GreetingActivity
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.ui.feed.recognition.RecognitionListView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

abstract class SearchFeedsFragment : Fragment(), OnLoadMoreListener {
    /**
     * Results gathered across pages. Only a page-1 response clears it. Because the instance is
     * retained, it survives rotation.
     */
    var dataList: ArrayList<Feed> = ArrayList<Feed>()
    /**
     * True while a page request is in flight. onLoadMore sets it, and setServerData or setReq
     * clears it.
     */
    private var req = false
    /**
     * Created lazily by buildList and dropped in onDestroyView, so each new view gets a fresh
     * adapter bound to its own recycler.
     */
    private var searchAdapter: SearchFeedAdapter? = null
    /**
     * Existing results stay on screen when a query is typed. The recent-searches list replaces
     * them only when the query is empty.
     */
    override fun onResume() {
        super.onResume()
        var fl = false
        val activity = activity
        if (activity is BaseFeedListActivity) {
            fl = activity.headerBar.searchQuery().length > 0
        } else if (activity is QuestionsActivity) {
            fl = activity.headerBar.searchQuery().length > 0
        } else if (activity is RecognitionListView) {
            fl = activity.headerBar.searchQuery().length > 0
        } else if (activity is DirectMessagesListView) {
            fl = activity.headerBar.searchQuery().length > 0
        } else {
            // Any host outside the four checked types is cast to GreetingActivity, and that cast
            // throws for any other activity.
            fl = (activity as GreetingActivity).headerBar.searchQuery().length > 0
        }
        if (!fl) {
            attacheRecent()
        }
    }

    /**
     * Swaps the recycler's adapter for a RecentSearchAdapter. The host must implement
     * RecentItemClick or the cast throws. The searchAdapter field stays set, and doFilter later
     * attaches it again.
     */
    fun attacheRecent() {
        val rv = requireView().findViewById(R.id.media_gallery_list) as EmptyRecyclerView
        rv.setAdapter(RecentSearchAdapter(requireContext(), activity as RecentItemClick))
    }

    /**
     * On the first call it creates the adapter for the current host and attaches it. On later
     * calls it pushes dataList into the adapter and shows the loading footer only for a full page
     * under a non-empty query. For example, 50 items with query "abc" shows the footer, while 49
     * items or an empty query hides it.
     */
    fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = if (activity is BaseFeedListActivity) {
                SearchFeedAdapter(
                    requireContext(),
                    activity as BaseFeedListActivity,
                    dataList,
                    this
                )
            } else if (activity is QuestionsActivity) {
                SearchFeedAdapter(
                    requireContext(),
                    activity as QuestionsActivity,
                    dataList,
                    this
                )
            } else if (activity is RecognitionListView) {
                SearchFeedAdapter(
                    requireContext(),
                    activity as RecognitionListView,
                    dataList,
                    this
                )
            } else if (activity is DirectMessagesListView) {
                SearchFeedAdapter(
                    requireContext(),
                    activity as DirectMessagesListView,
                    dataList,
                    this
                )
            } else {
                SearchFeedAdapter(requireContext(), activity as GreetingActivity, dataList, this)
            }
            val rv = requireView().findViewById(R.id.media_gallery_list) as EmptyRecyclerView
            rv.setAdapter(searchAdapter)
            // A freshly built adapter starts without a footer, even if dataList already holds 50
            // or more items.
            searchAdapter!!.setFooter(false)
        } else {
            searchAdapter!!.setData(dataList)
            if (activity is BaseFeedListActivity) {
                searchAdapter?.setFooter(dataList.size >= 50 && (activity as BaseFeedListActivity).headerBar.searchQuery().length > 0)
            } else if (activity is QuestionsActivity) {
                searchAdapter?.setFooter(dataList.size >= 50 && (activity as QuestionsActivity).headerBar.searchQuery().length > 0)
            } else if (activity is RecognitionListView) {
                searchAdapter?.setFooter(dataList.size >= 50 && (activity as RecognitionListView).headerBar.searchQuery().length > 0)
            } else if (activity is DirectMessagesListView) {
                searchAdapter?.setFooter(dataList.size >= 50 && (activity as DirectMessagesListView).headerBar.searchQuery().length > 0)
            } else {
                searchAdapter?.setFooter(dataList.size >= 50 && (activity as GreetingActivity).headerBar.searchQuery().length > 0)
            }
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the empty-list text with a "searching" message while a request is pending.
     */
    fun changerSearchHint() {
        val view = requireView().findViewById(R.id.offline_empty_text_view) as TextView
        view.text = getString(R.string.str_searching)
    }

    abstract fun getParentActivity()
    fun getSearchAdapter(): SearchFeedAdapter? {
        return searchAdapter
    }

    /**
     * A message with what == 1 only dismisses the progress dialog tagged "-1". Every other message
     * is forwarded to the host activity's own handleUI.
     */
    fun handleUI(message: Message) {
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(getActivity(), "-1")
            return
        }
        if (activity is BaseFeedListActivity) {
            (activity as BaseFeedListActivity).handleUI(message)
        } else if (activity is QuestionsActivity) {
            (activity as QuestionsActivity).handleUI(message)
        } else if (activity is RecognitionListView) {
            (activity as RecognitionListView).handleUI(message)
        } else if (activity is DirectMessagesListView) {
            (activity as DirectMessagesListView).handleUI(message)
        } else {
            (activity as GreetingActivity).handleUI(message)
        }
    }

    fun isReq(): Boolean {
        return req
    }

    /**
     * Pull-to-refresh is turned off, and the recycler gets its decoration, empty view and divider.
     * The empty text is then chosen per host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val swipeRefresh =
            requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        swipeRefresh.setEnabled(false)
        UiUtility.setRecyclerDecoration(
            requireView().findViewById(R.id.media_gallery_list) as EmptyRecyclerView,
            R.id.offline_empty_list_layout,
            requireActivity(),
            null
        )
        (requireView().findViewById(R.id.media_gallery_list) as EmptyRecyclerView).setEmptyView(
            requireView().findViewById(R.id.offline_empty_list_layout) as RelativeLayout
        )
        (requireView().findViewById(R.id.media_gallery_list) as EmptyRecyclerView).addItemDecoration(
            SimpleDividerItemDecoration(getActivity())
        )
        // BaseFeedListActivity uses the fixed feeds string. The other hosts use their configured
        // plural name or label from ConfigurationCache.
        if (activity is BaseFeedListActivity) {
            val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            var format = String.format(
                getString(R.string.str_format_no_available),
                getString(R.string.str_feeds)
            )
            mediaInfo.text = format
        } else if (activity is QuestionsActivity) {
            val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            val format: String =
                String.format(
                    getString(R.string.str_format_no_available),
                    ConfigurationCache.QuestionPluralName
                )
            mediaInfo.text = format
        } else if (activity is RecognitionListView) {
            val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            val format: String =
                String.format(
                    getString(R.string.str_format_no_available),
                    ConfigurationCache.RecognitionPluralName
                )
            mediaInfo.text = format
        } else if (activity is DirectMessagesListView) {
            val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            val format: String =
                String.format(
                    getString(R.string.str_format_no_available),
                    ConfigurationCache.MessageLabel
                )
            mediaInfo.text = format
        } else {
            val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            val format: String =
                String.format(
                    getString(R.string.str_format_no_available),
                    ConfigurationCache.GreetingsPluralName
                )
            mediaInfo.text = format
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is kept across configuration changes, so dataList and req
        // survive rotation.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v: View = inflater.inflate(R.layout.media_gallery_fragment, container, false)
        return v
    }

    /**
     * The adapter is tied to the destroyed view's recycler, so it is cleared here and buildList
     * creates a new one for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchAdapter = null
    }

    /**
     * Only BaseFeedListActivity hosts page through server results. The other hosts ignore
     * load-more.
     */
    override fun onLoadMore() {
        if (activity !is BaseFeedListActivity) {
            return
        }
        if (!req) {
            req = true
            // Pages hold 50 items, so 100 loaded items give page 2 and the request asks for page
            // 3. Integer division also gives page 2 for 120 items.
            val page = dataList.size / 50
            RequestUtility.searchCompanyPages(
                activity as BaseFeedListActivity,
                page + 1,
                (activity as BaseFeedListActivity).headerBar.searchQuery()
            )
        }
    }

    /**
     * With no adapter yet, setDataList runs first and is expected to create one. Otherwise the
     * filter call below does nothing.
     */
    fun doFilter(searchQuery: String) {
        if (searchAdapter == null) {
            setDataList()
        }
        hide(requireView().findViewById<View?>(R.id.emptyLabel) as TextView)
        if (searchQuery.length > 0) {
            // Filter.filter runs asynchronously, and its results are published to the adapter
            // later. The adapter is attached again so that it replaces the recent-searches
            // adapter.
            searchAdapter?.filter?.filter(searchQuery)
            val rv: EmptyRecyclerView =
                requireView().findViewById<View?>(R.id.media_gallery_list) as EmptyRecyclerView
            rv.setAdapter(searchAdapter)
        } else {
            // An empty query restores the unfiltered list through the subclass.
            setDataList()
        }
    }

    /**
     * fromReq defaults to false for local rebuilds. Subclasses decide what it changes.
     */
    abstract fun setDataList(fromReq: Boolean = false)

    fun setReq(req: Boolean) {
        this.req = req
    }

    fun setSearchAdapter(searchAdapter: SearchFeedAdapter?) {
        this.searchAdapter = searchAdapter
    }

    /**
     * A response with page == 1 replaces earlier results, and any later page is appended. req is
     * cleared first so that the next load-more can fire.
     */
    fun setServerData(list: ArrayList<Feed>, text: String, page: Int) {
        req = false
        if (page == 1) {
            this.dataList.clear()
        }
        this.dataList.addAll(list)
        buildList()
        // A short page means there are no more results. For example, if page 2 returns 30 items,
        // the total is 80, so buildList shows the footer (80 ≥ 50), and this check hides it again.
        if (list.size < 50) {
            searchAdapter?.setFooter(false)
        }
        val mediaInfo = requireView().findViewById(R.id.offline_empty_text_view) as TextView
        // The empty text changes to the server-search hint formatted with the searched text.
        mediaInfo.text = String.format(getString(R.string.str_media_server_search_hint), text)
        val emptyVw = requireView().findViewById<View>(
            R.id.emptyLabel
        ) as TextView
        show(
            emptyVw
        )
        // The recent-searches section is hidden and the emptyLabel is shown, so server results
        // replace the recent view.
        hide(requireView().findViewById<View?>(R.id.recentView) as LinearLayout)
    }
}
