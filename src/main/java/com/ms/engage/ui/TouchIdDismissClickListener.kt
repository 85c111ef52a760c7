/*
 * Click handler that dismisses the dialog and stores the touch-ID-shown setting as true. If the
 * touch ID permission check passes, it finishes the screen with a result. If the check fails, it
 * opens the touch ID configure dialog and leaves the screen open without a result.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

internal class TouchIdDismissClickListener internal constructor(private val screen: SetPasscodeScreen, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The dialog is dismissed first, so the configure dialog shown on a failed check does not
        // stack over it.
        dialog.dismiss()
        Utility.setTouchIDShown(true, screen.applicationContext)
        // An extraInfo of 0 gives RESULT_OK plus a confirmation message. Any other value gives
        // result code 100. Both branches run the same permission check first.
        if (screen.extraInfo == 0) {
            if (!Utility.checkForTouchIDPermission(screen.getInstance()!!.get())) {
                screen.showTouchIdConfigureDialog()
                return
            }
            screen.setResult(Activity.RESULT_OK)
            MAToast.makeText(screen.getInstance()!!.get(), screen.getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG)
        } else {
            if (!Utility.checkForTouchIDPermission(screen.getInstance()!!.get())) {
                screen.showTouchIdConfigureDialog()
                return
            }
            screen.setResult(100)
        }
        screen.finish()
    }
}
