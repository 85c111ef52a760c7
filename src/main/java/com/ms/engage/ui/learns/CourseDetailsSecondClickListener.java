/*
 * Click handler that forwards taps on the course details secondary button to the activity's own
 * handler, holding no other state.
 */
package com.ms.engage.ui.learns;

import android.view.View;

final class CourseDetailsSecondClickListener implements View.OnClickListener {
    final CourseDetailsActivity activity;

    CourseDetailsSecondClickListener(CourseDetailsActivity courseDetailsActivity) {
        this.activity = courseDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleSecondaryButtonClick();
    }
}
