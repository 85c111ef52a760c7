package com.ms.engage.ui.feed.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class FeedSettingScreen : EngageBaseActivity(), OnDirty {
    private var dirty = false
    private var teamFilterChange = false
    private var tabOrderChange = false
    private var commentOrderChange = false
    private var serverMadeDirty = false
    var serverChangeList: ArrayList<String> = ArrayList()
    lateinit var instance: WeakReference<FeedSettingScreen>
    lateinit var feedFilterOptionAdapter: FeedFilterOptionAdapter
    lateinit var headerBar: MAToolBar
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Int {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return makeMovementFlags(dragFlags, 0)
        }
        override fun onMove(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            target: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Boolean {
            // Rows of different view types cannot swap, so a drag stops at a section boundary.
            if (viewHolder.itemViewType != target.itemViewType) {
                return false
            }
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Moves the backing list first, remove then insert, so it stays in step with the rows
            // before notifyItemMoved is called. Every drag marks the tab order as changed.
            val moved = feedFilterOptionAdapter.feedOrderList.removeAt(fromPosition)
            feedFilterOptionAdapter.feedOrderList.add(toPosition, moved)
            recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)
            tabOrderChange = true
            return true
        }
        override fun onSwiped(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, direction: Int) {
            // Not used
        }
        override fun isItemViewSwipeEnabled(): Boolean = false
        override fun isLongPressDragEnabled(): Boolean = true
    })
    override fun onCreate(savedInstanceState: Bundle?) {
        // The weak reference is set before super.onCreate, because instance.get() is used all
        // through setup and in later callbacks.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.feed_setting_screen)
        val context = instance.get()
        headerBar = MAToolBar(context, findViewById<Toolbar>(R.id.toolBar))
        val configurationLabel = ConfigurationCache.InboxLabel + " " + getString(R.string.settings_str)
        headerBar.setActivityName(configurationLabel, instance.get(), true)
        storeRecentModels()
        findViewById<CardView>(R.id.feedTabConfig).setOnClickListener(OpenTabConfigListener(this))
        findViewById<CardView>(R.id.commentOrder).setOnClickListener { handleCommentOrder() }
        findViewById<CardView>(R.id.appearAsUnread).setOnClickListener { handFeedAppearAsUnread() }
        findViewById<CardView>(R.id.showInFeed).setOnClickListener { attachedShowInFeed() }
        launchCameraCapture()
        // The fetch runs after the list is first built from the cache. Its 589 reply rebuilds the
        // list with the server values.
        RequestUtility.getFeedSetting(instance.get())
        headerBar.showProgressLoaderInUI()
        // Seeds the switch before its listener is attached, so the first value set does not count
        // as a user toggle.
        updateTeamFilter()
        val switchFeedSetting = findViewById<SwitchCompat>(R.id.feed_filter_setting_switch)
        MAThemeUtil.setSwitchColor(switchFeedSetting)
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).setOnCheckedChangeListener(
            TeamFilterCheckListener(
                this
            )
        )
    }

    fun attachedShowInFeed() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, ShowInFeedFragment(), "showInFeed").commit()
        show(findViewById<FrameLayout>(R.id.container))
        hide(findViewById<LinearLayout>(R.id.mainLayout))
        headerBar.setActivityName(getString(R.string.str_show_in_feed), instance.get(), true)
    }

    fun handFeedAppearAsUnread() {
        val builder = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)
        builder.setIcon(0)
        builder.setTitle(R.string.str_unread_feeds_which)
        // Any value other than "ALL_PRIMARY_SECONDARY_FEEDS" preselects the second option.
        val checkedItem = if (ConfigurationCache.unreadFeedAppear == "ALL_PRIMARY_SECONDARY_FEEDS") 0 else 1
        val options = resources.getStringArray(R.array.unread_feed_appear)
        val dialog = builder.setSingleChoiceItems(
            options,
            checkedItem,
            UnreadFeedAppearListener(this, checkedItem)
        ).create()
        dialog.show()
    }

    fun handleCommentOrder() {
        val builder = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)
        builder.setIcon(0)
        builder.setTitle(R.string.str_display_order_setting)
        // Any comment order other than "NTO" preselects the second option, oldest to newest.
        val checkedItem = if (Engage.commentsOrder == "NTO") 0 else 1
        val options = resources.getStringArray(R.array.comment_order)
        val dialog = builder.setSingleChoiceItems(
            options,
            checkedItem,
            CommentOrderListener(this, checkedItem)
        ).create()
        dialog.show()
    }

    private fun restoreRecentModels() {
        val filterOrder = StringBuffer()
        var isMyFeed = false
        var isPrimaryNewsFeed = false
        var isSecondaryNewsFeed = false
        var isUNREAD = false
        var isMentioned = false
        var isPinned = false
        var isActivitiesEnable = false
        for (filterItem in feedFilterOptionAdapter.feedOrderList) {
            // Any key not matched here is treated as UNREAD, the same fallback that
            // storeRecentModels uses when it builds the list.
            when (filterItem.key) {
                "MY_FEEDS" -> isMyFeed = filterItem.isActive
                "PRIMARY_NEWS_FEED" -> isPrimaryNewsFeed = filterItem.isActive
                "SECONDARY_NEWS_FEED" -> isSecondaryNewsFeed = filterItem.isActive
                "MENTIONS" -> isMentioned = filterItem.isActive
                "PINNED_FEEDS" -> isPinned = filterItem.isActive
                "ACTIVITIES" -> isActivitiesEnable = filterItem.isActive
                else -> isUNREAD = filterItem.isActive
            }
            filterOrder.append(filterItem.key).append(",")
        }
        var filterOrderString = filterOrder.toString()
        // Drops the trailing comma, so "A,B," becomes "A,B". With an empty list the length is 0
        // and substring(0, -1) throws.
        filterOrderString = filterOrderString.substring(0, filterOrderString.length - 1)
        val isTeamFilter = findViewById<SwitchCompat>(R.id.feed_filter_setting_switch)
        // The team filter state is read from the switch at save time and written to both Engage
        // and preferences, so the saved value matches what the screen shows.
        Engage.isFeedTeamFilterEnable = isTeamFilter.isChecked
        ConfigurationPreferencesManager.getInstance(instance.get())
            .setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)
        RequestUtility.saveFeedSetting(
            instance.get(),
            isMyFeed.toString(),
            isPrimaryNewsFeed.toString(),
            isSecondaryNewsFeed.toString(),
            isUNREAD.toString(),
            isMentioned.toString(),
            isPinned.toString(),
            isActivitiesEnable.toString(),
            filterOrderString,
            Engage.isFeedTeamFilterEnable.toString()
        )
    }

    private fun storeRecentModels() {
        val defaultList = ArrayList<FeedOrderItem>()
        val cachedOrder = ConfigurationCache.feedTabOrder
        
        // split always returns at least one element, even for an empty string, so this guard never
        // returns. An empty order builds a single UNREAD item through the else branch below.
        if (cachedOrder.split(",").isEmpty()) return
        
        val cachedOrderList = cachedOrder.split(",").toMutableList()
        
        // Adjust the tab keys to the single or multi tab mode
        if (ConfigurationCache.isSingleTab) {
            // If PRIMARY_NEWS_FEED is absent and MY_FEEDS is also absent, primaryIndex is -1 and
            // the assignment below throws. Single tab mode keeps only one of the two primary keys
            // and never shows SECONDARY_NEWS_FEED.
            val primaryIndex = cachedOrderList.indexOf("PRIMARY_NEWS_FEED")
            if (!cachedOrderList.contains("MY_FEEDS")) {
                // Replace PRIMARY with MY_FEEDS
                cachedOrderList[primaryIndex] = "MY_FEEDS"
            }
            if (cachedOrderList.contains("SECONDARY_NEWS_FEED")) {
                cachedOrderList.remove("SECONDARY_NEWS_FEED")
            }
        } else {
            // Multi tab mode needs both PRIMARY_NEWS_FEED and SECONDARY_NEWS_FEED. If either is
            // missing, MY_FEEDS is taken as the slot for PRIMARY, and indexOf returns -1 when
            // MY_FEEDS is absent too, so the assignment then throws.
            if (!cachedOrderList.contains("PRIMARY_NEWS_FEED") || !cachedOrderList.contains("SECONDARY_NEWS_FEED")) {
                // Replace MY_FEEDS with PRIMARY, then add SECONDARY after PRIMARY
                val myFeedIndex = cachedOrderList.indexOf("MY_FEEDS")
                cachedOrderList[myFeedIndex] = "PRIMARY_NEWS_FEED"
                // Add SECONDARY_NEWS_FEED at myFeedIndex + 1 (after PRIMARY)
                if (!cachedOrderList.contains("SECONDARY_NEWS_FEED")) {
                    // For example, the list MENTIONS,MY_FEEDS,UNREAD becomes
                    // MENTIONS,PRIMARY_NEWS_FEED,SECONDARY_NEWS_FEED,UNREAD.
                    cachedOrderList.add(myFeedIndex + 1, "SECONDARY_NEWS_FEED")
                }
            }
        }
        
        // Build the list
        for (key in cachedOrderList) {
            when (key) {
                "MY_FEEDS" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "MY_FEEDS",
                            ConfigurationCache.myFeedTabName,
                            true,
                            false
                        )
                    )
                }
                "PRIMARY_NEWS_FEED" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "PRIMARY_NEWS_FEED",
                            ConfigurationCache.primaryTabName,
                            true,
                            false
                        )
                    )
                }
                "SECONDARY_NEWS_FEED" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "SECONDARY_NEWS_FEED",
                            ConfigurationCache.secondaryTabName,
                            ConfigurationCache.secondaryOnlyFilterEnabled
                        )
                    )
                }
                "PINNED_FEEDS" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "PINNED_FEEDS",
                            getString(R.string.unwatch),
                            ConfigurationCache.pinnedOnlyFilterEnabled
                        )
                    )
                }
                "ACTIVITIES" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "ACTIVITIES",
                            getString(R.string.str_activities),
                            ConfigurationCache.activitiesOnlyFilterEnabled
                        )
                    )
                }
                "MENTIONS" -> {
                    defaultList.add(
                        FeedOrderItem(
                            "MENTIONS",
                            getString(R.string.str_my_mentioned),
                            ConfigurationCache.mentionsOnlyFilterEnabled
                        )
                    )
                }
                else -> {
                    // UNREAD
                    defaultList.add(
                        FeedOrderItem(
                            "UNREAD",
                            getString(R.string.str_unread),
                            ConfigurationCache.unreadOnlyFilterEnabled
                        )
                    )
                }
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView)
        val context = instance.get()
        recyclerView.layoutManager = LinearLayoutManager(context)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView))
        val adapterContext = instance.get() as Context
        val onDirty = instance.get() as OnDirty
        feedFilterOptionAdapter = FeedFilterOptionAdapter(adapterContext, defaultList, onDirty)
        findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView).adapter =
            feedFilterOptionAdapter
    }

    /**
     * Despite its name, this only refreshes the comment order label from Engage.commentsOrder.
     */
    fun launchCameraCapture() {
        val textView = findViewById<TextView>(R.id.displayOrderText)
        val displayText = if (Engage.commentsOrder == "NTO") {
            getString(R.string.str_newest_to_oldest)
        } else {
            getString(R.string.str_oldest_to_newest)
        }
        textView.text = displayText
    }

    private fun handleBack() {
        // While the show in feed fragment is visible, back closes only that fragment. The activity
        // finishes only from the main layout.
        if (findViewById<FrameLayout>(R.id.container).isShown) {
            val fragment =
                supportFragmentManager.findFragmentByTag("showInFeed")
            if (fragment != null) {
                val showInFeedFragment = fragment as ShowInFeedFragment
                if (showInFeedFragment.isDirty) {
                    val isAttached = showInFeedFragment.isSingleTab
                    val primaryTabRenameValue =
                        fragment.requireView().findViewById<EditText>(R.id.primaryRenameEdit).text.toString()
                    val secondaryTabRenameValue =
                        fragment.requireView().findViewById<EditText>(R.id.secondaryRenameEdit).text.toString()
                    val myFeedTabRenameValue =
                        fragment.requireView().findViewById<EditText>(R.id.myFeedRenameEdit).text.toString()
                    // The MY_FEEDS name is required only in single tab mode, but the primary and
                    // secondary names are always required. Back is blocked, and the fragment
                    // stays, until they are filled.
                    if ((isAttached && TextUtils.isEmpty(myFeedTabRenameValue)) || TextUtils.isEmpty(
                            primaryTabRenameValue
                        ) || TextUtils.isEmpty(secondaryTabRenameValue)
                    ) {
                        MAToast.makeText(
                            instance.get(),
                            getString(R.string.name_validity),
                            Toast.LENGTH_LONG
                        )
                        return
                    } else {
                        // Saving the renamed tabs sets dirty, so the later exit also saves every
                        // setting and returns OK.
                        dirty = true
                        headerBar.showProgressLoaderInUI()
                        RequestUtility.saveFeedRenameTabsConfiguration(
                            instance.get(),
                            primaryTabRenameValue,
                            secondaryTabRenameValue,
                            myFeedTabRenameValue,
                            isAttached
                        )

                    }
                }
                // The fragment is removed whether or not anything was saved, so unsaved edits that
                // are not dirty are dropped.
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            hide(findViewById<FrameLayout>(R.id.container))
            show(findViewById<LinearLayout>(R.id.mainLayout))
            Utility.hideKeyboard(instance.get())
            val configurationLabel = ConfigurationCache.InboxLabel + " " + getString(R.string.settings_str)
            headerBar.setActivityName(configurationLabel, instance.get(), true)
        } else {

            // Checked before the narrower flags, so any change made here, or more than one change
            // reported by the server, saves every setting and returns a plain OK with no extras.
            if (dirty || (serverMadeDirty && serverChangeList.size > 1)) {
                restoreRecentModels()
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)

            } else if (tabOrderChange || (serverMadeDirty && serverChangeList.contains("tabOrderChange"))) {
                // When the server reported the tab order change, the order already came from the
                // server, so only a local reorder is sent back with a save; the caller gets
                // "TabOrderChanges" to reload instead.
                if (!serverMadeDirty) restoreRecentModels()
                val intent = Intent()
                if (serverMadeDirty) intent.putExtra("TabOrderChanges", true)
                setResult(Activity.RESULT_OK, intent)
            } else if (teamFilterChange || (serverMadeDirty && serverChangeList.contains("teamFilterChange"))) {
                restoreRecentModels()
                val intent = Intent()
                intent.putExtra("teamFilter", true)
                setResult(Activity.RESULT_OK, intent)
            } else if (commentOrderChange || (serverMadeDirty && serverChangeList.contains("comments_order"))) {
                val intent = Intent()
                intent.putExtra("commentOrder", true)
                setResult(Activity.RESULT_OK, intent)
            } else if ((serverMadeDirty && serverChangeList.contains("UnreadFeedAppreance")) || serverChangeList.contains(
                    "SingleTab"
                )
            ) {
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)

            }
            Log.d("FEEDSETTINGBACK", "isServerMadeDirty--$serverMadeDirty")
            Log.d("FEEDSETTINGBACK", "isDirty--$dirty")
            // Set before finish() so the base activity can tell this exit came from the screen
            // itself.
            isActivityPerformed = true
            finish()
        }
    }

    private fun updateTeamFilter() {
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked =
            Engage.isFeedTeamFilterEnable
        // Re-enabled after every refresh, so it can be used again if a toggle had disabled it.
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isEnabled = true
    }

    override fun cacheModified(t: MTransaction): MResponse? {
        val data: MutableMap<String, Any>? = t.mResponse.response
        val m = super.cacheModified(t)
        if (data != null) {
            if (data.size > 0) {
                val type = t.requestType
                Log.d("feedSetting", "cacheModified() :requestType $type")
                // Request type 10 returns right after the base handling and is never routed to
                // this screen's handler.
                if (type == 10) return m

                if (m.isError) {
                    if (type == 586 || type == 585 || type == 587 || type == 589) {
                        val errorString = m.errorString
                        // Types 585, 586, 587 and 589 report failure as state 4, with the error text in
                        // obj, for handleUI to show.
                        mHandler.sendMessage(mHandler.obtainMessage(1, type, 4, errorString))
                    } else if (type == 439) {
                        val errorString = m.errorString
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, errorString))

                        // This inner check is always true here, so a 439 failure sends both the
                        // error message and the state 4 message that reverts the switch.
                        if (type == 439) {
                            val msg = mHandler.obtainMessage(1, type, 4)
                            mHandler.sendMessage(msg)
                        }
                    }
                } else if (type == 439 || type == 585) {
                    val msg = mHandler.obtainMessage(1, type, 3)
                    mHandler.sendMessage(msg)
                } else if (type == 589) {
                    // The server change flags are read before the handler rebuilds the list, so
                    // handleBack sees them once loading has finished.
                    serverMadeDirty = data["isServerMadeDirty"] as Boolean
                    serverChangeList = data["serverChangeList"] as ArrayList<String>
                    Log.d("feedSetting", "serverChanges:$serverChangeList")
                    val msg = mHandler.obtainMessage(1, type, 3)
                    mHandler.sendMessage(msg)
                }

            }
        }
        return m
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            val type = msg.arg1
            val state = msg.arg2
            if (type == 586) {
                if (state == 4) {
                    // A comment order failure still refreshes the label, so it shows
                    // Engage.commentsOrder again, not the choice that was rejected.
                    val errorMessage = msg.obj as String?
                    if (errorMessage != null) {
                        if (errorMessage.trim { it <= ' ' }.isNotEmpty()) {
                            MAToast.makeText(
                                BaseActivity.baseIntsance.get(),
                                errorMessage,
                                Toast.LENGTH_LONG
                            )
                        }

                    }
                    launchCameraCapture()
                }
            } else if (type == 585) {
                headerBar.hideProgressLoaderInUI()
                // Any state other than 4 counts as success and rebuilds the tab list from the
                // updated ConfigurationCache.
                if (state != 4) {
                    storeRecentModels()
                    return
                }
                val errorMessage = msg.obj as String? ?: return
                if (errorMessage.trim { it <= ' ' }.isNotEmpty()) {
                    MAToast.makeText(
                        BaseActivity.baseIntsance.get(),
                        errorMessage,
                        Toast.LENGTH_LONG
                    )

                }
            } else if (type == 587) {
                headerBar.hideProgressLoaderInUI()
                if (state == 4) {
                    val errorMessage = msg.obj
                    errorMessage ?: return
                    if ((errorMessage as String).trim { it <= ' ' }.isNotEmpty()) {
                        MAToast.makeText(
                            BaseActivity.baseIntsance.get(),
                            errorMessage,
                            Toast.LENGTH_LONG
                        )

                    }
                }
            } else if (type == 439) {
                headerBar.hideProgressLoaderInUI()
                if (state == 4) {
                    // This is always true inside the 439 branch. On failure the switch is flipped
                    // back to its state before the toggle.
                    if (msg.arg1 == 439) {
                        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked =
                            !findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
                    }
                } else {
                    // On success the switch position is committed to Engage and to the stored
                    // preference.
                    Engage.isFeedTeamFilterEnable =
                        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
                    ConfigurationPreferencesManager.getInstance(instance.get())
                        .setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)
                }
            } else if (type == 589) {
                headerBar.hideProgressLoaderInUI()
                // Once the initial settings load succeeds, the list, the comment order label and
                // the switch are rebuilt from the cache.
                if (state != 4) {
                    storeRecentModels()
                    launchCameraCapture()
                    updateTeamFilter()
                    return
                }
                val errorMessage = msg.obj as String? ?: return
                if (errorMessage.trim { it <= ' ' }.isNotEmpty()) {
                    MAToast.makeText(
                        BaseActivity.baseIntsance.get(),
                        errorMessage,
                        Toast.LENGTH_LONG
                    )

                }
            }
        } else {
            super.handleUI(msg)
        }
    }

    fun isCommentOrderChange(): Boolean {
        return commentOrderChange
    }

    fun isDirty(): Boolean {
        return dirty
    }

    fun isServerMadeDirty(): Boolean {
        return serverMadeDirty
    }

    fun isTabOrderChange(): Boolean {
        return tabOrderChange
    }

    fun isTeamFilterChange(): Boolean {
        return teamFilterChange
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 132 returning OK marks the screen dirty, so exiting saves every setting.
        if (resultCode == RESULT_OK && requestCode == 132) {
            dirty = true
        }
    }

    /**
     * The hardware back key and the toolbar home button both go through handleBack, so each exit
     * path sets the same result.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            handleBack()
        else
            return super.onOptionsItemSelected(item)
        return true
    }

    fun setCommentOrderChange(change: Boolean) {
        commentOrderChange = change
    }

    /**
     * Called by the adapter through OnDirty. It counts as a tab order change, not as a full dirty
     * state.
     */
    override fun setDirty() {
        tabOrderChange = true
    }

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    fun setServerMadeDirty(serverMadeDirty: Boolean) {
        this.serverMadeDirty = serverMadeDirty
    }

    fun setTabOrderChange(tabOrderChange: Boolean) {
        this.tabOrderChange = tabOrderChange
    }

    fun setTeamFilterChange(teamFilterChange: Boolean) {
        this.teamFilterChange = teamFilterChange
    }
}
