/*
 * Specializes the shared team list screen for groups by filling in the hooks TeamBaseView calls:
 * search hint, category filter, team type "GRP", server search, header actions, the tab pager and
 * back-key handling. The pager holds a My tab and, for non-guests, an All tab. The chosen tab is
 * saved under the "group_filter" preference and restored whenever the pager is built. The selected
 * group category lives in Cache.selectedGroupCategoryID: setFilterCatId writes it and
 * getFilterCatID reads it back. Every cast of instance.get() here needs that object to be an
 * Activity, an AppCompatActivity and a View.OnClickListener, or the cast throws.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

class GroupListViewKt : TeamBaseView() {

    /**
     * Sets the hint on the filter field as a side effect, then returns that same text: the
     * search-in prefix, a space, then the group label.
     */
    override fun getHintText(): String
        {
            val filter = getString(R.string.str_search_in) + " " + ConfigurationCache.GroupLabel
            findViewById<TextView>(R.id.filter_edit_text).setHint(filter)
            return filter
        }

    override fun getFilterCatID(): String
        = Cache.selectedGroupCategoryID

    override fun getWhichTeam(): String?
        = "GRP"

    /**
     * Records the query among recent hints before the request is sent. The team type comes from
     * whichTeam of the current fragment's parent activity.
     */
    override fun searchOnServer(query: String) {
        RecentCache.recentlySearchHints.add(query)
        RequestUtility.sendSearchProjectRequest(
            Utility.getTeamType(currentFragment.parentActivity.whichTeam),
            query,
            currentFragment.parentActivity, instance.get() as Context,
            false
        )
        // The search fragment is looked up by tag and switched to its server-searching hint only
        // if it is attached. The request is sent either way.
        val fragment = supportFragmentManager
            .findFragmentByTag("SearchTeamFragment")
        if (fragment != null) {
            (fragment as SearchTeamFragment).setServerSearchingHint()
        }
    }

    override fun updateHeaderBar() {
        headerBar!!.setActivityName(
            ConfigurationCache.GroupLabel,
            instance.get() as AppCompatActivity?, false, false, true
        )
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(
            instance.get() as Activity,
            Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
        // Guests get only the title and the what's-new icon. Other users get the filter button,
        // plus the add button when AppManager.canCreateGroup is true. Both buttons use the
        // activity as click listener.
        if (!Engage.isGuestUser) {
            headerBar!!.setTextAwesomeButtonAction(
                R.drawable.feed_filter,
                R.string.far_fa_filter,
                instance.get() as View.OnClickListener
            )
            if (AppManager.canCreateGroup) {
                headerBar!!.setTextAwesomeButtonAction(
                    R.drawable.action_add,
                    R.string.far_fa_plus_circle,
                    instance.get() as View.OnClickListener
                )
            }
        }
    }

    override fun setupViewPager() {
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        val myFragment: MyGroupFragment = MyGroupFragment()
        myFragment.setArguments(bundle)
        adapterPager.addFragment(
            myFragment,
            String.format(getString(R.string.str_my_per), ConfigurationCache.GroupPluralName)
        )
        // Guests get a single My tab and the tab strip is hidden. Other users also get the All tab
        // at index 1. Both fragments share the one empty Bundle as arguments.
        if (!Engage.isGuestUser) {
            val allFragment: AllGroupFragment = AllGroupFragment()
            allFragment.setArguments(bundle)
            adapterPager.addFragment(
                allFragment,
                String.format(getString(R.string.str_all_post), ConfigurationCache.GroupPluralName)
            )
            MAThemeUtil.setTabLayoutColor(
                instance.get()!! as Context,
                findViewById<TabLayout>(R.id.tabs)
            )
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager).setAdapter(adapterPager)
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each tab switch saves the new index under "group_filter", so the next setupViewPager
            // reopens that tab.
            override fun onPageSelected(position: Int) {
                val editor = mPrefs!!.edit()
                editor.putInt("group_filter", position)
                editor.apply()
                Utility.hideKeyboard(instance.get() as Activity)
                expandTabLayout()
            }
        })
        // This is the fallback when nothing is stored: index 1 (All) if MATeamsCache.projects is
        // empty, else 0 (My). For example, a first launch with no projects gives position 1.
        var position = mPrefs!!.getInt("group_filter", -1)
        if (position == -1) {
            position = if (MATeamsCache.projects.isEmpty()) 1 else 0
        }
        // isAll() and isMy() take precedence over the saved index. The fallback above applies only
        // while "group_filter" is unset.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(
            if (isAll()) 1 else if (isMy()) 0 else mPrefs!!.getInt("group_filter", position)
        )
    }

    /**
     * Persists with commit, which writes synchronously, unlike the apply used for the tab index.
     */
    override fun setFilterCatId(selectedCategoryID: String?) {
        Cache.selectedGroupCategoryID = selectedCategoryID
        val editor = SettingPreferencesUtility.get(this).edit()
        editor.putString("selected_group_category_id", selectedCategoryID)
        editor.commit()
    }

    /**
     * Back is always consumed. An open or opening drawer is closed. Otherwise, unless the landing
     * page is GROUP, the menu selection and active screen are reset to the saved
     * landing_page_index, and then the activity finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState = mMenuDrawer.drawerState
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu()
            } else {
                if (!landingPage.equals("GROUP", ignoreCase = true)) {
                    var groupPos = mPrefs!!.getInt(
                        "landing_page_index",
                        Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(groupPos)
                    Utility.setActiveScreenPosition(instance.get() as Context, groupPos)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }
        // Home calls exitApp only when showExitDialog returns false. Every key other than back
        // still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_HOME && !showExitDialog()) {
            exitApp()
        }
        return super.onKeyDown(keyCode, event)
    }
}
