/*
 * Opens the project summary by calling showSummaryScreen on the owning ProjectBaseActivity
 * whenever the attached view is clicked.
 */
package com.ms.engage.ui;

import android.view.View;

final class ProjectSummaryClickListener implements View.OnClickListener
{
    final ProjectBaseActivity activity;

    ProjectSummaryClickListener(ProjectBaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        this.activity.showSummaryScreen();
    }
}
