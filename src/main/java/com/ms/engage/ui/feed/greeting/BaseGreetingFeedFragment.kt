package com.ms.engage.ui.feed.greeting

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
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

/**
 * The class registers itself as the click, long-click, reaction and load-more listener, and
 * buildListView passes this same instance into the adapter, so the adapter's rows call back into
 * the handlers below.
 */
abstract class BaseGreetingFeedFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {

    var isReqSend = false
    /**
     * Built on the first buildListView call and reused after that. Until then it stays null, so
     * notifyPosition does nothing and openReactionList cannot get a row position.
     */
    private var adapter: FeedsListRecyclerAdapter? = null
    /**
     * While true, buildListView turns the load-more footer off whatever feedData holds. onRefresh
     * sets it back to false.
     */
    var isGotEmpty = false
    /**
     * Set in onCreate, onActivityCreated and onActivityResult by casting the host activity. Many
     * paths dereference it with !!, so they need the host to be a GreetingActivity.
     */
    var parentActivity: GreetingActivity? = null
    /**
     * Set when the more-actions button is tapped. sendDeleteRequest, openDetailsView, the flag and
     * hide options and the type 88 branch of handleUI all read it with !!, so it must be set
     * before any of them runs.
     */
    var feed: Feed? = null
    private var moreActionsDialog: Dialog? = null
    /**
     * Filled from the "feedLink" entry of the more-actions tag. It is replaced only when that
     * entry is present, so a tap without it leaves the previous list in place.
     */
    private var feedLink: ArrayList<Int>? = null
    /**
     * The reaction picker created on a long press. The handle*Reaction methods and
     * onSelectReaction dismiss it after a choice.
     */
    private var popupWindow: RelativePopupWindow? = null

    /**
     * Backs the adapter. Positions stored in view tags index into this list, so they stay valid
     * only while it is not reordered between the row bind and the click.
     */
    var feedData = ArrayList<Feed>()

    /**
     * -1 means no row is pending. Any other value is a row index that notifyPosition redraws on
     * its own, and onActivityResult uses it to choose between redrawing that one row and
     * rebuilding the whole list.
     */
    var selPosition = -1

