/*
 * On each global layout pass, shows the fragment's show-more control when the watched text view
 * spans more than four lines, and hides it otherwise.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.ms.engage.R

internal class LineCountVisibilityListener(
    private val fragment: CourseInfoFragment,
    private val view: TextView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Four lines still hides the control; five shows it.
        if (view.lineCount > 4) {
            fragment.requireView().findViewById<TextView>(R.id.showMore).visibility = View.VISIBLE
        } else {
            fragment.requireView().findViewById<TextView>(R.id.showMore).visibility = View.GONE
        }
    }
}
