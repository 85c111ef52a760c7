/*
 * A shared dismiss listener that calls dismiss again on the dialog being dismissed.
 */
package com.ms.engage.ui

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        di.dismiss()
    }
}
