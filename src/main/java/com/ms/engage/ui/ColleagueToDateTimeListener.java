/*
 * Takes the date-time picker's result for a colleague profile's end date, storing it as epoch
 * millis on the profile view and showing it formatted in the given view; cancel and clear change
 * nothing.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class ColleagueToDateTimeListener extends SlideDateTimeListener
{
    final View dateView;
    final ColleagueProfileView profileView;

    ColleagueToDateTimeListener(ColleagueProfileView profileView, View dateView)
    {
        this.profileView = profileView;
        this.dateView = dateView;
    }

    @Override
    public void onDateTimeCancel()
    {
    }

    @Override
    public void onDateTimeClear()
    {
    }

    @Override
    public void onDateTimeSet(Date date)
    {
        // dateView must be a TextView, since it is cast.
        this.profileView.toDateMillis = date.getTime();
        ((TextView)this.dateView).setText(TimeUtility.formatTimeOfByUserDate(this.profileView.toDateMillis));
    }
}
