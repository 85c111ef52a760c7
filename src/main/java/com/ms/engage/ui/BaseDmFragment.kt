/*
 * Runs one tab of a direct-message list, with subclasses supplying how the list is filled
 * (setListData, sendRequest, onRefresh, setEmptyViewText). Row taps, the long-press context menu
 * and the more-actions dialog all act on a Feed taken from feedsList by the row index in the
 * view's tag. Results of server requests come back through cacheModified, which turns each one
 * into a Message for mHandler. handleUI then reads that Message and refreshes the list or the
 * parent activity. mHandler is built in onCreateView and parentActivity is set in
 * onActivityCreated; both are lateinit, so any handler that runs before those calls throws.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.Hashtable

import kotlinx.android.synthetic.main.dm_fragment_list.*

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Listens for swipe refresh, load-more at the list's end, row clicks and cache changes, and hands
 * each to the matching method below.
 */
abstract class BaseDmFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener, ICacheModifiedListener, IUIHandlerListener {
    /**
     * Built on the first buildListView call and set to null whenever the view is torn down, so the
     * next build binds a fresh adapter to the new list.
     */
    internal var directMsgAdapter: DirectMessagesRecyclerAdapter? = null
    /**
     * Only read in this class. When true, buildListView hides the load-more footer and onResume
     * skips setListData.
     */
    var isGotEmpty = false
    /**
     * Set by onLoadMore so only one sendRequest goes out. This class never sets it back to false.
     */
    var isReqSend = false

    /**
     * Rows are addressed by index into this list; the Int tags on row views are positions in it.
     */
    var feedsList = ArrayList<Feed>()
    protected var deleteFeedDialog: Dialog? = null
    var moreActionsDialog: Dialog? = null
    /**
     * Id of the last feed acted on. sendMarkAsReadFeedsRequest sends it alone when called with
     * MARK_SINGLE_FEED_AS_READ.
     */
    var feedID = ""
    /**
     * Ids marked read on the device and not yet confirmed. They are joined into one comma list for
     * the bulk request, cleared when a type-63 response succeeds with from == 1, and reset in
     * onCreateView.
     */
    private var readFeedIds: ArrayList<String>? = ArrayList()
    /**
     * Feed whose context menu or more-actions dialog was opened last. The context actions, the
     * delete confirmation and the type-7 error path all use it.
     */
    var feedObj: Feed? = null
    /**
     * Archive state of the feed when its context menu was built. handleUI uses it to pick the
     * toast text: false means the conversation has just been archived.
     */
    private var archiveToggled = false

    lateinit var mHandler: MangoUIHandler
    lateinit var parentActivity: DirectMessagesListView

    val fromNotificationFlag: Boolean
        get() = true

