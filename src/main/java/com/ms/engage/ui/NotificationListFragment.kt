/*
 * Shows a short preview of notifications from the shared Cache inside a
 * NotificationCombinationScreen host, with special notifications placed ahead of regular ones and
 * at most five shown. buildList chooses between the recycler with items, a progress bar while
 * notification requests are sent, or an empty label. It runs from onActivityCreated and again on
 * later resumes, and a flag suppresses the resume that immediately follows view creation. A
 * mark-as-read button removes special notifications locally and sends one server request listing
 * the unread regular ids.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class NotificationListFragment : Fragment() {
    /**
     * This is the host activity, cast in onCreateView, so attaching the fragment to any other
     * activity throws. It is passed as both caller and listener to the request helpers.
     */
    private var screen: NotificationCombinationScreen? = null
    internal var expandableAdapter: NotificationsRecyclerAdapter? = null
    /**
     * This is set after buildList has handled an empty cache. The next empty build, with the
     * mark-as-read bar still hidden, shows the empty label instead of sending requests again.
     */
    private var emptyStateShown = false
    private var skipNextResumeRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onActivityCreated already calls buildList, so this avoids a second build on the resume
        // that follows.
        skipNextResumeRefresh = true
        screen = activity as NotificationCombinationScreen
        return inflater.inflate(R.layout.notification_fragment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun buildList() {
        if (Cache.notificationsList.isEmpty() && Cache.specialNotificationsList.isEmpty()) {
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.GONE
            if (emptyStateShown && requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = View.GONE
                return
            }

            // Requests go out only while Cache.isNotificationReqSend is true. Their results are
            // expected to refill the cache before a later build.
            if (Cache.isNotificationReqSend) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE
                RequestUtility.sendNotificationsRequest(screen, 0, screen)
                // A visible mark-as-read bar means special notifications were already shown, so
                // only the regular request is repeated.
                if (requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE) {
                    RequestUtility.sendSpecialNotificationsRequest(screen)
                }
            }
            emptyStateShown = true
            requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = View.GONE
            return
        }

        val dynamicList = ArrayList<EngageNotification>()

        // Special notifications are added first, so they take the preview slots before regular
        // ones. For example, 3 special and 4 regular notifications yield all 3 special plus the
        // first 2 regular.
        dynamicList.addAll(Cache.specialNotificationsList)
        dynamicList.addAll(Cache.notificationsList)

        // Only the first five notifications are shown here
        val list = if (dynamicList.size > 5) {
            val sublist = dynamicList.subList(0, 5)
            // subList is a view backed by dynamicList, so it is copied into a standalone list
            // before being handed to the adapter.
            ArrayList<EngageNotification>().also { it.addAll(sublist) }
        } else dynamicList

        // The adapter is created once and then reused. Later builds swap in the new list and
        // refresh every row.
        if (expandableAdapter == null) {
            expandableAdapter = NotificationsRecyclerAdapter(activity, context, list, null, null)
            expandableAdapter?.isNotificationFragment = true
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).adapter = expandableAdapter
        } else {
            expandableAdapter?.setData(list)
            expandableAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.markAsRead).run {
            visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume after the view was created does not rebuild the list
        if (!skipNextResumeRefresh) {
            buildList()
        }
        skipNextResumeRefresh = false
    }

    companion object {
        const val TAG: String = "NotificationListFragment"

        /**
         * Each access constructs a new fragment rather than returning a shared one.
         */
        val instance: NotificationListFragment
            get() = NotificationListFragment()
    }

    /**
     * Reads and writes the same field that onCreateView fills. Replacing it changes the screen
     * used for requests and header updates.
     */
    var notificationCombinationScreen: NotificationCombinationScreen?
        get() = screen
        set(value) { screen = value }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.emptyLabel).text = getString(R.string.nothing_new_to_catch_up)
        requireView().findViewById<TextView>(R.id.unreadText).text = getString(R.string.str_unread_notifications)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<ListView>(R.id.notificationsList).visibility = View.GONE
        // The layout manager is set before buildList attaches the adapter.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.notificationsListExpandable).isNestedScrollingEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable),
                R.id.emptyLabel, activity, null)

        buildList()

        // View all opens the full list, filtered to unread only when either cache has items. It
        // also flags the host as having started an activity.
        requireView().findViewById<TextView>(R.id.viewAll).setOnClickListener {
            val intent = Intent(notificationCombinationScreen, NotificationListView::class.java)
            if (Cache.notificationsList.isNotEmpty() || Cache.specialNotificationsList.isNotEmpty())
                intent.putExtra("filter", "unread")
            intent.putExtra("showAppListDialog", true)
            notificationCombinationScreen!!.isActivityPerformed = true
            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(R.id.markAsRead).setOnClickListener {
            if (expandableAdapter != null) markAllAsRead()
        }
    }

    private fun markAllAsRead() {
        val strArray = ArrayList<String>()
        // Special notifications are removed locally, the rest are marked as read on the server
        expandableAdapter!!.notifications.forEach {
            // Types B, WA, H and D count as special. Any other type, or a null type, is treated as
            // regular.
            val isSpecialNotification = (it.notifType != null && (it.notifType == "B" || it.notifType == "WA" || it.notifType == "H" || it.notifType == "D"))
            if(isSpecialNotification)
            {
                Cache.getInstance().removeEngageSpecialNotification(it,context)
            }else if (!it.isRead)
            {
                strArray.add(it.id)
            }
        }

        // Unread ids are sent comma-joined in one request, so ids 7 and 9 become "7,9", and the
        // header shows a loader. Without unread ids the list is rebuilt at once to reflect the
        // local removals.
        if (strArray.isNotEmpty()) {
            RequestUtility.sendMarkNotificationAsReadRequest(screen, TextUtils.join(",", strArray),false)

            if (screen!!.maHeaderBar != null) screen!!.maHeaderBar!!.showProgressLoaderInUI()
        } else {
            buildList()
        }
    }
}
