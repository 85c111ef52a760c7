package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

/**
 * Refreshes the project drawer options when the drawer enters state 8 or 4; other states are
 * ignored.
 */
class ProjectDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
	private final ProjectDetailsView projectView;

	ProjectDrawerStateListener(ProjectDetailsView projectView) {
		this.projectView = projectView;
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		if (newState == 8 || newState == 4)
			projectView.refreshDrawerOptions();
	}
}
