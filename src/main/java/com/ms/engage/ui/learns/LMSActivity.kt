/*
 * Holds a fixed list of tab fragments in a non-swipeable pager. For a user these are my learning
 * and the catalog, certificates and transcripts when the server version check passes, and my
 * staff; inside a team there is one team tab. updateHeaderBar rebuilds the toolbar whenever the
 * tab, the search or the section overlay changes. Two containers cover the pager: learnContainer
 * holds the search results and container holds a section's full list. cacheModified turns
 * unhandled answers into handler messages carrying the request type and a success or error code,
 * and handleUI routes each to the search, the section list or the tab it belongs to.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.learns.adapters.OnCourseCategoryListener
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.ui.learns.fragments.AllCourseFragment
import com.ms.engage.ui.learns.fragments.BaseCourseCatalogFragment
import com.ms.engage.ui.learns.fragments.BaseSectionLearningFragment
import com.ms.engage.ui.learns.fragments.CourseCatalogFragment
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment
import com.ms.engage.ui.learns.fragments.MyLearningFragment
import com.ms.engage.ui.learns.fragments.MyStaffLearningFragment
import com.ms.engage.ui.learns.fragments.MyTranscriptsFragment
import com.ms.engage.ui.learns.fragments.TeamLearningFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Learning: the user's courses, the course catalog, certificates, transcripts and the learning of
 * the people they manage; opened from a team ("projectId"), the team's courses. The header searches
 * the catalog on the server and, on the certificates tab, filters them by status. The tabs send
 * their requests with this activity as listener; answers go back to the tab on screen.
 */
