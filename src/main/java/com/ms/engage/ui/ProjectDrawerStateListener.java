package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

/**
 * Refreshes the project drawer options when the drawer enters the open or opening state; other states are
 * ignored.
 */
class ProjectDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
	private final ProjectDetailsView projectView;

	ProjectDrawerStateListener(ProjectDetailsView projectView) {
		this.projectView = projectView;
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING)
			projectView.refreshDrawerOptions();
	}
}
