package com.ms.engage.datetimepicker;

import java.util.Date;

/**
 * Told what happened in a SlideDateTimePicker: a date (and time) was set, the dialog was cancelled,
 * or the value was cleared (only when the picker shows its clear button).
 */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }

    public void onDateTimeClear() {
    }
}
