/*
 * Lets the user split feed kinds between a primary and a secondary tab, then saves the split.
 * onCreate builds a two-page pager with one list fragment per tab, wires the two header buttons to
 * it and, when online, requests the current split. The lists live in Cache.primaryConfigItems and
 * Cache.secondaryConfigItems, which the fragments edit and the button counts read. Replies reach
 * cacheModified, which posts them to the handler; handleUI then either closes the screen after a
 * save or redraws both pages from the cache. isDirty, part of UpdateCount, decides whether the
 * save action is shown.
 */
package com.ms.engage.ui.feed.setting

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Which feed kinds go to the primary tab and which to the secondary one
 * (v2/feeds/get_primary_secondary_list.json). Rows are moved between the two lists by the list
 * fragments; "Save" sends both lists (save_primary_secondary_config.json) and returns RESULT_OK.
 */
class FeedTabConfigurationScreen : EngageBaseActivity(), UpdateCount {

    companion object {
        /**
         * Request types compared with transaction.requestType in cacheModified and carried as arg1
         * of the handler message into handleUI.
         */
        private const val GET_CONFIG = 583
        private const val SAVE_CONFIG = 584
    }

    /**
     * Assigned first in onCreate; the toolbar and both request calls receive instance.get().
     */
    lateinit var instance: WeakReference<FeedTabConfigurationScreen>
    private lateinit var headerBar: MAToolBar
    /** Unsaved moves; setting it refreshes the header so the save action shows. */
    override var isDirty = false
        set(value) {
            field = value
            // Without the guard, a change made before onCreate builds the toolbar would throw on
            // the unset lateinit property; the first counts are then drawn by the
            // updatedHeaderCount call in onCreate.
            if (::headerBar.isInitialized) updatedHeaderCount()
        }

    fun getHeaderBar(): MAToolBar = headerBar

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feed_tab_config_layout)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(getString(R.string.str_tab_configuration), instance.get(), true)

        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
        // Page 0 holds the primary list and page 1 the secondary one.
        viewPager.adapter = ConfigPagerAdapter(supportFragmentManager)
        findViewById<View>(R.id.select_team_btn).setOnClickListener(SelectTeamTabListener(this))
        findViewById<View>(R.id.select_people_btn).setOnClickListener(SelectPeopleTabListener(this))
        // The buttons first show whatever the cache holds; the counts are redrawn once the load
        // reply is handled.
        selectTeamTab()
        updatedHeaderCount()

        // Offline, no request is sent and no loader is shown, so the pages keep the cached lists.
        if (Utility.isNetworkAvailable(this)) {
            headerBar.showProgressLoaderInUI()
            RequestUtility.getFeedConfiguration(instance.get())
        }
    }

    /** Counts on the two tab buttons; once anything moved, the save action shows. */
    override fun updatedHeaderCount() {
        findViewById<TextView>(R.id.select_team_btn).text =
            ConfigurationCache.primaryTabName + " (" + Cache.primaryConfigItems.size + ")"
        findViewById<TextView>(R.id.select_people_btn).text =
            ConfigurationCache.secondaryTabName + " (" + Cache.secondaryConfigItems.size + ")"
        // Clearing first keeps repeated calls from stacking save actions, and hides the action
        // once isDirty is false.
        headerBar.removeAllActionViews()
        if (isDirty) {
            // onClick recognises this action by the action_btn id together with the
            // R.string.str_save_details tag.
            headerBar.setTextButtonAction(R.string.str_save_details, getString(R.string.str_save_details), instance.get())
        }
    }

    /** Marks the primary-tab button as the selected one. */
    fun selectTeamTab() {
        val team = findViewById<TextView>(R.id.select_team_btn)
        val people = findViewById<TextView>(R.id.select_people_btn)
        val selected = ContextCompat.getColor(baseContext, R.color.compose_tab_selected)
        val unselected = ContextCompat.getColor(baseContext, R.color.compose_tab_unselected)
        team.background = ContextCompat.getDrawable(baseContext, R.drawable.team_selector_bg_selected)
        team.setTextColor(Color.WHITE)
        // Both layers of the selected button take the selected colour; the other button gets the
        // selected colour on layer1 and the unselected one on layer2.
        tintLayers(team.background, selected, selected)
        people.background = ContextCompat.getDrawable(baseContext, R.drawable.people_selector_bg_unselected)
        people.setTextColor(selected)
        tintLayers(people.background, selected, unselected)
    }

    private fun tintLayers(background: Drawable?, layer1: Int, layer2: Int) {
        // A background that is not a LayerDrawable is left untinted.
        val layers = background as? LayerDrawable ?: return
        // SRC_IN recolours each layer while keeping its shape; a missing layer id is skipped by
        // the safe call.
        layers.findDrawableByLayerId(R.id.layer1)?.colorFilter = KUtility.geColorFilter(layer1, BlendModeCompat.SRC_IN)
        layers.findDrawableByLayerId(R.id.layer2)?.colorFilter = KUtility.geColorFilter(layer2, BlendModeCompat.SRC_IN)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.action_btn && view.tag == R.string.str_save_details) {
            headerBar.showProgressLoaderInUI()
            RequestUtility.saveFeedConfiguration(instance.get())
            return
        }
        // Clicks other than save go to the base activity.
        super.onClick(view)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Only unhandled replies to the two requests are posted: what 1, arg1 the request type,
        // arg2 4 on error or 3 on success, and the error text on error. A failed save, for
        // example, posts (1, SAVE_CONFIG, 4, errorString).
        if (!response.isHandled && (transaction.requestType == GET_CONFIG || transaction.requestType == SAVE_CONFIG)) {
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3,
                if (response.isError) response.errorString else null))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        // Every other message keeps the base activity's handling.
        if (msg.what != 1 || (msg.arg1 != GET_CONFIG && msg.arg1 != SAVE_CONFIG)) {
            super.handleUI(msg)
            return
        }
        // The loader is hidden whatever the outcome.
        headerBar.hideProgressLoaderInUI()
        if (msg.arg2 == 4) {
            (msg.obj as? String)?.let { if (it.isNotBlank()) Utility.showHeaderToast(instance.get(), it, Toast.LENGTH_SHORT) }
        } else if (msg.arg1 == SAVE_CONFIG) {
            // Clearing isDirty also drops the save action through its setter; the return skips the
            // redraw below, since the screen closes.
            isDirty = false
            setResult(Activity.RESULT_OK)
            // Set on each path that finishes this screen, as in onKeyDown.
            isActivityPerformed = true
            finish()
            return
        }
        // The lists arrived (or failed): both pages show the cache again.
        for (fragment in supportFragmentManager.fragments) {
            // Only fragments that still have a view are refreshed.
            if (fragment is BaseFeedConfigFragment && fragment.view != null) fragment.setListData()
        }
        updatedHeaderCount()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes without setting a result and without sending unsaved moves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class ConfigPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment =
            if (position == 0) PrimaryConfigurationFragment() else SecondaryConfigurationFragment()

        /**
         * Always two pages, one for each header button.
         */
        override fun getCount(): Int = 2
    }
}
