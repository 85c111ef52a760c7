/*
 * Hosts a three-level library browser: the list of libraries, the categories of a chosen library,
 * and the items of a chosen category, each shown by replacing the fragment in R.id.container.
 * currentFragment records the level on screen, and back navigation uses it to step up one level or
 * to finish the activity. Library loads for request types 646 and 647 come back through
 * cacheModified, which posts them to mHandler; handleUI then finds the visible fragment by its tag
 * and refreshes it. The header bar, the compose button and the bottom navigation are shown or
 * hidden as the level changes.
 */
package com.ms.engage.ui.library

import android.app.Dialog
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.library.fragment.BaseLibraryFragment
import com.ms.engage.ui.library.fragment.LibraryCategoryListFragment
import com.ms.engage.ui.library.fragment.LibraryItemListFragment
import com.ms.engage.ui.library.fragment.LibraryListFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import app.text.animateViewId

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class LibraryActivity : EngageBaseActivity(), OnComposeActionTouch, View.OnClickListener {
    /**
     * Filled by storeRecentModels; onTouch passes it to the compose dialog.
     */
    private var shareActions: ArrayList<String>? = null
    var selectModel: LibraryModel? = null
    var selectCategory: LibraryCategoryModel? = null
    /**
     * Holds MODEL, CATEGORY or ITEM from the companion object; handleBack and onServiceStart
     * branch on it.
     */
    var currentFragment: String = MODEL
    /**
     * Read from the FROM_LINK intent extra; it changes how the top-level title is set.
     */
    var isFromLink: Boolean = false
    var landingPage: String? = null
    lateinit var headerBar: MAToolBar
    /**
     * Assigned first in onCreate, because reading a lateinit before assignment throws, and later
     * code here goes through instance.get().
     */
    lateinit var instance: WeakReference<LibraryActivity>

    /**
     * Returns to the top level. It restores what the deeper levels change: the header actions and
     * title, the what's-new icon, the compose button and the bottom navigation. headerBar must
     * already exist.
     */
    private fun restoreRecentModels() {
        supportFragmentManager.beginTransaction().replace(R.id.container, LibraryListFragment.getInstance(), "LibraryListFragment").commit()
        currentFragment = MODEL
        headerBar.removeAllActionViews()

        if (isFromLink){
            headerBar.setActivityName(ConfigurationCache.LibraryLabel, instance.get(), isFromLink)
        } else {
            headerBar.setActivityName(ConfigurationCache.LibraryLabel, instance.get(), false, false, true)
        }
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        storeRecentModels()
        val relativeLayout: RelativeLayout = findViewById(R.id.bottomNavigation)
        relativeLayout.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.library_layout)
        // Defaults to "D"; onKeyDown only compares it with "POST".
        landingPage = PulsePreferencesUtility.get(this).getString("domain_landing_page", "D")
        if (intent != null && intent?.extras!=null){
            isFromLink = intent?.extras?.getBoolean("FROM_LINK", false)!!
        }
        openScreenFromPendingIntent(intent)
        storeRecentModels()
        val compose: View = findViewById(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), compose)
        compose.setOnTouchListener(instance.get())

        // Must come before restoreRecentModels, which writes to headerBar.
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))

        restoreRecentModels()
    }

    /**
     * Shows the compose button only when at least one share action exists for "Libraries", and
     * hides it otherwise.
     */
    private fun storeRecentModels() {
        val shareActions1 = Utility.getAppsRelatedShareActions(instance.get(), "Libraries", false)
        shareActions = ArrayList(shareActions1.toMutableList())
        if (shareActions!!.isNotEmpty()) {
            val compose: View = findViewById(R.id.compose_btn)
            compose.show()
        }else{
            val compose: View = findViewById(R.id.compose_btn)
            compose.hide()
        }
    }

    /**
     * Steps up one level. From ITEM it rebuilds the category list from selectModel, so that field
     * must still hold the library that was opened.
     */
    private fun handleBack() {
        Utility.hideKeyboard(instance.get())
        when (currentFragment) {
            MODEL -> {
                isActivityPerformed = true
                finish()
            }
            CATEGORY -> restoreRecentModels()
            ITEM -> attachCategoryLibraryFragment(selectModel)
        }
    }

    /**
     * Keeps the model so that a later back from ITEM reopens the same library. The compose button
     * and bottom navigation hidden here come back only through restoreRecentModels.
     */
    fun attachCategoryLibraryFragment(model: LibraryModel?) {
        selectModel = model
        supportFragmentManager.beginTransaction().replace(R.id.container, LibraryCategoryListFragment.instance, "LibraryCategoryListFragment").commit()
        headerBar.hideWhatsNewIcon()
        headerBar.setActivityName(selectModel?.name, instance.get(), true)
        currentFragment = CATEGORY
        val fabProfile: TextAwesome = findViewById(R.id.compose_btn)
        fabProfile.hide()
        val relativeLayout: RelativeLayout = findViewById(R.id.bottomNavigation)
        relativeLayout.hide()

    }

    /**
     * Keeps the category for the item list, sets it as the title, and hides the compose button and
     * bottom navigation like the category level.
     */
    fun attachLibraryItemFragment(model: LibraryCategoryModel?) {
        selectCategory = model
        // The item list shares the category list's tag; handleUI looks it up by that tag
        supportFragmentManager.beginTransaction().replace(R.id.container, LibraryItemListFragment.getInstance(), "LibraryCategoryListFragment").commit()
        headerBar.setActivityName(selectCategory?.name, instance.get(), true)
        currentFragment = ITEM
        val fabProfile: TextAwesome = findViewById(R.id.compose_btn)
        fabProfile.hide()
        val relativeLayout: RelativeLayout = findViewById(R.id.bottomNavigation)
        relativeLayout.hide()
    }

    /**
     * Only responses that super leaves unhandled, and only for types 646 and 647, are forwarded.
     * Each goes as what 1, with arg1 set to the type and arg2 set to 4 with the error string or 3
     * with extraInfo. For example, a failed 647 posts (1, 647, 4, errorString).
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)

        if (!response.isHandled) {
            if (response.isError) {

                if (transaction?.requestType == 646 || transaction?.requestType == 647) {
                    val msgCaseLoadError = mHandler.obtainMessage(
                            1, transaction.requestType, 4, response.errorString)
                    mHandler.sendMessage(msgCaseLoadError)
                }
            } else {
                if (transaction?.requestType == 646 ||
                        transaction?.requestType == 647) {

                    val msgLoadSuccessful = mHandler.obtainMessage(1, transaction.requestType, 3, transaction.extraInfo)
                    mHandler.sendMessage(msgLoadSuccessful)
                }

            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }

    /**
     * For arg1 646, an error shows a toast and the list fragment is still refreshed.
     */
    override fun handleUI(msg: Message?) {
        if (msg?.what == 1) {
            when (msg.arg1) {
                646 -> {
                    if (msg.arg2 == 4){
                        msg.obj?.let { MAToast.makeText(this, it.toString(), Toast.LENGTH_SHORT) }
                    }
                    (supportFragmentManager.findFragmentByTag("LibraryListFragment"))?.let { fragment->
                        if (fragment is BaseLibraryFragment){
                            fragment.setDataList(true)
                        }
                    }
                }

                // The fragment under this tag is acted on only when it is a
                // LibraryItemListFragment, so a category list holding the tag gets no refresh.
                647 ->{
                    if (msg.arg2 == 4){
                        msg.obj?.let { MAToast.makeText(this, it.toString(), Toast.LENGTH_SHORT) }
                    }
                    (supportFragmentManager.findFragmentByTag("LibraryCategoryListFragment"))?.let { fragment->
                        if (fragment is LibraryItemListFragment){
                            if (msg.arg2 == 3){
                                msg.obj?.let {
                                    // On success, extraInfo is read as a Boolean and stored in
                                    // isGotZero before the refresh.
                                    fragment.isGotZero = it as Boolean
                                }
                            }
                            fragment.setDataList(true)
                        }
                    }
                }
                else -> super.handleUI(msg)
            }

        } else if (msg != null)
            super.handleUI(msg)
    }

    /**
     * Changes only alpha, so the visibility set by storeRecentModels stays as it was.
     */
    override fun hideComposeBtn() {
        val compose: View = findViewById(R.id.compose_btn)
        compose.alpha = 0f
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }



    /**
     * An open or opening drawer is closed, and the key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState: Int = mMenuDrawer.drawerState
            return if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu()
                true
            }  else {
                // Unless the landing page is "POST", the drawer selection is reset to the stored
                // landing_page_index before going back. This runs at every level, not only when
                // finishing.
                if (!landingPage.equals("POST", ignoreCase = true)) {
                    val selectedIndex = PulsePreferencesUtility.get(this).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(selectedIndex)
                    Utility.setActiveScreenPosition(instance.get(), selectedIndex)
                    isActivityPerformed = true
                }
                handleBack()
                true
            }

        }
        // Other keys return false here and never reach super.onKeyDown.
        return false
    }


    /**
     * Fetches the share actions again with the flag set to true instead of reusing shareActions.
     */
    override fun onMoreClick() {
        val shareActions1 = Utility.getAppsRelatedShareActions(instance.get(), "Libraries", true)
        val dialog: Dialog = Utility.openComposeDialog(instance.get(), ArrayList(shareActions1?.toList()!!))!!
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->{
                handleBack()
                return true
            }
            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The values stored in currentFragment.
     */
    companion object {
        const val MODEL = "MODEL"
        const val CATEGORY = "CATEGORY"
        const val ITEM = "ITEM"
    }

    /**
     * Refreshes the library list with false, but only while the top level is on screen.
     */
    override fun onServiceStart() {
        super.onServiceStart()
        if (currentFragment == MODEL) {
            (supportFragmentManager.findFragmentByTag("LibraryListFragment"))?.let { fragment->
                if (fragment is BaseLibraryFragment){
                    fragment.setDataList(false)
                }
            }
        }
    }

    /**
     * For the compose button, the view animates from 1.0 to 0.5 on press and back on cancel. On
     * release, the dialog with shareActions opens only when animateViewId returns the compose id,
     * and performClick runs either way.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                    v.startAnimation(UiUtility.getAnimation(1.0F, 0.5f))

                MotionEvent.ACTION_UP -> {
                    if (animateViewId(1.0F,0.5F, v) == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get(), shareActions).show()
                    }
                    v.performClick()
                }

                MotionEvent.ACTION_CANCEL ->
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f))
            }
        } else
            super.onTouch(v, event)

        // Returns true for every view, including those handed to super.onTouch.
        return true
    }

    /**
     * Restores full opacity after hideComposeBtn, leaving visibility unchanged.
     */
    override fun showComposeBtn() {
        val compose: View = findViewById(R.id.compose_btn)
        compose.alpha = 1.0F
    }
}
