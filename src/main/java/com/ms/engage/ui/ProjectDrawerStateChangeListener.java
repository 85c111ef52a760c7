package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

/**
 * Same check as the other drawer listener: only states 8 and 4 refresh the drawer options.
 */
class ProjectDrawerStateChangeListener implements MenuDrawer.OnDrawerStateChangeListener {
	private final ProjectDetailsView projectView;

	ProjectDrawerStateChangeListener(ProjectDetailsView projectView) {
		this.projectView = projectView;
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		if (newState == 8 || newState == 4)
			projectView.refreshDrawerOptions();
	}
}
