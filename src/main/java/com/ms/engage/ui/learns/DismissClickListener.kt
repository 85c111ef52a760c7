/*
 * Shared stateless dialog button handler that just dismisses the clicked dialog.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
	override fun onClick(alert: DialogInterface, which: Int) {
		alert.dismiss()
	}
}
