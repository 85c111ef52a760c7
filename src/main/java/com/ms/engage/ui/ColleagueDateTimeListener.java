/*
 * Date-time picker callback for ColleagueProfileView. A chosen date is stored in milliseconds as
 * the view's fromDateMillis and then shown, formatted by TimeUtility, in the given view, which
 * must be a TextView for the cast to succeed. Cancel and clear do nothing.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class ColleagueDateTimeListener extends SlideDateTimeListener {
    final ColleagueProfileView view;
    final View textView;

    ColleagueDateTimeListener(ColleagueProfileView colleagueProfileView, View textView) {
        this.view = colleagueProfileView;
        this.textView = textView;
    }

    @Override
    public void onDateTimeSet(Date date) {
        this.view.fromDateMillis = date.getTime();
        ((TextView) this.textView).setText(TimeUtility.formatTimeOfByUserDate(this.view.fromDateMillis));
    }

    @Override
    public void onDateTimeCancel() {
    }

    @Override
    public void onDateTimeClear() {
    }
}
