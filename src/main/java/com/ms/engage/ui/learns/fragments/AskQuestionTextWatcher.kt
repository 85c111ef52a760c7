/*
 * Enables the fragment's ask button only while the typed text, trimmed of surrounding whitespace,
 * is non-empty; the other two callbacks do nothing.
 */
package com.ms.engage.ui.learns.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatButton
import com.ms.engage.R

class AskQuestionTextWatcher(private val fragment: CourseInfoFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val button: AppCompatButton = fragment.requireView().findViewById(R.id.askBtn)
        // The button is looked up on every change, so requireView throws if text changes once the
        // fragment has no view.
        button.isEnabled = s!!.trim().isNotEmpty()
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
