/*
 * Confirm handler that sends a sendNoteCURD request for the selected note when the network is
 * available, otherwise makes a network error toast, and dismisses the dialog in both cases.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

internal class NotesDeleteConfirmListener(
    private val fragment: BaseNotesFragment,
    private val dialog: AppCompatDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // BaseNotesFragment.selectedNote is shared state and must be set before this click, or the
        // !! throws.
        if (Utility.isNetworkAvailable(fragment.parentActivity)) RequestUtility.sendNoteCURD("", fragment.parentActivity, BaseNotesFragment.selectedNote!!.id, 544)
        else MAToast.makeText(fragment.parentActivity, fragment.getString(R.string.network_error), Toast.LENGTH_SHORT)
        dialog.dismiss()
    }
}
