/*
 * Shows the showMore view after each layout only when the watched text runs past three lines, and
 * hides it otherwise.
 */
package com.ms.engage.ui.learns.adapters

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.ms.engage.R

internal class ShowMoreVisibilityListener(
    private val textView: TextView,
    private val rootView: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The view is looked up again on every layout pass.
        rootView.findViewById<TextView>(R.id.showMore).visibility =
            if (textView.lineCount > 3) View.VISIBLE else View.GONE
    }
}
