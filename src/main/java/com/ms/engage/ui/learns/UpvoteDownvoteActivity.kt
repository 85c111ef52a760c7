/*
 * Shows an answer's or a review's voters on two tabs backed by a pager. onCreate clears the shared
 * vote lists in Cache and builds one argument bundle from whichever ID extra is present. Each page
 * gets its own copy of that bundle. Pages report counts through onReactionListloaded, which
 * rewrites the tab title. Request results come through cacheModified into handleUI, which tells
 * the up-vote or down-vote page to reload by request type.
 */
package com.ms.engage.ui.learns

import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.fragments.DownvoteFragment
import com.ms.engage.ui.learns.fragments.UpvoteFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Who up-voted and who down-voted an answer (extra "answerID") or a review ("reviewID"), on two
 * tabs (UpvoteFragment, DownvoteFragment); each tab title shows its count once loaded.
 */
class UpvoteDownvoteActivity : EngageBaseActivity(), OnReactionListLoadedListener {

    lateinit var instance: WeakReference<UpvoteDownvoteActivity>
    /**
     * Index 0 is the up-vote page and 1 the down-vote page. handleUI's casts and the tab titles
     * depend on that order.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upvote_downvote_activity)
        val headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        headerBar.setActivityName(getString(R.string.uirest2_votes), instance.get(), true)

        // The lists are shared in Cache, so the previous item's voters are dropped first.
        Cache.upvoteList.clear()
        Cache.downvoteList.clear()
        // isAnswer is true whenever "answerID" is present, even if "reviewID" is too. With neither
        // extra, no ID is set and isAnswer is false.
        val args = Bundle().apply {
            if (intent.hasExtra("answerID")) putString("answerID", intent.getStringExtra("answerID"))
            if (intent.hasExtra("reviewID")) putString("reviewID", intent.getStringExtra("reviewID"))
            putBoolean("isAnswer", intent.hasExtra("answerID"))
        }
        // Each page gets its own copy of the bundle, so one page's changes to its arguments do not
        // reach the other.
        fragments.add(UpvoteFragment().apply { arguments = Bundle(args) })
        fragments.add(DownvoteFragment().apply { arguments = Bundle(args) })
        val pager = findViewById<ViewPager>(R.id.vote_pager)
        // With this behavior only the visible page is resumed; the other stays started.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
            // After recreation the fragment manager can hand back existing fragments instead of
            // the ones built in onCreate. Storing the returned one keeps the list pointing at the
            // pages actually shown, so handleUI reaches live pages.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                fragments[position] = fragment
                return fragment
            }
            // Position 0 is titled up-vote; every other position is titled down-vote.
            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.str_upvote else R.string.str_downvote)
        }
        val tabs = findViewById<TabLayout>(R.id.vote_tabs)
        MAThemeUtil.setTabLayoutColor(this, tabs)
        tabs.setupWithViewPager(pager)
    }

    /**
     * The second argument is shown as the count. For example, position 1 with 7 gives the
     * down-vote string plus " (7)". An unknown position returns without change.
     */
    override fun onReactionListloaded(position: Int, type: Int) {
        val tab = findViewById<TabLayout>(R.id.vote_tabs).getTabAt(position) ?: return
        tab.text = getString(if (position == 0) R.string.str_upvote else R.string.str_downvote) + " (" + type + ")"
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // arg2 marks an error (4) or success (3), but handleUI does not read it.
            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, if (response.isError) 4 else 3))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what != 1) {
            super.handleUI(msg)
            return
        }
        // Results that arrive after the activity has gone are dropped.
        if (!UiUtility.isActivityAlive(instance.get())) return
        when (msg.arg1) {
            // up-votes of an answer / a review
            641, 631 -> (fragments[0] as UpvoteFragment).setListData(true)
            // The down-vote counterparts reload the page at index 1.
            642, 632 -> (fragments[1] as DownvoteFragment).setListData(true)
        }
    }

    @Deprecated("Back leaves the votes.")
    override fun onBackPressed() {
        // Marks the exit as one the app performed, before the base class handles back.
        isActivityPerformed = true
        super.onBackPressed()
    }
}
