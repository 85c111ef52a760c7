/*
 * Click handler that makes the post reader's bottom navigation visible through its coordinator
 * behavior, then hands control to the activity.
 */
package com.ms.engage.ui

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.R
import com.ms.engage.widget.BottomNavigationBehavior

internal class BottomNavShowListener(
    private val activity: NewReaderPostDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val bottomNavigationView = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        val layoutParams = bottomNavigationView.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as BottomNavigationBehavior
        behavior.showBottomNavigationView(activity.findViewById<BottomNavigationView>(R.id.bottomNav))
        // Called only after showBottomNavigationView, so the bar has already been asked to show
        // when the activity's action runs.
        activity.handleBottomNavAction()
    }
}
