/*
 * Abstract base for the colleague list tabs hosted in a ColleaguesListView. It inflates a team
 * list and builds or refreshes a ColleaguesRecyclerAdapter over the userData vector, adding
 * alphabetical sticky headers when no search is active. Subclasses supply sendRequest, onLoadMore
 * and setListData. setListData is re-run on resume, on return from a profile and when search is
 * cleared. onCreateView must run first, since it assigns the lateinit instance and parentActivity
 * that nearly every other method reads.
 */
package com.ms.engage.ui.people.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.DecorationCallBack
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.people.ColleaguesListView
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.StickyHeadersBuilder
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration
import java.lang.ref.WeakReference
import java.util.Vector

abstract class BaseColleaguesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, DecorationCallBack {
    /**
     * Reset to false by onRefresh. While true, buildListView turns the load-more footer off on an
     * existing adapter.
     */
    var isGotEmpty = false
    /**
     * Cleared by onRefresh after the request is sent.
     */
    var isReqSend = false
    var colleaguesAdapter: ColleaguesRecyclerAdapter? = null
    /**
     * At most one sticky-header decoration is tracked here. It is null when none has been added or
     * after removeHeaderDecoration.
     */
    private var headerDecoration: StickyHeadersItemDecoration? = null
    /**
     * When true, buildListView skips sorting by name and never adds sticky headers.
     */
    var isRecentFragment = false
    lateinit var instance: WeakReference<BaseColleaguesFragment>
    lateinit var parentActivity: ColleaguesListView
    /**
     * Handed to the adapter on creation and through setData. setSearchData replaces its contents
     * in place.
     */
    var userData: Vector<EngageUser> = Vector()