    companion object {
        /**
         * Dialog key shared by the processing dialog that sendDeleteRequest and the hide option
         * show and that cacheModified and handleUI dismiss. The show and dismiss calls must use
         * the same key.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
    }

    /**
     * Dispatches on the view id. The reaction image and count ids only set type and then fall
     * through to openReactionList at the bottom. Every other branch, and any unknown id, returns
     * before that point.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        val type: String

        when (v.id) {
            // The image and the total count both open the reaction list on the "Like" tab.
            R.id.reaction_like_img -> type = "Like"

            R.id.reaction_count_total -> type = "Like"

            R.id.reaction_superlike_img -> type = "SuperLike"

            R.id.reaction_haha_img -> type = "Haha"

            R.id.reaction_yay_img -> type = "Yay"

            R.id.reaction_wow_img -> type = "Wow"

            R.id.reaction_sad_img -> type = "Sad"

            // The *_action ids expect the view tag to be a HashMap with a "feed" entry holding a
            // Feed and a "type" entry of "do" or "undo". This is the same shape that
            // onSelectReaction and the like_layout branch build.
            R.id.reaction_like_action -> {
                handleLikeReaction(v)
                return
            }

            R.id.reaction_superlike_action -> {
                handleSuperLikeReaction(v)
                return
            }

            R.id.reaction_haha_action -> {
                handleHahaReaction(v)
                return
            }

            R.id.reaction_yay_action -> {
                handleYayReaction(v)
                return
            }

            R.id.reaction_wow_action -> {
                handleWowReaction(v)
                return
            }

            R.id.reaction_sad_action -> {
                handleSadReaction(v)
                return
            }

            // The tag holds the row position. Details open only when the position is inside
            // feedData and the feed id parses to a value above 0. An out-of-range position posts a
            // message with what -1 and the "unavailable" text to the parent handler.
            R.id.smContentView -> {
                val position = v.getTag() as Int
                val feedId = v.id
                selPosition = position
                if (feedId != -1) {
                    if (position >= 0 && feedData.size != 0 && feedData.size > position) {
                        val f = feedData[position]
                        if (f.id.toInt() > 0) {
                            openFeedDetails(f, false)

                        }
                    } else {
                        val message: Message = parentActivity!!.mHandler.obtainMessage(
                            -1,
                            0, 0, getString(R.string.feed_details_unavailable)
                        )
                        parentActivity!!.mHandler.sendMessage(message)
                    }
                }
                return
            }

            // The tag is the Feed, and the row position is stored under the R.id.like_layout key,
            // or -1 if absent. Category 6 opens details with the focus on comments. Category 3
            // sends an "ALL" like and marks the feed liked locally. Category 4, or any acked feed,
            // marks the feed read if it is unseen and likes it only if it is not liked yet. Any
            // other category toggles a plain Like: for example, an unacked category 5 feed that is
            // already liked becomes "undo".
            R.id.like_layout -> {
                if (v.tag != null && v.tag is Feed) {
                    val feedObject = v.tag as Feed
                    selPosition = if (v.getTag(R.id.like_layout) != null)
                        v.getTag(R.id.like_layout) as Int
                    else
                        -1
                    val category = feedObject.intCategory
                    if (category != -1 && category == 6) {
                        openFeedDetails(feedObject, true)
                        return
                    } else if (category != -1 && category == 3) {
                        sendLikeRequest(feedObject, "ALL")
                        feedObject.isLiked = true
                        notifyPosition(selPosition)
                    } else if (category == 4 || feedObject.isAcked) {
                        if (feedObject.isUnseen) {
                            markFeedRead(feedObject, selPosition)
                        }

                        if (!feedObject.isLiked) {
                            sendLikeRequest(feedObject, "ALL")
                        }
                    } else {
                        // The new View serves only to carry the feed/type map in its tag, in the
                        // shape handleLikeReaction reads.
                        val view = View(parentActivity)
                        val f = v.tag as Feed
                        val userData: HashMap<String, Any?> = hashMapOf()
                        userData["feed"] = f
                        userData["type"] = if (feedObject.isLiked) "undo" else "do"
                        view.tag = userData
                        handleLikeReaction(view)
                    }
                }
                return
            }

            // Opens details directly with forCommentEntry rather than through openFeedDetails, so
            // the isUpdating check and the local mark-as-read are not applied here. Request code
            // 13 makes onActivityResult redraw selPosition afterwards.
            R.id.comment_layout -> {
                if (v.tag != null && v.tag is Feed) {
                    val feedObj = v.tag as Feed
                    if (v.getTag(R.id.comment_layout) != null)
                        selPosition = v.getTag(R.id.comment_layout) as Int
                    val intent = Intent(parentActivity, FeedDetailsView::class.java)
                    intent.putExtra("feedId", feedObj.id)
                    intent.putExtra("forCommentEntry", true)
                    parentActivity!!.isActivityPerformed = true
                    startActivityForResult(intent, 13)
                }
                return
            }

            R.id.comment_count_layout -> {
                if (v.tag != null && v.tag is Feed) {
                    val feedObj = v.tag as Feed
                    openFeedDetails(feedObj, true)
                }
                return
            }

            // Toggles the watch state of a row. An unwatched feed targets "U" and a watched one
            // targets "N". Example: an unwatched feed with a null watchedSubCategory gives
            // newWatchVal "U", statusVal "N" and ascKey "Y", so it becomes watched, is inserted at
            // index 0 of the cached watched lists, and the request is sent with ("N", "U").
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                selPosition = v.tag as Int
                val feedValue = feedData[selPosition]
                // Nothing changes, locally or on the server, unless the server version check
                // passes.
                if (!Utility.isServerVersionLatest(parentActivity)) {
                    return
                }
                val newWatchVal: String = if (!feedValue.isWatched) "U" else "N"
                // When the target value already matches the stored sub-category, nothing is sent
                // and nothing changes.
                if (newWatchVal.equals(feedValue.watchedSubCategory, ignoreCase = true)) {
                    return
                }
                val prevWatchVal = feedValue.watchedSubCategory
                var statusVal = if (prevWatchVal.isNullOrEmpty()) {
                    "N"
                } else {
                    prevWatchVal
                }
                // "Y" when the feed becomes watched
                val ascKey = if (!newWatchVal.equals("N", ignoreCase = true)) {
                    "Y"
                } else {
                    "N"
                }

                if (ascKey.equals("Y", ignoreCase = true)) {
                    // The feed is removed from the filtered watched lists first so that the add
                    // below does not leave a duplicate entry.
                    FeedsCache.getInstance().removeFilteredWatchedFeed(feedValue)
                    feedValue.isWatched = true
                    feedValue.watchedSubCategory = newWatchVal
                    // The cached watched lists are changed only when
                    // Cache.watchedFeedRequestResponse is true. Otherwise only the Feed object's
                    // flags change.
                    if (Cache.watchedFeedRequestResponse) {
                        // Uses the filtered list for this watch value, or an empty new list when
                        // none is cached yet.
                        val watchedUData = FeedsCache.filterWatchedFeedsList[newWatchVal]
                            ?: ArrayList()
                        FeedsCache.getInstance().addFilteredWatchedFeed(feedValue, watchedUData, 0)
                        FeedsCache.getInstance().addWatchedFeed(feedValue, 0)
                    }

                    if (feedValue.isUnseen) {
                        markFeedRead(feedValue, selPosition)
                    }
                } else {
                    if (Cache.watchedFeedRequestResponse) {
                        FeedsCache.getInstance().removeWatchedFeed(feedValue)
                    }
                    feedValue.isWatched = false

                    feedValue.watchedSubCategory = null
                }
                // The row is redrawn before the request goes out, so the UI shows the new state
                // straight away. selPosition is then cleared so that a later activity result does
                // not redraw it again.
                notifyPosition(selPosition)
                selPosition = -1
                RequestUtility.sendRequestForWatchUnwatchFeed(
                    statusVal,
                    newWatchVal,
                    feedValue,
                    parentActivity
                )
                return
            }

            // The "copied" notice is posted to the handler only when Utility.copytext reports
            // success.
            R.id.copy_link -> {
                val position = v.tag as Int
                val clickedFeed = feedData[position]
                if (Utility.copytext(clickedFeed.mLink, parentActivity)) {
                    val message: Message = parentActivity!!.mHandler.obtainMessage(
                        -1,
                        0, 0, getString(R.string.copy_to_clipboard)
                    )
                    parentActivity!!.mHandler.sendMessage(message)
                }
                return
            }

            // Toggles the read state, and only when the network is available; offline, the tap
            // does nothing. An unseen feed goes through markFeedRead. A seen feed is flagged
            // unseen locally, an unread request is sent, and the row is redrawn.
            R.id.mark_as_read -> {
                val position = v.tag as Int
                val clickedFeed = feedData[position]

                if (Utility.isNetworkAvailable(context)) {
                    if (clickedFeed.isUnseen) {
                        markFeedRead(clickedFeed, position)
                    } else {
                        clickedFeed.isUnseen = true
                        RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, clickedFeed.id, null)
                        notifyPosition(position)
                    }
                }
                return
            }

            // The tag is a HashMap with "pos", "optionList" and an optional "feedLink" entry. The
            // option ids are copied into an IntArray for the menu dialog, and
            // MoreActionsItemListener handles the choice. The dialog is shown only while the
            // activity is alive, and nothing opens for an empty option list.
            R.id.more_action -> {
                val hp = v.tag as HashMap<*, *>
                val position = hp["pos"] as Int
                val optionList = hp["optionList"] as ArrayList<Int>?
                if (hp["feedLink"] != null)
                    feedLink = hp["feedLink"] as ArrayList<Int>
                val clickedFeed = feedData[position]
                if (optionList!!.isNotEmpty()) {
                    feed = clickedFeed
                    val list = IntArray(optionList.size)
                    for (i in optionList.indices) {
                        list[i] = optionList[i]
                    }
                    moreActionsDialog = UiUtility.showMuteDialog(
                        list,
                        parentActivity,
                        MoreActionsItemListener()
                    )
                    if (UiUtility.isActivityAlive(parentActivity)) {
                        moreActionsDialog!!.show()
                    }
                }
                return
            }

            else -> return
        }

        // Reached only from the reaction image and count branches, whose tag must be the Feed.
        val feedObject = v.tag as Feed
        val feedId = feedObject.id
        openReactionList(feedObject, feedId, type)
    }

    /**
     * Creates a new picker for the Feed in the tag on every long press, then dismisses it if it is
     * already showing or anchors it to the pressed view. Returns true so the long press does not
     * also count as a click.
     */
    override fun onLongClick(v: View): Boolean {
        if (v.tag != null && v.tag is Feed) {
            val feedObject = v.tag as Feed
            popupWindow = UiUtility.showAddaReactionDialog(feedObject, parentActivity, this)
            if (popupWindow!= null&&popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            } else {
                popupWindow!!.showOnAnchor(v, 1, 3, true)
            }
            return true
        }
        return false
    }

    /**
     * Sends the read request with a fixed parameter map, then clears isUnseen and drops the id
     * from unreadPrimaryFeedsList through markFeedAsRead. Next it redraws the given row, and
     * finally stores the feed under its id in FeedsCache.unreadFeedsList.
     */
    private fun markFeedRead(feed: Feed, selPosition: Int) {
        val prmMap = Hashtable<String, Any?>()
        prmMap["from"] = 9
        prmMap["isDirectMessage"] = false
        prmMap["fromTab"] = ""
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, feed.id, prmMap)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        notifyPosition(selPosition)
        val unreadFeeds = FeedsCache.unreadFeedsList
        unreadFeeds[feed.id] = feed
    }

