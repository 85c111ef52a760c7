/*
 * Shows media search results inside its host, which must be a MediaGalleryListActivity. With an
 * empty query it lists recently accessed media, or falls back to the main gallery items and hides
 * the recent header. A non-empty query is filtered through the adapter, and setServerData merges
 * server results into the list. dataList is the single list given to the adapter, so every refresh
 * clears and refills it, then calls buildList. handleUI receives request responses: it removes or
 * refreshes the current row for two response codes and passes everything else to the activity.
 */
package com.ms.engage.ui.mediagallery.search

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
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MediaGallerySearchFragment : Fragment() {
    var dataList: ArrayList<MediaGalleryItem> = ArrayList()
    var searchAdapter: MediaSearchAdapter? = null

    companion object {
        /**
         * One eagerly created instance is returned on every access, so all callers share the same
         * fragment and its state.
         */
        private val sInstance = MediaGallerySearchFragment()
        const val TAG: String = "MediaGallerySearchFragment"
        @JvmStatic
        val instance: MediaGallerySearchFragment get() {
            return sInstance
        }
    }

    private fun buildList() {
        // The adapter is created once per view and attached to the list; after that, only its data
        // is swapped and refreshed.
        if (searchAdapter==null) {
            // requireArguments throws if the fragment was added without an arguments bundle.
            searchAdapter = MediaSearchAdapter(requireContext(), parentActivity, dataList, requireArguments().getString("projectId"))
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        } else {
            searchAdapter!!.dataList = dataList
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    private val parentActivity: MediaGalleryListActivity
        get() = activity as MediaGalleryListActivity

    private fun setDataList() {
        // Marks the fallback case, so the recent header stays hidden even though gallery items now
        // fill dataList.
        var isEmpty = false

        dataList.clear()
        dataList.addAll(RecentCache.recentlyAccessedMedia)

        // No recent media: fall back to the main gallery items
        if (dataList.isEmpty()) {
            dataList.addAll(Cache.mainMediaGalleryItems)
            isEmpty = true
        }

        buildList()

        // Example: no recent items and three gallery items gives dataList a size of 3, so
        // recentView is shown, then hidden again by the isEmpty check below.
        if (dataList.isNotEmpty()) {
            (requireView().findViewById<LinearLayout>(R.id.recentView)).show()
        } else {
            (requireView().findViewById<LinearLayout>(R.id.recentView)).hide()
        }
        if (isEmpty) {
            (requireView().findViewById<LinearLayout>(R.id.recentView)).hide()
        }
    }

    fun changerSearchHint() {
        (requireView().findViewById<TextView>(R.id.offline_empty_text_view)).text = getString(R.string.str_searching)
    }

    fun doFilter(searchQuery: String) {
        (requireView().findViewById<TextView>(R.id.emptyLabel)).hide()
        if (searchQuery.isNotEmpty()) {
            // With no adapter built yet, this call does nothing.
            searchAdapter?.filter?.filter(searchQuery)
            (requireView().findViewById<LinearLayout>(R.id.recentView)).hide()
        } else {
            (requireView().findViewById<LinearLayout>(R.id.recentView)).show()
            // Clearing the query restores the recent or fallback list.
            setDataList()
        }
    }

    fun handleUI(message: Message) {
        if (message.what == 1) {
            // Every what == 1 message dismisses the "-1" progress dialog, even one whose arg2 is
            // unmatched and falls through to the activity.
            ProgressDialogHandler.dismiss(
                activity,
                "-1"
            )
            when (message.arg2) {
                368 -> {

                    // Only arg1 3 removes the row and resets currPosition; any other arg1 is still
                    // consumed by the return and never reaches the activity.
                    if (message.arg1 == 3) {

                        searchAdapter?.removeAndNotify()
                        searchAdapter?.currPosition = -1
                    }
                    return
                }

                563 -> {
                    // Same pattern: arg1 4 refreshes the list, and any other arg1 is swallowed.
                    if (message.arg1 == 4) {
                        searchAdapter?.notifyDataSetChanged()
                        searchAdapter?.currPosition = -1
                    }
                    return
                }
            }
        }
        // Anything not handled here goes to the hosting activity
        parentActivity.superHandleUI(message)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)).isEnabled = false
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
            R.id.offline_empty_list_layout, requireActivity(), null
        )
        // changerSearchHint and setServerData later rewrite the text inside this empty layout.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        // The adapter is first built here, once the view exists, from whatever dataList already
        // holds.
        buildList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is retained across configuration changes, so dataList survives while the
        // view and adapter are rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes buildList create and attach a new one for the next view.
        searchAdapter = null
    }

    override fun onResume() {
        super.onResume()
        // Without a header bar nothing is reloaded; a non-empty query keeps the current filtered
        // results.
        if (parentActivity.headerBar != null) {
            val query = parentActivity.headerBar!!.searchQuery()
            if (query.isEmpty()) {
                setDataList()
            }
        }
    }

    fun setServerData(text: String) {
        // Keep the current list when the server returned nothing
        if (Cache.searchMediaGalleryItems.isEmpty() && searchAdapter?.dataList?.isNotEmpty()!!) {
            return
        }

        dataList.clear()
        // Server items are merged with the adapter's list through KUtility.union, then the hint
        // names the searched text.
        dataList.addAll(KUtility.union(Cache.searchMediaGalleryItems, searchAdapter?.dataList))
        (requireView().findViewById<TextView>(R.id.offline_empty_text_view)).text = String.format(
            getString(R.string.str_media_server_search_hint),
            text
        )
        buildList()
        // emptyLabel stays visible until doFilter hides it on the next query.
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        (requireView().findViewById<LinearLayout>(R.id.recentView)).hide()
    }
}
