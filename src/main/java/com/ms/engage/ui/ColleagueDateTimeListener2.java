package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

/**
 * Date picker callback that records the chosen end date on the profile view and shows it in the
 * given text view.
 */
class ColleagueDateTimeListener2 extends SlideDateTimeListener
{
    final View dateView;
    final ColleagueProfileView profileView;

    ColleagueDateTimeListener2(ColleagueProfileView paramColleagueProfileView, View paramView)
    {
        this.profileView = paramColleagueProfileView;
        this.dateView = paramView;
    }

    /**
     * Cancel leaves the stored date and the text untouched.
     */
    @Override
    public void onDateTimeCancel()
    {
    }

    /**
     * Clear is also ignored, so an earlier chosen date stays in place.
     */
    @Override
    public void onDateTimeClear()
    {
    }

    @Override
    public void onDateTimeSet(Date paramDate)
    {
        // Stored as epoch milliseconds; the displayed text is formatted from this same value.
        this.profileView.toDateMillis = paramDate.getTime();
        ((TextView)this.dateView).setText(TimeUtility.formatTimeOfByUserDate(this.profileView.toDateMillis));
    }
}
