/*
 * On each scroll of the course page, estimates how much of the embedded web player is still on
 * screen, and pauses it below a threshold or resumes it otherwise. The visible rectangle is
 * written into the fragment's shared tempRect. The percentage comes from whichever scroll offset
 * is nonzero, with horizontal offsets checked first. Any exception, such as requireView failing
 * once the view is gone, is printed and swallowed.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import androidx.core.widget.NestedScrollView
import com.ms.engage.R
import com.ms.engage.widget.CustomWebView

internal class ScrollVideoPauseListener(private val fragment: CourseInfoFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        try {
            // This is null when the layout has no player, and then nothing happens.
            if (fragment.requireView().findViewById<CustomWebView>(R.id.player_view) != null) {
                fragment.requireView().findViewById<CustomWebView>(R.id.player_view).getLocalVisibleRect(fragment.tempRect)
                var percentage: Int
                // The player's width is the divisor for horizontal cases and its height for
                // vertical cases. The visible rect is written into the fragment's shared tempRect.
                val viewWidth = fragment.requireView().findViewById<CustomWebView>(R.id.player_view).width
                val viewHeight = fragment.requireView().findViewById<CustomWebView>(R.id.player_view).height
                // The math is integer-only, with a guard against a zero size. For example, scrollY
                // 300, height 400 and visible top 250 give 100 - 62 = 38, so the player pauses.
                if (scrollX < 0 && viewWidth > 0) {
                    percentage =
                        fragment.tempRect.right * 100 / viewWidth
                } else if (scrollX > 0 && fragment.tempRect.left > 0 && viewWidth > 0) {
                    percentage =
                        100 - (fragment.tempRect.left * 100 / viewWidth)
                } else if (scrollY < 0 && viewHeight > 0) {
                    percentage =
                        fragment.tempRect.bottom * 100 / viewHeight
                } else if (scrollY > 0 && viewHeight > 0) {
                    percentage =
                        100 - (fragment.tempRect.top * 100 / viewHeight)
                } else {
                    // Zero offsets, or a player of zero size, count as fully visible, so the
                    // player resumes.
                    percentage = 100
                }
                // Pause the player once less than 45% of it is visible, resume otherwise
                if (percentage < 45) {
                    if (fragment.requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE)
                        fragment.requireView().findViewById<CustomWebView>(R.id.player_view).onPause()
                } else {
                    if (fragment.requireView().findViewById<CustomWebView>(R.id.player_view).visibility == View.VISIBLE)
                        fragment.requireView().findViewById<CustomWebView>(R.id.player_view).onResume()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
