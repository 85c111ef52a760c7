/*
 * Hosts the vault screen and swaps its single container among a folder list, a per-folder view, a
 * search view and a two-factor verification screen. launchCameraCapture reads ConfigurationCache's
 * two-factor flags and chooses between restoreRecentModels (verification) and canShowPrompts
 * (folder list). It runs from onCreate, onStart, UIStale, handleUI and when search closes.
 * cacheModified packs server results into Message objects (what 1, request type in arg1, 3 for
 * success or 4 for error in arg2), and handleUI reads those same fields to update the tagged
 * fragment. Fragments are found by string tags, so the tag given to replace must match the one
 * passed to findFragmentByTag.
 */
package com.ms.engage.ui.vault

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.model.VaultModel
import com.ms.engage.model.VaultTabModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.vault.search.SearchVaultFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.android.synthetic.main.vault_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * The activity is its own touch listener for compose_btn and the SearchBarListener handed to
 * headerBar.setSearchBar, so search callbacks and compose touches both land here.
 */
class VaultActivity : EngageBaseActivity(), OnComposeActionTouch,
    View.OnClickListener, SearchBarListener {

    /**
     * Loaded once in onCreate. Whether it is empty decides compose_btn's visibility, and it is the
     * list the compose dialog offers. The !! uses elsewhere rely on onCreate having filled it.
     */
    private var shareActions: ArrayList<String>? = null
    var mPrefs: SharedPreferences? = null
    var isFromLink = false
    /**
     * Read from "domain_landing_page" with default "D". onKeyDown compares it to "POST" ignoring
     * case.
     */
    var landingPage: String? = null
    /**
     * True only from openFolderActivity opening a folder until handleBack, canShowPrompts or
     * restoreRecentModels clears it. handleBack uses it to choose between returning to the folder
     * list and finishing.
     */
    var isFolderOpen = false
    lateinit var headerBar: MAToolBar
    var selectedType = ""

    /**
     * Assigned as the first step of onCreate, before super.onCreate, so it is initialised before
     * anything here reads it. Most utility calls receive instance.get() as their context.
     */
    lateinit var instance: WeakReference<VaultActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this@VaultActivity)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.vault_layout)
        selectedType = ConfigurationCache.vault2FaType

        // Resets the stored VAULT_RESET_COUNT to 0 each time the activity is created.
        SettingPreferencesUtility.get(instance.get() !!).edit().putInt(
            "VAULT_RESET_COUNT", 0).apply()
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // Defaults to false when the extra is absent. It decides which setActivityName
            // overload storeRecentModels calls.
            isFromLink = extras!!.getBoolean("FROM_LINK", false)
        }
        mPrefs = PulsePreferencesUtility.get(this)
        landingPage = mPrefs !!.getString("domain_landing_page", "D")
        val vaultLastOpenTabIndex = mPrefs !!.getInt("VAULT_SELECTED_POS", 0)
        openScreenFromPendingIntent(intent)

        shareActions = ArrayList(Utility.getAppsRelatedShareActions(instance.get(), "Libraries", false).toList())
        if (shareActions !!.isNotEmpty()) {
            compose_btn.show()
        } else {
            compose_btn.hide()
        }
        // The touch listener is this activity, so compose presses go to onTouch below.
        Utility.setComposeBtnColor(instance.get(), compose_btn)
        compose_btn.setOnTouchListener(instance.get())
        // headerBar must exist before launchCameraCapture on the next line, because both screen
        // paths call storeRecentModels, which uses it.
        headerBar = MAToolBar(instance.get(), toolbar)
        launchCameraCapture()
    }

    // Shows the two-factor screen when the vault requires it, otherwise the folder list.
    private fun launchCameraCapture() {
        // The progress bar is hidden on every pass. canShowPrompts shows it again when no vault
        // folders are cached yet.
        activityProgressBar.hide()
        // With isTwoFa true and vault2FaType "NO", the folder list opens. With isTwoFa true and
        // any other type, the verification screen opens. With isTwoFa false, the folder list
        // always opens.
        if (ConfigurationCache.isTwoFa && ConfigurationCache.vault2FaType != "NO") {
            selectedType = ConfigurationCache.vault2FaType
            restoreRecentModels()
        } else {
            canShowPrompts()
        }
    }

    /**
     * Hides compose_btn, searchBtn and bottomNav but keeps bottomNavigation visible, then puts
     * TwoFactorAuthFragment in the container. Clearing isFolderOpen makes back finish the activity
     * from this screen.
     */
    private fun restoreRecentModels() {
        isFolderOpen = false
        compose_btn.hide()
        searchBtn.hide()
        bottomNav.hide()
        bottomNavigation.show()
        storeRecentModels()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, TwoFactorAuthFragment.getInstance(), "TwoFactorAuthFragment")
            .commit()
    }

    // Resets the toolbar title and the what's-new icon.
    private fun storeRecentModels() {
        headerBar.removeAllActionViews()
        // A linked launch uses the three-argument overload with isFromLink. Otherwise the
        // five-argument form is called with false, false, true.
        if (isFromLink) {
            headerBar.setActivityName(ConfigurationCache.VaultLabel, instance.get(), isFromLink)
        } else {
            headerBar.setActivityName(ConfigurationCache.VaultLabel, instance.get(), false, false, true)
        }
        headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
    }

    /**
     * Builds the folder-list screen. Compose visibility is recomputed here because the
     * verification and folder paths hide it.
     */
    private fun canShowPrompts() {
        if (shareActions !!.isNotEmpty()) {
            compose_btn.show()
        } else {
            compose_btn.hide()
        }
        isFolderOpen = false
        searchBtn.show()
        bottomNav.show()
        bottomNavigation.show()
        headerBar.setSearchBar(this)
        MAThemeUtil.setViewThemeDarkBackground(appBar)
        MAThemeUtil.setSearchBtnTheme(searchContainer)
        // Tapping the filter field starts search only while the progress bar is hidden, so search
        // cannot open while folders are still loading.
        filter_edit_text.setOnClickListener {
            if (activityProgressBar.visibility != View.VISIBLE) {
                headerBar.activateSearch()
            }
        }
        storeRecentModels()
        val vaultFolder = Cache.vaultFolder
        // When folders are cached, any existing VaultFolderFragment is removed before the replace,
        // so a fresh instance is shown. When the cache is empty, only the progress bar is shown,
        // and UIStale with 135 later calls launchCameraCapture again.
        if (vaultFolder.isNotEmpty()) {
            val findFragment = supportFragmentManager.findFragmentByTag("VaultFolderFragment")
            if (findFragment != null) supportFragmentManager.beginTransaction().remove(findFragment).commit()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, VaultFolderFragment.getInstance(), "VaultFolderFragment")
                .commit()
        } else {
            activityProgressBar.show()
        }
    }

    /**
     * Rebuilds only when no VaultFolderFragment is tagged, so returning to a visible folder list
     * keeps it. On first launch with an empty cache, this runs after onCreate's own call.
     */
    override fun onStart() {
        super.onStart()
        if (supportFragmentManager.findFragmentByTag("VaultFolderFragment") == null) {
            launchCameraCapture()
        }
    }

    /**
     * Any previous BaseVaultFragment is removed, then a new one for it.id replaces the container
     * content. The navigation bars and what's-new icon are hidden for the folder view.
     */
    fun openFolderActivity(it: VaultTabModel) {
        // With two-factor enabled and a type other than "NO" the folder is not opened and the
        // verification screen is shown instead.
        if (!ConfigurationCache.isTwoFa || ConfigurationCache.vault2FaType == "NO") {
            headerBar.setActivityName(it.name, instance.get(), true)
            isFolderOpen = true
            val fragment = supportFragmentManager.findFragmentByTag("BaseVaultFragment")
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, BaseVaultFragment.getInstance(it.id), "BaseVaultFragment")
                .commit()

            bottomNav.hide()
            bottomNavigation.hide()
            headerBar.hideWhatsNewIcon()
            // Posted, so the hide runs after the work already queued on the view rather than
            // immediately.
            searchBtn.post { searchBtn.hide() }
        } else {
            restoreRecentModels()
        }
    }

    override fun UIStale(requestType: Int) {
        super.UIStale(requestType)
        // Acts on request type 135 only when the folder list is not already showing, so a loaded
        // cache can replace the progress bar.
        if (requestType == 135) {
            if (supportFragmentManager.findFragmentByTag("VaultFolderFragment") == null) {
                launchCameraCapture()
            }
        }
    }

    override fun handleUI(message: Message?) {
        if (message != null) {
            if (message.what == 1) {
                when (message.arg1) {
                    674 -> {
                        // An error (arg2 4) with a payload is toasted and handling stops. An error
                        // with a null payload falls through to the steps below.
                        if (message.arg2 == 4) {
                            val obj = message.obj
                            if (obj != null) {
                                MAToast.makeText(this, obj.toString(), Toast.LENGTH_SHORT)
                                return
                            }
                        }
                        selectedType = ConfigurationCache.vault2FaType
                        // If two-factor became required, the verification screen replaces whatever
                        // was open.
                        if (ConfigurationCache.isTwoFa && ConfigurationCache.vault2FaType != "NO") {
                            restoreRecentModels()
                            return
                        }
                        // Ends quietly when no folder view is open, for example after the user
                        // went back to the list.
                        val findFragment = supportFragmentManager.findFragmentByTag("BaseVaultFragment") as? BaseVaultFragment ?: return
                        var isGetZero = false
                        // This map is built by cacheModified's 674 success branch. isGotZero stays
                        // false when its value is not a Boolean, e.g. a null extraInfo.
                        val hashMap = message.obj as HashMap<String, Any>
                        if (hashMap["isGotZero"] is Boolean) isGetZero = hashMap["isGotZero"] as Boolean
                        val folderId = hashMap["folderId"] as String
                        // The fragment is updated only while its view exists, since the calls
                        // below work on its displayed list.
                        if (findFragment.view != null) {
                            findFragment.setGotZero(isGetZero, folderId)
                            findFragment.setDataList(true)
                        }
                        return
                    }
                    675 -> {
                        // Only successful results with a payload are used. The current header
                        // query is passed with them so the search fragment can pair results with
                        // what is typed.
                        if (message.arg2 == 3 && message.obj != null) {
                            if(ConfigurationCache.isTwoFa && ConfigurationCache.vault2FaType != "NO"){
                                launchCameraCapture()
                            }
                            val hashMap = message.obj as HashMap<String, Any?>
                            val findFragment = supportFragmentManager.findFragmentByTag("SearchVaultFragment")
                            if (findFragment != null) (findFragment as SearchVaultFragment).setServerData(
                                hashMap["data"] as ArrayList<VaultModel>, headerBar.searchQuery(), hashMap["page"] as Int
                            )
                            return
                        }
                        return
                    }
                    676 -> {
                        val findFragment = supportFragmentManager.findFragmentByTag("TwoFactorAuthFragment")
                        // Only acts while the verification fragment has a view. Success (3)
                        // delivers the data map for the QR image. Anything else stops its progress
                        // and shows the payload text as the error.
                        if (findFragment != null && findFragment.view != null) {
                            val twoFactorAuthFragment = findFragment as TwoFactorAuthFragment
                            if(message.arg2 == 3){
                                val datamap = message.obj as HashMap<String, Any>
                                twoFactorAuthFragment.updatedQRImage(datamap )
                            }else{
                                twoFactorAuthFragment.hideProgress()
                                twoFactorAuthFragment.setError(message.obj.toString())
                            }

                        }
                        return
                    }
                    677 -> {
                        // On success, every fragment is removed with commitNow, so the manager is
                        // empty synchronously. launchCameraCapture then picks the screen from the
                        // now-current configuration. The success payload is not read here.
                        if(message.arg2 == 3){
                            val supportFragmentManager1 = supportFragmentManager
                            val beginTransAction: FragmentTransaction = supportFragmentManager1.beginTransaction()
                            val fragments: List<Fragment> = supportFragmentManager1.getFragments()
                            for (fragment in fragments) {
                                beginTransAction.remove(fragment)
                            }
                            beginTransAction.commitNow()
                            launchCameraCapture()
                        }else{
                            if(message.obj != null){
                                val findFragment = supportFragmentManager.findFragmentByTag("TwoFactorAuthFragment")
                                if (findFragment != null && findFragment.view != null) {
                                    val twoFactorAuthFragment = findFragment as TwoFactorAuthFragment
                                    twoFactorAuthFragment.setError(message.obj.toString());
                                }
                            }
                        }
                        return
                    }
                    else -> {}
                }
            }
            // Reached only when what is not 1 or arg1 is none of 674–677, because each of those
            // branches returns first.
            super.handleUI(message)
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        // The base class handles the transaction first. This method only reacts when the result is
        // still unhandled.
        val response = super.cacheModified(transaction)
        if (!response.isHandled) {
            if (response.isError) {
                when (transaction.requestType) {
                    674 -> {
                        // A 674 failure is sent with arg2 4 and the error string, which handleUI
                        // shows as a toast.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString))
                    }
                    // A 676 or 677 failure with a response map is sent with arg2 4 and a text
                    // payload, which handleUI passes to TwoFactorAuthFragment.setError. A null
                    // response map sends nothing.
                    676, 677 -> {
                        val responseDataMap = response.response
                        if (responseDataMap != null) {
                            val obj = if (!responseDataMap.containsKey("error")) {
                                val justResponse = response.response["error"] as? HashMap<String, Any>
                                justResponse?.get("is_attempt") ?: response.errorString
                            } else {
                                val errorString = StringBuilder()
                                errorString.append(response.errorString)
                                errorString.append("||")
                                errorString.append((response.response["error"] as HashMap<String, Any>)["is_attempt"])
                                errorString.toString()
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, obj))
                        }
                    }
                }
            } else {
                when (transaction.requestType) {
                    674 -> {
                        val hashMap = HashMap<String, Any>()
                        // extraInfo becomes isGotZero and requestParam[0] the folder id, the two
                        // values handleUI hands to BaseVaultFragment.
                        hashMap["isGotZero"] = transaction.extraInfo
                        hashMap["folderId"] = transaction.requestParam[0]
                        mHandler.sendMessage(mHandler.obtainMessage(1,
                            transaction.requestType, 3, hashMap))
                    }
                    675 -> {
                        val responseData = transaction.mResponse.response
                        // Results for a query other than the one now in the header are dropped. If
                        // "rep" was sent and the header now reads "report", the "rep" response is
                        // discarded.
                        if (headerBar.searchQuery() == transaction.requestParam[0] && responseData != null) {
                            val dataMap = responseData["data"] as HashMap<String, Any>
                            val hashMap = HashMap<String, Any?>()
                            hashMap["data"] = dataMap["vaults"]
                            // extraInfo carries the page number. searchOnServer always requests
                            // page 1.
                            hashMap["page"] = transaction.extraInfo
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, hashMap))
                        }
                    }
                    676 -> {
                        val responseDataMap = transaction.mResponse.response
                        if(responseDataMap != null && responseDataMap["data"] !=null){
                            val dataMap = responseDataMap["data"] as HashMap<String, Any>
                            // A missing or false "success" is reported with arg2 of 4 and the
                            // server message as the payload, shown by handleUI as the error.
                            if(dataMap["success"] != null && dataMap["success"] as Boolean){
                                // Only an explicit true "success" forwards the whole data map,
                                // which handleUI uses to update the QR image.
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, dataMap))
                            }else{
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, dataMap["message"]))
                            }
                        }
                    }
                    677 -> {
                        val responseDataMap = transaction.mResponse.response
                        if(responseDataMap != null && responseDataMap["data"] !=null){
                            val dataMap = responseDataMap["data"] as HashMap<String, Any>
                            // True sends the server message with arg2 3, and false sends it with
                            // 4. handleUI resets the fragments on 3 and shows the message as the
                            // error on 4.
                            if(dataMap["success"] as Boolean){
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3, dataMap["message"]))
                            }else{
                                mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, dataMap["message"]))
                            }
                        }
                    }
                }
            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            // Stops at the first permission that is denied and will not show a rationale, and
            // offers the settings dialog for it. super is called in every case.
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) &&
                  ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showPermissionDialogSetting(instance.get(), permission, false)
                    break
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only the alpha changes. Visibility is untouched, so the button keeps its place in the
     * layout.
     */
    override fun showComposeBtn() { compose_btn.alpha = 1f }

    /**
     * The alpha is set to 0 while visibility stays the same, so the button still occupies its
     * layout space.
     */
    override fun hideComposeBtn() { compose_btn.alpha = 0f }

    private fun handleBack() {
        // With a folder open, back rebuilds the folder list. Otherwise it hides the keyboard and
        // finishes.
        if (isFolderOpen) {
            isFolderOpen = false
            canShowPrompts()
        } else {
            Utility.hideKeyboard(instance.get())
            isActivityPerformed = true
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close menu if it's open or opening.
            when (mMenuDrawer.drawerState) {
                // When the drawer is open or opening, back closes the drawer and
                // goes no further.
                MenuDrawer.STATE_OPEN, MenuDrawer.STATE_OPENING -> {
                    mMenuDrawer.closeMenu()
                    return true
                }
                else -> {}
            }
            // Unless the landing page is "POST", the drawer selection and active screen are reset
            // to the stored landing_page_index, defaulting to Constants.DEFAULT_MODEL_POSITION.
            // This also happens when back only closes a folder.
            if (!landingPage.equals("POST", true)) {
                val landingPageIndex =
                    mPrefs !!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(landingPageIndex)
                Utility.setActiveScreenPosition(instance.get(), landingPageIndex)
                isActivityPerformed = true
            }
            handleBack()
            return true
        }
        // Other keys are reported as unhandled without calling super.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static flag on TwoFactorAuthFragment so its value does not carry into a later
        // instance of this activity.
        TwoFactorAuthFragment.isReqSent = false
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.compose_btn -> {
                // Press dims the button (1 to 0.5) and cancel restores it (0.5 to 1). Release runs
                // the dimming animation again, opens the compose dialog with shareActions and
                // calls performClick.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f))
                    }
                    MotionEvent.ACTION_UP -> {
                        view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f))
                        if (view.id == R.id.compose_btn) {
                            val dialog = Utility.openComposeDialog(instance.get(), shareActions)
                            dialog !!.show()
                        }
                        view.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    }
                    else -> {}
                }
            }
            else -> super.onTouch(view, event)
        }
        // Returns true for every view, including those passed to super.onTouch.
        return true
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    fun shareFile(newFile: File) {
        // The work runs on the main dispatcher. Nothing happens when the file does not exist.
        GlobalScope.launch(Dispatchers.Main) {
            val filePath = newFile.absolutePath
            val targetShareIntent = Intent(Intent.ACTION_SEND)
            if (newFile.exists()) {
                val mimetype = FileUtility.getMimeType(filePath)
                targetShareIntent.type = mimetype
                val parse = Uri.parse("file://$filePath")
                targetShareIntent.putExtra(Intent.EXTRA_STREAM, parse)
                targetShareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                targetShareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                targetShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                isActivityPerformed = true
                targetShareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(instance.get() !!,
                        getString(R.string.str_file_provider_name), newFile))
                startActivity(Intent.createChooser(targetShareIntent, "Share File"))
            }
        }

    }

    override fun onMoreClick() {
        // Passing true here gives a list that is shown straight away and not stored in
        // shareActions.
        val appsRelatedShareActions = Utility.getAppsRelatedShareActions(instance.get(), "Libraries", true)
        val dialog = Utility.openComposeDialog(instance.get(), ArrayList(appsRelatedShareActions !!.toList()))
        dialog !!.show()
    }

    override fun isSearchUIEnable(enable: Boolean) {
        // Enabling search removes any old SearchVaultFragment and commits the new one with
        // commitNow, so its view exists before setDataList runs. Disabling search goes back
        // through launchCameraCapture.
        if (enable) {
            searchBtn.hide()
            bottomNavigation.hide()
            compose_btn.hide()
            val findFragmentByTag = supportFragmentManager.findFragmentByTag("SearchVaultFragment")
            if (findFragmentByTag != null) supportFragmentManager.beginTransaction()
                .remove(findFragmentByTag).commitNow()
            val searchVaultFragment = SearchVaultFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, searchVaultFragment, "SearchVaultFragment").commitNow()
            if (searchVaultFragment.view != null) {
                searchVaultFragment.setDataList()
            }
        }else {
            launchCameraCapture()
        }
    }

    /**
     * The hint is updated first, then page 1 is requested. The results come back through
     * cacheModified's 675 branch, which checks them against the current query.
     */
    override fun searchOnServer(query: String) {
        val findFragmentByTag = supportFragmentManager.findFragmentByTag("SearchVaultFragment")
        if (findFragmentByTag != null) {
            (findFragmentByTag as SearchVaultFragment).changerSearchHint()
        }
        RequestUtility.searchVault(instance.get(), query, 1)
    }

    /**
     * Filters inside the open search fragment only. No request is sent.
     */
    override fun filterQuery(query: String) {
        val findFragmentByTag = supportFragmentManager.findFragmentByTag("SearchVaultFragment")
        if (findFragmentByTag != null) {
            (findFragmentByTag as SearchVaultFragment).doFilter(query)
        }
    }

    override fun getHintText(): String {
        // Besides returning the hint, this writes it into filter_edit_text as a side effect.
        val hintText = getString(R.string.str_search_in) + " " +  ConfigurationCache.VaultLabel
        filter_edit_text.text = hintText
        return hintText
    }

    fun expandTabLayout() {
        appBar.setExpanded(true, true)
    }

    companion object {
        const val TAG = "VaultActivity"
    }
}
