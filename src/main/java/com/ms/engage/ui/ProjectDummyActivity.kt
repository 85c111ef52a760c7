package com.ms.engage.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.ms.engage.R
import com.ms.engage.widget.MAToolBar

/**
 * Opened instead of a module (wall, tasks, media, ...) of a private team the user is not a member
 * of: the module's title ("selTag") over the join card, with the team's drawer on the side.
 */
class ProjectDummyActivity : ProjectBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout holds the project drawer the base class sets up (drawer_layout, nav_view with
        // options_list_id, compose_btn) around headerBar and the join container.
        setProjectMenuDrawer(R.layout.project_dummy_layout, true)
        val headerBar = MAToolBar(this, findViewById<Toolbar>(R.id.headerBar))
        val selTag = intent.getStringExtra("selTag")
        val currentProject = project
        headerBar.setActivityName(if (selTag.isNullOrEmpty()) currentProject?.name ?: "" else selTag, this, true)
        if (currentProject == null) {
            isActivityPerformed = true
            finish()
            return
        }
        findViewById<View>(R.id.container)!!.visibility = View.VISIBLE
        attacheProjectJoinFragment(R.id.container, currentProject)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
