/*
 * Page detail screen used as a landing page. On back it clears the current project's data, and on
 * start it shows the bottom navigation and compose button and refreshes the compose actions.
 */
package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show

class NewReaderPostDetailActivityAsLandingPage : PageDetailActivity() {
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && projectId.length > 0) {
            Utility.cleanProjectData(project)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.bottomNav)
        bottomNavigationView.show()
        val addBtn = findViewById<View>(R.id.compose_btn)
        addBtn.setVisibility(View.VISIBLE)
        updateComposeActions()
        // The what's-new icon is set only when no project id is present.
        if (projectId == null || projectId.length == 0) setWhatNewIcon()
    }
}