    /**
     * Every branch except the confirm and cancel buttons reads the view's tag as a row position
     * (or a map holding one), so a tag from another list would index the wrong feed.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        // Toggles the row's read state. An unseen feed is marked read. A seen feed is marked
        // unread only if the master feeds list holds it: the flag changes on the device, the
        // request is sent, and the feed is put at the head of the unread list. Otherwise nothing
        // happens.
        if (id == R.id.mark_as_read) {
            val index = view.tag as Int
            val feed = feedsList[index]
            feedID = feed.id
            if (feed.isUnseen) {
                handleMarkAsRead(feed)
            } else if (FeedsCache.getMasterFeedsList().containsKey(feed.id)) {
                feed.isUnseen = true
                RequestUtility.markDMAsUnread(feed.id, this, context)
                FeedsCache.unreadDirectMessagesList.add(0, feed)
                directMsgAdapter?.notifyDataSetChanged()
            }
        } else if (id == R.id.copy_link) {
            val index = view.tag as Int
            val feed = feedsList[index]
            feedID = feed.id
            copyLink(feed)
        } else if (id == R.id.pin_it || id == R.id.pin_it_btn_parent) {
            val index = view.tag as Int
            val feed = feedsList[index]
            feedID = feed.id
            // Pinning a draft opens the discard dialog instead. The feed is stored on the dialog's
            // confirm button tag.
            if (feed is DirectMessage && feed.isDraft) {
                showDiscardDialog(feed)
            } else {
                toggleWatch(feed)
            }
        } else if (id == R.id.signout_yes_btn_id) {
            // Only showDiscardDialog puts a Feed on the confirm button. So this branch discards a
            // draft on the device with no server call and then brings back the full list.
            if (view.tag is Feed) {
                val feed = view.tag as Feed
                FeedsCache.getInstance().deleteFeed(feed.id)
                deleteFeedDialog!!.cancel()
                // focused before Inbox is attached, which may drop this page's view
                directMsgList.requestFocus()
                parentActivity.attachAllDmFragment()
            } else if (feedObj != null) {
                deleteFeedDialog?.dismiss()
                val feed = feedObj!!
                ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING)
                FeedsCache.getInstance().updateIsUpdatingFlag(feed.feedId.toString(), true)
                RequestUtility.sendDeleteFeedRequest(feed, this)
            }
        } else if (id == R.id.signout_no_btn_id) {
            deleteFeedDialog?.dismiss()
        } else if (id == R.id.more_action) {
            // The more-actions view carries a map with "pos" (row index) and "optionList" (option
            // ids). The list is copied into an IntArray for UiUtility.showMoreOptions, and an
            // empty list opens no dialog.
            val tagsMap = view.tag as HashMap<*, *>
            val position = tagsMap["pos"] as Int
            val optionList = tagsMap["optionList"] as ArrayList<Int>
            val feed = feedsList[position]
            if (optionList.isNotEmpty()) {
                val feedName = feed.name
                feedObj = feed
                val moreActionsOptions = IntArray(optionList.size)
                val size = optionList.size
                for (j in 0 until size) moreActionsOptions[j] = optionList[j]
                moreActionsDialog = UiUtility.showMoreOptions(moreActionsOptions, context,
                    MoreActionsItemClickListener(), R.color.list_item_text_selector)
                // Title padding is the value returned for 20; half of it is used left and right.
                // The dialog is shown only while the activity is alive, so a finished activity
                // gets no window.
                val padding = Utility.convertPixelsToDP(20, context)
                moreActionsDialog!!.findViewById<View>(R.id.title)
                    .setPadding(padding / 2, padding, padding / 2, padding)
                moreActionsDialog!!.findViewById<TextView>(R.id.title)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                moreActionsDialog!!.findViewById<TextView>(R.id.title).text = feedName
                if (UiUtility.isActivityAlive(parentActivity)) moreActionsDialog!!.show()
            }
        } else if (id == R.id.smContentView) {
            val feedPosition = view.tag as Int
            if (view.id == -1)
                return
            Log.d(TAG, "onItemClick() - $feedsList")
            // A position outside feedsList, such as 5 in a five-item list, posts the "details
            // unavailable" text with what = -1. handleUI sends that on to
            // parentActivity.superHandleUI.
            if (feedPosition < 0 || feedsList.size == 0 || feedsList.size <= feedPosition) {
                val message = mHandler.obtainMessage(-1, 0, 0,
                    getString(R.string.feed_details_unavailable))
                mHandler.sendMessage(message)
            } else {
                val feed = feedsList[feedPosition]
                // A positive id opens the feed. A negative id with feedRequestResponse 3 only
                // rebuilds the list.
                if (feed.id.toInt() > 0) {
                    showFeedDetails(feed)
                } else if (feed.id.toInt() < 0 && feed.feedRequestResponse == 3) {
                    buildListView()
                }
            }
        }
    }

    /**
     * A toast message is posted only when Utility.copytext reports success.
     */
    private fun copyLink(feed: Feed) {
        val feedLink = feed.mLink
        if (Utility.copytext(feedLink, context)) {
            val message = mHandler.obtainMessage(-1, 0, 0,
                getString(R.string.copy_to_clipboard))
            mHandler.sendMessage(message)
        }
    }

