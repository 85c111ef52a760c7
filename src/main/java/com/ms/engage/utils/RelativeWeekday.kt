package com.ms.engage.utils

import android.text.format.DateUtils
import com.ms.engage.Engage
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

class RelativeWeekday(private val mCalendar: Calendar) {
    override fun toString(): String {
        val today = Calendar.getInstance(TimeUtility.getTimeZoneObject())
        // Only day-of-year is compared, so the same date in different years counts as 0 days
        // apart, and 31 Dec against 1 Jan counts as 364.
        val daysApart =
            abs(mCalendar[Calendar.DAY_OF_YEAR] - today[Calendar.DAY_OF_YEAR])

        // Dates within one day either way get relative text; anything further uses the fixed app
        // date format.
        if (daysApart < 2) { // Today or yesterday
            return DateUtils.getRelativeTimeSpanString(
                mCalendar.timeInMillis,
                today.timeInMillis,
                DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_WEEKDAY
            ).toString()
        } else {
            // This formatter uses the default time zone, not TimeUtility's zone used for today
            // above.
            return SimpleDateFormat(Engage.dateFormat).format(mCalendar.timeInMillis)
        }
    }
}
