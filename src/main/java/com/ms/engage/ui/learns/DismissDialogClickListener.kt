/*
 * Dismisses the dialog whichever button was pressed; a single shared instance.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