    /**
     * Works out the target state from isWatched: a watched feed goes to "N" and an unwatched one
     * to "U". Nothing happens when the target already equals watchedSubCategory (ignoring case).
     * For example, isWatched false with a null subcategory gives target "U" and previous state
     * "N". The feed is then marked watched, added at the head of the watched DM list, and the
     * request is sent with ("N", "U").
     */
    private fun toggleWatch(feed: Feed) {
        val unwatch = "N"
        val watch = "U"
        var watchedPrevState: String?

        val check = feed.isWatched
        val watchedPresentState = if (!check) watch else unwatch
        if (!watchedPresentState.equals(feed.watchedSubCategory, ignoreCase = true)) {
            watchedPrevState = feed.watchedSubCategory
            if (watchedPrevState == null || watchedPrevState.isEmpty()) watchedPrevState = unwatch
            val watchFlag = if (!watchedPresentState.equals(unwatch, ignoreCase = true)) "Y" else unwatch
            if (watchFlag.equals("Y", ignoreCase = true)) {
                feed.isWatched = true
                feed.watchedSubCategory = watchedPresentState
                FeedsCache.getInstance().addWatchedDMFeed(feed, 0)
            } else {
                // The feed leaves the watched cache only when Cache.watchedFeedRequestResponse is
                // set. The local flags are always cleared.
                if (Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(feed)
                feed.isWatched = false
                feed.watchedSubCategory = null
            }
            // The adapter is refreshed 500 ms later through DmFragmentNotifyRunnable, not at once.
            directMsgList.requestFocus()
            directMsgList.postDelayed(DmFragmentNotifyRunnable(this), 500)
            RequestUtility.sendRequestForWatchUnwatchFeed(watchedPrevState, watchedPresentState, feed, this)
        }
    }

    /**
     * Uses the same deleteFeedDialog field as handleDeleteFeed, so opening one dialog replaces the
     * reference to the other.
     */
    private fun showDiscardDialog(feed: Feed) {
        deleteFeedDialog = null
        deleteFeedDialog = UiUtility.getDialogBox(parentActivity, this, R.string.discard,
            R.string.discard_message_comments_attachment_dialog_txt)
        val dialog = deleteFeedDialog!!
        val okBtn = dialog.findViewById<View>(R.id.signout_yes_btn_id)
        okBtn.tag = feed
        dialog.setTitle(R.string.str_discard_draft)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Returns true whenever this tab owns the menu, even if the feed's id is not positive and
     * nothing was done, so other fragments do not get the event.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // every tab's fragment is asked in turn: the shown tab's, whose row was pressed, takes it
        if (feedObj != null && parentActivity.currentFragment === this) {
            // Menu actions apply only to feeds with a positive id. Any other feedObj falls through.
            if (feedObj!!.feedId.toInt() > 0)
                when (item.itemId) {
                    DELETE -> {
                        Log.d(TAG, "onContextItemSelected() - Delete")
                        handleDeleteFeed()
                    }
                    MARK_AS_READ_FEED -> handleMarkAsRead(feedObj!!)
                    SHARE_FEED -> copyLink(feedObj!!)
                    WATCH_UNWATCH_FEED -> {
                        Log.d(TAG,
                            "ContextItemClick :: feed " + feedObj)
                        toggleWatch(feedObj!!)
                    }
                    // Mute sends its request and refreshes at once. Archive waits for its type-467
                    // response, which handleUI then handles.
                    MUTE_UN_MUTE -> if (feedObj != null) {
                        RequestUtility.sendMuteUnMuteDirectMessageRequest(this, feedObj, context)
                        directMsgAdapter?.notifyDataSetChanged()
                    }
                    ARCHIEVE_UN_ARCHIEVE -> if (feedObj != null) {
                        RequestUtility.sendArchiveUnarchiveDirectMessageRequest(this, feedObj, context)
                    }
                    DISCARD_DRAFT -> if (feedObj != null) {
                        showDiscardDialog(feedObj!!)
                    }
                }
            Log.d(TAG, "onContextItemSelected() - end")
            return true
        }
        Log.d(TAG, "onContextItemSelected() - end")
        return false
    }

    /**
     * Returns null once the fragment is detached and leaves alone any response already handled
     * elsewhere. Messages posted here use what = 1, arg1 = request type and arg2 = 3 for success
     * or 4 for error, which is the scheme handleUI reads.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response
        val message: Message
        if (response.isError) {
            val errorMessage = response.errorString
            // A type-7 error closes the DIALOG_CHOICE_PROCESSING progress dialog, posts the
            // server's error text, and clears the updating flag on feedObj so the feed can be
            // opened again.
            if (requestType == 7) {
                ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                response.isHandled = true
                message = mHandler.obtainMessage(-1, 0, 0, errorMessage)
                mHandler.sendMessage(message)
                FeedsCache.getInstance().updateIsUpdatingFlag("" + feedObj!!.id, false)
                return response
            } else if (requestType == 63) {
                val extraInfo = transaction.extraInfo as Hashtable<*, *>
                val from = extraInfo["from"] as Int
                if (from != 1) Cache.dirMsgFeedCount++
                message = mHandler.obtainMessage(1, requestType, 4)
            } else if (requestType == 472) {
                // arg1 here is 4, not the request type, so handleUI matches no branch and passes
                // the message to the parent activity.
                message = mHandler.obtainMessage(1, 4, 4)
            } else {
                // Request types this tab does not handle go to the parent activity, but only after
                // onActivityCreated has set it.
                if (::parentActivity.isInitialized) parentActivity.superCacheModified(transaction)
                return response
            }
        } else if (requestType == 7) {
            // A successful type-7 response is posted with no obj, so handleUI shows no toast and
            // only reloads the list.
            response.isHandled = true
            message = mHandler.obtainMessage(1, requestType, 3)
            mHandler.sendMessage(message)
            ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
            return response
        } else if (requestType == 44) {
            message = mHandler.obtainMessage(1, requestType, 3)
        } else if (requestType == 63) {
            val extraInfo = transaction.extraInfo as Hashtable<*, *>
            val from = extraInfo["from"] as Int
            // A success with from == 1 clears the ids waiting to be sent as read.
            if (from == 1) readFeedIds!!.clear()
            message = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
        } else if (requestType == 467) {
            response.isHandled = true
            // The extraInfo passed on here is cast to DirectMessage in handleUI, so it must be the
            // conversation that was archived or unarchived.
            message = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
        } else if (requestType == 472) {
            message = mHandler.obtainMessage(1, requestType, 3, 4)
        } else {
            if (::parentActivity.isInitialized) parentActivity.superCacheModified(transaction)
            return response
        }
        mHandler.sendMessage(message)
        return response
    }

    /**
     * Only messages with what = 1 are handled here. All others, including the what = -1 text
     * messages, go to parentActivity.superHandleUI.
     */
    override fun handleUI(message: Message) {
        val requestType = message.what
        if (requestType == 1) {
            val subRequestType = message.arg1
            if (subRequestType == 63) {
                val statusCode = message.arg2
                // Status 4 (error) only hides the loader. Status 3 (success) hides it and reloads
                // the list.
                if (statusCode == 4) parentActivity.headerBar.hideProgressLoaderInUI() else if (statusCode == 3) {
                    val ht = message.obj as Hashtable<*, *>
                    val from = ht["from"] as Int
                    var isFromFilter = 0
                    if ((message.obj as Hashtable<*, *>)["fromFilter"] != null) {
                        val lht = message.obj as Hashtable<*, *>
                        isFromFilter = lht["fromFilter"] as Int
                    }
                    parentActivity.headerBar.hideProgressLoaderInUI()
                    // The unread tab empties feedsList before setListData so that rows marked read
                    // drop out. Other tabs keep their list.
                    if (this is UnreadDmFragment) feedsList.clear()
                    setListData()
                    // The header bar is refreshed only for from == 1 with "fromFilter" absent or
                    // 0.
                    if (from == 1 && isFromFilter == 0)
                        parentActivity.updateHeaderBar()
                }
            } else if (subRequestType == 44) {
                if (message.arg2 == 3) setListData()
            } else if (subRequestType == 472) {
                if (message.arg2 == 3) {
                    parentActivity.notifyTabsAndBottomBar()
                }
            } else if (subRequestType == 7) {
                if (message.arg2 == 3) {
                    if (message.obj != null && ("" + message.obj).isNotEmpty()) MAToast.makeText(parentActivity,
                        "" + message.obj, Toast.LENGTH_SHORT)
                    setListData()
                }
            } else if (subRequestType == 467) {
                // archiveToggled comes from onCreateContextMenu, so the toast describes the state
                // change of the feed whose menu was opened last.
                val toastMsgRes = if (!archiveToggled) R.string.archived_sccessfully else R.string.unarchived_sccessfully
                MAToast.makeText(context, getString(toastMsgRes), Toast.LENGTH_SHORT)
                // the message moves to the tab of its new state (its flag turned as the request was sent)
                val moved = message.obj as DirectMessage
                FeedsCache.directMessagesList.remove(moved)
                FeedsCache.archivedDirectMessagesList.remove(moved)
                (if (moved.isArchived) FeedsCache.archivedDirectMessagesList else FeedsCache.directMessagesList).add(0, moved)
                setListData()
            } else if (::parentActivity.isInitialized) parentActivity.superHandleUI(message)
        } else if (::parentActivity.isInitialized) parentActivity.superHandleUI(message)
    }

    /**
     * Does nothing while the feed is marked as updating. Only positive ids open a screen.
     */
    protected fun showFeedDetails(feed: Feed) {
        val fID = feed.feedId
        feedID = fID
        val isUpdating = FeedsCache.getInstance().isUpdating(feedID)
        Log.w("FeedsList", "isUpdating - $isUpdating")
        if (!isUpdating) if (feedID.toInt() > 0) {
            // In the drafts tab the draft goes back to ShareScreen for editing, with DRAFT_CODE as
            // the request code. In other tabs the feed leaves the unread list before
            // FeedDetailsView opens with request code 13.
            if (parentActivity.currentFragment is DraftDmFragment) {
                val showFeed = Intent(parentActivity, ShareScreen::class.java)
                showFeed.putExtra("feedId", feedID)
                showFeed.putExtra("message", feed.feedMessage)
                showFeed.putExtra("subject", feed.title)
                showFeed.putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
                showFeed.putExtra("isDirectMessage", true)
                showFeed.putExtra("isDraft", true)
                showFeed.putStringArrayListExtra("userIDList", (feed as DirectMessage).toUserIDList)
                parentActivity.isActivityPerformed = true
                startActivityForResult(showFeed, DRAFT_CODE)
            } else {
                if (FeedsCache.unreadDirectMessagesList.contains(feed)) {
                    readFeedIds?.add(feed.feedId)
                    FeedsCache.getInstance().removeUnreadDirectMessage(feed)
                }
                val showFeed = Intent(context, FeedDetailsView::class.java)
                showFeed.putExtra("feedId", feedID)
                FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false)
                parentActivity.isActivityPerformed = true
                startActivityForResult(showFeed, 13)
            }
        } else if (feed.id.toInt() < 0 && feed.feedRequestResponse == 3) {
            buildListView()
        }
    }

