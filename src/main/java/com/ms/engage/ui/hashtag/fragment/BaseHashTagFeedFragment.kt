/*
 * Shows a hashtag feed list in a RecyclerView and turns taps, long presses and reaction picks into
 * feed requests, cache updates and detail screens. Subclasses supply the data loading through
 * sendRequest, setListData and onLoadMore. Server responses arrive in cacheModified, which posts
 * Messages to the host BaseActivity's handler; those come back into handleUI, which rebuilds the
 * list, shows toasts or closes the progress dialog. feedData, selPosition and feed are shared
 * state: click handlers set selPosition and feed before launching a screen or dialog, and
 * onActivityResult, handleUI and the more-actions listener read them afterwards.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.FeedsListRecyclerAdapter
import com.ms.engage.ui.LinkShare
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.Hashtable
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Abstract base fragment that registers itself as the refresh, load-more, click, long-click and
 * reaction listener, so every adapter callback for the list lands in the methods below.
 */
abstract class BaseHashTagFeedFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {

    /**
     * Created on the first buildListView call and reused afterwards, so later calls only swap the
     * list and notify.
     */
    private var feedsAdapter: FeedsListRecyclerAdapter?= null
    /**
     * Set only when the host activity implements FeedListenerForBaseFragment. handleUI
     * dereferences it with !! for messages whose what is not 1, so those messages need a host that
     * implements the interface.
     */
    var parentActivity: FeedListenerForBaseFragment?= null
    /**
     * The feed chosen from the more-actions menu. Delete, hide, flag, openDetailsView and
     * handleUI's type 88 branch all act on it, so it must be set before those run.
     */
    var feed: Feed?= null
    private var moreActionsDialog: Dialog?= null
    /**
     * Backing list handed to the adapter; positions stored in view tags and in selPosition index
     * into it.
     */
    var feedData:ArrayList<Feed> = ArrayList()
    var isReqSend = false
    /**
     * Entries from the "feedLink" key of the more-actions tag, which viewLink and openFeedLink
     * turn into strings.
     */
    private var feedLink: ArrayList<Int>?= null
    /**
     * Once set, buildListView hides the load-more footer; onRefresh clears it.
     */
    private var gotEmpty = false
    private var reactionPopup: RelativePopupWindow ?= null
    /**
     * Adapter position of the card last acted on, or -1 for none; notifyPosition redraws the whole
     * list when it is -1.
     */
    var selPosition = -1

