/*
 * Lists notes in four ViewPager tabs and, while the header search is open, shows
 * SearchNotesFragment in feedContainer instead of them. The tab fragments send requests with this
 * activity as listener. cacheModified posts every answer the base class leaves unhandled through
 * mHandler, and handleUI passes it to the visible search fragment or else to the current tab. The
 * starting tab comes from ConfigurationCache.notesFilter, and NotesPageChangeListener stores each
 * new choice.
 */
package com.ms.engage.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Notes, one tab per list: all, mine, shared with me and pinned. The tab fragments send their
 * requests with this screen as listener; the answers are handed to the tab on screen. The search
 * of the header shows SearchNotesFragment over the tabs.
 */
class NotesListViewKt : EngageBaseActivity(), SearchBarListener {

    /**
     * Assigned in onCreate before super.onCreate, so it is already set when any base-class
     * creation code runs.
     */
    lateinit var instance: WeakReference<NotesListViewKt>
    lateinit var headerBar: MAToolBar
    /**
     * Index of the selected tab, 0 to 3, matching tabTitles and the adapter's positions.
     */
    var currentHeader = 0
    private var prefs: SharedPreferences? = null
    private var viewPager: ViewPager? = null
    private val tabTitles = intArrayOf(R.string.str_all_notes, R.string.str_my_notes, R.string.shared_notes, R.string.pinned_notes)

    /** Sort order sent with the note requests ("note_sort"); empty keeps the server's order. */
    @get:JvmName("selectedFilterValue")
    val selectedFilter: String
        get() = prefs?.getString("notes_sort", "") ?: ""

    /**
     * Java callers use this function, which is why the property getter above is renamed. A missing
     * "notes_sort" preference, or prefs not yet loaded, gives an empty string.
     */
    fun getSelectedFilter(): String = selectedFilter

    /** The tab on screen. */
    @get:JvmName("currentFragmentValue")
    val currentFragment: Fragment?
        get() = getCurrentFragment()

    /**
     * FragmentPagerAdapter tags each tab fragment "android:switcher:<pager id>:<position>", so tab
     * 2 of a pager with id 7 is found as "android:switcher:7:2". This returns null before onCreate
     * sets the pager or before that tab's fragment is added.
     */
    fun getCurrentFragment(): Fragment? {
        val pager = viewPager ?: return null
        return supportFragmentManager.findFragmentByTag("android:switcher:" + pager.id + ":" + pager.currentItem)
    }

    /** The configured name of notes. */
    fun getConfigNoteName(): String = ConfigurationCache.NotesLabel

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.new_feeds_home_layout)
        prefs = PulsePreferencesUtility.get(this)
        // A stored filter outside 0..3, e.g. 5, falls back to tab 0, the all-notes tab.
        currentHeader = if (ConfigurationCache.notesFilter in tabTitles.indices) ConfigurationCache.notesFilter else 0

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBarFeed))
        headerBar.setSearchBar(this)
        // The shared feed layout's team filter and compose button stay hidden; feedContainer is
        // shown only while search is open.
        findViewById<View>(R.id.team_filter).visibility = View.GONE
        findViewById<View>(R.id.feedContainer).visibility = View.GONE
        findViewById<View>(R.id.compose_btn).visibility = View.GONE
        findViewById<View>(R.id.searchBarToolBar).visibility = View.VISIBLE
        findViewById<View>(R.id.filter_edit_text).setOnClickListener(SearchClickListener(this))
        getHintText()
        headerBar.removeAllActionViews()
        headerBar.setActivityName(ConfigurationCache.NotesLabel, instance.get(), true)
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        MAThemeUtil.setTabLayoutColor(instance.get()!!, tabLayout)
        val pager = findViewById<ViewPager>(R.id.viewpager)
        viewPager = pager
        pager.adapter = NotesPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(pager)
        pager.currentItem = currentHeader
        pager.addOnPageChangeListener(NotesPageChangeListener(this))
    }

    /**
     * Lets a fragment hand a message to the base handler without passing back through this class's
     * handleUI.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }

    override fun handleUI(msg: Message) {
        val search = supportFragmentManager.findFragmentByTag("SearchNotesFragment")
        // A visible search fragment takes the message before the current tab does; a fragment that
        // is not a BaseNotesFragment, or is not added, leaves the message to the base class.
        val fragment = if (search != null && search.isVisible) search else getCurrentFragment()
        if (fragment is BaseNotesFragment && fragment.isAdded) {
            fragment.handleUI(msg)
        } else {
            super.handleUI(msg)
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // Every unhandled answer becomes what 1, with the request type in arg1, 3 or 4 in arg2
            // for success or error, and either the error text or the transaction's extraInfo as
            // obj.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3,
                if (response.isError) response.errorString else transaction.extraInfo))
        }
        return response
    }

    override fun isSearchUIEnable(isVisible: Boolean) {
        val container = findViewById<View>(R.id.feedContainer)
        if (isVisible) {
            container.visibility = View.VISIBLE
            // A new SearchNotesFragment replaces any earlier one each time search opens;
            // commitAllowingStateLoss lets this run even after the state was saved.
            supportFragmentManager.beginTransaction()
                .replace(R.id.feedContainer, SearchNotesFragment(), "SearchNotesFragment").commitAllowingStateLoss()
        } else {
            headerBar.hideSearchIcon()
            container.visibility = View.GONE
            supportFragmentManager.findFragmentByTag("SearchNotesFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
        // The tabs, pager and search bar are hidden while search is open and shown again when it
        // closes.
        findViewById<View>(R.id.tabs).visibility = if (isVisible) View.GONE else View.VISIBLE
        findViewById<View>(R.id.viewpager).visibility = if (isVisible) View.GONE else View.VISIBLE
        findViewById<View>(R.id.searchBarToolBar).visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    override fun getHintText(): String {
        val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.NotesLabel
        findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    override fun filterQuery(searchQuery: String) {
        (supportFragmentManager.findFragmentByTag("SearchNotesFragment") as? SearchNotesFragment)?.doFilter(searchQuery)
    }

    /**
     * Server search goes through the same local filter of the search fragment, and does nothing
     * when that fragment is not attached.
     */
    override fun searchOnServer(query: String) {
        filterQuery(query)
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar)?.setExpanded(true, true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open search first; a second back finishes the screen.
            if (headerBar.isSearchViewVisible()) {
                headerBar.cancelSearchView()
                return true
            }
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class NotesPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Positions follow tabTitles; position 0 and any unexpected position give
         * AllNotesFragment.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            1 -> MyNotesFragment()
            2 -> SharedNotesFragment()
            3 -> PinnedNotesFragment()
            else -> AllNotesFragment()
        }

        override fun getCount(): Int = tabTitles.size

        override fun getPageTitle(position: Int): CharSequence = getString(tabTitles[position])
    }
}