    /**
     * Subclasses fill feedsList here; showList defaults to false.
     */
    abstract fun setListData(showList: Boolean = false)

    /**
     * The load-more footer shows only when there are at least 10 rows. For example, 9 rows give no
     * footer. Once the adapter exists, the footer also needs isGotEmpty to be false.
     */
    fun buildListView() {
        if (directMsgAdapter == null) {
            directMsgAdapter = DirectMessagesRecyclerAdapter(context, feedsList,
                this, directMsgList, this, parentActivity, this)
            if (feedsList.size >= 10)
                directMsgAdapter!!.setFooter(true)
            else
                directMsgAdapter!!.setFooter(false)
            directMsgList.setAdapter(directMsgAdapter)
        } else {
            if (!isGotEmpty && feedsList.isNotEmpty() && feedsList.size >= 10)
                directMsgAdapter!!.setFooter(true)
            else
                directMsgAdapter!!.setFooter(false)
            directMsgAdapter!!.setFeedList(feedsList)
            directMsgAdapter!!.notifyDataSetChanged()
        }
        // An empty list expands the parent's tab layout. Tabs and bottom bar counts are refreshed
        // on every build.
        if (feedsList.isEmpty()) parentActivity.expandTabLayout()
        parentActivity.notifyTabsAndBottomBar()
    }

