/*
 * Hosts one HashTagFeedFragment for the chosen hashtag and swaps it when the filter screen picks
 * another. onCreate resolves the tag id, mirrors it into Cache.selectedHashTag, builds the toolbar
 * and attaches the fragment. The activity serves the fragment as listener, cache listener and
 * handler source; handler messages and unhandled cache replies are passed on to the attached
 * fragment. A filter result is taken only when Cache.selectedHashTag differs from fromTagId, and
 * then the title and the fragment are rebuilt.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.ui.hashtag.fragment.HashTagFeedFragment
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Feeds of one hashtag (hash_tags/feeds.json?tag_id=). The hashtag comes from the "tagId" extra,
 * else from the last one chosen in the hashtag filter (HASH_TAG_SELECTED_ID); an empty id lists
 * the feeds of every hashtag. The filter action opens HashTagFilter, and the chosen hashtag's
 * feeds replace the list when it returns.
 */
open class HashTagsActivity : EngageBaseActivity(), FeedListenerForBaseFragment {

    companion object {
        private const val TAG = "HashTagsActivity"
        /**
         * onActivityResult consumes every result with this code, so the base class never sees it.
         */
        private const val FILTER_REQUEST = 1001
    }

    /** Hashtag whose feeds are shown. */
    var fromTagId: String = ""
    var headerBar: MAToolBar? = null
    lateinit var instance: WeakReference<HashTagsActivity>

    /**
     * These FeedListenerForBaseFragment members hand the fragment this activity's listener,
     * toolbar and handler.
     */
    override val iCacheListener: ICacheModifiedListener
        get() = this
    override val mAToolBar: MAToolBar?
        get() = headerBar
    override val handler: Handler
        get() = mHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hash_tags_activity)

        // A tagId extra wins even when empty; only a missing extra falls back to the saved filter
        // choice.
        fromTagId = intent?.getStringExtra("tagId")
            ?: PulsePreferencesUtility.get(this).getString("HASH_TAG_SELECTED_ID", "")!!
        // Mirrored so onActivityResult can tell whether the filter changed the selection.
        Cache.selectedHashTag = fromTagId

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.headerBar))
        customizeHeaderBar()
        attachFeedFragment()
    }

    private fun customizeHeaderBar() {
        // Clearing first keeps the filter button from stacking when the bar is rebuilt after a
        // filter result.
        headerBar!!.removeAllActionViews()
        val title = intent?.getStringExtra("tagName")
        // A null or empty tagName extra falls back to ConfigurationCache.HashTagLabel.
        headerBar!!.setActivityName(if (title.isNullOrEmpty()) ConfigurationCache.HashTagLabel else title, instance.get(), true)
        // onClick recognises this button by the image_action_btn id and the feed_filter drawable
        // tag.
        headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get())
    }

    /** Shows a fresh feed list for fromTagId; the fragment requests the first page. */
    private fun attachFeedFragment() {
        // Emptied before the new fragment loads, so feeds of the previous hashtag are not shown.
        FeedsCache.hashTagsFeeds.clear()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, HashTagFeedFragment.getInstance(), HashTagFeedFragment.TAG)
            .commitAllowingStateLoss()
    }

    private fun feedFragment(): HashTagFeedFragment? =
        supportFragmentManager.findFragmentByTag(HashTagFeedFragment.TAG) as? HashTagFeedFragment

    override fun callSuperHandleUI(message: Message?) {
        // Lets the fragment hand a message to the base handling, bypassing the forwarding in
        // handleUI.
        if (message != null) super.handleUI(message)
    }

    override fun handleUI(msg: Message?) {
        if (msg == null) return
        val fragment = feedFragment()
        // While the fragment has a view it gets every message; otherwise the base activity handles
        // it.
        if (fragment != null && fragment.view != null) {
            fragment.handleUI(msg)
        } else {
            super.handleUI(msg)
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d(TAG, "cacheModified() : " + transaction.requestType)
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            // The fragment's own response is ignored; the activity returns the base response.
            feedFragment()?.cacheModified(transaction)
        }
        return response
    }

    override fun onClick(view: View) {
        if (view.id == R.id.image_action_btn && view.tag == R.drawable.feed_filter) {
            isActivityPerformed = true
            // The result comes back to onActivityResult under FILTER_REQUEST.
            startActivityForResult(Intent(this, HashTagFilter::class.java), FILTER_REQUEST)
            return
        }
        super.onClick(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILTER_REQUEST) {
            // Cancelling, or picking the current tag again, keeps the list; picking "12" while "7"
            // is shown reloads the feeds of "12".
            if (resultCode == Activity.RESULT_OK && Cache.selectedHashTag != fromTagId) {
                fromTagId = Cache.selectedHashTag
                // An id missing from masterOfHashTags stores a null name, and customizeHeaderBar
                // then shows HashTagLabel.
                intent.putExtra("tagName", Cache.masterOfHashTags[fromTagId]?.let { "#" + it.name }) // the tag picked names the page
                customizeHeaderBar()
                attachFeedFragment()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button finishes like the back key.
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
