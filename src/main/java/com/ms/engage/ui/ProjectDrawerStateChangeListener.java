package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

/**
 * Same check as the other drawer listener: only the open and opening states refresh the drawer options.
 */
class ProjectDrawerStateChangeListener implements MenuDrawer.OnDrawerStateChangeListener {
	private final ProjectDetailsView projectView;

	ProjectDrawerStateChangeListener(ProjectDetailsView projectView) {
		this.projectView = projectView;
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING)
			projectView.refreshDrawerOptions();
	}
}
