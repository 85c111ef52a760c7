/*
 * An activity for choosing a hashtag filter that swaps a list fragment and a details fragment in
 * one container. On creation, a saved last search re-enters search mode by simulating a tap on the
 * filter label; without one, the list is shown. searchOnServer sends the query, cacheModified
 * turns replies into handler messages, and handleUI passes them to the details fragment, which it
 * looks up by tag. Back returns from details to the list, and Apply stores the choice in Cache and
 * preferences, then finishes with RESULT_OK.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.ui.hashtag.fragment.HashTagsListFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.hideKeyboard
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.MAToolBar
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

class HashTagFilter : EngageBaseActivity() {
    var headerBar: MAToolBar? = null
    /**
     * True while the details fragment fills the container, and handleBack uses it to choose
     * between returning to the list and finishing.
     */
    private var categoryShown = false
    /**
     * Read only by updateHeaderBar to decide whether the Apply button appears, so callers set it
     * before calling that method.
     */
    var isDirty = false
    var mPrefs: SharedPreferences? = null
    /**
     * Taken from the launching intent's extra of the same name, and false when there are no
     * extras.
     */
    var notShowSelection = false
    /**
     * True when the details view shows search results rather than a category. It keeps the search
     * bar visible and makes Apply save the search text.
     */
    var forSearch = false

    /**
     * Passed to the toolbar and request helpers as the context and callback, so this activity is
     * held only weakly.
     */
    lateinit var instance: WeakReference<HashTagFilter>
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned first so every later use in this class finds the lateinit initialized.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hashtag_filter_screen)

        mPrefs = PulsePreferencesUtility.get(this)

        if (intent != null && intent.extras != null) {
            notShowSelection =
                intent.extras!!.getBoolean("notShowSelection", false)
        }

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar!!.setActivityName(getString(R.string.str_select_filter), instance.get(), true)

        MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))

        val filterTextView: TextView = findViewById(R.id.filter_text)
        filterTextView.setOnClickListener(FilterTextClickListener(this))

        getHintText()
        // Apply writes this key, saving the search text in search mode and "" otherwise, so
        // non-empty text means the last Apply came from a search.
        val txt: String = mPrefs!!.getString("Last_Search_HashTAG", "")!!
        if (txt.isNotEmpty()) {
            // This runs FilterTextClickListener, which enters search mode and clears the edit box,
            // so the saved text must be set after it.
            findViewById<TextView>(R.id.filter_text).callOnClick()
            findViewById<CustomClearEditText>(R.id.filter_edit_text).setText(txt)
            findViewById<CustomClearEditText>(R.id.filter_edit_text).setSelection(txt.length)
            // The listener requested focus on the edit box, so the keyboard is hidden here to show
            // the restored results without typing.
            findViewById<View>(R.id.filter_edit_text).hideKeyboard()
        }

        else {
            restoreRecentModels()
        }
    }

    private fun restoreRecentModels() {
        headerBar!!.setActivityName(getString(R.string.str_select_filter), instance.get(), true)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, HashTagsListFragment(), "HashTagsListFragment")
                .commit()

    }

    /**
     * From the details view, this restores the list, clears both mode flags and re-shows the
     * search views that search mode or a category hid. From the list, it finishes the activity.
     */
    private fun handleBack() {
        if (categoryShown) {

            restoreRecentModels()
            categoryShown = false
            forSearch = false

            // forSearch was cleared just above, so this block runs on every return from the
            // details view.
            if (!forSearch) {
                headerBar?.removeAllActionViews()
                show(findViewById<View>(R.id.filter_text))
                show(findViewById<View>(R.id.filter_edit_text))
                show(findViewById<View>(R.id.searchBar))
                Utility.hideKeyboard(instance.get())
            }
        } else {
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * tagName goes to the fragment as "hashtagID" and picks the title: "SUPER" and "Search" have
     * their own strings and any other name uses the followed-by-me title. For example, "Search"
     * with forSearch true keeps the search bar and passes true to the header.
     */
    fun attacheCategoryHashTags(tagName: String) {

        val appBarLayout: AppBarLayout = findViewById(R.id.appBar)
        // Expands the app bar with animation so the header is fully in view.
        appBarLayout.setExpanded(true, true)

        val fragment = HashTagsDetailsFragment()
        val args = Bundle()
        args.putString("hashtagID", tagName)
        fragment.arguments = args
        var title = 0
        when (tagName) {
            "SUPER" -> title = R.string.str_superhashtag
            "Search" -> title = R.string.str_select_filter
            else -> {
                title = R.string.hashtags_followed_by_me
            }
        }
        val titleStr = getString(title)
        // The search bar is hidden only for category views and stays visible when searching.
        if (!forSearch) {

            hide(findViewById<View>(R.id.searchBar))
        }

        headerBar!!.setActivityName(titleStr, instance.get(), true, forSearch)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "HashTagsDetailsFragment")
                .commit()
        categoryShown = true

    }

    // Request type 611 is the hashtag search; 614 and 615 update the details list.
    override fun cacheModified(trans: MTransaction): MResponse {
        Log.d("HashTagsActivity", "cacheModified() : BEGIN")
        // The base class gets the reply first, and this method routes only replies it leaves
        // unhandled.
        val response = super.cacheModified(trans)
        if (!response.isHandled) {
            if (response.isError) {

                when  {
                     trans.requestType== 611 -> {
                        // A failed search empties the cached results, so the fragment shows an
                        // empty list instead of stale matches.
                        Cache.searchHashtagList.clear()
                        // arg2 is 4 on the error path and 3 on success, and handleUI does not read
                        // it.
                        mHandler.sendMessage(mHandler.obtainMessage(1, trans.requestType, 4))
                    }
                     (trans.requestType== 614 || trans.requestType== 615 )-> mHandler.sendMessage(
                            mHandler.obtainMessage(
                                    2,
                                    trans.requestType,
                                    4,
                                    response.errorString
                            )
                    )
                }

            } else {
                when  {
                    trans.requestType== 611 -> {
                        val currentText = (trans.extraInfo as HashMap<*, *>)["searchString"].toString()
                        // A stale reply is dropped. For example, if "abc" was sent and the box now
                        // holds "abcd", the reply's searchString "abc" does not match and no
                        // message is posted.
                        if (currentText.equals(findViewById<CustomClearEditText>(R.id.filter_edit_text).text.toString().trim(),ignoreCase = true))
                            mHandler.sendMessage(mHandler.obtainMessage(1, trans.requestType, 3))
                    }
                    // extraInfo travels as msg.obj, and handleUI uses it only when it is a
                    // Boolean, as isGotZero.
                    trans.requestType== 614 || trans.requestType== 615 -> mHandler.sendMessage(
                            mHandler.obtainMessage(
                                    2,
                                    trans.requestType,
                                    3,
                                    trans.extraInfo
                            )
                    )
                }

            }
        }

        Log.d("HashTagsActivity", "cacheModified() : END")
        return response
    }

    /**
     * Builds "<str_search_in> <HashTagLabel>" and sets it on both the edit box and the label, so
     * the hint reads the same in either mode.
     */
    fun getHintText(): String {

        val hintText = this.getString(R.string.str_search_in) + " " + ConfigurationCache.HashTagLabel

        val cutomClearEditText: CustomClearEditText = findViewById(R.id.filter_edit_text)
        cutomClearEditText.hint = hintText

        val filterTextView: TextView = findViewById(R.id.filter_text)
        filterTextView.hint = hintText

        return hintText
    }

    override fun handleUI(msg: Message?) {

        if (msg != null)
            when (msg.what) {
                // A what of 1 with any arg1 other than 611 is ignored here and does not reach
                // super.
                1 -> when {
                    msg.arg1== 611 -> {
                        headerBar?.hideProgressLoaderInUI()
                        // The fragment may already be replaced by the list after back, so the type
                        // check skips the update in that case.
                        val followedUserFragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment")
                        if (followedUserFragment is HashTagsDetailsFragment) {
                            followedUserFragment.setSearchList(Cache.searchHashtagList,
                                    findViewById<CustomClearEditText>(R.id.filter_edit_text).text.toString())
                        }
                    }
                }
                2 -> when  {
                    (msg.arg1== 614) || (msg.arg1== 615)  -> {
                        val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment")
                        if (fragment is HashTagsDetailsFragment) {
                            if (msg.obj is Boolean)
                                fragment.isGotZero = msg.obj as Boolean
                            fragment.setListData(true)

                        }

                    }
                    else -> super.handleUI(msg)
                }
                else -> super.handleUI(msg)
            }

    }

    override fun onClick(v: View?) {
        // Apply is recognised by the action button's id together with a tag equal to the str_apply
        // resource id.
        if (v!!.id == R.id.action_btn && v.tag == R.string.str_apply) {

            val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment")
            if (fragment is HashTagsDetailsFragment) {
                Cache.selectedHashTag = fragment.selectedHashTag
                // In search mode, Apply also stores the text of the chosen tag so the next launch
                // reopens in search mode. Otherwise it stores "" so the list opens.
                mPrefs!!.edit().putString("HASH_TAG_SELECTED_ID", Cache.selectedHashTag).apply()
                (if (forSearch)
                    mPrefs!!.edit().putString("Last_Search_HashTAG", fragment.selectedHashTagText)
                else
                    mPrefs!!.edit().putString("Last_Search_HashTAG", "")).apply()
            }
            setResult(Activity.RESULT_OK)
            isActivityPerformed = true
            finish()
        }
        // super.onClick is called for every click, including after finish on Apply.
        super.onClick(v)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed and routed through handleBack, and every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            handleBack()
            return true
        }
        return super.onOptionsItemSelected(item!!)
    }

    /**
     * Sends a request only while the details fragment is present. The progress loader it shows is
     * hidden in handleUI when the 611 result message arrives.
     */
    fun searchOnServer() {
        val followedUserFragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment")
        if (followedUserFragment is HashTagsDetailsFragment) {
            followedUserFragment.setSearchingHint()
            findViewById<View>(R.id.filter_edit_text).hideKeyboard()
            // The query is trimmed before sending, and cacheModified compares replies to the
            // trimmed box text.
            val searchString = findViewById<CustomClearEditText>(R.id.filter_edit_text).text.toString().trim()
            RequestUtility.sendSearchHashTagsRequest(searchString, instance.get(), instance.get())
            headerBar?.showProgressLoaderInUI()

        }
    }

    /**
     * Clears the toolbar actions first, so calling this repeatedly never stacks Apply buttons.
     */
    fun updateHeaderBar() {
        headerBar!!.removeAllActionViews()
        if (isDirty)
            headerBar!!.setTextButtonAction(R.string.str_apply, getString(R.string.str_apply), instance.get())

    }
}
