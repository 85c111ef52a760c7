/*
 * Click handler that finishes passcode setup with the touch-ID-shown setting stored as false. It
 * sets the screen's result, dismisses the dialog and closes the screen.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

internal class PasscodeSetClickListener internal constructor(private val screen: SetPasscodeScreen, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        Utility.setTouchIDShown(false, screen.applicationContext)
        // An extraInfo of 0 returns RESULT_OK with an MAToast message. Any other value returns
        // result code 100 with no message.
        if (screen.extraInfo == 0) {
            screen.setResult(Activity.RESULT_OK)
            MAToast.makeText(screen.getInstance()!!.get(), screen.getString(R.string.str_pin_set), Toast.LENGTH_LONG)
        } else {
            screen.setResult(100)
        }
        dialog.dismiss()
        screen.finish()
    }
}
