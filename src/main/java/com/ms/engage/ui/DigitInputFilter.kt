/*
 * Rejects any edit that inserts more than one character or a non-digit by returning an empty
 * replacement.
 */
package com.ms.engage.ui

import android.text.InputFilter
import android.text.Spanned

// Lets through only a single digit per input
internal object DigitInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (source.length > 1) return ""
        // An empty source is a deletion, and returning null accepts it unchanged.
        return if (source.isEmpty()) null else {
            try {
                val `val` = Integer.parseInt(source.toString())
                if (`val` in 0..9) "" + `val` else ""
            } catch (e: NumberFormatException) {
                ""
            }

        }
    }
}
