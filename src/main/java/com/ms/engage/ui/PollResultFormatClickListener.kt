/*
 * Dialog choice handler that writes the picked result format label into the poll settings row and
 * closes the dialog.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.R

internal class PollResultFormatClickListener(
    private val fragment: PollSettingFragment,
    private val choices: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val relativeLayout = fragment.requireView().findViewById<RelativeLayout>(R.id.resultFormatChoiceLayout)
        val choiceTypeTv = relativeLayout.findViewById<TextView>(R.id.result_choice_type)
        // i indexes choices directly, so the array must follow the dialog's item order.
        choiceTypeTv.text = choices[i]
        di.dismiss()
    }
}
