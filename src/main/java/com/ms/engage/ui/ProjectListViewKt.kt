/*
 * Project list screen built on TeamBaseView. It supplies the team type "PRJ", the search hint, the
 * header-bar actions and a pager with a tab for the user's projects and a tab for all projects.
 * The back key either closes an open or opening drawer, or finishes the screen; before finishing
 * it restores the stored landing index when the landing page is not the project screen. The
 * selected project category is kept in Cache and mirrored to the settings preferences. The chosen
 * tab index goes to mPrefs under "project_filter" and is read back when the pager is built, so
 * mPrefs must be set before setupViewPager runs.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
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
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.menudrawer.MenuDrawer

class ProjectListViewKt : TeamBaseView() {
    override fun getWhichTeam(): String
        = "PRJ"

    public override fun getHintText(): String
        {
            // Besides returning the hint, this writes it into filter_edit_text, so every call also
            // applies it to the field.
            val string = getString(R.string.str_search_in) + " " + ConfigurationCache.ProjectLabel
            findViewById<TextView>(R.id.filter_edit_text).hint = string
            return string
        }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //To override back Button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val menuDrawer = mMenuDrawer as MenuDrawer
            val drawerState = menuDrawer.drawerState

            // Drawer is neither open nor opening
            if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {

                // The landing page is compared ignoring case. When it is not the project screen,
                // the drawer selection and active screen position are reset to the stored landing
                // index, or to Constants.DEFAULT_MODEL_POSITION if none is stored.
                if (!landingPage.equals(
                        "PROJECT",
                        ignoreCase = true
                    )
                ) {
                    val landingFeed = mPrefs!!.getInt(
                        "landing_page_index",
                        Constants.DEFAULT_MODEL_POSITION
                    )

                    MenuDrawer.setSelectedIndex(landingFeed)
                    Utility.setActiveScreenPosition(instance.get() as Context?, landingFeed)

                    isActivityPerformed = true

                }

                finish()
            } else {
                (mMenuDrawer as MenuDrawer).closeMenu()
            }
            // Back is consumed in both branches, so super.onKeyDown never receives it.
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {

            // exitApp runs only when showExitDialog returns false. The HOME key still falls
            // through to super.onKeyDown.
            if (!showExitDialog()) {
                exitApp()
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("", "onNewIntent $intent")
    }

    override fun searchOnServer(query: String) {
        // The query is recorded as a recent hint before the request goes out. The team type comes
        // from the whichTeam of currentFragment's parent activity, so currentFragment must be
        // non-null here.
        RecentCache.recentlySearchHints.add(query)
        RequestUtility.sendSearchProjectRequest(
            Utility.getTeamType(currentFragment!!.parentActivity!!.whichTeam),
            query,
            currentFragment!!.parentActivity,
            instance.get() as Context,
            false
        )
        val fragment =
            supportFragmentManager.findFragmentByTag("SearchTeamFragment")
        // Only a SearchTeamFragment attached under this exact tag is switched to its
        // server-searching hint. If none is attached, this step is skipped.
        if (fragment != null) {
            (fragment as SearchTeamFragment).setServerSearchingHint()
        }
    }

    override fun getFilterCatID(): String {
        return Cache.selectedProjectCategoryID
    }

    /**
     * Set the selected filter category ID to store in preference
     *
     * @param selectedCategoryID selectedCategoryID
     */
    public override fun setFilterCatId(selectedCategoryID: String?) {
        // The Cache value is set first, so getFilterCatID returns the new ID at once. commit
        // writes the preference synchronously, and a null ID removes the key, as
        // SharedPreferences.Editor does for null strings.
        Cache.selectedProjectCategoryID = selectedCategoryID
        val editor =
            SettingPreferencesUtility.get(this).edit()
        editor.putString(
            "selected_project_category_id",
            selectedCategoryID
        )
        editor.commit()
    }

    override fun updateHeaderBar() {
        this.headerBar!!.setActivityName(
            ConfigurationCache.ProjectLabel,
            instance.get() as AppCompatActivity?, false, false, true
        )

        // Existing action views are cleared before adding, so repeated calls do not stack
        // duplicate buttons.
        this.headerBar!!.removeAllActionViews()
        this.headerBar!!.setWhatsNewIcon(
            instance.get() as Activity?, Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
        // Guest users get no filter or add button. The add button also needs
        // AppManager.canCreateProject. The screen instance itself handles both clicks.
        if (!Engage.isGuestUser) {
            this.headerBar!!.setTextAwesomeButtonAction(
                R.drawable.feed_filter,
                R.string.far_fa_filter,
                instance.get() as View.OnClickListener?
            )
            if (AppManager.canCreateProject)
            {
                this.headerBar!!.setTextAwesomeButtonAction(
                    R.drawable.action_add,
                    R.string.far_fa_plus_circle,
                    instance.get() as View.OnClickListener?
                )
            }
        }
    }

    /**
     * To set adapter for view pager
     */
    override fun setupViewPager() {
        val fragmentManager =
            supportFragmentManager
        adapterPager = ViewPagerAdapter(fragmentManager)

        var fragment: Fragment = MyProjectFragment()
        // This single empty Bundle becomes the arguments of both tab fragments.
        var bundle = Bundle()

        fragment.setArguments(bundle)
        adapterPager!!.addFragment(
            fragment, String.format(
                getString(R.string.str_my_per),
                ConfigurationCache.ProjectPluralName
            )
        )

        // The "my" tab is always index 0. The "all" tab is added at index 1 only for non-guests,
        // and guests have the tab strip hidden.
        if (!Engage.isGuestUser) {
            fragment = AllProjectFragment()

            fragment.setArguments(bundle)
            adapterPager!!.addFragment(
                fragment, String.format(
                    getString(R.string.str_all_post),
                    ConfigurationCache.ProjectPluralName
                )
            )
        } else {
            val tabLayout = findViewById<TabLayout>(R.id.tabs)
            tabLayout.visibility = View.GONE
        }
        val viewPager: ViewPager = findViewById(R.id.viewpager)
        viewPager.setAdapter(adapterPager)
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Each tab change saves its position as the next default, hides the keyboard and
            // expands the tab layout.
            override fun onPageSelected(position: Int) {

                val mEditor: SharedPreferences.Editor = mPrefs!!.edit()
                mEditor.putInt("project_filter", position)
                mEditor.apply()

                Utility.hideKeyboard(instance.get() as Activity)
                expandTabLayout()
            }

        })

        // -1 marks that no tab has been saved yet.
        var tabPosition = mPrefs!!.getInt("project_filter", -1)


        if( tabPosition == -1 ) {
            // With no saved tab, an empty project cache opens the "all" tab. For example, a first
            // launch with no projects gives tabPosition 1, and otherwise it is 0.
            tabPosition = if (MATeamsCache.projects.isEmpty()) {
                1
            } else {
                0
            }
        }

        // The isAll and isMy flags override both the saved and the default choice, and isAll is
        // checked first.
        if (isAll) {
            tabPosition = 1
        } else if (isMy) {
            tabPosition = 0
        }
        viewPager.currentItem = tabPosition

    }
}
