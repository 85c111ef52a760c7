/*
 * Closes the wrapped Dialog whenever the DialogInterface this listener is attached to is
 * dismissed.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.DialogInterface

internal class DismissDialogListener(private val dialog: Dialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        dialog.dismiss()
    }
}
