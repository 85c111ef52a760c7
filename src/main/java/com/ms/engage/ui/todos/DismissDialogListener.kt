/*
 * Closes the wrapped dialog on any click, whatever view was clicked.
 */
package com.ms.engage.ui.todos

import android.view.View
import androidx.appcompat.app.AppCompatDialog

internal class DismissDialogListener internal constructor(private val dialog: AppCompatDialog) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.dismiss()
	}
}
