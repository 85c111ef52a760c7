/*
 * Applies a pick from a clear-after dialog: shows the chosen entry's name in the fragment's view
 * and stores its key on the fragment.
 */
package com.ms.engage.ui.status

import android.content.DialogInterface
import android.widget.TextView

import com.ms.engage.R
import com.ms.engage.model.ClearAfter

internal class ClearAfterClickListener constructor(
    private val fragment: SetCustomStatusFragment,
    private val afters: Array<ClearAfter>
) : DialogInterface.OnClickListener {

    /**
     * which indexes afters, so the dialog items must follow the array's order.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        val clearAfterTxtView: TextView = fragment.requireView()
            .findViewById<TextView?>(R.id.clearAfter_txt_view)!!

        clearAfterTxtView
            .text = afters[which].name

        fragment.selecClearAfter = afters[which].key

        dialog.dismiss()

    }
}
