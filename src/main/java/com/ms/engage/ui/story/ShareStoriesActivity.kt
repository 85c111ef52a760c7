/*
 * Shows the story comments for one feed entry and lets the user view who reacted to each comment,
 * or add and remove their own reaction. onCreate reads the feed id from the intent and titles the
 * toolbar from the feed's category and first recipient name. It then either builds the list from
 * the stories cached for that feed or requests the first page. Page results come back through
 * cacheModified, which posts messages to mHandler; handleUI then updates the views, with isReqSend
 * and noMoreStories as the state shared along that path. A reaction picked in the popup goes
 * through onSelectReaction and dispatchReaction, which stores the target comment so a failed
 * request can be rolled back.
 */
package com.ms.engage.ui.story

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.AppMessage
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ShareStoriesActivity : EngageBaseActivity(), OnLoadMoreListener, ReactionView.SelectedReactionListener {
    companion object {
        /**
         * Request code passed to startActivityForResult when the reaction member list is opened.
         */
        private const val REACTION_LIST = 4
    }

    private var storyAdapter: ShareStoryAdapter? = null
    /**
     * Set from the extraInfo of each successful story response; while it is false the adapter
     * shows a footer.
     */
    private var noMoreStories: Boolean = false
    /**
     * Keeps onLoadMore to one page request at a time; cacheModified clears it when a story request
     * succeeds or fails.
     */
    var isReqSend = false
    private var popupWindow: RelativePopupWindow? = null
    /**
     * The comment whose reaction was dispatched last; cacheModified rolls back its like state if
     * that request fails, and handleUI refreshes its row.
     */
    var comment: Comment? = null
    lateinit var headerBar: MAToolBar

    /**
     * Weak handle to this activity, passed as the context to the toolbar, layout manager, request
     * and toast helpers.
     */
    lateinit var instance: WeakReference<ShareStoriesActivity>
    var feedId: String = ""

    var commentList = ArrayList<Comment>()

    override fun onCreate(savedInstanceState: Bundle?) {
    // Set first, because every later step in onCreate reads it.
    instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_story)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        var title : String? = intent.getStringExtra("name")
        // The title starts as the "name" extra; the feed lookup below may replace it.
        feedId = intent.getStringExtra("feedId")!!
        val feed = FeedsCache.getMasterFeedsList()[feedId]
        var firstName = ""
        // Takes the first word of the first recipient name, e.g. "Sam Roy" gives "Sam". Any
        // failure, such as a null or non-AppMessage feed or an empty name list, leaves firstName
        // empty, and the title keeps the extra.
        try {
            firstName = (feed as AppMessage).toUserNameList[0].split(" ")[0]
        } catch (ignored: Exception) {
        }

        if (feed != null && firstName.isNotEmpty()) {
            // Category GR selects the birthday title and RC or E the work title; any other
            // category keeps the extra.
            if  (feed.category == "GR") {
                title = String.format(getString(R.string.str_birthday_story_title) , firstName)
            } else if (feed.category == "RC" || feed.category == "E") {
                title = String.format(getString(R.string.str_work_story_title) , firstName)
            }
        }
        // A title is required here, either from the extra or from the feed.
        headerBar.setActivityName(title!!, instance.get(), true)
        val shareStoryListRecyclerView = findViewById<View>(R.id.storyList) as EmptyRecyclerView
        shareStoryListRecyclerView.layoutManager = LinearLayoutManager(instance.get())
        // Reuses stories already cached for this feed, so they show without a request.
        if (Cache.masterStory[feedId] != null) {
            commentList = Cache.masterStory[feedId] as ArrayList<Comment>
        }
        // An empty feed id closes the screen at once; isActivityPerformed is set before finish, as
        // in the other exits.
        if (feedId.isEmpty()) {
            isActivityPerformed = true
            finish()
        } else if (commentList.isEmpty()) {
            val progressBar = findViewById<View>(R.id.progressBar)
            progressBar.show()
            val instance = instance.get()
            // Requests the first page from offset 0; the result arrives through cacheModified and
            // then handleUI.
            RequestUtility.getAllStoryRequest(instance, feedId, 0)
        } else {
            buildList()
        }
    }

    /**
     * Requests the next page starting at the current list size, e.g. with 20 stories loaded the
     * offset is 20. isReqSend blocks repeat calls until cacheModified clears it.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            val instance = instance.get()
            RequestUtility.getAllStoryRequest(instance, feedId, commentList.size)
            isReqSend = true
        }
    }

    /**
     * Creates and attaches the adapter once. Later calls hand it the current commentList and
     * refresh it, since handleUI replaces commentList with the cached list object.
     */
    private fun buildList() {
        if (storyAdapter == null) {
            storyAdapter = ShareStoryAdapter(applicationContext, commentList, this, this, feedId)
            // The footer shows while more stories may exist.
            storyAdapter!!.isFooter = !noMoreStories
            findViewById<EmptyRecyclerView>(R.id.storyList).adapter = storyAdapter
        }else {
            storyAdapter!!.dataList = commentList
            storyAdapter!!.isFooter = !noMoreStories
            storyAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Handles messages posted by cacheModified: what is 1, arg1 holds the request type, and arg2
     * is 3 for success or 4 for failure. Every other message goes to the base class.
     */
    override fun handleUI(message: Message?) {
        if (message!!.what == 1) {
            if (message.arg1 == 574) {
                if (message.arg2 == 3) {
                    findViewById<View>(R.id.progressBar).hide()
                    // Re-reads the cached list for this feed before rebuilding.
                    commentList = Cache.masterStory[feedId] as ArrayList<Comment>
                    buildList()
                } else if (message.arg2 == 4) {
                    findViewById<View>(R.id.progressBar).hide()
                    val errStr = message.obj as String?
                    if (!errStr.isNullOrBlank()) {
                        MAToast.makeText(instance.get(), errStr, Toast.LENGTH_SHORT)
                    }
                }
            } else if (message.arg1 == 123) {
                // On a failed request of type 123, refreshes the stored comment's row to show the
                // rolled-back like state, then shows any non-blank error text.
                if (message.arg2 == 4) {
                    if (comment != null) {
                        storyAdapter!!.notifyCommentPosition(comment!!.id)
                    }
                    val map = message.obj as HashMap<*, *>
                    val err_str = map["errString"] as String?
                    if (err_str != null) {
                        // Trimming every character up to a space drops spaces and control
                        // characters, so a whitespace-only message shows nothing.
                        if (err_str.trim { it <= ' ' }.isNotEmpty()) {
                            MAToast.makeText(instance.get(), err_str, Toast.LENGTH_SHORT)
                        }
                    }
                }
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * The base class handles each finished request first. Only responses it leaves unhandled, and
     * only those of types 123 and 574, are passed on here as messages to mHandler, so the view
     * work happens in handleUI.
     */
    override fun cacheModified(mRequest: MTransaction?): MResponse {
        val mResponse = mRequest!!.mResponse.response
        val response = super.cacheModified(mRequest)
        val dataType: Int = mRequest.requestType
        if (!response.isHandled) {
            if (response.isError) {
            // Dismisses any dialog registered under "DIALOG" before the error is reported.
            ProgressDialogHandler.dismiss(this, "DIALOG")
            var errString: String? = response.errorString
                val code: String? = response.code
                // error code 1003 is passed on without a message
                if (!code.isNullOrEmpty()) {
                    if (code.equals("1003", ignoreCase = true)) {
                        errString = null
                    }
                }
                // A failed request of type 123 undoes the like on the stored comment: iLiked
                // becomes false and likeCount drops by one, e.g. from 5 to 4. This needs comment
                // to have been set by dispatchReaction.
                if (dataType == 123) {
                    comment!!.iLiked = false
                    comment!!.likeCount = comment!!.likeCount - 1
                    val map = HashMap<String, Any?>()
                        map["errString"] = errString
                    val message = mHandler.obtainMessage(1, dataType, 4, map)
                    mHandler.sendMessage(message)
                } else if (dataType == 574) {
                    val message = mHandler.obtainMessage(1, dataType, 4, errString)
                    mHandler.sendMessage(message)
                    // Clearing the flag lets onLoadMore try again.
                    isReqSend = false
                } else {
                    // Already processed by the base class above.
                }
            } else {
                if (dataType == 574) {
                    // extraInfo is read as the flag saying this page was the last.
                    noMoreStories = mRequest.extraInfo as Boolean
                    val message = mHandler.obtainMessage(1, dataType, 3, mResponse)
                    mHandler.sendMessage(message)
                    isReqSend = false
                } else {
                    // Already processed by the base class above.
                }
            }
        } else {
            // Already processed by the base class above.
        }
        return response
    }

    /**
     * Home closes the screen; other items go to the base class.
     */
    override fun onOptionsItemSelected(aItem: MenuItem?): Boolean {
        if (aItem != null && aItem.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(aItem!!)
    }

    /**
     * Taps on a reaction icon or on the total count open the member list filtered to that
     * reaction, using the Comment in the view's tag; a tap with no tag is ignored. A tap on
     * like_layout toggles the reaction popup.
     */
    override fun onClick(view: View) {
        when {
            view.id == R.id.reaction_like_img || view.id == R.id.reaction_count_total -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "Like")
            }
            view.id == R.id.reaction_superlike_img -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "SuperLike")
            }
            view.id == R.id.reaction_haha_img -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "Haha")
            }
            view.id == R.id.reaction_yay_img -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "Yay")
            }
            view.id == R.id.reaction_wow_img -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "Wow")
            }
            view.id == R.id.reaction_sad_img -> {
                if (view.tag == null) return
                val intentComment = (view.tag as Comment)
                val id = (view.tag as Comment).id
                openReactionList(intentComment, id, "Sad")
            }
            view.id == R.id.like_layout -> {
                // Each tap creates a new popup that replaces the stored one; it is shown anchored
                // to the tapped view unless it is already showing.
                popupWindow = UiUtility.showAddaReactionDialog(view.tag as Comment, this, this)
                popupWindow?.let {
                    when {
                        it.isShowing -> {
                            it.dismiss()
                        }
                        else -> {
                            it.showOnAnchor(view, 1, 3, true)
                        }
                    }
                } ?: return
            }
            else -> {
                super.onClick(view)
            }
        }
    }

    /**
     * Clears the shared like lists and stores the comment in Cache.tempComment before the list
     * screen starts. The counts are passed in a fixed order: like, superlike, haha, yay, wow, sad.
     */
    private fun openReactionList(tempComment: Comment, commentId: String, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
        Cache.tempComment = tempComment
        intent.putExtra("commentId", commentId)

        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        val extraList = ArrayList<String>()
        extraList.add(tempComment.likeCount.toString())
        extraList.add(tempComment.superlikeCount.toString())
        extraList.add(tempComment.hahaCount.toString())
        extraList.add(tempComment.yayCount.toString())
        extraList.add(tempComment.wowCount.toString())
        extraList.add(tempComment.sadCount.toString())
        intent.putExtra("reactionCount", extraList)
        // Sends the same reaction type a second time, under a separate key.
        intent.putExtra("inital_reaction_type", type)
        isActivityPerformed = true
        startActivityForResult(intent, REACTION_LIST)
    }

    /**
     * Maps the popup label to a request type; "Super\nLike" becomes "SuperLike" and "HaHa" becomes
     * "Haha". A new View only carries emotion.actionMap as its tag into dispatchReaction. An
     * unknown label sends nothing, but the popup is still dismissed and the list refreshed.
     */
    override fun onSelectReaction(selectedReaction: String,
            emotion: ReactionView.Emoticon) {
        val view = View(applicationContext)
        when (selectedReaction) {
            "Like" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "Like")
            }
            "Super\nLike" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "SuperLike")
            }
            "HaHa" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "Haha")
            }
            "Yay" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "Yay")
            }
            "Wow" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "Wow")
            }
            "Sad" -> {
                view.tag = emotion.actionMap
                dispatchReaction(view, "Sad")
            }
        }
        // Relies on popupWindow having been set by the like_layout tap.
        popupWindow!!.dismiss()
        storyAdapter!!.notifyDataSetChanged()
    }

    /**
     * Reads "type" and "comment" from the action map. "do" sends the reaction, "undo" removes it,
     * and any other code sends nothing. The comment is stored first so cacheModified can roll it
     * back if the request fails.
     */
    private fun dispatchReaction(view: View, type: String) {
        val actionMap = view.tag as HashMap<*, *>
        val actionCode = actionMap["type"] as String?
        val comment = actionMap["comment"] as Comment?
        popupWindow!!.dismiss()
        this.comment = comment
        if (actionCode!!.equals("do", ignoreCase = true)) {
            RequestUtility.sendReactionCommentRequest(comment!!, instance.get(), type)
        } else if (actionCode.equals("undo", ignoreCase = true)) {
            RequestUtility.sendUndoReactionCommentRequest(comment!!, instance.get(), type)
            }
    }

}
