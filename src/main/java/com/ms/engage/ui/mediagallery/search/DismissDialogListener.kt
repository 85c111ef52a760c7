/*
 * Stateless shared click handler that only closes its dialog.
 */
package com.ms.engage.ui.mediagallery.search

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, i: Int) {
        alert.dismiss()
    }
}
