/*
 * Shows the user's chat notifications in a paged, swipe-to-refresh list grouped by day, copying
 * rows from Cache.notificationsConvList into dataList. setListData is the entry point: it copies
 * the cache, then either shows a spinner and fetches page 1 or hands the rows to buildList.
 * buildList creates or refreshes the adapter and its date decorations. Fetches go through
 * RequestUtility.getMyChatNotifications with the host activity as listener, and isReqSend blocks
 * overlapping fetches until setListData(true) reports a response. The host must be MAChatListView,
 * whose forceRefresh flag makes a resume reload page 1 unless returning from the compose screen.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RelativeWeekday
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.RecyclerSectionItemDecoration
import com.ms.engage.widget.RecyclerSectionItemDecorationDivider
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener
import java.util.Calendar

class MAChatNotificationsListFragment : Fragment(), OnLoadMoreListener, View.OnClickListener {

    /**
     * Rows the adapter and both item decorations index by position, so it must hold exactly what
     * the adapter shows.
     */
    var dataList: ArrayList<ChatNotificationModel> = ArrayList()
    var maChatNotificationsAdapter: MAChatNotificationsAdapter? = null
    /**
     * True while a fetch is outstanding; only setListData(fromReq = true) clears it, and both
     * sendRequest and onLoadMore do nothing while it is set.
     */
    var isReqSend = false
    /**
     * When true, buildList hides the load-more footer on an existing adapter.
     */
    var isGotZero = false
    /**
     * Set by onActivityResult for the compose screen so the following onResume skips forcing a
     * refresh.
     */
    var fromComposeDetails = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        UiUtility.setSwipeRefreshLayoutColor(view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())

        // Pull-to-refresh keeps the spinner on; setListData turns it off once data is rebuilt.
        view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                        this@MAChatNotificationsListFragment.onRefresh()
                    }
                })

        UiUtility.setRecyclerDecoration(view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList),
                R.id.emptyView, activity, view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeView))
        // The empty view appears whenever the adapter has no rows, including after a fetch that
        // returned nothing.
        view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList).setEmptyView(view!!.findViewById<RelativeLayout>(R.id.emptyView))
    }

    /**
     * The first call builds the adapter and attaches both decorations once; later calls reuse them
     * so decorations are not stacked.
     */
    fun buildList() {
        if (maChatNotificationsAdapter == null) {
            maChatNotificationsAdapter = MAChatNotificationsAdapter(dataList, requireContext(), this, this)
            // Pages hold 50 rows, matching onLoadMore, so fewer than 50 rows means nothing more to
            // load and no footer.
            if (dataList.size < 50 || dataList.isEmpty()) {
                maChatNotificationsAdapter!!.isFooter = false
            }

            // Sticky date header at the first item of each day
            val itemDecoration = RecyclerSectionItemDecoration(resources.getDimensionPixelOffset(R.dimen.stickyHeader), false,
                    object : RecyclerSectionItemDecoration.SectionCallback {
                        override fun isSection(position: Int): Boolean {
                            // Position dataList.size is excluded because the adapter may show a
                            // footer row there. A header starts a new day: rows at Mon 10:00, Mon
                            // 09:00 and Sun 20:00 get headers at 0 and 2.
                            return position != dataList.size &&
                                    (position == 0 || !KUtility.isSameDay(dataList[position].createdAt.toLong(), dataList[position - 1].createdAt.toLong()))
                        }

                        override fun getSectionHeader(position: Int): CharSequence {
                            val cal = Calendar.getInstance()
                            // createdAt is a string holding epoch milliseconds, parsed for both
                            // the header text and day comparisons.
                            cal.timeInMillis = dataList[position].createdAt.toLong()
                            return RelativeWeekday(cal).toString()
                        }

                    })

            view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList).addItemDecoration(itemDecoration)


            // Divider between items of the same day
            val dividerItemDecoration = RecyclerSectionItemDecorationDivider(
                    object : RecyclerSectionItemDecorationDivider.SectionCallback {
                        override fun isSection(position: Int): Boolean {
                            // A divider goes on a row that shares its day with the row before, but
                            // never on the first, last or footer position. For rows Mon, Mon, Mon,
                            // Sun only position 1 qualifies.
                            return position != dataList.size && position != 0 && position != dataList.size - 1 &&
                                    KUtility.isSameDay(dataList[position].createdAt.toLong(), dataList[position - 1].createdAt.toLong())
                        }

                    })

            view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList).addItemDecoration(dividerItemDecoration)

            view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList).adapter = maChatNotificationsAdapter
        } else {
            // Decorations cache nothing between passes, so invalidating after new data recomputes
            // headers and dividers for shifted positions.
            maChatNotificationsAdapter?.isFooter = !isGotZero
            maChatNotificationsAdapter?.setListData(dataList)
            view!!.findViewById<EmptyRecyclerView>(R.id.notificationsList).invalidateItemDecorations()
        }
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_chat_notifications_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Every clickable view in a row carries its ChatNotificationModel as tag, so the cast
        // fails for any view set up otherwise.
        val model = v!!.tag as ChatNotificationModel
        val id = v.id
        if (id == R.id.mark_as_read_btn) {
            if (Utility.isNetworkAvailable(context)) {
                // The button is hidden at once, not after the server replies. The row's index in
                // the cache is sent as a string and is -1 if the model is not found there.
                if (!model.isAcked) {
                    val view1 = v.findViewById<View>(R.id.mark_as_read_btn)
                    hide(view1)
                    RequestUtility.sendChatAckMsgRequest(model.teamID, model.createdAt, "", getParentActivity(), Cache.notificationsConvList.indexOf(model).toString())
                }
            }
        } else if (id == R.id.reaction_like_img || id == R.id.reaction_superlike_img || id == R.id.reaction_haha_img || id == R.id.reaction_wow_img || id == R.id.reaction_yay_img || id == R.id.reaction_sad_img) {
            // Any reaction icon opens the list of members who reacted, and the type extra selects
            // which reaction's members are shown.
            val intent = Intent(getParentActivity(), LikeMembersListView::class.java)
            intent.putExtra("isChatReaction", true)
            intent.putExtra("conv_message_id", model.createdAt)
            var type = ""
            if (id == R.id.reaction_like_img) {
                type = "liked_list"
                intent.putExtra("type", type)
            } else if (id == R.id.reaction_superlike_img) {
                type = "superlike_list"
                intent.putExtra("type", type)
            } else if (id == R.id.reaction_haha_img) {
                type = "haha_list"
                intent.putExtra("type", type)
            } else if (id == R.id.reaction_wow_img) {
                type = "wow_list"
                intent.putExtra("type", type)
            } else if (id == R.id.reaction_yay_img) {
                type = "yay_list"
                intent.putExtra("type", type)
            } else if (id == R.id.reaction_sad_img) {
                type = "sad_list"
                intent.putExtra("type", type)
            }

            getParentActivity().isActivityPerformed = true
            startActivity(intent)
        } else if (id == R.id.content) {
            getParentActivity().isActivityPerformed = true
            if (view != null) {
                val intent = Intent(context, MAComposeScreen::class.java)
                intent.putExtra("isNewConversation", false)
                intent.putExtra("fromInfo", false)

                var conversationTitle: String
                // Team chats open by team id with the team name as title. Other chats pass teamID
                // as conv_id and the sender's userID as the colleague id.
                if (model.isTeamChat == "Y") {
                    intent.putExtra("conv_id", model.teamID)
                    conversationTitle = model.teamName
                    intent.putExtra("conv_name", conversationTitle)
                } else {
                    intent.putExtra("colleague_felix_id", model.userID)
                    conversationTitle = model.teamID
                    intent.putExtra("conv_id", conversationTitle)
                }
                intent.putExtra("message_id", model.createdAt)
                intent.putExtra("fromChatNotification", true)
                // The request code lets onActivityResult mark the return so onResume does not
                // force a reload.
                startActivityForResult(intent, MESSAGES_SCREEN_REQUEST_CODE)

            }
        } else if (id == R.id.profile_img) {
            // Guest users cannot open profiles.
            if (!Engage.isGuestUser) {
                val intent = Intent(context, ColleagueProfileView::class.java)
                var felixID: String? = null
                // A reaction notification opens the reactor's profile. Otherwise ackType "T" opens
                // the sender's, and any other case passes a null felixId.
                if (model.reactionModel.name != "" && model.reactionModel.name != null) {
                    felixID = model.reactionModel.userReactionID
                } else if (model.ackType.isNotEmpty() && model.ackType == "T") {
                    felixID = model.userID
                }
                intent.putExtra("felixId", felixID)
                intent.putExtra("currentTabNumber", 1)
                getParentActivity().isActivityPerformed = true
                getParentActivity().startActivity(intent)
            }
        }
    }

    private fun getParentActivity(): MAChatListView {
        // The cast throws if the fragment is hosted by any other activity.
        return activity as MAChatListView
    }

    fun sendRequest() {
        // Always fetches page 1, and only if no fetch is already pending.
        if (!isReqSend) {
            RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener, 1)
            isReqSend = true
            getParentActivity().forceRefresh = false
        }
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // Page number from row count: 30 rows gives 0/50 = 0, page 1; 100 rows gives 2 with no
            // remainder, page 3; 120 rows gives 2 with remainder 20, page 4.
            val pgIndex = dataList.size / 50
            RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener,
                    if (dataList.size > 50 && dataList.size % 50 > 0) pgIndex + 2 else pgIndex + 1)
            isReqSend = true
        }
    }

    /**
     * Unlike sendRequest, this fetches even when a request is pending, and clears the
     * new-notification flag.
     */
    fun onRefresh() {
        isReqSend = true
        getParentActivity().forceRefresh = false
        ConfigurationCache.isNewChatNotification = false
        RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener, 1)
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            // A normal resume sets forceRefresh so setListData reloads page 1 after showing cached
            // rows; a return from compose skips it once.
            if (!fromComposeDetails) {
                getParentActivity().forceRefresh = true
            }
            fromComposeDetails = false
            setListData()
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false

        if (view != null) {
            dataList.clear()
            if (Cache.notificationsConvList.size > 0) {
                dataList.addAll(Cache.notificationsConvList)
            }

            // An empty cache before any request triggers a fetch. An empty result after a request
            // falls through to build an empty list, showing the empty view instead of fetching
            // again.
            if (dataList.isEmpty() && !fromReq) {
                val view1 = view!!.findViewById<View>(R.id.progressBar)
                show(view1)
                sendRequest()
            } else {
                val view1 = view!!.findViewById<View>(R.id.progressBar)
                hide(view1)

                view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false

                buildList()
                // Runs after buildList so cached rows are visible while the refresh loads.
                if (getParentActivity().forceRefresh) {
                    onRefresh()
                    getParentActivity().forceRefresh = false
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // onActivityResult runs before onResume on return, so the flag is set before onResume
        // reads it.
        if (requestCode == MESSAGES_SCREEN_REQUEST_CODE) {
            fromComposeDetails = true
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        const val TAG = "MAChatNotificationsListFragment"
        /**
         * Identifies the compose screen launch from a notification row.
         */
        const val MESSAGES_SCREEN_REQUEST_CODE = 1001
    }
}
