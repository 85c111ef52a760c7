/*
 * A dialog button listener that dismisses its dialog on any click.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal object BlogSettingDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, id: Int) {
        dialog!!.dismiss()
    }
}
