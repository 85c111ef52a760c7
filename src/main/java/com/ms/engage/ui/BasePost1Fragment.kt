/*
 * Base for fragments that show a list of posts in a swipe-to-refresh recycler view, leaving
 * loading, refreshing and paging to subclasses through setListData, sendRequest, onRefresh and
 * onLoadMore. Subclasses fill feedsList, and buildListView pushes it into one
 * ProjectPostAdapterNew, creating it on the first call and refreshing it on later ones, with
 * isGotEmpty steering the footer flag. onCreateView creates mHandler and onActivityCreated sets
 * parentActivity and wires the refresh and empty views, so both must run before buildListView or
 * any click. Reaction icons open the member reaction list, a long press opens a reaction popup,
 * and the acknowledge button sends a request.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

/**
 * Acts as the click, long-click, refresh, reaction, cache, UI-handler and load-more listener, and
 * passes itself to the adapter for these roles.
 */
abstract class BasePost1Fragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener,
    ReactionView.SelectedReactionListener,
    View.OnLongClickListener,
    OnItemClick,
    ICacheModifiedListener,
    IUIHandlerListener,
    OnLoadMoreListener {

    private var postsAdapter: ProjectPostAdapterNew? = null

    /**
     * Read only by buildListView on a rebuild: while true, the footer flag is always false
     * whatever the list size.
     */
    var isGotEmpty = false

    var isReqSend = false
    private var reactionPopup: RelativePopupWindow? = null
    lateinit var parentActivity: BaseActivity
    /**
     * The same list instance is handed to the adapter, so subclasses change its contents and then
     * call buildListView to show them.
     */
    var feedsList = ArrayList<Post>()
    lateinit var mHandler : MangoUIHandler

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    override fun onClick(v: View?) {
        // A null view throws here, and tapped views must carry a tag matching the branch taken.
        val id = v!!.id
        if(id == R.id.like_txt){
        }
        else if(id == R.id.reaction_like_img || id == R.id.reaction_count_total){
            // The adapter's view must carry a Feed tag, otherwise this cast throws.
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "Like")
        }else if(id == R.id.reaction_superlike_img){
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "SuperLike")
        }else if(id == R.id.reaction_haha_img){
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "Haha")
        }else if(id == R.id.reaction_yay_img){
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "Yay")
        }else if(id == R.id.reaction_wow_img){
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "Wow")
        }else if(id == R.id.reaction_sad_img){
            val feed = v.tag as Feed
            openReactionList(feed, feed.id, "Sad")
        }else if (id == R.id.ackPostBtn) {
            // Needs a Post tag and a PostListView host, because both casts are unchecked. When
            // offline the tap does nothing.
            val post = v.tag as Post
            if (Utility.isNetworkAvailable(context)) {
                (this.parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                RequestUtility.sendAckPostRequest(this.parentActivity, this.parentActivity, post.id, Engage.felixId)
            }
        }
    }

    override fun onLongClick(v: View): Boolean {
        // Only views tagged with a Feed react. Returning true consumes the press, so the normal
        // click does not also fire.
        if (v.tag != null && v.tag is Feed) {
            val feed = v.tag as Feed
            reactionPopup = UiUtility.showAddaReactionDialog(feed, parentActivity, this)
            if (reactionPopup != null)
                // A second long press on an open popup closes it rather than reopening it.
                if (reactionPopup!!.isShowing) {
                    reactionPopup!!.dismiss()
                    return true
                }

            reactionPopup!!.showOnAnchor(v, 1, 3, false)
            return true
        }
        return false
    }

    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
    }

    private fun openReactionList(postObj: Feed, postId: String, type: String) {
        // Empties the shared like caches so the next screen does not show another post's reactors.
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(context, ListMemberReactionListView::class.java)
        intent.putExtra("feedId", postId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        val list = ArrayList<String>()
        list.add(postObj.likeCount.toString()) //0 => Like
        list.add(postObj.superlikeCount.toString()) //1 => SuperLike
        list.add(postObj.hahaCount.toString()) //2 => Haha
        list.add(postObj.yayCount.toString()) //3 => Yay
        list.add(postObj.wowCount.toString()) //4 => Wow
        list.add(postObj.sadCount.toString()) //5 => Sad
        intent.putExtra("reactionCount", list)
        intent.putExtra("inital_reaction_type", type) // initially clicked tab
        parentActivity.isActivityPerformed = true
        // Started from the activity, so the result with code 4 reaches the activity's
        // onActivityResult, not this fragment's.
        parentActivity.startActivityForResult(intent, 4)
    }

    abstract fun setListData(showList: Boolean = false)
    abstract fun updateEmptyText()

    fun buildListView() {
        Log.d("BasePostFragment", "BuildListView BAse Post")

        if (postsAdapter == null) {
            postsAdapter = ProjectPostAdapterNew(activity as BaseActivity, context, feedsList, requireView().findViewById<EmptyRecyclerView>(R.id.postsList), this, this, this)
            // On first build the flag is true only with at least 10 posts. On rebuilds it needs a
            // non-empty list that is a multiple of 10: 20 posts give true, 23 give false, 0 give
            // false.
            if (feedsList.size >= 10) {
                postsAdapter!!.setNoFooter(true)
            }
            postsAdapter!!.isScheduleOrDraftPost = true
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList).adapter = postsAdapter
        } else {
            if (!isGotEmpty) {
                if (feedsList.isNotEmpty() && (feedsList.size % 10) == 0)
                    postsAdapter!!.setNoFooter(true)
                else
                    postsAdapter!!.setNoFooter(false)
            } else {
                postsAdapter!!.setNoFooter(false)
            }
            // Hands over the same list again and redraws every row, because this method has no
            // per-item change information.
            postsAdapter!!.setFeedList(feedsList)
            postsAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true

        // Attaches the scroll listener only when more than 5 posts are shown and detaches it for
        // shorter lists.
        if (feedsList.size > 5) {
            view?.findViewById<EmptyRecyclerView>(R.id.postsList)?.addOnScrollListener(scrollListener)
        } else {
            view?.findViewById<EmptyRecyclerView>(R.id.postsList)?.removeOnScrollListener(scrollListener)
        }

        // An empty list expands the host's tab layout so the tabs stay reachable.
        if (feedsList.isEmpty() && parentActivity is PostListView) {
            (parentActivity as PostListView).expandTabLayout()
        }
    }

    abstract override fun onLoadMore()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fills the lateinit field; any earlier use of parentActivity throws.
        parentActivity = activity as BaseActivity
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.postsList), R.id.emptyView, activity, null)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        // The offline layout is used as the recycler's empty view.
        requireView().findViewById<EmptyRecyclerView>(R.id.postsList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        updateEmptyText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1000 is handled: it reloads data with showList true, then rebuilds the
        // list.
        if (requestCode == 1000) {
            setListData(true)
            buildListView()
        }
    }

    /**
     * Inflating with a null parent drops the root's layout params from the XML, which is what this
     * lint suppression covers.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mHandler is lateinit and exists only after the view is created.
        mHandler = MangoUIHandler(activity, this)
        return inflater.inflate(R.layout.posts_list, null)
    }

    abstract override fun onRefresh()

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter so no rows or views stay reachable after the fragment is gone.
        postsAdapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the pager drops a far tab's view: its list, made again, takes a new adapter
        postsAdapter = null
    }

    override fun onItemClick(view: View?, position: Int) {
       // Only sets the activity's transition animation. Opening the item is left to other code.
       parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast , 0)
    }

    abstract fun sendRequest()


    // Hides the compose button of PostListView while the list is scrolled
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Assumes a LinearLayoutManager, otherwise the cast throws.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val pos = layoutManager.findLastVisibleItemPosition()
            // Compares the last visible position with the last index: with 12 items, position 11
            // means the end is visible.
            if (pos == layoutManager.itemCount - 1) {
                if (parentActivity is PostListView)
                    (parentActivity as PostListView).hideComposeBtn()
            } else {
                if (parentActivity is PostListView)
                    (parentActivity as PostListView).hideComposeBtn()
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }
}
