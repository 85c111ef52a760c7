/*
 * Locks the project screen's header while a tour showcase is shown and rebuilds it on dismissal.
 * Dismissal unlocks the header and finds the current tab's activity through the local activity
 * manager. Ideas, members, media gallery and trackers screens get their own header setup, and any
 * other case falls back to the plain header titled with the project name. In every path, project
 * details are then requested.
 */
package com.ms.engage.ui;

import android.app.Activity;

import com.ms.engage.tour.IShowcaseListener;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.trackers.TrackersListView;

class ProjectShowcaseListener implements IShowcaseListener {
	private final ProjectDetailsView projectView;

	ProjectShowcaseListener(ProjectDetailsView projectView) {
		this.projectView = projectView;
	}

	@Override
	public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
		projectView.isHeaderLocked = false;
		// The manager, the tab host and the current tab tag must all be present before the tab's
		// activity can be looked up; otherwise the default header is used.
		if (projectView.mLocalActivityManager != null && projectView.tabHost != null && projectView.tabHost.getCurrentTabTag() != null) {
			Activity activity = projectView.mLocalActivityManager.getActivity(projectView.tabHost.getCurrentTabTag());
			// Task list screens have no branch inside this block, so they end up
			// with no header change.
			if (activity instanceof TaskListNewScreen || activity instanceof IdeaListView
					|| activity instanceof ProjectMembersScreen || activity instanceof MediaGalleryListActivity
					|| activity instanceof TrackersListView){
				if(activity instanceof IdeaListView) {
					projectView.setupIdeasHeader();
				}else if(activity instanceof ProjectMembersScreen)
					projectView.setupMembersHeader();

				else if(activity instanceof MediaGalleryListActivity)
					projectView.setupMediaGalleryHeader();

				else if(activity instanceof TrackersListView)
					projectView.setupTrackersHeader();

			} else {
				projectView.setHeaderBarUI(projectView.project != null ? projectView.project.name : "");
			}
		}else{
			projectView.setHeaderBarUI(projectView.project != null ? projectView.project.name : "");
		}
		projectView.requestProjectDetails();
	}

	@Override
	public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
		projectView.isHeaderLocked = true;
	}
}