    companion object {
        /**
         * Key passed to ProgressDialogHandler so that show and dismiss calls refer to the same
         * processing dialog.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is FeedListenerForBaseFragment) {
            parentActivity = activity as FeedListenerForBaseFragment?
        }
    }
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without the container as root, so the returned view gets no layout params from
        // the parent.
        return inflater.inflate(R.layout.hash_tag_feed_list, null, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists and wires the colors, the decoration, the empty-state text
        // and this fragment as the pull-to-refresh listener.
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.feedList), R.id.emptyView, activity, null)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyViewText))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode)
        // 13 is the request code of every screen this fragment starts for a result. A result of
        // 100 finishes the host with RESULT_OK. Any other result refreshes only the remembered
        // row, or rebuilds the whole list when no row was remembered or the adapter does not exist
        // yet.
        if(requestCode == 13) {
            if (activity == null) return
            if(resultCode == 100) {
                (activity as BaseActivity).isActivityPerformed = true
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            } else if (selPosition != -1 && feedsAdapter != null) {
                notifyPosition(selPosition)
                // Cleared so that a later return does not refresh a stale row.
                selPosition = -1
            } else {
                buildListView()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads data each time the fragment returns to the foreground, but only once its view
        // exists.
        if (view != null) setListData()
    }

    override fun onRefresh() {
        // Clearing the flag lets the next buildListView show the load-more footer again.
        gotEmpty = false
    }
    //region Functional Implementations
    abstract fun sendRequest()

    /**
     * Called with false from onResume, handleUI and the hide-feed dialog; subclasses fill feedData
     * here.
     */
    abstract fun setListData(showList: Boolean = false)

    abstract override fun onLoadMore()
    //endregion

    //region UI Handler
    open fun handleUI(message: Message) {
        // Handles Messages that cacheModified posted with what 1, where arg1 is the request type
        // and arg2 the outcome (3 or 4 as set there). Any other what is passed to the host's
        // callSuperHandleUI.
        if (message.what == 1) {
            when (message.arg1) {
                // For type 63 the only work is on arg2 4, the error path of cacheModified, which
                // hides the toolbar loader.
                63 -> if (message.arg2 == 4) {
                    if (parentActivity != null) parentActivity!!.mAToolBar!!.hideProgressLoaderInUI()
                }
                // For types 6 and 342, cacheModified's error path posts arg2 4 with the error
                // string, and this branch rebuilds the list. An arg2 of 3 carries a message string
                // that is shown as a toast when it is not blank.
                6,
                342 -> if (message.arg2 == 4) {
                    buildListView()
                } else if (message.arg2 == 3) {
                    val errMsg = message.obj as String
                    if (errMsg.trim { it <= ' ' }.isNotEmpty() && activity != null) {
                        MAToast.makeText(activity, errMsg, Toast.LENGTH_SHORT)
                    }
                }
                // Types 7 and 367 with arg2 3 show any text in obj, then reload and rebuild the
                // list. The type 7 success message from cacheModified carries no obj, so it skips
                // the toast.
                7,
                367 -> if (message.arg2 == 3) { if (message.obj != null) { if (message.obj.toString().isNotEmpty()) { MAToast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT) } }; setListData(false); buildListView() }
                // Type 514 reloads the list only when the network is up.
                514 -> if (message.arg2 == 3 && activity != null) {
                    val isNetworkAvailable = Utility.isNetworkAvailable(activity)
                    if (isNetworkAvailable) setListData(false)
                }
                99 -> if (message.arg2 == 3) { ProgressDialogHandler.dismiss(activity, DIALOG_CHOICE_PROCESSING) }
                // The updating flag on feed is cleared for any arg2, including the 0 that
                // cacheModified sends on a type 88 error; only arg2 3 continues to the dialog.
                88 -> {
                    val instance = FeedsCache.getInstance()
                    instance.updateIsUpdatingFlag(feed!!.feedId.toString(), false)
                    if (message.arg2 == 3) {
                        ProgressDialogHandler.dismiss(activity, DIALOG_CHOICE_PROCESSING)
                        // Expects the response map to hold a Boolean "success" and a String
                        // "message"; if either key is missing, nothing is shown.
                        val map = message.obj as HashMap<*, *>
                        if (map.containsKey("success") && map.containsKey("message")) {
                            val success = map["success"] as Boolean
                            if (success) {
                                // Pressing OK removes feed from FeedsCache and rebuilds the list
                                // from setListData's result. Failures are printed and the dialog
                                // still closes.
                                val dialogOk = DialogInterface.OnClickListener { di, _ ->
                                    try {
                                        FeedsCache.getInstance().deleteFeed(feed!!.feedId)
                                        setListData(false)
                                        buildListView()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    di.dismiss()
                                }
                                val message = map["message"] as String
                                UiUtility.showHideFeedDialog(activity as BaseActivity, dialogOk, message, feed!!.feedId, DIALOG_CHOICE_PROCESSING)
                            }
                        }
                    }
                }
            }
        } else {
            parentActivity!!.callSuperHandleUI(message)
        }
    }
    //endregion
    protected fun buildListView(){
        // The first call creates the adapter over feedData with this fragment as its listeners and
        // shows the footer only for a first page of 20 or more items: 20 items show it, 19 do not.
        // Later calls replace the list and redraw everything.
        Log.d("GreetingFeedFragment", "BuildListView BAse Post")
        if (feedsAdapter == null) {
            feedsAdapter = FeedsListRecyclerAdapter(activity as BaseActivity, context, feedData, (activity as BaseActivity).mHandler, this, this, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList), this)
            if (feedData.size >= 20) feedsAdapter!!.setFooter(true)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).adapter = feedsAdapter
        } else {
            // On later calls the footer is shown only when no empty load was seen and feedData has
            // items.
            if (!gotEmpty) {
                if (feedData.isNotEmpty()) {
                    feedsAdapter!!.setFooter(true)
                } else feedsAdapter!!.setFooter(false)
            } else feedsAdapter!!.setFooter(false)
            feedsAdapter!!.setFeedList(feedData)
            feedsAdapter!!.notifyDataSetChanged()
        }
        // Ends the load-more state and re-enables pull-to-refresh so that another load can start.
        feedsAdapter!!.setIsLoading(false)
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refreshLayout.isEnabled = true
    }

    /**
     * Returns null once the view is gone and returns an already handled response untouched.
     * Successful 63, 7, 88 and 99 responses and failed 7 and 88 responses are marked handled.
     * Failed 6, 342 and 63 responses post a message but stay unhandled, and any other type returns
     * at once.
     */
    open fun cacheModified(transaction: MTransaction): MResponse? {
        if (view == null) return null
        val response = transaction.mResponse
        val requestType = transaction.requestType
        // Messages go through the host activity's handler, so handleUI runs when that handler
        // processes the queue rather than inside this call.
        val mHandler = (activity as BaseActivity?)!!.mHandler
        if (response.isHandled) return response
        // Values posted as arg2; handleUI checks for 3 and 4.
        val S_RESULT_CHOOSED = 3
        val S_RESULT_VIEW_LIST_FETCH_FAILED = 4
        if (response.isError) {
            val errorString = response.errorString
            val msg: Message
            msg = when (requestType) {
                6 -> mHandler.obtainMessage(1, requestType, S_RESULT_VIEW_LIST_FETCH_FAILED, errorString)
                342 -> mHandler.obtainMessage(1, requestType, S_RESULT_VIEW_LIST_FETCH_FAILED, errorString)
                // Type 63 errors carry no error string.
                63 -> mHandler.obtainMessage(1, requestType, S_RESULT_VIEW_LIST_FETCH_FAILED)
                // Errors for types 7 and 88 close the progress dialog and mark the response
                // handled. Type 88 also posts a message so handleUI clears the updating flag.
                7 -> {
                    response.isHandled = true
                    ProgressDialogHandler.dismiss(activity as BaseActivity, DIALOG_CHOICE_PROCESSING)
                    return response
                }
                88 -> {
                    response.isHandled = true
                    ProgressDialogHandler.dismiss(activity as BaseActivity, DIALOG_CHOICE_PROCESSING)
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 0))
                    return response
                }
                else -> return response
            }
            mHandler.sendMessage(msg)
        } else {
            val responseObjects: Any?
            val msg: Message
            msg = when (requestType) {
                63 -> {
                    response.isHandled = true
                    responseObjects = transaction.extraInfo
                    // Type 63 results pass transaction.extraInfo along as obj.
                    mHandler.obtainMessage(1, requestType, S_RESULT_CHOOSED, responseObjects)
                }
                7 -> {
                    response.isHandled = true
                    // Posted before the dialog closes. The message has no obj, so handleUI only
                    // reloads and rebuilds.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, S_RESULT_CHOOSED))
                    ProgressDialogHandler.dismiss(activity as BaseActivity, DIALOG_CHOICE_PROCESSING)
                    return response
                }
                88, 99 -> {
                    response.isHandled = true
                    // For type 88, this map is what handleUI reads "success" and "message" from.
                    responseObjects = transaction.mResponse.response
                    mHandler.obtainMessage(1, requestType, S_RESULT_CHOOSED, responseObjects)
                }
                else -> return response
            }
            mHandler.sendMessage(msg)
        }
        return response
    }

    /**
     * Routes every tap from the list adapter by view id. Each branch reads what the adapter stored
     * in the view's tag: a position, a Feed or a HashMap.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.smContentView -> {
                // The content view's tag is the card position; it is kept in selPosition so that
                // onActivityResult can refresh that row.
                selPosition = v.tag as Int
                if(v.id != -1) {
                    // A position inside feedData opens details only for a feed whose id parses to
                    // a value above 0. An out-of-range position posts a what -1 message with the
                    // unavailable text to the host handler.
                    if (selPosition >= 0 && feedData.size != 0 && feedData.size > selPosition) {
                        val feed = feedData[selPosition]
                        if (Integer.parseInt(feed.id) > 0) openFeedDetails(feed, false)
                    } else {
                        val mHandler = (activity as BaseActivity?)!!.mHandler
                        val msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable))
                        mHandler.sendMessage(msg)
                    }
                }
            }
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                // Reaction icons and the total count open the member list, each starting on its
                // own reaction type; the tag is the Feed.
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "Like")
            }
            R.id.reaction_haha_img -> {
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "Haha")
            }
            R.id.reaction_wow_img -> {
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "Wow")
            }
            R.id.reaction_sad_img -> {
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "Sad")
            }
            R.id.reaction_yay_img -> {
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "Yay")
            }
            R.id.reaction_superlike_img -> {
                val feedObj = v.tag as Feed
                openReactionList(feedObj, feedObj.id!!, "SuperLike")
            }
            R.id.reaction_like_action -> {
                // The action view's tag is the same "feed"/"type" map that the reaction handlers
                // expect.
                handleLikeReaction(v)
            }
            R.id.comment_layout -> {
                if (v.tag is Feed) {
                    val feed = v.tag as Feed
                    // the card's position, kept under the comment_txt key by the adapter
                    val position = v.getTag(R.id.comment_txt)
                    if(position != null) selPosition =  position as Int
                    // Opens details ready for comment entry; request code 13 brings the result
                    // back to onActivityResult.
                    val intent = Intent(activity, FeedDetailsView::class.java)
                    intent.putExtra("feedId", feed.id)
                    intent.putExtra("forCommentEntry", true)
                    (activity as BaseActivity?)!!.isActivityPerformed = true
                    startActivityForResult(intent, 13)
                }
            }
            R.id.comment_count_layout -> {
                if (v.tag is Feed) {
                    val feed = v.tag as Feed
                    openFeedDetails(feed, true)
                }
            }
            R.id.like_layout -> {
                if (v.tag is Feed) {
                    val feed = v.tag as Feed
                    // The position is stored under this view's own id as key. A missing tag leaves
                    // selPosition at -1, which makes notifyPosition redraw the whole list.
                    val position = v.getTag(R.id.like_layout) as Int?
                    selPosition = position ?: -1
                    val intCategory = feed.intCategory
                    // Category 6 opens details. Category 3 sends an "ALL" like and marks the feed
                    // liked locally. Category 4 or an acknowledged feed is marked seen and liked
                    // once. Every other feed toggles a plain Like.
                    if (intCategory != -1 && intCategory == 6) {
                        openFeedDetails(feed, true)
                        return
                    } else if (intCategory != -1 && intCategory == 3) {
                        sendLikeRequest(feed, "ALL")
                        feed.isLiked = true
                        notifyPosition(selPosition)
                        return
                    } else if (intCategory == 4 || feed.isAcked) {
                        if (feed.isUnseen) markFeedSeen(feed,selPosition)
                        if (!feed.isLiked) sendLikeRequest(feed, "ALL")
                    } else {
                        // Builds a throwaway view carrying the same map a reaction action view
                        // would. For example, a liked feed gets "undo" and ends in
                        // sendUndoLikeRequest(feed, "Like").
                        val newView = View(context)
                        val currentFeed = v.tag as Feed
                        val dataMap = HashMap<String, Any>()
                        dataMap["feed"] = currentFeed
                        dataMap["type"] = if (feed.isLiked) "undo" else "do"
                        newView.tag = dataMap
                        handleLikeReaction(newView)
                    }
                }
            }
            R.id.copy_link -> {
                val position = v.tag as Int
                val feed = feedData[position]!!
                // Posts a confirmation message only when the copy succeeded.
                val isLinkCopied = Utility.copytext(feed.mLink, context)
                if (isLinkCopied) {
                    val mHandler = (activity as BaseActivity?)!!.mHandler
                    val msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard))
                    mHandler.sendMessage(msg)
                }
            }
            R.id.mark_as_read -> {
                val position = v.tag as Int
                val feedObj = feedData[position]
                // Toggles read state, but only while online. An unseen feed goes through
                // markFeedSeen; a seen one is flagged unseen locally and an unread request is
                // sent.
                if (Utility.isNetworkAvailable(context)) {
                    if (feedObj.isUnseen) {
                        markFeedSeen(feedObj, position)
                    } else {
                        feedObj.isUnseen = true
                        RequestUtility.sendMarkFeedAsUnreadRequest(activity as BaseActivity, activity as BaseActivity, feedObj.id, null)
                        notifyPosition(position)
                    }
                }
            }
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                selPosition = v.tag as Int
                val feedObj = feedData[selPosition]
                // Watching changes only when Utility.isServerVersionLatest allows it. The new
                // sub-category is "N" for a watched feed and "U" otherwise, and nothing happens
                // when the feed already has that value. Example: an unwatched feed with a null
                // sub-category gives old "N" and new "U". It is put at index 0 of the watched
                // lists when Cache.watchedFeedRequestResponse is set, and the request is sent with
                // ("N", "U").
                if (Utility.isServerVersionLatest(context)) {
                    val watchedPrevious = feedObj.isWatched
                    val newSubCategory = if (watchedPrevious) "N" else "U"
                    if (!newSubCategory.equals(feedObj.watchedSubCategory, ignoreCase = true)) {
                        var oldSubCategory = feedObj.watchedSubCategory
                        // A missing sub-category is sent as "N".
                        if (oldSubCategory == null || oldSubCategory.isEmpty()) oldSubCategory = "N"
                        if (!newSubCategory.equals("N", ignoreCase = true)) {
                            // Removed from the filtered watched lists before being added at index
                            // 0 of the list for its new sub-category.
                            FeedsCache.getInstance().removeFilteredWatchedFeed(feedObj)
                            feedObj.isWatched = true
                            feedObj.watchedSubCategory = newSubCategory
                            if (Cache.watchedFeedRequestResponse) {
                                val watchedArray = FeedsCache.filterWatchedFeedsList[newSubCategory] ?: ArrayList()
                                FeedsCache.getInstance().addFilteredWatchedFeed(feedObj, watchedArray, 0)
                                FeedsCache.getInstance().addWatchedFeed(feedObj, 0)
                            }
                            if (feedObj.isUnseen) markFeedSeen(feedObj,selPosition) }
                        else {
                            if (Cache.watchedFeedRequestResponse) FeedsCache.getInstance().removeWatchedFeed(feedObj)
                            feedObj.isWatched = false
                            feedObj.watchedSubCategory = null
                        }
                        // Local state and the row change before the request goes out; selPosition
                        // is cleared afterwards.
                        notifyPosition(selPosition)
                        selPosition = -1
                        RequestUtility.sendRequestForWatchUnwatchFeed(oldSubCategory, newSubCategory, feedObj, activity as BaseActivity)
                    }
                }
            }
            R.id.more_action -> {
                // The tag map carries "optionList" (numeric option ids), "pos" (an index into
                // feedData) and an optional "feedLink".
                val moreActionHashMap = v.tag as HashMap<*, *>
                val optionList = moreActionHashMap["optionList"] as ArrayList<*>
                val moreActionPos = moreActionHashMap["pos"] as Int
                if (moreActionHashMap["feedLink"] != null) feedLink = moreActionHashMap["feedLink"] as ArrayList<Int>?
                val feed = feedData[moreActionPos]!!
                if (optionList.isNotEmpty()) {
                    // Kept for MoreActionsItemClickListener, which acts on this.feed after an
                    // option is picked.
                    this.feed = feed
                    val options = IntArray(optionList.size) { (optionList[it] as Number).toInt() }
                    moreActionsDialog = UiUtility.showMuteDialog(options, activity, MoreActionsItemClickListener())
                    // The dialog is shown only while the activity is alive.
                    if (UiUtility.isActivityAlive(activity)) moreActionsDialog!!.show()
                }
            }
            R.id.reaction_superlike_action -> {
                handleSuperLikeReaction(v)
            }
            R.id.reaction_haha_action -> {
                handleHahaReaction(v)
            }
            R.id.reaction_wow_action -> {
                handleWowReaction(v)
            }
            R.id.reaction_sad_action -> {
                handleSadReaction(v)
            }
            R.id.reaction_yay_action -> {
                handleYayReaction(v)
            }
        }
    }

    override fun onLongClick(v: View): Boolean {
        // A long press on a card holding a Feed toggles the reaction popup: a showing popup is
        // dismissed, otherwise a new one is anchored to the view. Returning true consumes the
        // press; views with other tags fall through.
        if (v.tag is Feed) {
            val feedObj = v.tag as Feed
            if (reactionPopup != null && reactionPopup!!.isShowing) reactionPopup!!.dismiss()
            else {
                reactionPopup = UiUtility.showAddaReactionDialog(feedObj, activity, this)
                reactionPopup!!.showOnAnchor(v, 1, 3, true)
            }
            return true
        }
        return false
    }

    /**
     * The labels match the popup's texts, including "HaHa" and "Super\nLike". Each wraps
     * emotion.actionMap in a throwaway view's tag, so popup picks and action buttons share the
     * same handlers. Any other label sends nothing but still closes the popup.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        val tagView = View(context)
        when (selectedReaction) {
            "Sad" -> {
                tagView.tag = emotion.actionMap
                handleSadReaction(tagView)
            }
            "Wow" -> {
                tagView.tag = emotion.actionMap
                handleWowReaction(tagView)
            }
            "Yay" -> {
                tagView.tag = emotion.actionMap
                handleYayReaction(tagView)
            }
            "HaHa" -> {
                tagView.tag = emotion.actionMap
                handleHahaReaction(tagView)
            }
            "Like" -> {
                tagView.tag = emotion.actionMap
                handleLikeReaction(tagView)
            }
            "Super\nLike" -> {
                tagView.tag = emotion.actionMap
                handleSuperLikeReaction(tagView)
            }
        }
        reactionPopup!!.dismiss()
    }

    /**
     * Reaction handlers read "feed" and "type" from the view tag. "do" sends a like of their
     * reaction type, "undo" sends the undo request, and any other value only closes the popup.
     * This handler and the Sad, SuperLike, Wow and Yay handlers dereference reactionPopup with !!,
     * so they expect a popup to have been created.
     */
    private fun handleHahaReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        reactionPopup!!.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "Haha") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "Haha")
    }

    private fun handleLikeReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        // Safe call, because the like_layout branch reaches this handler without any popup being
        // shown.
        reactionPopup?.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "Like") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "Like")
    }

    private fun handleSadReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        reactionPopup!!.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "Sad") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "Sad")
    }

    private fun handleSuperLikeReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        reactionPopup!!.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "SuperLike") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "SuperLike")
    }

    private fun handleWowReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        reactionPopup!!.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "Wow") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "Wow")
    }

    private fun handleYayReaction(v: View) {
        val reactionObj = v.tag as HashMap<*, *>
        val clickedFeedObj = reactionObj["feed"] as Feed
        val mode = reactionObj["type"] as String
        reactionPopup!!.dismiss()
        if (mode.equals("do", ignoreCase = true)) sendLikeRequest(clickedFeedObj, "Yay") else if (mode.equals("undo", ignoreCase = true)) sendUndoLikeRequest(clickedFeedObj, "Yay")
    }

     /**
      * Drops the feed from FeedsCache's unreadPrimaryFeedsList only; no request is sent.
      */
     fun markFeedAsRead(feedId: String) {
        val instance = FeedsCache.getInstance()
        instance.removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList)
    }

    fun isGotEmpty(): Boolean {
        return gotEmpty
    }

    fun setGotEmpty(gotEmpty: Boolean) {
        this.gotEmpty = gotEmpty
    }

     /**
      * Does nothing while FeedsCache marks the feed as updating, a flag that delete and hide set.
      * Otherwise it clears the flag, removes the feed from the unread primary list and starts
      * details with request code 13.
      */
     private fun openFeedDetails(FeedObj: Feed?, focusComments: Boolean) {
        val feedId = FeedObj!!.feedId
        if (FeedsCache.getInstance().isUpdating(feedId)) return
        val intent = Intent(context, FeedDetailsView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("focusComments", focusComments)
        intent.putExtra("fromTab", "")
        FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false)
        markFeedAsRead(FeedObj.id)
        (activity as BaseActivity?)!!.isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    /**
     * Sends the mark-read request with a fixed data map, then clears isUnseen, drops the feed from
     * the unread primary list, refreshes its row and stores it in FeedsCache.unreadFeedsList under
     * its id.
     */
    private fun markFeedSeen(feed: Feed, feedPos: Int){
        val data = Hashtable<String, Any>()
        data.put("from", 9)
        data.put("isDirectMessage", false)
        data.put("fromTab", "")
        RequestUtility.sendMarkFeedAsReadRequest(activity as BaseActivity, activity as BaseActivity, feed.id,data)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        notifyPosition(feedPos)
        FeedsCache.unreadFeedsList[feed.id] = feed
    }

    /**
     * Opens details for this.feed, which the more-actions menu sets, only when its feedId parses
     * to a value above 0.
     */
    protected fun openDetailsView() {
        if (Integer.parseInt(feed!!.feedId) > 0) {
            val intent = Intent(activity, FeedDetailsView::class.java)
            intent.putExtra("feedId", feed!!.id)
            (activity as BaseActivity?)!!.isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * Clears the shared like lists before the member list screen loads. Counts are passed in the
     * order like, superlike, haha, yay, wow, sad. selPosition is taken from the adapter by id so
     * that the row refreshes on return, which relies on the adapter existing.
     */
    private fun openReactionList(feedObj: Feed, feedId: String, initType: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(activity as BaseActivity, ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", initType)
        intent.putExtra("from", 1)
        val al = ArrayList<String>()
        al.add(feedObj.likeCount.toString())
        al.add(feedObj.superlikeCount.toString())
        al.add(feedObj.hahaCount.toString())
        al.add(feedObj.yayCount.toString())
        al.add(feedObj.wowCount.toString())
        al.add(feedObj.sadCount.toString())
        intent.putStringArrayListExtra("reactionCount", al)
        intent.putExtra("inital_reaction_type", initType)
        (activity as BaseActivity?)!!.isActivityPerformed = true
        selPosition = feedsAdapter?.getPositionByID(feedId)!!
        startActivityForResult(intent, 13)
    }

    /**
     * selectedLink indexes feedLink, for example 0 for the only link or the row picked in
     * openFeedLink's chooser.
     */
    fun viewLink(selectedLink: Int) {
        val intent = Intent(activity, LinkShare::class.java)
        intent.putExtra("link", (feedLink as ArrayList<*>)[selectedLink]?.toString())
        (activity as BaseActivity?)!!.isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Shows the processing dialog and flags feed as updating, which blocks openFeedDetails for it
     * until the flag is cleared; handleUI's type 88 branch does that.
     */
    fun sendDeleteRequest() {
        selPosition = -1
        ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING)
        val instance = FeedsCache.getInstance()
        instance.updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendDeleteFeedRequest(feed, activity as BaseActivity)
    }

    private fun openFeedLink() {
        // Two or more links show a chooser whose row index goes to viewLink, a single link opens
        // at index 0, and a null list does nothing.
        if(feedLink != null) {
            if (feedLink!!.size > 1) {
                val builder = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                val dialogOk = DialogInterface.OnClickListener { _, which ->
                    viewLink(which)
                }
                builder.setTitle(getString(R.string.select_str))
                        .setItems(Array<CharSequence>(feedLink!!.size) { (feedLink as ArrayList<*>)[it].toString() }, dialogOk)
                        .create().show()
            } else {
                viewLink(0)
            }
        }
    }

    private fun sendHideFeedRequest() {
        // An unseen feed is marked read before it is hidden, using selPosition before that is
        // cleared. The progress dialog and updating flag then work as in sendDeleteRequest.
        if(feed!!.isUnseen) markFeedSeen(feed!!,selPosition)
        selPosition = -1
        ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING)
        val instance = FeedsCache.getInstance()
        instance.updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendHideFeedReedRequest(feed, activity as BaseActivity)
    }

   /**
    * Handles taps in the more-actions dialog. Each item's view tag is the string resource id of
    * its option, and every branch acts on this.feed; unknown ids do nothing.
    */
   private inner class MoreActionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) { when (view.tag as Int) {
            R.string.str_view_link -> {
                moreActionsDialog!!.dismiss()
                openFeedLink()
            }
            R.string.str_answer_like, R.string.str_comment_like, R.string.str_join,
            -> {
                moreActionsDialog!!.dismiss()
                openDetailsView()
            }
            R.string.str_delete -> {
                moreActionsDialog!!.dismiss()
                handleDeleteFeed()
            }
            R.string.str_flag_this_feed -> {
                moreActionsDialog!!.dismiss()
                UiUtility.handleFlagThisFeed(activity, DIALOG_CHOICE_PROCESSING, feed!!.feedId, activity as BaseActivity, feed!!.convId)
            }
            R.string.str_hide_feed -> {
                moreActionsDialog?.dismiss()
                sendHideFeedRequest()
            }
            else -> {
            }
        }
        }
    }

     /**
      * Asks for confirmation. Only OK calls sendDeleteRequest; the negative button or a tap
      * outside just closes the dialog.
      */
     private fun handleDeleteFeed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
        builder.setTitle(R.string.str_delete)
        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ -> sendDeleteRequest() }
        builder.setNegativeButton(getString(android.R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.setCancelable(true)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
    }

    /**
     * Looks the feed up in feedData by equality and sends the undo only when it is there. The
     * refresh uses selPosition rather than the found index, so -1 redraws the whole list. When
     * offline it shows the network toast and sends nothing.
     */
    private fun sendUndoLikeRequest(selPostObj: Feed, like_type: String) {
        Log.d("OLD FEED", selPostObj.id.toString())
        val isNetworkAvailable = Utility.isNetworkAvailable(context)
        if (isNetworkAvailable) {
            val mIndex = feedData.indexOf(selPostObj)
            if (feedData.contains(selPostObj)) {
                val s = feedData[mIndex]
                Log.d("NEW FEED FROM LIST", s.id.toString())
                RequestUtility.sendUndoLikeFeedRequest(s, activity as BaseActivity, like_type)
                notifyPosition(selPosition)
            }
        } else MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
    }
    /**
     * -1 means no known row, so the whole list is redrawn; without an adapter nothing happens.
     */
    private fun notifyPosition(position: Int){
        if(feedsAdapter != null){
          if(position != -1)  feedsAdapter!!.notifyItemChanged(position)
            else feedsAdapter!!.notifyDataSetChanged()
        }
    }
    /**
     * Uses the same lookup and refresh rules as sendUndoLikeRequest; like_type is sent as given,
     * for example "ALL" from like_layout.
     */
    private fun sendLikeRequest(selPostObj: Feed, like_type: String) {
        Log.d("OLD FEED", selPostObj.id.toString())
        val isNetworkAvailable = Utility.isNetworkAvailable(context)
        if (isNetworkAvailable) {
            val mIndex = feedData.indexOf(selPostObj)
            if (feedData.contains(selPostObj)) {
                val s = feedData[mIndex]
                Log.d("NEW FEED FROM LIST", s.id.toString())
                RequestUtility.sendLikeFeedRequest(s, activity as BaseActivity, like_type)
                notifyPosition(selPosition)
            }
        } else MAToast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG)
    }
}
