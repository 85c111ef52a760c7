/*
 * Click handler that sets isActivityPerformed on the ColleaguesListView it holds and then finishes
 * that activity, so the flag is set before the activity closes.
 */
package com.ms.engage.ui.people;

import android.view.View;

final class ActivityFinishClickListener
        implements View.OnClickListener
{
    final ColleaguesListView activity;

    ActivityFinishClickListener(ColleaguesListView colleaguesListView)
    {
        this.activity = colleaguesListView;
    }

    @Override
    public final void onClick(View view)
    {
        this.activity.isActivityPerformed = true;
        this.activity.finish();
    }
}
