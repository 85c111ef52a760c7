/*
 * Searches ideas inside an IdeaListView host, which must also implement RecentItemClick. The first
 * non-empty query copies every idea from Cache.masterIdeaList into dataList and builds an
 * IdeaAdapter; later queries only run that adapter's filter. An empty query swaps in a
 * RecentSearchAdapter and nulls searchAdapter, so the next query reloads from the cache. Clicks on
 * vote buttons either send a vote or open the voter list, depending on the view's tag, and a click
 * on an idea opens its detail screen. searchAdapter and dataList are the state these paths share.
 */
package com.ms.engage.ui

import android.content.Intent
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
import com.ms.engage.R
import com.ms.engage.model.Idea
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import ms.imfusion.collection.MModelVector

class SearchIdeaFragment: Fragment(), OnLoadMoreListener, View.OnClickListener {
    /**
     * Null while recent searches are displayed; doFilter and buildList use null to decide whether
     * to create an adapter or reuse one.
     */
    var searchAdapter: IdeaAdapter? = null
    var dataList= MModelVector<Idea>()
    var isReq = false
    fun doFilter(searchQuery: String) {
        hide(requireView().findViewById<View>(R.id.emptyLabel) as TextView)

        if (searchQuery.isNotEmpty()) {
            // The cache is copied only when no adapter exists, so further typing refilters the
            // loaded list without reloading it.
            if (searchAdapter == null) {
                dataList.clear()
                // Each value of the masterIdeaList map is added in the map's key iteration order.
                for (k in Cache.masterIdeaList!!.keys) dataList.add(Cache.masterIdeaList!![k])
                buildList()
                // The recent-searches section is hidden once real results are shown.
                hide(requireView().findViewById<View>(R.id.recentView) as LinearLayout)
            }
            searchAdapter?.filter?.filter(searchQuery)
        } else {
            attacheRecent()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // The tag's type decides the action: an Idea sends a vote, and any other tag is cast to
        // String and used as the object id for the voter list.
        if (id == R.id.upvote_btn) {
            val objUpvoteView = v.tag
            if (objUpvoteView is Idea) sendIdeaVote(true, objUpvoteView) else showVoteMembers(
                true,
                objUpvoteView as String
            )
        } else if (id == R.id.downvote_btn) {
            val objDownvoteView = v.tag
            if (objDownvoteView is Idea) sendIdeaVote(false, objDownvoteView) else showVoteMembers(
                false,
                objDownvoteView as String
            )
        }else if (id == R.id.idea_container) {
            val objIdea = v.tag as Idea
            // The detail screen receives the idea id and is asked to show its header bar.
            val intent = Intent(parentActivity, IdeaDetailView::class.java)
            intent.putExtra("id", objIdea.id)
            intent.putExtra("showHeaderBar", true)
            // The host is flagged before the new activity starts.
            parentActivity.isActivityPerformed = true
            startActivity(intent)
        }
    }

    private fun sendIdeaVote(isYesVote: Boolean, foundIdea: Idea?) {
        // isGoodReq is true only when the network is available and the idea is non-null, so counts
        // change locally only after a request was sent.
        var isGoodReq = false
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (foundIdea != null) {
                // A null idea id is sent as an empty string.
                RequestUtility.sendIdeaLikeRequest(foundIdea.id ?: "", parentActivity, isYesVote)
                isGoodReq = true
            }
        }
        if (isGoodReq) {
            if (isYesVote) {
                // The count is raised locally, for example from 4 to 5, and the idea is marked as
                // upvoted by this user, before any server reply.
                foundIdea!!.upvoteCount = Integer.toString(foundIdea.upvoteCount.toInt() + 1).toInt()
                foundIdea.iUpvoted = true
            } else {
                foundIdea!!.downVoteCount = Integer.toString(foundIdea.downVoteCount.toInt() + 1).toInt()
                foundIdea.iDownVoted = true
            }
            searchAdapter?.notifyDataSetChanged()
        }
    }

    private fun showVoteMembers(isPositiveVote: Boolean, objectId: String) {
        // The shared like list is cleared so the voter screen does not show entries from an
        // earlier idea.
        Cache.allLikeList.clear()
        val intent = Intent(parentActivity, LikeMembersListView::class.java)
        intent.putExtra("feedId", objectId)
        intent.putExtra("isPost", true)
        intent.putExtra("isIdea", true)
        // The vote direction is passed as "yes_vote" or "no_vote".
        intent.putExtra("type", if (isPositiveVote) "yes_vote" else "no_vote")
        parentActivity.isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Cast on every access, so this fails if the fragment is attached to any other activity.
     */
    private val parentActivity: IdeaListView get() = activity as IdeaListView

    fun attacheRecent() {
        //1. Reset the media items list
        searchAdapter = null

        //2. Attach the recyclerAdapter
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)

        //Set adapter for RecyclerView
        recyclerView.adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    fun buildList() {
        if (searchAdapter == null) {
            // The adapter receives this fragment as its click listener and as its load-more
            // listener.
            searchAdapter = IdeaAdapter(
                activity,
                dataList,
                this,
                requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
                this,
                false
            )
            val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            //Set adapter for RecyclerView
            recyclerView.adapter = searchAdapter
        } else {
            // An existing adapter gets the new list and a full refresh and is not recreated.
            searchAdapter?.setData(dataList)
            //we need to notify to the adapter about only update the data here.
            searchAdapter?.notifyDataSetChanged()
        }
    }

    fun handleUI(message: Message) {
        // Message what 1 only dismisses the progress dialog with id "-1"; every other message is
        // passed on to the host activity.
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            parentActivity.handleUI(message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is turned off because results come from the cache and the filter.
        swipeRefreshLayout.isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
            R.id.offline_empty_list_layout,requireActivity(),null)

        // The empty layout appears whenever the list has no items, including after a filter that
        // matches nothing.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).addItemDecoration(SimpleDividerItemDecoration(activity))
        val emptyTextView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        // The empty text is built from the configured plural name for ideas.
        emptyTextView.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.IdeaPluralName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so searchAdapter and dataList
        // survive, while views are looked up again through requireView on each use.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {
        // Do Nothing...
    }

    override fun onResume() {
        super.onResume()
        // Recent searches come back only when no query is active, so a resumed search keeps its
        // filtered list.
        if (parentActivity.searchQuery.isEmpty()) {
            attacheRecent()
        }
    }

    fun setServerSearchingHint() {
        // Emptying dataList before buildList makes the list empty, so the empty view shows the
        // "searching" text.
        dataList.clear()
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).setText(
            getString(
                R.string.str_searching
            )
        )
        buildList()
    }

    companion object {
        const val TAG = "SearchIdeaFragment"

        @JvmStatic
        val instance: SearchTaskFragment = SearchTaskFragment()
    }
}
