/*
 * Hosts the custom status feature and shows one of two fragments in R.id.container: the status
 * list, or the set-status fragment when the "isEdit" extra is true. onCreate requests the recent
 * status list and starts the toolbar loader. cacheModified turns results for request types 580 and
 * 582 into handler messages with what 1, arg1 the request type and arg2 3 for success or 4 for
 * error. handleUI reads those messages, hides the loader and refreshes the list fragment. Toolbar
 * and dialog buttons come through onClick, and handleBack is the shared finish path.
 */
package com.ms.engage.ui.status

import android.app.Dialog
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class CustomStatusScreen : EngageBaseActivity() {

    /**
     * lateinit, so it is assigned first in onCreate; reading it before onCreate throws. It is
     * passed to the toolbar, dialogs and helpers.
     */
    lateinit var instance: WeakReference<CustomStatusScreen>
    /**
     * Stays null until onCreate; later methods use !!, so they must run only after onCreate.
     */
    var headerBar: MAToolBar? = null
    var selectedCustomStatus: CustomStatusModel? = null
    /**
     * Taken from the "isEdit" extra. It picks the starting fragment, how back and up behave, and
     * the last flag passed to setActivityName.
     */
    var isEditStatus : Boolean = false
    /**
     * Kept in a field so the dialog buttons handled in onClick can dismiss it.
     */
    private var confirmDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_status_layout)

        val toolBar = findViewById<Toolbar>(R.id.customToolBar)
        headerBar = MAToolBar(instance.get(), toolBar)

        // If the extra is missing, the default false is kept.
        if(intent != null && intent?.extras != null && intent!!.extras!!.containsKey("isEdit")) {
            isEditStatus = intent!!.extras!!.getBoolean("isEdit", false)
        }
        // The reply arrives later in cacheModified. In edit mode there is no list fragment, so
        // handleUI finds nothing to refresh.
        RequestUtility.getRecentStatusList(instance.get())
        headerBar!!.showProgressLoaderInUI()
        // When launched for editing, open the set status screen directly, else show the status list screen.
        if (isEditStatus) {
            setCustomStatusFragment()
        } else{
            // Show status list fragment.
            if (supportFragmentManager.findFragmentByTag("CustomStatusListFragment") == null) {
                supportFragmentManager.beginTransaction().replace(R.id.container, CustomStatusListFragment.getInstance(),
                        "CustomStatusListFragment").commit()
                updateHeaderBar(true)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isEditStatus) {
                val fragment = supportFragmentManager.findFragmentByTag("SetCustomStatusFragment")
                // Casts the tagged fragment to SetCustomStatusFragment. Returning true consumes
                // the back key, so the base class does not also act while the discard dialog is
                // open.
                if(fragment != null && (fragment as SetCustomStatusFragment).isEmojiSet) {
                    confirmDialog = UiUtility.getDialogBox(instance.get(), instance.get(),
                            R.string.discard, R.string.str_cancel_edit_text)
                    confirmDialog!!.show()
                    return true
                } else {
                    Utility.hideKeyboard(instance.get())
                    handleBack()
                }
            }else{
                val fragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                // In list mode this calls the list fragment's onResume by hand before the base
                // class handles the key.
                fragment?.onResume()
            }
        }
        // Passed to the base class unless the confirm dialog was shown, even after finish() in edit mode.
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBack() {
        // Both base-class flags are set before finish() so they are in place when the activity
        // closes.
        isOverridePendingTransition = true
        isActivityPerformed = true
        finish()
    }

    override fun cacheModified(mtransaction: MTransaction?): MResponse {
        val response = super.cacheModified(mtransaction)
        val requestType = mtransaction!!.requestType

        if (!response.isHandled) {
            if (response.isError) {
                ProgressDialogHandler.dismiss(this@CustomStatusScreen, "DIALOG")
                var error = response.errorString

                // Only an exact "1003" clears the error text. The match runs on the untrimmed
                // code, so " 1003" keeps its text, and the trim check only rules out blank codes.
                if (response.code != null &&
                    response.code.trim { it <= ' ' }.isNotEmpty() &&
                    response.code.equals("1003", ignoreCase = true)
                ) {
                    error = null
                }
                // Update the Status UI directly
                if (requestType == 580
                    || requestType == 582){
                    // obj carries the error text, or null if it was cleared. handleUI only acts on
                    // arg2 3 for 580, so a 580 error only hides the loader.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4,
                        error))
                }
                else{
                    // Already processed by the base class above.
                }
            } else {
                // Update the Status UI directly
                if (requestType == 580){
                    // Only 580 successes are forwarded. extraInfo rides in obj, but handleUI does
                    // not read it.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3,
                        mtransaction.extraInfo))
                }
                else{
                    // Already processed by the base class above.
                }

            }
        } else {
            // Already processed by the base class above.
        }

        return response
    }

    override fun handleUI(msg: Message?) {
        // Messages with other what values, and what 1 with an unmatched arg1, go to the base
        // class.
        if (msg!!.what == 1) {
            when (msg.arg1) {
                580 -> {
                    headerBar!!.hideProgressLoaderInUI()
                    when(msg.arg2)  {
                        3 -> {
                            val fragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                            fragment?.let { (it as CustomStatusListFragment).setStatusList() }
                        }
                    }
                }
                // 582 only arrives with arg2 4. The list is reloaded, and the error text is shown
                // as a long toast unless it was cleared for code 1003.
                582 -> {
                    headerBar!!.hideProgressLoaderInUI()
                    when (msg.arg2) {
                        4 -> {
                            val fragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                            fragment?.let { (it as CustomStatusListFragment).setStatusList() }
                            if (msg.obj != null) {
                                MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_LONG)
                            }
                        }
                    }

                }
                else -> super.handleUI(msg)
            }
        } else {
            super.handleUI(msg)
        }
    }

    /**
     * Enable or disable done button
     */
    fun isEnableDone(isEnable: Boolean) {
        // Looked up by the Done string id. It only exists after updateHeaderBar(false) adds it, so
        // in list mode the lookup returns null and nothing happens.
        val view = headerBar!!.getActionBtnTextByTag(R.string.done)
        if (view != null) {
            (view as Button).setTextColor(ContextCompat.getColor(instance.get()!!, R.color.action_button_text_selector))
            view.isEnabled = isEnable
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.action_btn -> {
                val fragment = supportFragmentManager.findFragmentByTag("SetCustomStatusFragment")
                // The set-status fragment saves through onDoneClick. The screen closes even when
                // that fragment is not found.
                if(fragment != null) {
                    (fragment as SetCustomStatusFragment).onDoneClick()
                }
                handleBack()
            }

            // These button ids belong to the discard dialog from onKeyDown. "Yes" finishes without
            // saving, then dismisses the dialog.
            R.id.signout_yes_btn_id -> {
                handleBack()
                confirmDialog?.dismiss()
            }

            R.id.signout_no_btn_id -> confirmDialog?.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?):Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                // The up arrow in edit mode leaves at once, without the discard prompt that the
                // back key shows.
                if(isEditStatus) {
                    handleBack()
                    Utility.hideKeyboard(instance.get())
                }else{
                    // The flag is set before onBackPressed so the base class sees it when back is
                    // handled.
                    isActivityPerformed = true
                    val fragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                    fragment?.onResume()
                    onBackPressed()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Show the set custom status fragment.
     */
    fun setCustomStatusFragment() {
        // The tag check keeps repeated calls from stacking copies. The fragment is added, not
        // replaced, so the list stays underneath, and the back stack entry lets back remove it.
        if (supportFragmentManager.findFragmentByTag("SetCustomStatusFragment") == null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                    .add(R.id.container, SetCustomStatusFragment.getInstance(),
                            "SetCustomStatusFragment").addToBackStack(null)
                    .commit()
            updateHeaderBar(false)
        }
    }

    fun updateHeaderBar(isList: Boolean) {
        headerBar!!.removeAllActionViews()
        if (isList) {
            headerBar!!.setActivityName(getString(R.string.str_status_txt), instance.get(), true, true)
        } else {
            // The title depends on the global Engage.customStatusModel, not on isEditStatus, while
            // isEditStatus is passed as the last flag.
            headerBar!!.setActivityName(getString(if(Engage.customStatusModel != null) R.string.str_edit_status_txt else R.string.str_new_status_txt), instance.get(), true, isEditStatus)
            headerBar!!.setLastActionTextBtn(R.string.done, getString(R.string.done),
                    instance.get())
        }
    }

}
