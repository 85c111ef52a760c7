/*
 * Closes the fragment's delete dialog and does nothing else; deleteDialog must be non-null by
 * then.
 */
package com.ms.engage.ui.docs

import android.view.View

internal class DismissDeleteDialogListener(private val fragment: BaseDocsFragment) : View.OnClickListener {

    override fun onClick(v: View) {

        fragment.deleteDialog!!.dismiss()
    }
}
