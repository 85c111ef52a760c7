/*
 * When a dialog is dismissed, clears the fragment's row selection by setting selectedPosition to
 * -1 and redrawing every row; nothing happens if the fragment has no adapter.
 */
package com.ms.engage.ui.wikis

import android.content.DialogInterface

internal class WikiDismissListener(private val fragment: BaseWikiListFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (fragment.postAdapter != null) {
            fragment.postAdapter!!.selectedPosition = -1
            fragment.postAdapter!!.notifyDataSetChanged()
        }
    }
}