class LMSActivity : ProjectBaseActivity(), View.OnClickListener, OnViewAllCourse, OnCourseCategoryListener, SearchBarListener,
    RecentItemClick {

    /**
     * Weak handle passed to the toolbar, requests and listeners instead of the activity itself.
     */
    lateinit var instance: WeakReference<LMSActivity>
    lateinit var headerBar: MAToolBar
    /** Set until the first landing decided between "my learning" and the catalog. */
    var firstTimeLandingPage = true
    /** Status picked in the certificate filter dialog: "all", "expiring_soon" or "expired". */
    @JvmField var statusFilter: String = Cache.selectedCertificateFilter
    /** The certificate filter the dialog's OK applies. */
    val pendingCertificateFilter: String
        get() = statusFilter
    /**
     * Empty for the user's own learning; a team id changes the drawer, the tabs, the header and
     * what home does.
     */
    private var teamId = ""
    /**
     * Parallel to titles, index for index. The pager adapter serves these same instances, and
     * handleUI finds tabs in this list by type.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /** The tab on screen, or the search results while searching. */
    val currentFragment: Fragment?
        get() {
            // While searching, the search fragment counts as current even though the pager stays
            // underneath, so the header follows it.
            if (isSearchOpen()) return supportFragmentManager.findFragmentByTag(SearchCourseFragment.TAG)
            if (fragments.isEmpty()) return null
            // The pager's adapter mirrors this list, so its current item indexes it directly.
            return fragments[findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem]
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        teamId = intent.getStringExtra("projectId") ?: ""
        if (teamId.isEmpty()) {
            setMenuDrawer(R.layout.lms_activity)
        } else {
            // Inside a team: the team's drawer (drawer_layout, nav_view with options_list_id).
            setProjectMenuDrawer(R.layout.lms_activity, true)
        }
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))

        if (teamId.isEmpty()) {
            fragments.add(MyLearningFragment())
            titles.add(getString(R.string.str_my_learning))
            fragments.add(CourseCatalogFragment())
            titles.add(getString(R.string.str_course_catalog))
            // With the check the personal pager has five tabs, without it three.
            if (Utility.isServerVersion14_4(this)) {
                fragments.add(MyCertificatesFragment())
                titles.add(getString(R.string.str_certificates))
                fragments.add(MyTranscriptsFragment())
                titles.add(getString(R.string.str_transcripts))
            }
            fragments.add(MyStaffLearningFragment())
            titles.add(getString(R.string.str_my_staff))
        } else {
            // The team tab gets the team id as its "projectId" argument.
            fragments.add(TeamLearningFragment().apply { arguments = Bundle().apply { putString("projectId", teamId) } })
            titles.add(ConfigurationCache.LearnsLabel)
        }
        val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
        // A limit equal to the tab count makes the pager create every tab's page, not just the
        // neighbours of the one shown. This lets handleUI refresh the catalog or transcripts while
        // another tab is on screen.
        pager.offscreenPageLimit = fragments.size
        pager.adapter = PagerAdapter(supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // A single team tab needs no tab strip.
        if (fragments.size > 1) {
            MAThemeUtil.setTabLayoutColor(this, tabLayout)
            tabLayout.setupWithViewPager(pager)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    pager.currentItem = tab.position // this listener runs before the pager's own
                    // Runs after the pager has moved, so currentFragment already names the new
                    // tab.
                    updateHeaderBar()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        } else {
            tabLayout.visibility = View.GONE
        }
        if (intent.getBooleanExtra("IS_FROM_LINK", false)) {
            // the tab a learn link names (MAIntentChooserActivity), -1 the last (My staff)
            val linked = PulsePreferencesUtility.get(this).getInt("LMS_SELECTED_POS", 0)
            // -1 opens the last tab and other values are clamped; with three tabs, 3 becomes 2 and
            // -1 also becomes 2.
            pager.currentItem = if (linked == -1) fragments.size - 1 else linked.coerceIn(0, fragments.size - 1)
        }
        updateHeaderBar()
        findViewById<View>(R.id.searchContainer)?.setOnClickListener(LMSSearchClickListener(this))
    }

    fun updateHeaderBar() {
        // Clearing first lets this run on each tab switch or overlay close without stacking
        // buttons.
        headerBar.removeAllActionViews()
        if (teamId.isEmpty()) {
            headerBar.setActivityName(ConfigurationCache.LearnsLabel, instance.get(), false, false, true)
            headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        } else {
            // Falls back to the learning label when no "projectName" extra came.
            headerBar.setActivityName(intent.getStringExtra("projectName") ?: ConfigurationCache.LearnsLabel, instance.get(), true)
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, instance.get())
        }
        headerBar.setSearchBar(instance.get())
        // The filter button appears only on the certificates tab; onClick recognises it by the
        // feed_filter tag.
        if (currentFragment is MyCertificatesFragment)
            headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get())
    }

    /** Certificates by status; OK applies the choice (CertificateFilterDialogListener). */
    private fun showCertificateFilter() {
        // Keys are in the order of the labels below, so a key's index is the checked row; a key
        // not in the list checks row 0, "all".
        val keys = arrayOf("all", "expiring_soon", "expired")
        // Starts from the applied filter each time, whatever statusFilter held before.
        statusFilter = Cache.selectedCertificateFilter
        AlertDialog.Builder(this)
            .setTitle(R.string.str_filter)
            .setSingleChoiceItems(
                arrayOf(getString(R.string.all), getString(R.string.str_expiring_soon), getString(R.string.str_expired)),
                keys.indexOf(statusFilter).coerceAtLeast(0), LMSStatusFilterListener(this)
            )
            .setPositiveButton(R.string.ok, CertificateFilterDialogListener(this))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onClick(v: View?) {
        // The filter and menu buttons share one view id, so the tag tells them apart.
        if (v != null && v.id == R.id.image_action_btn && v.tag == R.drawable.feed_filter) {
            showCertificateFilter()
            return
        }
        if (v != null && v.id == R.id.image_action_btn && v.tag == R.drawable.main_menu_logo) {
            // Only the team header adds the main_menu_logo button, so this opens the team drawer.
            toggleDrawerLayoutNew()
            return
        }
        super.onClick(v)
    }

    /** A section's "view all": the whole section over the tabs, closed with back. */
    override fun onViewAllClick(model: LearnSectionModel) {
        val fragment = AllCourseFragment().apply {
            arguments = Bundle().apply {
                putString("sectionKey", model.keyName)
                putBoolean("showSearch", true)
            }
        }
        // Shown here and hidden again in closeViewAll, which also restores the tab header.
        findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        // The tag lets closeViewAll and handleUI find this fragment later.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, AllCourseFragment.TAG).commit()
        headerBar.removeAllActionViews()
        // While the list is open, the header holds only the section name with a back arrow.
        headerBar.setActivityName(model.name, instance.get(), true)
    }

    /** A category picked in the catalog: the catalog tab, filtered to that category. */
    override fun onItemViewClick(model: CourseCategoryModel) {
        // Stored in the cache before the catalog refreshes, even when there is no catalog tab.
        Cache.selectedCourseCategoryID = model.id
        val index = fragments.indexOfFirst { it is CourseCatalogFragment }
        // A team has no catalog tab, so nothing more happens.
        if (index < 0) return
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = index
        val catalog = fragments[index] as CourseCatalogFragment
        // A catalog whose view does not exist yet is not refreshed here.
        if (catalog.view != null) catalog.onRefresh()
    }

    /**
     * True when a section list was open and has been closed, so back and home stop there.
     */
    private fun closeViewAll(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag(AllCourseFragment.TAG) ?: return false
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        updateHeaderBar()
        return true
    }

    /**
     * Search counts as open while its container is visible; a missing container counts as closed.
     */
    private fun isSearchOpen(): Boolean = findViewById<View>(R.id.learnContainer)?.visibility == View.VISIBLE

    override fun getHintText(): String = getString(R.string.str_search_in) + " " + ConfigurationCache.lmsCourseLabelPlural

    override fun isSearchUIEnable(isVisible: Boolean) {
        val container = findViewById<FrameLayout>(R.id.learnContainer)
        if (isVisible) {
            // An existing search fragment is reused, keeping its results across closing and
            // reopening.
            val fragment = supportFragmentManager.findFragmentByTag(SearchCourseFragment.TAG) ?: SearchCourseFragment()
            supportFragmentManager.beginTransaction().replace(R.id.learnContainer, fragment, SearchCourseFragment.TAG).commit()
            findViewById<View>(R.id.tabs).visibility = View.GONE
            findViewById<View>(R.id.viewpager).visibility = View.GONE
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
            // The tab strip comes back only when there is more than one tab, as in onCreate.
            findViewById<View>(R.id.tabs).visibility = if (fragments.size > 1) View.VISIBLE else View.GONE
            findViewById<View>(R.id.viewpager).visibility = View.VISIBLE
            updateHeaderBar()
        }
    }

    /**
     * Filters the results already shown, and only when the search fragment's view exists.
     */
    override fun filterQuery(searchQuery: String) {
        (supportFragmentManager.findFragmentByTag(SearchCourseFragment.TAG) as? SearchCourseFragment)
            ?.takeIf { it.view != null }?.filterSearch(searchQuery)
    }

    override fun searchOnServer(query: String) {
        // The query enters the recent hints when it is sent, before any answer.
        RecentCache.recentlySearchHints.add(query)
        (supportFragmentManager.findFragmentByTag(SearchCourseFragment.TAG) as? SearchCourseFragment)
            ?.takeIf { it.view != null }?.setServerSearchingHint()
        // Asks for the first page; the answer arrives as request 673.
        RequestUtility.searchCourses(instance.get(), query, 1)
    }

    override fun searchItem(searchKey: String) {
        // Putting the key in the header also makes handleUI accept its results, which are matched
        // against the header query.
        headerBar.setSearchQuery(searchKey)
        searchOnServer(searchKey)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            if (response.isError && !response.errorString.isNullOrBlank())
                // A non-blank error text goes to the base handler as what -1; the what 1 message
                // below is still sent.
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString))
            var extra: Any? = null
            if (transaction.requestType == 673 && !response.isError) {
                // "key|page": the found courses of that search page.
                val parts = transaction.extraInfo.toString().split("|")
                val data = (transaction.mResponse.response?.get("data") as? HashMap<*, *>)?.get("courses")
                val list = ArrayList<LearnModel>()
                // Entries that are not LearnModel are dropped, and missing courses give an empty
                // list.
                if (data is ArrayList<*>) data.filterIsInstance<LearnModel>().forEach { list.add(it) }
                extra = arrayOf(parts[0], list, if (parts.size > 1 && parts[1] == "1") "1" else "0")
            }
            if (transaction.requestType == 662 && !response.isError) {
                // a page of no transcripts: the list asks for no further page
                val data = transaction.mResponse.response?.get("data") as? HashMap<*, *>
                // True when the page has no transcripts list or an empty one.
                extra = (data?.get("transcripts") as? ArrayList<*>).isNullOrEmpty()
            }
            // Every unhandled answer is posted as what 1, with the request type in arg1 and 4 for
            // an error or 3 otherwise in arg2. obj is null except for successful 673 and 662
            // answers.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3, extra))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            if (msg.arg1 == 673) {
                val search = supportFragmentManager.findFragmentByTag(SearchCourseFragment.TAG) as? SearchCourseFragment
                val result = msg.obj as? Array<*>
                // Answers for a query other than the one now in the header are dropped, for
                // example a late answer for "ja" after "java" was sent.
                if (search?.view != null && result != null && result[0] == headerBar.searchQuery())
                    @Suppress("UNCHECKED_CAST")
                    search.setSearchResult(result[0] as String, result[1] as ArrayList<LearnModel>, result[2] as String)
                return
            }
            (supportFragmentManager.findFragmentByTag(AllCourseFragment.TAG) as? AllCourseFragment)
                ?.takeIf { it.view != null }?.setListData(true)
            // the catalog's pages and the transcripts answer their own tab, which loads them before it is shown
            val answered = if (msg.arg1 == 594) fragments.firstOrNull { it is CourseCatalogFragment }
                else if (msg.arg1 == 662) fragments.firstOrNull { it is MyTranscriptsFragment } else currentFragment
            // Error answers (arg2 4) refresh the list as well; arg2 is not read here.
            when (val fragment = answered) {
                is BaseSectionLearningFragment -> if (fragment.view != null) fragment.setListData(true)
                is BaseCourseCatalogFragment -> if (fragment.view != null) fragment.setListData(true)
                is MyCertificatesFragment -> if (fragment.view != null) fragment.setListData(true)
                is MyTranscriptsFragment -> if (fragment.view != null) {
                    // Only a successful transcripts answer carries a Boolean; an error leaves
                    // isGotZero as it was.
                    if (msg.obj is Boolean) fragment.isGotZero = msg.obj as Boolean
                    fragment.setListData(true)
                }
                is MyStaffLearningFragment -> if (fragment.view != null) fragment.setListData(true)
            }
            // Messages with what 1 never reach the base handler.
            return
        }
        super.handleUI(msg)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While searching, any menu item, home included, just closes the search.
        if (isSearchOpen()) {
            headerBar.cancelSearchView()
            return true
        }
        if (item.itemId == android.R.id.home) {
            // Home closes an open section list before anything else.
            if (closeViewAll()) return true
            // In a team, home leaves the activity; for a user it goes to the base handling.
            if (teamId.isNotEmpty()) {
                isActivityPerformed = true
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Back closes the search and the section list first.")
    override fun onBackPressed() {
        if (isSearchOpen()) {
            headerBar.cancelSearchView()
            return
        }
        if (closeViewAll()) return
        isActivityPerformed = true
        super.onBackPressed()
    }

    /**
     * Only the tab on screen is resumed; the other tabs stay at the started state.
     */
    private inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
        /**
         * Titles come from the parallel list filled in onCreate.
         */
        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
