/*
 * Runs the wiki list screen: a tabbed pager of wiki list fragments, plus one container
 * (wikiContainer) that can cover the pager with either server search results or a single project's
 * wikis. Server replies arrive in cacheModified, which turns each request type and outcome into a
 * handler Message. handleUI then sends that Message to the current pager fragment, the
 * "wikis_of_project" fragment or the "SearchWikiFragment". Which one it picks depends on whether
 * wikiContainer is visible. The back key and the toolbar menu check the same visibility. The
 * isSubPageRequest flag ties onLoadSubItem to the next list reply, which then refreshes the
 * current tab instead of being forwarded.
 */
package com.ms.engage.ui.wikis

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.ui.DraftWikisFragment
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class WikiListView : EngageBaseActivity(), OnComposeActionTouch, SearchBarListener, RecentItemClick, View.OnClickListener {

    companion object {
        const val DIALOG: String = "DIALOG"
    }

    /**
     * Set first in onCreate; every later call passes instance.get() rather than this, so nothing
     * may read it earlier.
     */
    lateinit var instance: WeakReference<WikiListView>
    internal lateinit var viewPager: NonSwipeableViewPager
    internal lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Pager pages in tab order; the titles built in onCreate must stay parallel to this list index
     * by index.
     */
    val fragment: ArrayList<BaseWikiListFragment> = arrayListOf()
    private lateinit var tabLayout: TabLayout
    /**
     * Index of the tab opened at start, read from the "WIKI_SELECTED_POS" preference and assigned
     * to viewPager.currentItem.
     */
    var currentHeader: Int = 0
    var projectID: String = ""
    var mPrefs: SharedPreferences? = null
    /**
     * Set by onLoadSubItem and cleared by the first matching type-1 message in handleUI, so only
     * one reply is redirected per request.
     */
    var isSubPageRequest: Boolean = false
    private var composeOptions: ArrayList<String>? = null
    lateinit var headerBar: MAToolBar
    var landingPage: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        // The layout must be in place before any findViewById below, including the one in
        // updateUniversalComposeOptions on the next call.
        setMenuDrawer(R.layout.activity_wiki_list_view)
        mPrefs = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        updateUniversalComposeOptions()


        openScreenFromPendingIntent(intent!!)

        Utility.restoreRootWiki(
            applicationContext
        )


        // headerBar must exist before updateHeaderBar and setFilterUI, which both use it.
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))

        currentHeader = mPrefs!!.getInt("WIKI_SELECTED_POS", ConfigurationCache.wikiFilter)


        updateHeaderBar()

        findViewById<View>(R.id.compose_btn).also {
            Utility.setComposeBtnColor(instance.get(), it)
            it.setOnTouchListener(instance.get())
        }

        setFilterUI()

        tabLayout = findViewById(R.id.tabs)
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.visibility = View.VISIBLE
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        MAThemeUtil.setTabLayoutColor(instance.get()!!, tabLayout)
        viewPager = findViewById(R.id.viewpager)
        viewPager.visibility = View.VISIBLE
        // With at most five pages, a limit of 5 keeps every page alive. From any tab the farthest
        // page is four away, so no fragment is destroyed when switching tabs.
        viewPager.offscreenPageLimit = 5

        fragment.add(RecentWikiFragment.getInstance())
        fragment.add(PinnedWikiFragment.getInstance())
        // The draft tab is added only on 13.2 servers, so pages number 4 or 5 and the later tabs
        // shift down by one when it is absent.
        if (Utility.isServerVersion13_2(instance.get())) {
            fragment.add(DraftWikisFragment.getInstance())
        }
        fragment.add(MyWikiFragment.getInstance())
        fragment.add(AllWikiFragment.getInstance())

        val options: ArrayList<String> = arrayListOf()
        options.add(getString(R.string.str_recent))
        options.add(getString(R.string.unwatch))
        // Same check as the fragment list, so the draft title lands at index 2 exactly when the
        // draft fragment does.
        if (Utility.isServerVersion13_2(instance.get())) {
            options.add(getString(R.string.str_dm_draft_list))
        }
        options.add(getString(R.string.str_my_wikis))
        options.add(getString(R.string.str_all_questions,"Wikis"))

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragment, options)
        viewPager.adapter = viewPagerAdapter

        viewPager.addOnPageChangeListener(WikiPageChangeListener(this))

        // Tabs take their labels from getPageTitle, so the adapter must be set before this call
        // and the starting page chosen after it.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = currentHeader

    }

    /**
     * Serves the prebuilt fragment list as is. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
     * the shown page reaches the resumed state.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<BaseWikiListFragment>, val optionsArray : ArrayList<String>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(i: Int): Fragment {
            return fragment[i]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return optionsArray[position]
        }
    }


    fun updateHeaderBar() {
        // Clears earlier action views first, so calling this again (as handleBack does) does not
        // stack icons.
        headerBar.removeAllActionViews()
        val label = ConfigurationCache.WikisLabel
        headerBar.setActivityName(label, instance.get(), false, false, true)
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
    }


    fun updateUniversalComposeOptions() {
        // Passing false asks for the screen's compose actions. The compose button is hidden when
        // this yields none, and onTouch refreshes the list before each dialog.
        val optionsSet: Array<String> = Utility.getAppsRelatedShareActions(instance.get(), "Wikis", false)
        composeOptions = ArrayList(listOf(*optionsSet))
        if (composeOptions!!.isNotEmpty()) {
            findViewById<TextAwesome>(R.id.compose_btn).show()
        } else {
            findViewById<TextAwesome>(R.id.compose_btn).hide()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Request Code$requestCode", "Result Code$resultCode")
        // Only request 1000 with RESULT_OK is handled here. The pinned tab rebuilds its list; any
        // other tab only refreshes the inherited adapter. Other request codes go to the parent.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                val fragment = getCurrentFragment()
                if (fragment is PinnedWikiFragment) {
                    fragment.buildListView()
                } else
                    adapter?.notifyDataSetChanged()
            }

        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // While the search or project overlay is showing, back closes the overlay and returns
        // false so the event is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
            handleBack()
            return false
        }


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open or opening drawer is closed instead of leaving the screen
            val status: Int? = mMenuDrawer?.getDrawerState()
            // The open and opening states close the drawer; any other state, including null
            // when there is no drawer, falls through to leaving the screen.
            if (status == MenuDrawer.STATE_OPEN || status == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu()
            } else {
                // When the domain's landing page is not the wiki screen, the drawer selection and
                // active screen are set back to the position stored under "WIKI" before closing.
                if (!landingPage.equals("WIKI", ignoreCase = true)) {
                    val wiki = mPrefs!!.getInt("WIKI", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(wiki)
                    Utility.setActiveScreenPosition(instance.get(), wiki)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }

        return false
    }

    override fun onClick(v: View?) {

        super.onClick(v)

        // Only views tagged with a Post act here. The detail screen opens with type 3 and
        // post_type "W", and a null post name becomes an empty title.
        if (v!!.tag is Post) {
            val post: Post = v.tag as Post
            val intent = Intent(instance.get(), NewReaderPostDetailActivity::class.java)
            intent.putExtra("id", post.id)
            intent.putExtra("type", 3)
            intent.putExtra("post_type", "W")
            intent.putExtra("isFromLink", true)
            intent.putExtra("headertitle", post.name ?: "")
            intent.putExtra("showHeaderBar", true)
            isActivityPerformed = true
            startActivity(intent)
        }
    }


    /**
     * Reads the live pager position and returns that page from the adapter's list; it does not
     * look at the overlay container.
     */
    fun getCurrentFragment(): BaseWikiListFragment {
        return viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseWikiListFragment
    }

    fun getSearchQuery(): String {
        return headerBar.searchQuery()
    }

    override fun cacheModified(data: MTransaction?): MResponse {
        // The parent sees every transaction first; nothing here runs once it reports the response
        // as handled.
        val response = super.cacheModified(data)

        val extra = data!!.extraInfo
        val requestType = data.requestType

        val msg: Message
        if (!response.isHandled) {
            if (response.isError) {
                ProgressDialogHandler.dismiss(this, DIALOG)

                var errorRsp: String? = response.errorString
                // An error code of "1003" clears the error text, so no error message is posted for
                // type 297 and the other types carry null.
                if (response.code != null) {
                    if (response.code.trim { it <= ' ' }.isNotEmpty() && response.code.equals("1003", ignoreCase = true)) {
                        errorRsp = null
                    }
                }

                when (requestType) {
                    // Type 297 is the search sent by searchOnServer. A non-empty error is posted
                    // as a what = -1 message before the what = 2 message; handleUI's what = 2
                    // branch acts only on arg1 -129, so that message only hides the progress
                    // loader.
                    297 -> {
                        if (errorRsp != null && errorRsp.trim { it <= ' ' }.isNotEmpty()) {
                            val mEngageHandler = mHandler.obtainMessage(-1, 0, 0, errorRsp)
                            mHandler.sendMessage(mEngageHandler)
                        }
                        msg = mHandler.obtainMessage(2, requestType, 4)
                    }


                    390 -> {
                        // arg2 is 4 on failure and 3 on success; the message object is the cached
                        // post looked up by the transaction's extra info.
                        msg = mHandler.obtainMessage(1, requestType, 4, Cache.masterPostList.get(extra))
                    }

                    175, 177, 183, 184, 185, 384 -> {
                        msg = mHandler.obtainMessage(1, requestType, 4, errorRsp)
                    }

                    else -> return response

                }

            } else {
                when (requestType) {

                    297 -> {
                        // Unlike the other messages, arg1 holds 3 and arg2 holds the request type,
                        // the order handleUI tests for search results.
                        val newMsg = mHandler.obtainMessage(1, 3, requestType, data.extraInfo.toString())
                        mHandler.sendMessage(newMsg)
                        return response
                    }

                    390 -> msg = mHandler.obtainMessage(1, requestType, 3, Cache.masterPostList.get(extra))

                    175, 177, 183, 184, 185, 384 -> msg = mHandler.obtainMessage(1, requestType, 3, data.extraInfo)

                    // A message is posted only when extra info is present. It reaches handleUI as
                    // what = 2 with arg1 = -129, which passes it to the visible list fragment.
                    569, 385, 386, 387, 393 -> {

                        if (data.extraInfo != null) {
                            msg = mHandler.obtainMessage(2, -129, requestType)
                            mHandler.sendMessage(msg)
                        }
                        return response
                    }
                    else -> return response
                }
            }
            // Only the branches that assigned msg without returning reach this single send.
            mHandler.sendMessage(msg)
        }

        return response
    }


    override fun handleUI(msg: Message?) {
        // Runs for every message, including what = 2 messages that match nothing below.
        headerBar.hideProgressLoaderInUI()
        when (msg!!.what) {

            1 -> {
                // List replies go to the project fragment while the overlay is visible, or else to
                // the current tab. A pending sub-page request takes the reply instead and
                // refreshes the current tab.
                if (msg.arg1 == 177 || msg.arg1 == 183 || msg.arg1 == 185 || msg.arg1 == 184 || msg.arg1 == 390 || msg.arg1 == 384) {

                    if (!isSubPageRequest) {
                        headerBar.hideProgressLoaderInUI()
                        val fragment: BaseWikiListFragment
                        if (findViewById<FrameLayout>(R.id.wikiContainer).visibility != View.VISIBLE)
                            fragment = getCurrentFragment()
                        else
                            fragment = supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment

                        fragment.handleUI(msg)

                    } else {
                        isSubPageRequest = false
                        val fragment: BaseWikiListFragment = getCurrentFragment()
                        fragment.setListData(true)
                    }
                    return
                }

                // Search success arrives as arg1 3 with arg2 297, and the result text goes to the
                // search fragment. The force-unwrap expects that fragment to be attached.
                if (msg.arg2 == 297) {
                    if (msg.arg1 == 3) {
                        val searchWikiFragment = supportFragmentManager.findFragmentByTag("SearchWikiFragment")!!
                        (searchWikiFragment as SearchWikiFragment).setServerData(msg.obj.toString())
                    }
                    return
                }

                // Type 175 is always given to the project fragment, whichever view is visible.
                if (msg.arg1 == 175) {
                    (supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment).handleUI(msg)
                    return
                }
            }

            2 -> {
                // Uses the project fragment when the overlay shows and that tag is found, or else
                // the current tab. A what = 2 message whose arg1 is not -129 stops here.
                if (msg.arg1 == -129) {
                    val fragment: BaseWikiListFragment
                    if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE)
                        fragment = (supportFragmentManager.findFragmentByTag("wikis_of_project") as? BaseWikiListFragment) ?: getCurrentFragment()
                    else
                        fragment = getCurrentFragment()
                    fragment.handleUI(msg)
                }
                return
            }

            -129 -> {

                when (msg.arg1) {

                    // Comes from UIStale(569). The list is refreshed from local data with
                    // setListData(true) and not handed the message.
                    569 -> {
                        headerBar.hideProgressLoaderInUI()
                        val fragment: BaseWikiListFragment
                        if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE)
                            fragment = (supportFragmentManager.findFragmentByTag("wikis_of_project") as? BaseWikiListFragment) ?: getCurrentFragment()
                        else
                            fragment = getCurrentFragment()

                        fragment.setListData(true)
                        return
                    }

                    // Comes from UIStale(537) and always refreshes the current tab, even when the
                    // overlay is visible.
                    537 -> {
                        val fragment: BaseWikiListFragment = getCurrentFragment()
                        fragment.setListData(true)
                        return
                    }
                }
            }
            else -> {
                return
            }
        }
        // Reached only by what = 1 and what = -129 messages that no branch above returned on, such
        // as UIStale(567). All other what values end at the else branch.
        handleUiInParent(msg)
    }

    /**
     * Lets the parent's handleUI be called from outside this activity.
     */
    fun handleUiInParent(msg: Message) {
        super.handleUI(msg)
    }

    /**
     * Requests the sub pages of the given wiki.
     *
     * @param post selected post
     */
    fun onLoadSubItem(post: Post) {
        // Set before the request goes out, so the reply is sure to find the flag when handleUI
        // routes it.
        isSubPageRequest = true
        RequestUtility.getSubWikisById(instance.get(), post.id, instance.get(),0, 50)
    }

    override fun onMoreClick() {
        // Passing true asks for the full action list; the dialog opens straight away and the
        // force-unwraps expect both calls to return values.
        val actions: Array<String>? = Utility.getAppsRelatedShareActions(instance.get(), "Wikis", true)
        val screen: List<String>? = actions?.toList()
        Utility.openComposeDialog(instance.get(), ArrayList(screen!!))!!.show()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // The compose button fades from 1 to 0.5 on press and back on release or cancel. Its
        // options are refreshed on every release before the dialog opens.
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                MotionEvent.ACTION_UP -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    if (v.id == R.id.compose_btn) {
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(instance.get(), composeOptions).show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
            }
            // The touch is consumed for every view, including those passed to the parent's
            // onTouch.
            return true
        } else
            super.onTouch(v, event)
        return true
    }


    override fun hideComposeBtn() {
        // Alpha and visibility are both set, so showComposeBtn must restore both.
        findViewById<TextAwesome>(R.id.compose_btn).alpha = 0.0f
        findViewById<TextAwesome>(R.id.compose_btn).hide()

    }

    override fun showComposeBtn() {
        findViewById<TextAwesome>(R.id.compose_btn).alpha = 1.0f
        findViewById<TextAwesome>(R.id.compose_btn).show()

    }

    override fun UIStale(requestType: Int) {
        val msg: Message
        // Each stale signal becomes a what = -129 message with the type in arg1; handleUI branches
        // on arg1 only, so arg2 is not read. Other types go to the parent.
        if (requestType == 537) {
            msg = mHandler.obtainMessage(-129, requestType, requestType)
            mHandler.sendMessage(msg)
        }else if (requestType == 569) {
            msg = mHandler.obtainMessage(-129, requestType, -129)
            mHandler.sendMessage(msg)
        }  else if (requestType == 567) {
            msg = mHandler.obtainMessage(-129, requestType, -129)
            mHandler.sendMessage(msg)
        } else
            super.UIStale(requestType)
    }

    fun setFilterUI() {
        // Hooks this activity up as the toolbar's search listener; touching the search container
        // opens the search field.
        headerBar.setSearchBar(instance.get())
        MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
        MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
        findViewById<View>(R.id.searchContainer).setOnClickListener {
            headerBar.activateSearch()
        }
    }

    override fun getHintText(): String {
        // The hint is also written into the shared search box's text field, besides being
        // returned.
        val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.WikisLabel
        findViewById<View>(R.id.common_search_box_layout).findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    override fun filterQuery(searchQuery: String) {
        val adapterFragment = supportFragmentManager.findFragmentByTag("SearchWikiFragment")
        adapterFragment?.let {
            (adapterFragment as SearchWikiFragment).doFilter(searchQuery)
        }
    }

    override fun isSearchUIEnable(isEnable: Boolean) {
        if (isEnable) {
            // Reuses an attached search fragment by tag, or else makes a new one.
            val fragment = supportFragmentManager.findFragmentByTag("SearchWikiFragment") ?: SearchWikiFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.wikiContainer, fragment, "SearchWikiFragment")
                    .commit()
            // commit() runs later, so a new fragment has no view yet and is not refilled here;
            // only a reused fragment whose view exists is.
            if (fragment.view != null) {
                (fragment as SearchWikiFragment).setListData()
            }
            // Search mode hides the compose button, bottom navigation, search bar, tabs and pager,
            // and shows only the container. Turning it off reverses each step.
            hideComposeBtn()
            findViewById<TextAwesome>(R.id.compose_btn).hide()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()
            tabLayout.hide()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
            findViewById<FrameLayout>(R.id.wikiContainer).show()
        } else {
            showComposeBtn()
            findViewById<TextAwesome>(R.id.compose_btn).show()
            findViewById<RelativeLayout>(R.id.bottomNavigation).show()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
            tabLayout.show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
            findViewById<FrameLayout>(R.id.wikiContainer).hide()

        }
    }

    fun attachProjectFragment(post: Post) {
        // The project view takes over the same container used for search, so back, the home button
        // and message routing all treat it as the overlay.
        findViewById<FrameLayout>(R.id.wikiContainer).visibility = View.VISIBLE
        // Kept on the activity; the new project fragment is made with no arguments.
        projectID = post.id
        findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        supportFragmentManager.beginTransaction()
                .replace(findViewById<FrameLayout>(R.id.wikiContainer).id, ProjectWikiFragment.getInstance(), "wikis_of_project")
                .commit()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).visibility = View.GONE
        headerBar.setActivityName(post.name, this, true)
        findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()
    }

    override fun searchItem(searchKey: String) {
        // Writes the key into the toolbar's search field before running the same server search
        // that typing would.
        headerBar.setSearchQuery(searchKey)
        searchOnServer(searchKey)

    }

    override fun searchOnServer(newText: String) {
        // Every searched text is added to the recent hints, including repeats.
        RecentCache.recentlySearchHints.add(newText)
        val adapterFragment = supportFragmentManager.findFragmentByTag("SearchWikiFragment")
        // The search fragment, if attached, is told to show its searching state before the request
        // goes out.
        adapterFragment?.let {
            (adapterFragment as SearchWikiFragment).setServerSearchingHint()
        }
        // Sent as request type 297, first page, with the standard post and wiki count;
        // cacheModified and handleUI route the reply by that type.
        RequestUtility.searchProjectPostsOrWikis(instance.get(), null, instance.get(), 297, 1, Constants.SEARCH_COUNT_POST_WIKI, newText)
    }

    private fun handleBack() {

        // Hides the overlay without removing its fragment, so findFragmentByTag still finds it
        // later.
        findViewById<FrameLayout>(R.id.wikiContainer).visibility = View.GONE
        viewPager.visibility = View.VISIBLE

        updateHeaderBar()

        findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
        // The search bar comes back only while bottom navigation is on screen, so exiting this way
        // does not undo a hidden search mode layout.
        if (findViewById<RelativeLayout>(R.id.bottomNavigation).isShown) {
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // While the overlay is visible, any menu item, not only home, acts as back. Otherwise home
        // toggles the drawer and other items go to the parent.
        if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
            handleBack()

            return true
        } else if (item != null && item.itemId == android.R.id.home) {
            mMenuDrawer?.toggleMenu()
            return true
        } else
            return super.onOptionsItemSelected(item!!)
    }
}
