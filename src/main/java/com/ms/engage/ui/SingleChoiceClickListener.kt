/*
 * Opens a single-choice dialog for one document metadata field, pre-selecting the option whose
 * label equals the field's text, ignoring case and surrounding spaces. Picking an item stores its
 * camel-cased label in the field and the model, and replaces the model's keys with that option's
 * key. The positive button, labelled clear, empties both.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.Utility

class SingleChoiceClickListener(
    private val model: FileSubfieldModel,
    private val list: ArrayList<String>,
    private val fieldView: View, private val docMetadataView: DocMetadataView
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val builder =
            AlertDialog.Builder(docMetadataView, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(Utility.toCamelCase(model.name))
        builder.setIcon(0)
        builder.setCancelable(true)
        // Stays -1, meaning no item is checked, when the text matches no option; if several labels
        // match, the last one wins.
        var selectedPosition = -1
        val b = list.toTypedArray()
        for (i in b.indices) {
            val currentSelected =
                (fieldView.findViewById<View>(R.id.value) as TextInputEditText).text.toString()
            if (currentSelected.equals(b[i].trim(), ignoreCase = true)) {
                selectedPosition = i
            }
            b[i] = Utility.toCamelCase(b[i])
            // Only the matched option's key is kept in userSelectedOptions.
            if (i == selectedPosition) {
                model.userSelectedOptions.clear()
                model.userSelectedOptions.add(model.options[i].key)
            }
        }
        builder.setPositiveButton(R.string.str_clear) { _: DialogInterface?, _: Int ->
            (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText("")
            model.userSelectedValue = ""
            model.userSelectedOptions.clear()
        }
        builder.setSingleChoiceItems(
            b,
            selectedPosition
        ) { di: DialogInterface, item: Int ->
            val selectedButton = b[item]
            (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(
                selectedButton
            )
            // The display label and the picked option's key are stored here.
            model.userSelectedValue = selectedButton
            model.userSelectedOptions.clear()
            // Keys are read from model.options by list position, so the two must be in the same
            // order.
            model.userSelectedOptions.add(model.options[item].key)
            di.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }
}