    /**
     * Only one load-more request is sent until isReqSend is cleared.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    abstract override fun onRefresh()

    abstract fun sendRequest()

    /**
     * The confirm button gets no tag, so onClick takes the feedObj path and sends a server delete.
     * feedObj must be set before this is called.
     */
    fun handleDeleteFeed() {
        deleteFeedDialog = null
        deleteFeedDialog = UiUtility.getDialogBox(parentActivity, this, R.string.str_delete,
            R.string.delete_message_comments_attachment_dialog_txt)
        val dialog = deleteFeedDialog!!
        dialog.setTitle(R.string.str_delete)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    abstract fun setEmptyViewText()

    /**
     * Sends the request with isDirectMessage false and an empty fromTab. It changes the flag,
     * removes the feed from the unread DM list and rebuilds the list before any response arrives.
     */
    protected fun handleMarkAsRead(feed: Feed) {
        val ht = Hashtable<String, Any>()
        ht["from"] = MARK_SINGLE_FEED_AS_READ
        ht["isDirectMessage"] = false
        ht["fromTab"] = ""
        RequestUtility.sendMarkFeedAsReadRequest(this, context, feed.id, ht)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        buildListView()
        FeedsCache.unreadFeedsList[feed.id] = feed
    }

    /**
     * Records the id for the next bulk request and removes it from the unread DM list in the
     * cache.
     */
    fun markFeedAsRead(feedid: String) {
        readFeedIds!!.add(feedid)
        FeedsCache.getInstance().removeUnreadDirectMessage(feedid)
    }

    /**
     * The host must be a DirectMessagesListView, or the cast throws. The synthetic view references
     * are used here, after onCreateView has inflated the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        parentActivity = activity as DirectMessagesListView
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(directMsgList, R.id.emptyView, activity, swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        setEmptyViewText()
        directMsgList.setEmptyView(emptyView)
    }

    /**
     * The row position comes from the view tag. Any exception, such as a feed that is not a
     * DirectMessage, is caught, and the menu keeps whatever items were added before it.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        try {
            feedObj = feedsList[v.tag as Int]
            if (feedObj != null) {
                val message = feedObj as DirectMessage
                if (message.directMsgItemUser != null) {
                    menu.setHeaderTitle(message.directMsgItemName)
                }

                // Menu items are offered only for positive ids. The order value sets their
                // position: mark read first (0), then delete (2), link (4), watch (5), flag (12),
                // mute or discard (13) and archive (14).
                if (feedObj!!.id.toInt() > 0) {
                    if (Utility.canDeleteFeed(feedObj))
                        menu.add(0, DELETE, 2, getString(R.string.str_delete))
                    val text = feedObj!!.mLink
                    if (text != null && text.isNotEmpty()) menu.add(0, SHARE_FEED, 4, getString(R.string.str_get_link))
                    menu.add(0, WATCH_UNWATCH_FEED, 5, getString(if (feedObj!!.isWatched) R.string.str_dm_unwatch_it else R.string.str_watch))
                    if (feedObj!!.isUnseen) menu.add(0, MARK_AS_READ_FEED, 0, getString(R.string.str_mark_as_read))
                    if (Utility.canAddAsFlagFeed(feedObj, context)) menu.add(0, FEED_THIS_FLAG, 12, getString(R.string.str_flag_this_feed))
                    if (!message.isDraft) {
                        menu.add(0, MUTE_UN_MUTE, 13, getString(if (message.isMute) R.string.str_dm_unmute else R.string.str_dm_mute))
                        menu.add(0, ARCHIEVE_UN_ARCHIEVE, 14, getString(if (message.isArchived)
                            R.string.str_dm_unarchive_conversation
                        else
                            R.string.str_dm_archive_conversation))
                        // The archive state is saved here because the feed's flag may change
                        // before the type-467 response arrives.
                        archiveToggled = message.isArchived
                    } else
                        menu.add(0, DISCARD_DRAFT, 13, getString(R.string.str_discard_draft))
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * mHandler must exist before any request is sent from this fragment, because cacheModified
     * posts through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity, this)
        readFeedIds = ArrayList()
        return inflater.inflate(R.layout.dm_fragment_list, container, false)

    }

    /**
     * The adapter is refreshed only when the result code equals DRAFT_CODE and the drafts tab is
     * the current fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == DRAFT_CODE) {
            if (parentActivity.currentFragment is DraftDmFragment) {
                directMsgAdapter?.notifyDataSetChanged()

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onResume() {
        super.onResume()
        // The view != null check stops setListData from touching the synthetic views before they
        // exist or after they are gone.
        if (!isGotEmpty && view != null) {
                setListData()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // the pager drops a far tab's view: its list, made again, takes a new adapter
        directMsgAdapter = null
    }
    /**
     * Also drops the adapter when the fragment itself ends, not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        directMsgAdapter = null
    }


    /**
     * Shows the header loader, which handleUI hides when a type-63 response arrives. An empty
     * feedsList sends no request.
     */
    fun sendMarkAsReadFeedsRequest(from: Int) {
        parentActivity.headerBar.showProgressLoaderInUI()
        if (feedsList.isNotEmpty()) {

            var i = 0
            val size = feedsList.size
            while (i < size) {
                val feed = feedsList[i]
                // Every unseen row is marked seen on the device and its id is queued, so the ids
                // sent may include ones queued by earlier single taps.
                if (feed.isUnseen) {
                    feed.isUnseen = false
                    readFeedIds!!.add(feed.feedId)
                    FeedsCache.unreadFeedsList["" + feed.feedId] = feed

                }
                i++
            }
            var feedIds = ""
            // Other values of from join every queued id. For example, ["12", "15"] becomes
            // "12,15," and then "12,15". feed_size is the count of queued ids, not of ids sent.
            if (from == MARK_SINGLE_FEED_AS_READ) feedIds = feedID else {
                if (readFeedIds != null && readFeedIds!!.isNotEmpty()) {
                    var i = 0
                    val size = readFeedIds!!.size
                    while (i < size) {
                        feedIds = feedIds + readFeedIds!![i] + ","
                        i++

                    }

                    // drop the trailing comma
                    if (feedIds.isNotEmpty()) feedIds = feedIds.substring(0, feedIds.length - 1)
                }
            }
            val requestParams = Hashtable<String, Any?>()
            requestParams["feed_size"] = readFeedIds?.size
            requestParams["from"] = from
            requestParams["fromFilter"] = parentActivity.currentHeader
            requestParams["isDirectMessage"] = true
            RequestUtility.sendMarkFeedAsReadRequest(this, context, feedIds, requestParams)
            buildListView()
        }
    }

    /**
     * Items in the more-actions dialog are tagged with string resource ids. Only the delete entry
     * does anything, by closing the dialog and opening the delete confirmation.
     */
    private inner class MoreActionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val item = view.tag as Int
            if (item == R.string.str_delete) {
                moreActionsDialog!!.dismiss()
                handleDeleteFeed()
            }
        }
    }
    /**
     * Context menu item ids and request keys. MARK_SINGLE_FEED_AS_READ is the "from" value for
     * single reads, DRAFT_CODE is the draft screen's request code, and DIALOG_CHOICE_PROCESSING is
     * the key used to show and dismiss the progress dialog.
     */
    companion object {
        const val DELETE = 4
        const val SHARE_FEED = 6
        const val WATCH_UNWATCH_FEED = 7
        const val MARK_SINGLE_FEED_AS_READ = 9
        const val MARK_AS_READ_FEED = 13
        const val FEED_THIS_FLAG = 14
        const val MUTE_UN_MUTE = 15
        const val ARCHIEVE_UN_ARCHIEVE = 16
        const val DISCARD_DRAFT = 17
        const val TAG = "BaseDMFragment"
        const val DRAFT_CODE = 801
        const val DIALOG_CHOICE_PROCESSING: String = "3"
    }

}
