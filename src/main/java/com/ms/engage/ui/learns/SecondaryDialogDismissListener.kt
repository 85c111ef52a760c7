package com.ms.engage.ui.learns

import android.content.DialogInterface

/**
 * DialogInterface.OnClickListener that only dismisses the dialog.
 */
internal object SecondaryDialogDismissListener : DialogInterface.OnClickListener {
    /**
     * Stateless singleton that only closes the dialog and has no other effect.
     */
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
    }
}
