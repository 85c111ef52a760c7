/*
 * Shared base for tracker list tabs hosted in a TrackersListView activity. Subclasses supply the
 * fetch, list-filling and empty-view hooks, and this class builds or updates a TrackerAdapter over
 * trackerList. isReqSend guards paging and refresh so that only one request runs at a time:
 * onLoadMore sets it, and PinnedTrackerFragment clears it when its response message arrives. Row
 * clicks for copy-link and pin come back here, because the fragment is passed to the adapter as
 * the listener. Pinning changes the shared Cache first, then tells the server and redraws the row.
 */
package com.ms.engage.ui.trackers

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

abstract class BaseTrackerFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * True while a page or refresh request is pending; onLoadMore does nothing while it is set.
     */
    var isReqSend: Boolean = false
    var trackerList : ArrayList<TrackerModel> = ArrayList()
    var trackerAdapter: TrackerAdapter? = null
    lateinit var parentActivity: TrackersListView

    /**
     * Set from a response to stop the load-more footer from showing.
     */
    var isGotEmpty = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment is hosted by any other activity.
        parentActivity = activity as TrackersListView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tracker_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.trackerRecycler), R.id.emptyView, activity, requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        parentActivity = activity as TrackersListView
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        setEmptyViewText()
        // Comes after setEmptyViewText, so the empty layout already has its text and image when it
        // is attached.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.trackerRecycler).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        updateEmptyView()
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    abstract fun sendRequest()

    /**
     * Creates the adapter on the first call and only swaps its data after that. The footer shows
     * only when isGotEmpty is false and at least one full page is loaded. For example, 150 items
     * turn it off, and 200 items with isGotEmpty false turn it on.
     */
    fun buildListView() {
        if (trackerAdapter == null) {
            trackerAdapter = TrackerAdapter(trackerList, requireContext(), this, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.trackerRecycler))
            trackerAdapter!!.setFooter(!isGotEmpty)
            if (trackerList.size < 200) {
                trackerAdapter!!.setFooter(false)
            }
            val trackerRecycler = requireView().findViewById<EmptyRecyclerView>(R.id.trackerRecycler)
            trackerRecycler.adapter = trackerAdapter
        } else {
            trackerAdapter!!.setFooter(!isGotEmpty)
            if (trackerList.size < 200) {
                trackerAdapter!!.setFooter(false)
            }
            trackerAdapter!!.setData(trackerList)
        }
        // The sort action is hidden only when there are no items and no filter text;
        // filterEditText!! throws if it is null.
        if (trackerList.isEmpty() && parentActivity.filterEditText!!.text.isEmpty()) {
            parentActivity.showHideHeaderBarSortAction(false)
        } else {
            parentActivity.showHideHeaderBarSortAction(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Marks a request as pending so that onLoadMore cannot start a second one while the refresh
     * runs.
     */
    override fun onRefresh() {
        Utility.hideKeyboard(parentActivity)
        isReqSend = true
    }

    /**
     * A what-1 message with arg1 579 hides the loader and is consumed here. It reloads the list
     * only when arg2 is 4 and the view still exists. Every other message goes to the parent
     * activity.
     */
    open fun handleUI(message: Message) {
        if (message.what == 1) {
            parentActivity.headerBar.hideProgressLoaderInUI()
            if (message.arg1 == 579) {
                if (message.arg2 == 4) {
                    if (view != null) {
                        setListData()
                    }
                }
                return
            }
        }
        parentActivity.handleUiInParent(message)
    }

    fun search(searchKey: String) {
        // The footer is only allowed while the search key is empty, because a filtered list cannot
        // page.
        trackerAdapter?.setFooter(searchKey.isEmpty() && !isGotEmpty && trackerList.size >= 200)
        trackerAdapter?.filter?.filter(searchKey)
    }

    abstract fun setListData(showList: Boolean = false)

    abstract fun setEmptyViewText()

    abstract fun updateEmptyView()

    override fun onResume() {
        super.onResume()
        // Reloads from the cache only when there is no active search; searchQuery!! throws if it
        // is null.
        if (view != null && parentActivity.searchQuery!!.isEmpty()) {
            setListData()
        }
    }

    override fun onClick(v : View?) {
        when(v!!.id){
            R.id.copy_link -> {
                if (v.getTag() != null) {
                    // The copy button's tag carries the link text.
                    val link: String = v.getTag().toString()
                    val clipboard = Utility.copytext(link, parentActivity)
                    if (clipboard) {
                        MAToast.makeText(parentActivity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                    }
                }
            }
            R.id.pin_it -> {
                if (v.getTag() != null) {
                    val tracker = v.getTag() as TrackerModel
                    // The pin button carries the TrackerModel as its tag and the row position
                    // under R.id.position.
                    val pos = v.getTag(R.id.position) as Int
                    // The cached master copy is changed, not the row's model; !! throws if the id
                    // is not in masterTracker.
                    val updateTracker = Cache.masterTracker[tracker.id]
                    if (!updateTracker!!.isPinned) {
                        updateTracker.isPinned = true
                        // When the pinned list is empty, the newly pinned tracker is not added to
                        // it here.
                        if (Cache.pinnedTrackerList.isNotEmpty()) {
                            Cache.pinnedTrackerList.add(0, updateTracker)
                        }
                    } else {
                        updateTracker.isPinned = false
                        if (Cache.pinnedTrackerList.contains(updateTracker)) {
                            Cache.pinnedTrackerList.remove(updateTracker)
                        }
                        // Only the pinned tab reloads after an unpin. It passes true when the list
                        // is now empty, so setListData shows the empty list instead of fetching.
                        if (this is PinnedTrackerFragment) {
                            setListData( Cache.pinnedTrackerList.isEmpty())
                        }
                    }
                    // The server is told after the local state flips, then the row at pos is
                    // redrawn.
                    RequestUtility.pinUnpinTracker(parentActivity, updateTracker.isPinned,updateTracker.id)
                    trackerAdapter!!.notifyItemChanged(pos)
                }
            }
        }
    }
}
