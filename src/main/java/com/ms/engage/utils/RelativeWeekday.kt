/*
 * Formats a Calendar as a relative day name for today or yesterday, and as a date in
 * Engage.dateFormat for any other day.
 */
package com.ms.engage.utils

import android.text.format.DateUtils
import com.ms.engage.Engage
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

class RelativeWeekday(private val mCalendar: Calendar) {
    override fun toString(): String {
        val today = Calendar.getInstance(TimeUtility.getTimeZoneObject())
        // Calendar days apart, measured between the starts of both days, across year boundaries.
        val daysApart =
            Math.round(abs(startOfDay(mCalendar) - startOfDay(today)).toDouble() / DateUtils.DAY_IN_MILLIS)

        // Math.round absorbs 23- or 25-hour days across daylight saving changes, e.g. 23:00
        // yesterday against 00:30 today gives starts one day apart, so daysApart is 1; abs sends
        // tomorrow here too.
        if (daysApart < 2) { // Today or yesterday
            return DateUtils.getRelativeTimeSpanString(
                mCalendar.timeInMillis,
                today.timeInMillis,
                DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_WEEKDAY
            ).toString()
        } else {
            return SimpleDateFormat(Engage.dateFormat).format(mCalendar.timeInMillis)
        }
    }

    /**
     * Works on a clone, so the caller's calendar is not changed.
     */
    private fun startOfDay(calendar: Calendar): Long {
        val day = calendar.clone() as Calendar
        day[Calendar.HOUR_OF_DAY] = 0
        day[Calendar.MINUTE] = 0
        day[Calendar.SECOND] = 0
        day[Calendar.MILLISECOND] = 0
        return day.timeInMillis
    }
}
