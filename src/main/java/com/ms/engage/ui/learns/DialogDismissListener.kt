package com.ms.engage.ui.learns

import android.content.DialogInterface

/**
 * DialogInterface.OnClickListener that only dismisses the dialog.
 */
internal object DialogDismissListener : DialogInterface.OnClickListener {
    /**
     * Shared singleton, stateless, so one instance serves every dialog.
     */
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
    }
}
