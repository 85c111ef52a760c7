/*
 * Shared base for fragments that show a pull-to-refresh, paged list of feed posts and let the user
 * react to, acknowledge, comment on or open them. Subclasses supply loading through sendRequest,
 * setListData, onRefresh and onLoadMore, and fill feedsList. They then call buildListView, which
 * creates the adapter once and afterwards only swaps its data and footer flag. Reaction taps,
 * long-press popup choices and the like text all end in handleLikeToggle, which sends the request
 * for the matching feed in feedsList and redraws the list. Post details open with request code
 * 1000, and their result reloads the list; parentActivity is set in onActivityCreated and the
 * click, reaction and list handlers rely on it afterward.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.posts_list.*
import ms.imfusion.comm.ICacheModifiedListener

/**
 * Implements the click, long-click, reaction, item and load-more callbacks itself, so
 * buildListView hands this fragment to the adapter four times as its listener.
 */
abstract class BasePostFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener,
    ReactionView.SelectedReactionListener, OnItemClick, ICacheModifiedListener, IUIHandlerListener,
    View.OnLongClickListener {

    /**
     * Popup from the latest long press, kept so a chosen reaction or a toggle can close it.
     */
    private var reactionPopup: RelativePopupWindow? = null
    /**
     * When true, buildListView's update path always passes setNoFooter(false), whatever the list
     * size; this class never sets it.
     */
    var isGotEmpty:Boolean = false
    lateinit var parentActivity: BaseActivity

    var isReqSend:Boolean = false
    /**
     * Shared by reference with the adapter; handlers look feeds up here by position or by
     * equality, so it must match what the adapter shows.
     */
    var feedsList=ArrayList<Feed>()
    private var companyPostAdapter: CompanyPostAdapterNew? = null
    /**
     * Created in onCreateView, with the hosting activity and this fragment as its listener.
     */
    lateinit var mHandler: MangoUIHandler

    /**
     * Expects the view's tag to be a map holding a Feed under "feed" and "do" or "undo" under
     * "type"; the type argument is the reaction name sent with the request. Any other "type" value
     * only closes the popup.
     */
    private fun handleLikeToggle(view: View?, type: String) {
        val data: HashMap<String?, Any?> = view!!.tag as HashMap<String?, Any?>
        val feed = data["feed"] as Feed
        val likeType = data["type"] as String
        reactionPopup?.dismiss()

        when {
            likeType.equals("do", ignoreCase = true) -> {
                Log.d("OLD FEED", feed.id)

                if (Utility.isNetworkAvailable(parentActivity)) {
                    // Uses the list's own instance equal to the tagged feed, so the request acts
                    // on what the adapter shows; a feed not in the list sends nothing and redraws
                    // nothing.
                    if (feedsList.contains(feed)) {
                        val listFeed = feedsList[feedsList.indexOf(feed)]
                        Log.d("NEW FEED FROM LIST", listFeed.id)

                        RequestUtility
                                .sendLikeFeedRequest(listFeed, parentActivity, type)
                        // Redraws straight after sending, without waiting for a response.
                        buildListView()
                    }
                } else {
                    MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG)
                }
            }
            likeType.equals("undo", ignoreCase = true) -> {
                Log.d("OLD FEED", feed.id)

                if (Utility.isNetworkAvailable(parentActivity)) {
                    if (feedsList.contains(feed)) {
                        val listFeed = feedsList[feedsList.indexOf(feed)]
                        Log.d("NEW FEED FROM LIST", listFeed.id)

                        RequestUtility
                                .sendUndoLikeFeedRequest(listFeed, parentActivity, type)
                        buildListView()
                    }
                } else {
                    MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Most views carry their Feed in the tag, but the reaction action buttons must already carry
     * the map that handleLikeToggle reads.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.like_txt ->{
                // A bare View only carries the map, since handleLikeToggle reads nothing but the
                // tag; a feed with isLiked true gets "undo", otherwise "do".
                val view = View(requireContext())
                val feed = v.tag as Feed
                val map = HashMap<String, Any?>()
                map["feed"] = feed
                val likeType = if (feed.isLiked) "undo" else "do"
                map["type"] = likeType
                view.tag = map
                handleLikeToggle(view,"Like")
            }
            // Both the like icon and the total count open the member list on the Like tab.
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "Like")
            }
            R.id.reaction_superlike_img -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "SuperLike")
            }
            R.id.reaction_haha_img -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "Haha")
            }
            R.id.reaction_yay_img -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "Yay")
            }
            R.id.reaction_wow_img -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "Wow")
            }
            R.id.reaction_sad_img -> {
                val feed = v.tag as Feed
                val id_: String = feed.id
                openReactionList(feed, id_, "Sad")
            }
            R.id.reaction_like_action -> {
                handleLikeToggle(v, "Like")
            }
            R.id.reaction_superlike_action -> {
                handleLikeToggle(v, "SuperLike")
            }
            R.id.reaction_haha_action -> {
                handleLikeToggle(v, "Haha")
            }
            R.id.reaction_yay_action -> {
                handleLikeToggle(v, "Yay")
            }
            R.id.reaction_wow_action -> {
                handleLikeToggle(v, "Wow")
            }
            R.id.reaction_sad_action -> {
                handleLikeToggle(v, "Sad")
            }
            R.id.ackPostBtn -> {
                val feed = v.tag as Feed
                // Sends only the last path segment of the details URL, for example ".../posts/42"
                // sends "42"; the loader is shown through a cast, so the host must be a
                // PostListView.
                if (Utility.isNetworkAvailable(context)) {
                    var url = feed.detailsURL
                    (parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                    url = url.substring(url.lastIndexOf("/") + 1)
                    RequestUtility
                            .sendAckPostRequest(parentActivity, parentActivity, url, Engage.felixId)
                }
                // The button is disabled whether or not a request went out.
                v.isEnabled = false
            }
            R.id.commentBtn -> {
                val feed = v.tag as Feed
                showPostComment(feed)
            }
        }
    }

    /**
     * Only views tagged with a Feed open the popup; returning true consumes the press, so no click
     * follows it.
     */
    override fun onLongClick(v: View): Boolean {
        /*  Used to show the reaction menu on long click  */
        if (v.tag == null || v.tag !is Feed) return false
        val feed = v.tag as Feed
        // A new popup is built on each press and stored, so onSelectReaction and handleLikeToggle
        // can dismiss it later.
        reactionPopup = UiUtility.showAddaReactionDialog(feed, parentActivity, this)
        if(reactionPopup != null && reactionPopup!!.isShowing())
        {
            reactionPopup!!.dismiss()
        }
        else
        {
            reactionPopup!!.showOnAnchor(v, 1, 3, false)
        }
        return true
    }

    private fun openReactionList(feed: Feed, id: String, type: String) {
        // Both cached like lists are emptied before the member list screen opens.
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val likeListIntent = Intent(context, ListMemberReactionListView::class.java)
        likeListIntent.putExtra("feedId", id)
        likeListIntent.putExtra("type", type)
        likeListIntent.putExtra("from", 1)
        // Counts go in a fixed order, Like, SuperLike, Haha, Yay, Wow, Sad, as strings.
        val items = ArrayList<String>()
        items.add(feed.likeCount.toString())
        items.add(feed.superlikeCount.toString())
        items.add(feed.hahaCount.toString())
        items.add(feed.yayCount.toString())
        items.add(feed.wowCount.toString())
        items.add(feed.sadCount.toString())
        likeListIntent.putExtra("reactionCount", items)
        likeListIntent.putExtra("inital_reaction_type", type)
        parentActivity.isActivityPerformed = true
        // Started from the activity, so the result for code 4 reaches the activity's
        // onActivityResult, not this fragment's.
        parentActivity.startActivityForResult(likeListIntent, 4)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // parentActivity is first assigned here; the synthetic view fields work because
        // onCreateView has already inflated posts_list.
        parentActivity = activity as BaseActivity
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,context)

        UiUtility.setRecyclerDecoration(postsList,R.id.emptyView,activity,null)

        swipeRefreshLayout.setOnRefreshListener(this)

        postsList.setEmptyView(emptyView)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only 1000, the code used when opening post details, reloads: setListData runs with
        // showList true and buildListView redraws.
        if (requestCode == 1000) {
            setListData(true)
            buildListView()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity,this)
        return inflater.inflate(R.layout.posts_list, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // With the adapter dropped, the next buildListView creates and attaches a new one.
        companyPostAdapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the pager drops a far tab's view: its list, made again, takes a new adapter
        companyPostAdapter = null
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes feedsList directly, so the adapter's positions must line up with
        // that list.
        val feed = feedsList[position]
        var url = feed.detailsURL
        val intent = Intent(context, NewReaderPostDetailActivity::class.java)

        // Falls back to mLink when there is no details URL; the "id" extra is the text after the
        // last slash, e.g. "a/b/77" gives "77", and a URL without a slash is passed whole.
        if (feed.detailsURL == null)
            url = feed.mLink
        intent.putExtra("url", url)
        intent.putExtra("feed_id", feed.id)
        url = url.substring(url.lastIndexOf("/") + 1, url.length)
        intent.putExtra("id", url)
        intent.putExtra("projectID", feed.convId)
        intent.putExtra("post_type", feed.category)
        intent.putExtra("isFromLink", true)
        intent.putExtra("headertitle", feed.companyNewsHeader ?: "")
        intent.putExtra("showHeaderBar", true)
        parentActivity.isActivityPerformed = true
        // Started from the fragment, so onActivityResult here sees 1000 and reloads the list.
        startActivityForResult(intent, 1000)
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    abstract override fun onLoadMore()

    abstract override fun onRefresh()

    override fun onResume() {
        super
                .onResume()
        // Reloads on every resume, but only while a view exists.
        if (view != null)
            setListData()
    }

    /**
     * Popup labels differ from request names: "HaHa" maps to "Haha" and "Super\nLike" to
     * "SuperLike"; the choice's actionMap becomes the tag that handleLikeToggle reads.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        when {
            selectedReaction.equals("Sad") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "Sad")
            }
            selectedReaction.equals("Wow") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "Wow")
            }
            selectedReaction.equals("Yay") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "Yay")
            }
            selectedReaction.equals("HaHa") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "Haha")
            }
            selectedReaction.equals("Like") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "Like")
            }
            selectedReaction.equals("Super\nLike") -> {
                val view = View(parentActivity)
                view.tag = emotion.actionMap
                handleLikeToggle(view, "SuperLike")
            }
        }
        // Dismissed after any label, including one that matches no branch.
        reactionPopup!!.dismiss()
    }

    abstract fun sendRequest()

    abstract fun setListData(showList: Boolean = false)

    /**
     * Builds the same intent as onItemClick plus forCommentEntry set to true; result code 1000
     * triggers the same reload.
     */
    fun showPostComment(feed: Feed) {
        var url = feed.detailsURL
        val intent = Intent(context, NewReaderPostDetailActivity::class.java)

        if (feed.detailsURL == null)
            url = feed.mLink
        intent.putExtra("url", url)
        intent.putExtra("feed_id", feed.id)
        url = url.substring(url.lastIndexOf("/") + 1, url.length)
        intent.putExtra("id", url)
        intent.putExtra("projectID", feed.convId)
        intent.putExtra("post_type", feed.category)
        intent.putExtra("isFromLink", true)
        intent.putExtra("headertitle", feed.companyNewsHeader ?: "")

        intent.putExtra("showHeaderBar", true)
        intent.putExtra("forCommentEntry", true)
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 1000)
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    /**
     * Hides the compose button while the last item is visible, and shows and recolours it
     * otherwise; nothing happens unless the host is a PostListView.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val composebtn = parentActivity.findViewById<View>(R.id.compose_btn) as TextAwesome?
            if (layoutManager.findLastVisibleItemPosition() == layoutManager
                            .itemCount - 1) {
                if (parentActivity is PostListView) {
                    (parentActivity as PostListView).hideComposeBtn()
                }
            } else {
                if (parentActivity is PostListView) {
                    (parentActivity as PostListView).showComposeBtn()
                    Utility.setComposeBtnColor(context, composebtn)
                }
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * The first call wraps feedsList in a new adapter and attaches it; later calls reuse that
     * adapter and only update its footer flag and data.
     */
    fun buildListView()
    {
        Log.d("BasePostFragment", "BuildListView BAse Post")
        if (companyPostAdapter == null) {
            companyPostAdapter = CompanyPostAdapterNew(activity as BaseActivity, context, feedsList, postsList,
                    this, this, this, this)

            // On creation, 10 or more feeds pass setNoFooter(true); fewer leave the adapter's own
            // default.
            if (feedsList.size>=10)
                companyPostAdapter!!.setNoFooter(true)
            companyPostAdapter!!.setPostModule(true)
            postsList.adapter = companyPostAdapter
        } else {
            // On update, a non-empty list whose size is a multiple of 10, such as 20, passes true;
            // 23 or 0 pass false, as does any size once isGotEmpty is set.
            if (!isGotEmpty) {
                if (feedsList.isNotEmpty() && feedsList.size % 10 == 0)
                    companyPostAdapter!!.setNoFooter(true)
                else
                    companyPostAdapter!!.setNoFooter(false)
            } else
                companyPostAdapter!!.setNoFooter(false)
            companyPostAdapter!!.setFeedList(feedsList)
            companyPostAdapter!!.notifyDataSetChanged()
        }
        swipeRefreshLayout.isEnabled = true
        // The compose-button listener is attached only for more than five feeds, e.g. 6, and
        // removed at 5 or fewer.
        if (feedsList.size > 5) postsList?.addOnScrollListener(scrollListener) else postsList?.removeOnScrollListener(scrollListener)
        // An empty list expands the host's tab layout when the host is a PostListView.
        if (feedsList.isEmpty() && parentActivity is PostListView) (parentActivity as PostListView).expandTabLayout()
    }
}