    /**
     * Finds the matching entry in feedData using equals and sends the like for that list instance,
     * not the one passed in. If no match is found, nothing is sent. The row redrawn is
     * selPosition, not the matched index, so callers set selPosition first. With no network only
     * the error toast call is made.
     */
    private fun sendLikeRequest(oldFeed: Feed, type: String) {
        Log.d("OLD FEED", oldFeed.id)
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedData.contains(oldFeed)) {
                val feedIndex = feedData.indexOf(oldFeed)
                val newFeed = feedData[feedIndex]
                Log.d("NEW FEED FROM LIST", newFeed.id)
                RequestUtility.sendLikeFeedRequest(newFeed, parentActivity, type)
                notifyPosition(selPosition)
            }
        } else {
            MAToast.makeText(
                parentActivity,
                getString(R.string.network_error),
                Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Clears both cached like lists so that the reaction list screen starts empty. The counts are
     * passed in the fixed order Like, SuperLike, Haha, Yay, Wow, Sad.
     */
    private fun openReactionList(feed: Feed, feedId: String, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val likeListIntent = Intent(parentActivity, ListMemberReactionListView::class.java)
        likeListIntent.putExtra("feedId", feedId)
        likeListIntent.putExtra("type", type)
        likeListIntent.putExtra("from", 1)

        val countList = ArrayList<String>()
        countList.add(feed.likeCount.toString() + "")
        countList.add(feed.superlikeCount.toString() + "")
        countList.add(feed.hahaCount.toString() + "")
        countList.add(feed.yayCount.toString() + "")
        countList.add(feed.wowCount.toString() + "")
        countList.add(feed.sadCount.toString() + "")

        likeListIntent.putExtra("reactionCount", countList)
        likeListIntent.putExtra("inital_reaction_type", type)

        parentActivity?.isActivityPerformed=true
        // The returned row position becomes selPosition so the row is redrawn on return. The !!
        // requires the adapter to be built already.
        val position = adapter?.getPositionByID(feedId)
        selPosition = position!!
        startActivityForResult(likeListIntent, 13)
    }

    /**
     * Skipped while the cache marks this feedId as updating, for example during a delete or hide
     * that is still running. Otherwise it resets that flag, drops the feed from the unread primary
     * list, and opens details with request code 13.
     */
    private fun openFeedDetails(feed: Feed, forComment: Boolean) {
        val feedId = feed.feedId
        if (!FeedsCache.getInstance().isUpdating(feedId)) {
            val intent = Intent(parentActivity, FeedDetailsView::class.java)
            intent.putExtra("feedId", feedId)
            intent.putExtra("focusComments", forComment)
            intent.putExtra("fromTab", "")
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false)
            markFeedAsRead(feed.id)
            parentActivity!!.isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * Reads the feed/type map from the tag and dismisses the picker. "do" sends a Haha reaction
     * and "undo" removes it; any other type sends nothing. popupWindow must be non-null here.
     */
    private fun handleHahaReaction(view: View?) {
        val resultMap = view!!.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow!!.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "Haha")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "Haha")
        }
    }

    /**
     * Mirrors sendLikeRequest: it looks up the same feed in feedData, sends the removal for that
     * instance, and redraws selPosition.
     */
    private fun sendUndoLikeRequest(oldFeed: Feed, type: String) {
        Log.d("OLD FEED", oldFeed.id)
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedData.contains(oldFeed)) {
                val feedIndex = feedData.indexOf(oldFeed)
                val newFeed = feedData[feedIndex]
                Log.d("NEW FEED FROM LIST", newFeed.id)
                RequestUtility.sendUndoLikeFeedRequest(newFeed, parentActivity, type)
                notifyPosition(selPosition)
            }
        } else {
            MAToast.makeText(
                parentActivity,
                getString(R.string.network_error),
                Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Same flow as the other reaction handlers, but it dismisses the picker with a safe call. The
     * like_layout branch reaches this method without any long press, when popupWindow may still be
     * null.
     */
    private fun handleLikeReaction(view: View?) {
        val resultMap = view?.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow?.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "Like")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "Like")
        }
    }

    /**
     * Opens LinkShare with the feedLink entry at the given index, converted to a string.
     */
    fun viewLink(position: Int) {
        val intent = Intent(parentActivity, LinkShare::class.java)
        intent.putExtra("link", (feedLink as ArrayList<*>)[position]?.toString())
        parentActivity!!.isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * With more than one link, it lets the user pick one from a list dialog. With a single entry
     * it opens index 0 directly. With a null list it does nothing.
     */
    private fun openFeedLink() {
        if (feedLink != null) {
            if (feedLink!!.size > 1) {
                AlertDialog.Builder(parentActivity!!, R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.select_str))
                    .setItems(
                        feedLink!!.toArray(arrayOfNulls<CharSequence>(feedLink!!.size))
                    ) { _, which -> viewLink(which) }
                    .create().show()
            } else {
                viewLink(0)
            }
        }
    }

    /**
     * Clears selPosition so the result leads to a full rebuild. It shows the processing dialog and
     * flags the feed as updating, so openFeedDetails ignores it until the flag is cleared.
     */
    fun sendDeleteRequest() {
        selPosition = -1
        ProgressDialogHandler.show(
            parentActivity,
            getString(R.string.processing_str),
            true,
            false,
            DIALOG_CHOICE_PROCESSING
        )
        FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendDeleteFeedRequest(feed, parentActivity)
    }

    private fun handleSadReaction(view: View?) {
        val resultMap = view!!.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow!!.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "Sad")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "Sad")
        }
    }

    private fun handleSuperLikeReaction(view: View?) {
        val resultMap = view!!.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow!!.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "SuperLike")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "SuperLike")
        }
    }

    private fun handleWowReaction(view: View?) {
        val resultMap = view!!.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow!!.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "Wow")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "Wow")
        }
    }

    private fun handleYayReaction(view: View?) {
        val resultMap = view!!.tag as HashMap<*, *>
        val feed = resultMap["feed"] as Feed
        val type = resultMap["type"] as String
        popupWindow!!.dismiss()
        if (type.equals("do", true)) {
            sendLikeRequest(feed, "Yay")
        } else if (type.equals("undo", true)) {
            sendUndoLikeRequest(feed, "Yay")
        }
    }

    /**
     * -1 refreshes the whole list and any other value refreshes one row. Before the adapter exists
     * it does nothing.
     */
    private fun notifyPosition(position: Int) {
        if (adapter != null) {
            if (position != -1) {
                adapter!!.notifyItemChanged(position)
            } else {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * function to build List View.
     */
    protected fun buildListView() {
        Log.d("GreetingFeedFragment", "BuildListView BAse Post")
        // The first call creates the adapter, passing this fragment as several of its listeners,
        // turns the footer on when at least 20 items are present (for example 25 items gives a
        // footer), and attaches the adapter. Later calls set the footer from isGotEmpty and
        // emptiness: non-empty data with isGotEmpty false shows it, and anything else hides it.
        // They then hand over feedData, clear the loading state and refresh everything.
        if (adapter == null) {
            adapter = FeedsListRecyclerAdapter(
                activity as BaseActivity,
                context,
                feedData,
                parentActivity?.mHandler,
                this,
                this,
                this,
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList),
                this
            )
            if (feedData.size >= 20) {
                adapter!!.setFooter(true)
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.feedList).adapter = adapter
        } else {
            if (!isGotEmpty) {
                if (feedData.isNotEmpty()) {
                    val mod = feedData.size % 20
                    adapter!!.setFooter(true)
                } else {
                    adapter!!.setFooter(false)
                }
            } else {
                adapter!!.setFooter(false)
            }

            adapter!!.setFeedList(feedData)
            adapter!!.setIsLoading(false)
            adapter!!.notifyDataSetChanged()
        }
        // Swipe-to-refresh is re-enabled after every build.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
    }

    /**
     * Returns null when the fragment has no view, and otherwise returns the response. Responses
     * already marked handled pass through unchanged. Successful types 63, 88 and 99 are marked
     * handled and posted with arg2 3. Type 7 is posted and also dismisses the processing dialog.
     * Any other successful type is returned unhandled.
     */
    open fun cacheModified(transaction: MTransaction): MResponse? {
        if (view != null) {
            val response = transaction.mResponse
            val type = transaction.requestType
            var msg: Message?
            if (!response.isHandled) {
                if (!response.isError) {
                    when (type) {
                        63 -> {
                            response.isHandled = true
                            msg =
                                parentActivity!!.mHandler.obtainMessage(1, type, 3, transaction.extraInfo)
                        }

                        7 -> {
                            response.isHandled = true
                            msg = parentActivity!!.mHandler.obtainMessage(1, type, 3)
                            parentActivity!!.mHandler.sendMessage(msg)
                            ProgressDialogHandler.dismiss(
                                parentActivity,
                                DIALOG_CHOICE_PROCESSING
                            )
                            return response
                        }

                        88, 99 -> {
                            response.isHandled = true
                            msg = parentActivity!!.mHandler.obtainMessage(
                                1,
                                type,
                                3,
                                transaction.mResponse.response
                            )
                        }

                        else -> return response
                    }
                } else {
                    // On error, types 6, 342 and 63 are posted with arg2 4 but are not marked
                    // handled. Types 7 and 88 are marked handled and dismiss the processing
                    // dialog, and only 88 also posts a message. All other error types return
                    // untouched.
                    val message = response.errorString
                    if (type == 6 || type == 342) {
                        msg =
                            parentActivity!!.mHandler.obtainMessage(1, type, 4, message)
                    } else if (type == 63) {
                        msg = parentActivity!!.mHandler.obtainMessage(1, type, 4)
                    } else if (type == 7 || type == 88) {
                        response.isHandled = true
                        ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                        if (type == 88) {
                            parentActivity!!.mHandler.sendMessage(
                                parentActivity!!.mHandler.obtainMessage(1, type, 4)
                            )
                        }
                        return response
                    } else
                        return response
                }
                // The single send point for the branches above that only assign msg.
                parentActivity!!.mHandler.sendMessage(msg)
            }
            return response
        }
        return null
    }

    /**
     * Acts only on what == 1. arg1 is the request type and arg2 is 3 for success or 4 for error,
     * as cacheModified sets them.
     */
    open fun handleUI(message: Message) {
        if (message.what == 1) {
            when (message.arg1) {
                // For 6 and 342, an error rebuilds the list. A success shows the text only if it
                // is non-blank after trimming.
                6, 342 -> if (message.arg2 == 4) {
                    buildListView()
                } else if (message.arg2 == 3) {
                    val toastText = message.obj as String
                    val content = toastText.trim { it <= ' ' }

                    if (content.length > 0 && parentActivity != null) {
                        MAToast.makeText(parentActivity, toastText, Toast.LENGTH_SHORT)
                    }
                }

                // On success, shows any non-empty text, reloads the data through setListData and
                // rebuilds the list.
                7, 367 -> if (message.arg2 == 3) {
                    if (message.obj != null && ("" + message.obj).isNotEmpty()) {
                        MAToast.makeText(parentActivity, "" + message.obj, Toast.LENGTH_SHORT)
                    }
                    setListData(false)
                    buildListView()
                }

                // On error, hides the header's progress loader if the header bar exists.
                63 -> if (message.arg2 == 4) {
                    if (parentActivity != null && parentActivity!!.headerBar != null) {
                        parentActivity!!.headerBar.hideProgressLoaderInUI()
                    }
                }

                88 -> {
                    // The updating flag for feed is cleared first, for both success and error, so
                    // openFeedDetails works on that feed again.
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), false)
                    if (message.arg2 == 3) {
                        ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                        val response = message.obj as HashMap<*, *>
                        if (response.containsKey("success")
                            && response.containsKey("message")
                        ) {
                            // Only a response with both "success" and "message" keys, and success
                            // true, shows the hide dialog. Its OK button deletes the feed from the
                            // cache and reloads the list. Any exception there is printed so that
                            // the dialog is still dismissed.
                            if (response["success"] as Boolean) {
                                val hideFeedClickListener: DialogInterface.OnClickListener =
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, arg1: Int) {
                                            try {
                                                FeedsCache.getInstance().deleteFeed(
                                                    feed!!.feedId
                                                )
                                                setListData(false)
                                                buildListView()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            dialog.dismiss()
                                        }
                                    }
                                UiUtility.showHideFeedDialog(
                                    parentActivity,
                                    hideFeedClickListener,
                                    response["message"] as String,
                                    feed!!.feedId,
                                    DIALOG_CHOICE_PROCESSING
                                )
                            }
                        }
                    }
                }

                // On success, dismisses the processing dialog.
                99 -> if (message.arg2 == 3) {
                    ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                    val response = message.obj as HashMap<*, *>
                    if (response.containsKey("success")
                        && response.containsKey("message")
                    ) {
                        response["success"] as Boolean
                    }
                }

                // On success, reloads the list data only when the network is available.
                514 -> if (message.arg2 == 3) {

                    if (parentActivity != null) {
                        if (Utility.isNetworkAvailable(parentActivity)) {
                            setListData(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only the local cache by removing the id from unreadPrimaryFeedsList. markFeedRead is
     * the method that also sends the server request.
     */
    fun markFeedAsRead(feedId: String) {
        FeedsCache.getInstance().removeFeedFromCollection(
            feedId,
            FeedsCache.unreadPrimaryFeedsList
        )
    }

    /**
     * Needs the view to exist. It sets the refresh colours, the empty-state text and the
     * decoration that links the list to its empty view, and the refresh listener. Then
     * setListData() runs with showList false.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parentActivity = activity as GreetingActivity
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),
            context
        )
        val empty_View = requireView().findViewById<TextView>(R.id.emptyView)
        empty_View.text = getString(R.string.str_format_no_available).format(getString(R.string.str_greeting))
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList), R.id.emptyView, activity, null)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        setListData()
    }

    /**
     * Every activity this fragment starts for a result uses request code 13. Result code 100 ends
     * the host with RESULT_OK. Otherwise a pending selPosition redraws that one row and then
     * resets to -1; without one, the whole list is rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("","onActivityResult -resultCode"+resultCode+"requestCode"+requestCode)
        if (requestCode == 13) {
            parentActivity = activity as GreetingActivity

            if (parentActivity == null) {
                return
            }
            if (resultCode == 100) {
                parentActivity!!.setResult(Activity.RESULT_OK)
                parentActivity!!.finish()
                return
            }
            if (selPosition != -1 && adapter != null) {
                notifyPosition(selPosition)
                selPosition = -1
            } else {
                buildListView()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as GreetingActivity

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without a parent and without attaching, so root layout params from a container
        // are not applied.
        return inflater.inflate(R.layout.greeting_feed_list, null, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    abstract override fun onLoadMore()
    /**
     * Only resets isGotEmpty, so the footer can show again on the next build. Subclasses add the
     * reload itself.
     */
    override fun onRefresh() {
        isGotEmpty = false

    }

    abstract fun setListData(showList: Boolean = false)

    /**
     * Maps the picker label to its handler, using the exact strings "HaHa" and "Super\nLike". An
     * unmatched label sends nothing. The picker is dismissed again after the handler, which needs
     * popupWindow to be non-null.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        val view = View(parentActivity)
        when (selectedReaction) {
            "Sad" -> {
                view.tag = emotion.actionMap
                handleSadReaction(view)
            }

            "Wow" -> {
                view.tag = emotion.actionMap
                handleWowReaction(view)
            }

            "Yay" -> {
                view.tag = emotion.actionMap
                handleYayReaction(view)
            }

            "HaHa" -> {
                view.tag = emotion.actionMap
                handleHahaReaction(view)
            }

            "Like" -> {
                view.tag = emotion.actionMap

                handleLikeReaction(view)
            }

            "Super\nLike" -> {
                view.tag = emotion.actionMap
                handleSuperLikeReaction(view)
            }
        }


        popupWindow!!.dismiss()

    }

    /**
     * Checks that feedId parses to a positive value, but passes feed.id as the extra.
     */
    protected fun openDetailsView() {
        if (feed!!.feedId.toInt() > 0) {
            val intent = Intent(parentActivity, FeedDetailsView::class.java)
            intent.putExtra("feedId", feed!!.id)
            parentActivity!!.isActivityPerformed = true
            startActivityForResult(intent, 13)
        }

    }

    abstract fun sendRequest()

    /**
     * The clicked view's tag is the string resource id of the chosen option. Every branch
     * dismisses the more-actions menu before acting on feed.
     */
    private inner class MoreActionsItemListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {
            when (val item_id = view.tag as Int) {
                R.string.str_join, R.string.str_answer_like, R.string.str_comment_like -> {
                    moreActionsDialog!!.dismiss()
                    openDetailsView()
                }

                R.string.str_view_link -> {
                    moreActionsDialog!!.dismiss()
                    openFeedLink()
                }

                // Asks for confirmation before deleting; OK calls sendDeleteRequest. The button
                // colours are set after show() because getButton returns the dialog's buttons only
                // once it has been shown.
                R.string.str_delete -> {
                    moreActionsDialog!!.dismiss()
                    val deleteAlert = AlertDialog.Builder(
                        parentActivity!!,
                        R.style.AppCompatAlertDialogStyle
                    )
                    deleteAlert.setTitle(R.string.str_delete)
                    deleteAlert.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
                    deleteAlert.setPositiveButton(
                        getString(R.string.ok),
                        DialogInterface.OnClickListener { _, _ -> sendDeleteRequest() }
                    )
                    deleteAlert.setNegativeButton(
                        getString(android.R.string.no),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    deleteAlert.setCancelable(true)
                    val delAlert = deleteAlert.create()
                    delAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    delAlert.setCanceledOnTouchOutside(true)
                    delAlert.show()
                    delAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        MAThemeUtil.getThemeColor(requireContext())
                    )
                    delAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        MAThemeUtil.getThemeColor(requireContext())
                    )
                    val title = getString(R.string.str_delete)
                    MAThemeUtil.setDialogTitleColor(delAlert, title)
                }

                R.string.str_flag_this_feed -> {
                    moreActionsDialog!!.dismiss()
                    // The flag flow runs with the same processing-dialog key, using feed's feedId
                    // and convId.
                    UiUtility.handleFlagThisFeed(
                        parentActivity,
                        DIALOG_CHOICE_PROCESSING,
                        feed!!.feedId,
                        parentActivity,
                        feed!!.convId
                    )
                }

                // Marks the feed read if it is unseen and clears selPosition so the result
                // rebuilds the list. It then shows the processing dialog, flags the feed as
                // updating and sends the hide request.
                R.string.str_hide_feed -> {
                    moreActionsDialog?.dismiss()
                    if (feed!!.isUnseen) markFeedRead(feed!!, selPosition)
                    selPosition = -1
                    ProgressDialogHandler.show(
                        parentActivity,
                        getString(R.string.processing_str),
                        true,
                        false,
                        DIALOG_CHOICE_PROCESSING
                    )
                    FeedsCache.getInstance().updateIsUpdatingFlag(
                        feed!!.feedId.toString(),
                        true
                    )
                    RequestUtility.sendHideFeedReedRequest(feed, parentActivity)
                }
            }
        }
    }
}