    /**
     * Nulls the field after removal, so setHeaderDecorator does not try to remove the same
     * decoration again.
     */
    private fun removeHeaderDecoration() {
        if (headerDecoration != null) {
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).removeItemDecoration(headerDecoration!!)
            headerDecoration = null
        }
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls push userData
     * into the existing adapter and redraw it.
     */
    fun buildListView() {
        if (!isRecentFragment) {
            Cache.sortColleaguesByName(userData)
        }

        if (colleaguesAdapter == null) {
            colleaguesAdapter = ColleaguesRecyclerAdapter(parentActivity, context, R.layout.colleague_item_basic, userData, false, this, instance.get(), requireView().findViewById(R.id.teamList))
            // A list of fewer than 10 users starts with the footer off.
            if (userData.size < 10) {
                colleaguesAdapter!!.setFooter(false)
            }
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            colleaguesAdapter!!.setItemClick(instance.get())
            // Headers are added only for name-sorted lists with an empty search query, because
            // filtered results lose the alphabetical grouping.
            if (!isRecentFragment && parentActivity.getHeaderBar()!!.searchQuery().isEmpty())
                setHeaderDecorator()
            if (parentActivity.getHeaderBar()!!.searchQuery().isEmpty())
                colleaguesAdapter!!.setFooter(false)
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).adapter = colleaguesAdapter

        } else {
            // For an existing adapter, the footer is on only for a non-empty list that has not hit
            // the end. An EveryoneColleagueFragment with fewer than 200 users keeps it off (150
            // users gives off, 250 gives on). With an empty query, the check below forces it off
            // anyway.
            if (!isGotEmpty && userData.isNotEmpty()) {
                if (instance.get() is EveryoneColleagueFragment && userData.size < 200) {
                    colleaguesAdapter!!.setFooter(false)
                } else {
                    colleaguesAdapter!!.setFooter(true)
                }
            } else {
                colleaguesAdapter!!.setFooter(false)
            }
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            colleaguesAdapter!!.setData(userData)
            if (!isRecentFragment && parentActivity.getHeaderBar()!!.searchQuery().isEmpty())
                setHeaderDecorator()
            if (parentActivity.getHeaderBar()!!.searchQuery().isEmpty())
                colleaguesAdapter!!.setFooter(false)
            colleaguesAdapter!!.notifyDataSetChanged()
        }
        // An empty list re-expands the tab layout so the tabs stay reachable.
        if (userData.isEmpty()) {
            parentActivity.expandTabLayout()
        }
    }

    fun notifyData() {
        colleaguesAdapter?.notifyData()
    }

    /**
     * Wires pull-to-refresh to onRefresh, attaches the empty view and shows the large progress
     * indicator before any data arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.teamList), R.id.emptyView, activity, null)
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        MAThemeUtil.setProgressBarColor(requireView().findViewById(R.id.progress))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        updateEmptyViewText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result from the profile request refreshes the list except in the search fragment.
        if (requestCode == 13 && this !is SearchColleagueFragment) {
            setListData()
        }
    }

    override fun onClick(clickedView: View?) {
        // The clicked view's tag is read as the adapter position. A tag that is not an Int throws
        // ClassCastException.
        if (clickedView!!.id == R.id.colleague_container) {
            onItemClick(clickedView.tag as Int)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        instance = WeakReference(this)
        // The host activity must be a ColleaguesListView, or this cast throws.
        parentActivity = activity as ColleaguesListView
        return inflater.inflate(R.layout.team_list, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the adapter makes the next buildListView create a fresh one for the new view.
        colleaguesAdapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        colleaguesAdapter = null
    }


    fun onItemClick(position: Int) {
        // The adapter must exist here. The signed-in user's own id opens SelfProfileView, and any
        // other id opens ColleagueProfileView.
        Cache.getInstance().buildColleaguesActionList(parentActivity)
        val id = colleaguesAdapter!!.getItemAt(position).id
        Log.w("ColleaguesListView", "showDetailsView() - felixId :: $id")
        val intent =
                if (id == Engage.felixId)
                    Intent(context, SelfProfileView::class.java)
                else
                    Intent(context, ColleagueProfileView::class.java)
        intent.putExtra("felixId", id)
        intent.putExtra("following", true)
        intent.putExtra("currentTabNumber", 1)
        intent.putExtra("following", parentActivity.getFollowingColleaguesFlag())
        // Marked on the activity before the profile is launched for result.
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    abstract override fun onLoadMore()

    /**
     * Allows the footer again, requests fresh data and clears the search box. isReqSend is reset
     * only after sendRequest returns.
     */
    override fun onRefresh() {
        isGotEmpty = false
        sendRequest()
        parentActivity.getHeaderBar()!!.clearSearch()
        isReqSend = false
    }

    override fun onResume() {
        super.onResume()
        // Reloading is skipped while a search query is present, so active search results are not
        // overwritten on return.
        if (view != null && parentActivity.getHeaderBar()!!.searchQuery().isEmpty()) {

            setListData()

        }
    }

    /**
     * Does nothing before the adapter exists. An empty key restores the full list. Otherwise
     * leading and trailing characters up to a space are trimmed, and the adapter filters without
     * headers.
     */
    fun search(searchKey: String) {
        if (colleaguesAdapter != null) {
            if (searchKey.isEmpty()) {
                setListData()
            } else {
                removeHeaderDecoration()
                colleaguesAdapter!!.getFilter().filter(searchKey.trim { it <= ' ' })
            }
        }
    }

    abstract fun sendRequest()
    override fun setHeaderDecorator() {
        // Any existing decoration is removed first so headers are not drawn twice. An empty
        // adapter list leaves no headers attached.
        if (headerDecoration != null) {
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).removeItemDecoration(headerDecoration!!)
        }
        if (colleaguesAdapter!!.getData().isNotEmpty()) {
            val headersAdapter = BigramHeaderAdapterColleague(colleaguesAdapter!!.getData())
            headerDecoration = StickyHeadersBuilder()
                    .setAdapter(colleaguesAdapter)
                    .setRecyclerView(requireView().findViewById(R.id.teamList))
                    .setStickyHeadersAdapter(headersAdapter)
                    .build()

            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).addItemDecoration(headerDecoration!!)
        }
    }

    /**
     * showList defaults to false.
     */
    abstract fun setListData(showList :Boolean = false)
    open fun setSearchData(toBeSearched: String) {
        // Results are applied only if the current query still matches toBeSearched, ignoring case.
        // For example, results for "an" arriving after the query changed to "ann" are ignored.
        if (parentActivity.getHeaderBar()!!.searchQuery().toString().equals(toBeSearched, ignoreCase = true)) {
            userData.clear()
            userData.addAll(MAColleaguesCache.searchColleaguesList)
            removeHeaderDecoration()
            if (colleaguesAdapter != null) {
                // The adapter update is posted 10 ms later on the list view, with the footer off
                // for search results.
                requireView().findViewById<EmptyRecyclerView>(R.id.teamList).postDelayed({
                    colleaguesAdapter!!.setData(userData)
                    colleaguesAdapter!!.setFooter(false)
                    colleaguesAdapter!!.notifyData()

                }, 10)

            }
        }
    }

    /**
     * Open so subclasses can show their own empty-list message.
     */
    open fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).setText(R.string.empty_colleague_list_msg)
    }

}
