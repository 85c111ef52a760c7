package com.ms.engage.ui.trackers

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Trackers (forms): the "all" and "pinned" tabs, or, opened from a team ("projectId"), that team's
 * trackers. The filter box narrows the list on screen; the header sorts by name or by latest
 * activity. The tabs send their requests with this activity as listener and get the answers back
 * through handleUI.
 */
class TrackersListView : ProjectBaseActivity(), View.OnClickListener {

    lateinit var instance: WeakReference<TrackersListView>
    lateinit var headerBar: MAToolBar
    lateinit var settingPref: SharedPreferences
    var filterEditText: EditText? = null
    var currentHeader = 0
    /** Team whose trackers are listed; empty for the trackers of the whole company. */
    var projectIDLocal: String = ""
    /** 0 sorts by name, 1 by latest activity. */
    var sortInt = 0
    var configTrackerName: String = ConfigurationCache.TrackersLabel
    private val fragments = ArrayList<BaseTrackerFragment>()
    private val titles = ArrayList<String>()

    /** Text of the filter box. */
    val searchQuery: String?
        get() = filterEditText?.text?.toString()

    /** The tab on screen. */
    val currentFragment: BaseTrackerFragment?
        get() {
            if (fragments.isEmpty()) return null
            val pager = findViewById<ViewPager>(R.id.viewpager) ?: return fragments[0]
            return fragments[pager.currentItem]
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        settingPref = SettingPreferencesUtility.get(this)
        projectIDLocal = intent.getStringExtra("projectId") ?: ""
        sortInt = ConfigurationCache.trackerFilter
        if (projectIDLocal.isEmpty()) {
            setMenuDrawer(R.layout.trackers_list_view)
        } else {
            // Inside a team: the team's drawer (drawer_layout, nav_view with options_list_id) and
            // the join container the base class fills for non-members.
            setProjectMenuDrawer(R.layout.trackers_list_view, true)
        }
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        updateHeaderBar()

        filterEditText = findViewById(R.id.filter_edit_text)
        filterEditText!!.hint = getString(R.string.str_search_in) + " " + configTrackerName
        filterEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                currentFragment?.search(s?.toString()?.trim() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        if (projectIDLocal.isEmpty()) {
            fragments.add(AllTrackerFragment.instance)
            titles.add(getString(R.string.str_all_post, configTrackerName))
            fragments.add(PinnedTrackerFragment.getInstance())
            titles.add(getString(R.string.str_my_pinned))
        } else {
            fragments.add(ProjectTrackerFragment.getInstance())
            titles.add(configTrackerName)
        }
        val pager = findViewById<ViewPager>(R.id.viewpager)
        pager.offscreenPageLimit = fragments.size
        pager.adapter = PagerAdapter(supportFragmentManager)
        pager.addOnPageChangeListener(TabsPageChangeListener(this))
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        if (fragments.size > 1) {
            MAThemeUtil.setTabLayoutColor(this, tabLayout)
            tabLayout.setupWithViewPager(pager)
            currentHeader = settingPref.getInt("default_tracker_filter", 0).coerceIn(0, fragments.size - 1)
            pager.currentItem = currentHeader
        } else {
            tabLayout.visibility = View.GONE
        }
    }

    private fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        if (projectIDLocal.isEmpty()) {
            headerBar.setActivityName(configTrackerName, instance.get(), false, false, true)
            headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        } else {
            headerBar.setActivityName(intent.getStringExtra("projectName") ?: configTrackerName, instance.get(), true)
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, instance.get())
        }
        headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, instance.get())
    }

    fun showHideHeaderBarSortAction(show: Boolean) {
        headerBar.getViewByTag(R.drawable.sort_action)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** A team tracker list the user may not see: the team's join card instead. */
    fun setJointFragment() {
        val currentProject = project ?: return
        findViewById<View>(R.id.container)!!.visibility = View.VISIBLE
        attacheProjectJoinFragment(R.id.container, currentProject)
    }

    /** Sort by name or by latest activity; the choice is kept and the list asked again. */
    fun showSortPopup(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menu.add(0, 0, 0, R.string.str_sort_by_name).setCheckable(true).isChecked = sortInt == 0
        popup.menu.add(0, 1, 1, R.string.str_sort_by_activity).setCheckable(true).isChecked = sortInt != 0
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId != sortInt) {
                sortInt = item.itemId
                ConfigurationCache.trackerFilter = sortInt
                currentFragment?.onRefresh()
            }
            true
        }
        popup.show()
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.image_action_btn && v.tag == R.drawable.sort_action) {
            showSortPopup(v)
            return
        }
        if (v != null && v.id == R.id.image_action_btn && v.tag == R.drawable.main_menu_logo) {
            toggleDrawerLayoutNew()
            return
        }
        super.onClick(v)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // Errors carry their text; page answers (575 all, 576 pinned, 577 team) carry no
            // "nothing more" flag, so the tab keeps the one it has.
            val message = if (response.isError)
                mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString ?: "")
            else
                mHandler.obtainMessage(1, transaction.requestType, 3)
            mHandler.sendMessage(message)
        }
        return response
    }

    override fun handleUI(msg: Message) {
        val fragment = currentFragment
        if (msg.what == 1 && fragment != null && fragment.view != null) {
            fragment.handleUI(msg)
            // Pages, pins and unpins are drawn from the cache by the tab.
            if (msg.arg1 !in 575..577 && msg.arg1 != 579) fragment.setListData(true)
            return
        }
        super.handleUI(msg)
    }

    fun handleUiInParent(msg: Message) {
        super.handleUI(msg)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && projectIDLocal.isNotEmpty()) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
