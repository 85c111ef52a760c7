/*
 * Dismiss listener that clears the notes list selection and redraws the list.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal class NotesDismissListener(
    private val fragment: BaseNotesFragment
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        // With no adapter nothing happens; otherwise selectedPosition -1 means no row is selected.
        if (fragment.adapter != null) {
            fragment.adapter!!.selectedPosition = -1
            fragment.adapter!!.notifyDataSetChanged()
        }
    }
}
