/*
 * Calls dismiss again on any dialog that reports it was dismissed, through one shared instance.
 */
package com.ms.engage.ui.trackers

import android.content.DialogInterface

internal class DismissListener : DialogInterface.OnDismissListener{
    companion object{
        val instance = DismissListener()
    }
    override fun onDismiss(di: DialogInterface) {
        di.dismiss()
    }
}
