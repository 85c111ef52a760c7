/*
 * Opens a date-only picker for one document metadata field, seeded from the model's stored
 * timestamp or from the current time. The picker's callbacks write back to both the field's value
 * view and the model. The text shows a formatted date, the view's tag holds the Date, and the
 * model holds the epoch value in seconds as a string. Clearing empties all three.
 */
package com.ms.engage.ui

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.model.FileSubfieldModel
import com.ms.engage.utils.TimeUtility
import java.util.Date

class DocMetadataDateClickListener(
    private val model: FileSubfieldModel,
    private val view: View, private val docMetadataView: DocMetadataView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Falls back to the current time when the model has no stored value.
        var lastDate = Date()
        if (!model.userSelectedValue.isNullOrEmpty()) {
            // a value in seconds is turned into milliseconds
            if (model.userSelectedValue.length <= 10) {
                model.userSelectedValue = model.userSelectedValue + "000"
            }
            // For example, a 10-digit stored value gains three zeros and becomes a 13-digit
            // millisecond count; this rewrites the model's own value, not just a local copy.
            lastDate = Date(model.userSelectedValue.toLong())
        }

        SlideDateTimePicker.Builder(docMetadataView.supportFragmentManager)
            .setListener(object : SlideDateTimeListener() {
                override fun onDateTimeCancel() {
                }

                override fun onDateTimeClear() {
                    (view.findViewById<View>(R.id.value) as TextInputEditText).setText("")
                    (view.findViewById<View>(R.id.value) as TextInputEditText).tag =
                        null
                    model.userSelectedValue = ""
                }

                override fun onDateTimeSet(date: Date) {
                    val dateStr =
                        TimeUtility.formatTimeOfFeedToString(
                            date.time,
                            ""
                        )
                    (view.findViewById<View>(R.id.value) as TextInputEditText).setText(
                        dateStr
                    )
                    (view.findViewById<View>(R.id.value) as TextInputEditText).tag =
                        date
                    // A 13-digit millisecond count is divided by 1000, so the model goes back to
                    // the seconds form that onClick expands again on the next open.
                    model.userSelectedValue =
                        if (date.time.toString().length == 13) (date.time / 1000).toString() else date.time.toString()
                }
            })
            .setInitialDate(lastDate)
            .setMaxDate(null)
            .setShowClear((view.findViewById<View>(R.id.value) as TextInputEditText).length() > 0)
            .setShowDateOnly(true)
            .hideYear(false)
            .build()
            .show()
    }
}
