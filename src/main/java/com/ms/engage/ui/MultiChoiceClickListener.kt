/*
 * Opens a multi-select dialog for one document metadata field and writes the chosen labels and
 * option keys back to the model. The checked state lives in a BooleanArray stored as the value
 * view's tag, seeded from the field's current text. The checkbox callback updates that array and
 * the OK button reads it. Closing without OK leaves the text and the model unchanged, and the next
 * open rebuilds the array from the text.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.model.FileSubfieldModel
import java.util.Locale

class MultiChoiceClickListener(
    private val model: FileSubfieldModel,
    private val list: ArrayList<String>,
    private val fieldView: View, private val docMetadataView: DocMetadataView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val builder =
            AlertDialog.Builder(docMetadataView, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(model.name)
        builder.setIcon(0)
        builder.setCancelable(true)
        val checkedItems = BooleanArray(
            list.size
        )
        val inputEditText =
            fieldView.findViewById<View>(R.id.value) as TextInputEditText
        val currentSelected =
            inputEditText.text.toString()
        // An option is pre-checked when its label matches one of the comma-separated labels in
        // the field text.
        if (!TextUtils.isEmpty(currentSelected)) {
            val selectedLabels = currentSelected.split(",")
                .map { it.trim().lowercase(Locale.getDefault()) }
            for (i in list.indices) {
                checkedItems[i] =
                    selectedLabels.contains(list[i].trim().lowercase(Locale.getDefault()))
            }
        }
        (fieldView.findViewById<View>(R.id.value) as TextInputEditText).tag =
            checkedItems
        val listArray = list.toTypedArray()
        builder.setPositiveButton(
            docMetadataView.getString(R.string.ok)
        ) { dialog: DialogInterface, _: Int ->
            val checkedItems =
                (fieldView.findViewById<View>(R.id.value) as TextInputEditText).tag as BooleanArray
            model.userSelectedOptions.clear()
            var selectedButton = ""
            for (i in checkedItems.indices) {
                if (checkedItems[i]) {
                    // Choosing A and B builds " A , B ,", and dropping the last character gives "
                    // A , B ", which the comma split and trim above read back as a and b.
                    selectedButton += "" + " " + listArray[i] + " ,"
                    // Keys are taken from model.options at the same index as list, so both must be
                    // in the same order.
                    if (!model.userSelectedOptions.contains(model.options[i].key)) {
                        model.userSelectedOptions.add(model.options[i].key)
                    }
                }
            }
            // With nothing checked, the text and the model value become empty and no keys remain.
            if (selectedButton.isNotEmpty()) {
                selectedButton =
                    selectedButton.substring(0, selectedButton.length - 1)
            } else model.userSelectedOptions.clear()
            (fieldView.findViewById<View>(R.id.value) as TextInputEditText).setText(
                selectedButton
            )
            model.userSelectedValue = selectedButton
            dialog.dismiss()
        }
        builder.setMultiChoiceItems(
            listArray, checkedItems
        ) { _: DialogInterface?, item: Int, isChecked: Boolean ->
            val checkedItems =
                (fieldView.findViewById<View>(R.id.value) as TextInputEditText).tag as BooleanArray
            checkedItems[item] = isChecked
            (fieldView.findViewById<View>(R.id.value) as TextInputEditText).tag =
                checkedItems
        }
        val alert = builder.create()
        alert.show()
    }
}
