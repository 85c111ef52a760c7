/*
 * Click handler for the post reader screen that brings back the bottom navigation bar and then
 * opens the soft keyboard on the message field.
 */
package com.ms.engage.ui

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.BottomNavigationBehavior
import com.ms.engage.widget.ChatCustomEditText

internal class BottomNavShowKeyboardListener(
    private val activity: NewReaderPostDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val bottomNavigationView = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        val layoutParams = bottomNavigationView.layoutParams as CoordinatorLayout.LayoutParams
        // The cast throws ClassCastException unless the bar's layout attaches a
        // BottomNavigationBehavior, so the layout must keep that behavior.
        val behavior = layoutParams.behavior as BottomNavigationBehavior
        behavior.showBottomNavigationView(activity.findViewById<BottomNavigationView>(R.id.bottomNav))
        // The keyboard opens only after the bar is shown; activity.instance must still return the
        // activity, or the !! throws.
        KUtility.showKeyboard(
            activity.findViewById<ChatCustomEditText>(R.id.message_edit_text),
            activity.instance.get()!!
        )
    }
}
