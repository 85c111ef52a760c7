/*
 * Department screen built on TeamBaseView. It supplies the department category filter, the search
 * hint, the team code "DEP", a mine/all tab pager, header bar actions, back-key handling and
 * server search. The selected category is kept in both Cache and the settings preferences. The
 * chosen tab index is saved under "dept_filter" in mPrefs whenever the page changes, and
 * setupViewPager reads it back to pick the opening tab.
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

class DepartmentListViewKt : TeamBaseView() {
    override fun getFilterCatID(): String {
        return Cache.selectedDepartmentCategoryID
    }

    /**
     * Besides returning the hint, this writes it onto filter_edit_text, so it must run only after
     * that view is in the layout.
     */
    override fun getHintText(): String {
        val txtStr =
            getString(R.string.str_search_in) + " " + ConfigurationCache.DepartmentLabel
        (findViewById<View>(R.id.filter_edit_text) as TextView).hint = txtStr
        return txtStr
    }

    override fun getWhichTeam(): String? {
        return "DEP"
    }

    public override fun setFilterCatId(catId: String?) {
        // The value is held in memory and in preferences; commit() writes synchronously, so the
        // stored id is current before this returns.
        Cache.selectedDepartmentCategoryID = catId
        SettingPreferencesUtility.get(instance.get() as Context).edit()
            .putString("selected_department_category_id", catId).commit()
    }

    public override fun setupViewPager() {
        adapterPager = TeamBaseView.ViewPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        // Both fragments are given the same empty Bundle instance as their arguments.
        val myCol = MyDepartmentFragment()
        myCol.arguments = bundle
        adapterPager.addFragment(myCol, String.format(getString(R.string.str_my_per), ConfigurationCache.DepartmentPluralName))
        // Guests get only the "my" page, and the tab strip is hidden.
        if (!Engage.isGuestUser) {
            val allFolderFragment = AllDepartmentFragment()
            allFolderFragment.arguments = bundle
            adapterPager.addFragment(allFolderFragment, String.format(getString(R.string.str_all_post), ConfigurationCache.DepartmentPluralName))
            MAThemeUtil.setTabLayoutColor(instance.get()!! as Context, findViewById<View>(R.id.tabs) as TabLayout)
        } else {
            (findViewById<View>(R.id.tabs) as TabLayout).visibility = View.GONE
        }
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).adapter = adapterPager
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Each tab switch saves the index so the next setupViewPager can restore it, and hides
            // the keyboard.
            override fun onPageSelected(position: Int) {
                val editor = mPrefs!!.edit()
                editor.putInt("dept_filter", position)
                editor.apply()
                Utility.hideKeyboard(instance.get() as Activity)
                expandTabLayout()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // No stored tab yet: open "all" when the user has no departments
        var selectedFilterIndex = mPrefs!!.getInt("dept_filter", -1)
        // With nothing stored, an empty MATeamsCache.projects gives 1 (the "all" tab); any
        // projects give 0.
        if (selectedFilterIndex == -1) selectedFilterIndex = if (MATeamsCache.projects.isEmpty()) 1 else 0
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).currentItem = if (!isAll) {
            if (isMy) 0 else mPrefs!!.getInt("dept_filter", selectedFilterIndex)
        } else 1
    }

    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.DepartmentLabel, (instance.get() as AppCompatActivity), false, false, true)
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(instance.get() as Activity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get() as View.OnClickListener)
        //For 13.2 android should not create department if it is a guest user.
        if (!Engage.isGuestUser && AppManager.canCreateDepartment && Utility.isServerVersion13_2(instance.get() as Context)) headerBar!!.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get() as View.OnClickListener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open or opening drawer and consumes the key without leaving the
            // screen.
            val state = mMenuDrawer.drawerState
            if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu()
                return true
            }

            // When departments are not the landing page, the menu selection and active screen are
            // reset to the saved landing index before finishing. The default is
            // Constants.DEFAULT_MODEL_POSITION.
            if (!landingPage.equals("department", ignoreCase = true)) {
                val index = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(index)
                Utility.setActiveScreenPosition(instance.get() as Context, index)
                isActivityPerformed = true
            }
            finish()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // exitApp runs only when showExitDialog returns false; the key is then still passed to
            // super.
            if (!showExitDialog()) exitApp()
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun searchOnServer(query: String) {
        // The query is kept in recent search hints before the server request is sent.
        RecentCache.recentlySearchHints.add(query)
        val whichTeam = Utility.getTeamType(currentFragment.parentActivity.whichTeam)
        RequestUtility.sendSearchProjectRequest(whichTeam, query, currentFragment.parentActivity, instance.get() as Context, false)
        (getSupportFragmentManager().findFragmentByTag("SearchTeamFragment") as SearchTeamFragment?)?.setServerSearchingHint()
    }
}
