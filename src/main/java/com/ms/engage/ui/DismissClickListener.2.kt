package com.ms.engage.ui

import android.content.DialogInterface

/**
 * A stateless shared listener that closes the dialog on any button press.
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
