package com.ms.engage.ui

import android.content.DialogInterface

/**
 * class is responsible to dismiss the dialog
 */
internal class DismissClickListener : DialogInterface.OnClickListener {
    /**
     * Shared listener that only closes the dialog, used for cancel buttons.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        /**
         * Single shared instance; it holds no state, so reuse across dialogs is fine.
         */
        val instance = DismissClickListener()
    }
}
