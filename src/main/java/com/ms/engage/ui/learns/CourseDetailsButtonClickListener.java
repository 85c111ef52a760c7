/*
 * Click handler that forwards taps on the course details primary action button to the activity,
 * which decides what the action does.
 */
package com.ms.engage.ui.learns;

import android.view.View;

final class CourseDetailsButtonClickListener implements View.OnClickListener {
    final CourseDetailsActivity activity;

    CourseDetailsButtonClickListener(CourseDetailsActivity courseDetailsActivity) {
        this.activity = courseDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleActionButtonClick();
    }
}
