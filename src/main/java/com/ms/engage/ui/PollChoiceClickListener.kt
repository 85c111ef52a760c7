/*
 * Dialog choice handler for poll settings that writes the picked label into the choice row, shows
 * or hides the custom choice and multiple vote sections by index, and closes the dialog.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.R

internal class PollChoiceClickListener(
    private val fragment: PollSettingFragment,
    private val choices: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val relativeLayout = fragment.requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView)
        val choiceTypeTv = relativeLayout.findViewById<TextView>(R.id.poll_choice_type)
        // i must be a valid index into choices, or this throws.
        choiceTypeTv.text = choices[i]
        // Index 0 hides both sections; any other index shows them and focuses the custom choice
        // field. For example, i = 2 labels the row choices[2] and shows both.
        if (i == 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout).visibility = View.VISIBLE
            fragment.requireView().findViewById<EditText>(R.id.customChoiceEditText).requestFocus()
        }
        fragment.requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout).visibility = if (i == 0) View.GONE else View.VISIBLE
        di.dismiss()
    }
}
