package com.ms.engage.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.breceiver.MangoAlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting for the screens. Times are epoch milliseconds (as numbers, or as their text).
 * Dates use the formats the server configured (Engage.dateFormat, Engage.timeFormat); the
 * "by user" dates are shown in the server's time zone (Engage.timeZone, "NA" when unset, which
 * means the device zone), everything else in the device zone.
 */
public class TimeUtility {

    private static final String TAG = "TimeUtility";
    private static final long WEEK = 7 * DateUtils.DAY_IN_MILLIS;
    private static final int ALARM_REQUEST_CODE = 1201;

    private static String format(long time, String pattern, TimeZone zone) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        formatter.setTimeZone(zone);
        return formatter.format(new Date(time));
    }

    private static String format(long time, String pattern) {
        return format(time, pattern, TimeZone.getDefault());
    }

    // Text to millis; empty or unreadable text gives 0.
    private static long toMillis(String time) {
        if (time == null || time.trim().isEmpty())
            return 0;
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "toMillis() :: not a time " + time);
            return 0;
        }
    }

    private static boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    private static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    public static Context getContext() {
        return EngageApp.baseAppIntsance.get().getApplicationContext();
    }

    // --- time zones ---

    /** The server's time zone, or the device's while none is configured. */
    public static TimeZone getTimeZoneObject() {
        if (Engage.timeZone == null || Engage.timeZone.equalsIgnoreCase("NA") || Engage.timeZone.trim().isEmpty())
            return TimeZone.getDefault();
        return TimeZone.getTimeZone(Engage.timeZone);
    }

    public static String getTimeZoneObjectDisplayName() {
        TimeZone zone = getTimeZoneObject();
        return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT);
    }

    public static String getLocalTimeZoneDisplayName() {
        TimeZone zone = TimeZone.getDefault();
        return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT);
    }

    /** The device zone's offset from UTC now, in minutes (330 for UTC+5:30). */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    // --- feed, chat and list times ---

    /** Today's times show the time only, this year's the day and time, older ones the date. */
    public static String formatTime(long time) {
        if (isToday(time))
            return format(time, Engage.timeFormat);
        if (isThisYear(time))
            return format(time, "MMM dd, " + Engage.timeFormat);
        return format(time, Engage.dateFormat);
    }

    public static String formatTime(String time) {
        return formatTime(toMillis(time));
    }

    /** A chat message's time: the time today, the day and time before. */
    public static String formatMessegeTime(long time) {
        if (isToday(time))
            return format(time, Engage.timeFormat);
        return format(time, isThisYear(time) ? "MMM dd, " + Engage.timeFormat : "MMM dd yyyy, " + Engage.timeFormat);
    }

    public static String formatMessegeTime(String time) {
        return formatMessegeTime(toMillis(time));
    }

    /** When a message was read or acknowledged; empty for no time. */
    public static String getAckFormatTime(long time) {
        if (time <= 0)
            return "";
        return format(time, "MMM dd, " + Engage.timeFormat);
    }

    public static String getAckFormatTime(String time) {
        return getAckFormatTime(toMillis(time));
    }

    /** With relative true: "5 minutes ago", "yesterday" and so on; otherwise date and time. */
    public static String formatActiveAtTime(long time, boolean relative) {
        if (time <= 0)
            return ""; // no last-active time known
        if (relative)
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        return format(time, Engage.dateFormat + " " + Engage.timeFormat);
    }

    /** True when the time lies more than seven weeks back. */
    public static boolean isMoreThanSevenWeek(long time) {
        return System.currentTimeMillis() - time > 7 * WEEK;
    }

    public static boolean isMoreThanSevenWeek(String time) {
        return isMoreThanSevenWeek(toMillis(time));
    }

    /** Date, then the given time format (none when empty). */
    public static String formatTimeOfFeedToString(long time, String timeFormat) {
        String pattern = timeFormat == null || timeFormat.isEmpty() ? Engage.dateFormat : Engage.dateFormat + " " + timeFormat;
        return format(time, pattern);
    }

    public static String formatTimeOfFeedToString(long time) {
        return formatTimeOfFeedToString(time, Engage.timeFormat);
    }

    public static String formatTimeOfFeedToString(String time) {
        return formatTimeOfFeedToString(toMillis(time));
    }

    public static String formatTimeOfReminderToString(long time) {
        return format(time, Engage.dateFormat + " " + Engage.timeFormat);
    }

    public static String formatDate(long time) {
        return format(time, Engage.dateFormat);
    }

    public static String formatDate(String time) {
        return formatDate(toMillis(time));
    }

    /** A time in millis (as text) in the given pattern, such as "dd MMMM yyyy". */
    public static String changeDateFormat(String time, String pattern) {
        return format(toMillis(time), pattern);
    }

    /** A time in millis in the given pattern, such as "dd MMMM yyyy". */
    public static String changeDateFormat(long time, String pattern) {
        return format(time, pattern);
    }

    // --- dates chosen by users (due dates, profile dates, filters) ---

    public static String formatTimeOfByUserDate(long time) {
        return format(time, Engage.dateFormat, getTimeZoneObject());
    }

    public static String formatTimeOfByUserDate(String time) {
        return formatTimeOfByUserDate(toMillis(time));
    }

    /** A calendar date kept as UTC midnight, shown without moving it into another zone. */
    public static String formatTimeOfByUserDateWithoutTimezone(long time) {
        return format(time, Engage.dateFormat, TimeZone.getTimeZone("UTC"));
    }

    public static String formatTimeWithZone(long time) {
        return format(time, Engage.dateFormat, getTimeZoneObject());
    }

    public static String formatTimeForColleagueDateFilter(long time) {
        return format(time, "MMM dd, yyyy");
    }

    public static String formatTimeForMilestone(long time) {
        return format(time, "MMM dd, yyyy");
    }

    /** Days from today to the day of time: negative when it has passed, 0 for today. */
    public static int compareDayWithCurrent(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        long start = startOfDay(today).getTimeInMillis();
        long end = startOfDay(day).getTimeInMillis();
        return (int) Math.round((end - start) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Whole days from first to second, negative when second is earlier. */
    public static long dateDifference(long first, long second) {
        return (second - first) / DateUtils.DAY_IN_MILLIS;
    }

    /** A "month-day-year" date such as "3-7-2024" as its local midnight in millis; 0 if unreadable. */
    public static long convertDateToEpochTime(String date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("M-d-yyyy", Locale.US);
            Date parsed = formatter.parse(date);
            return parsed != null ? parsed.getTime() : 0;
        } catch (ParseException | NullPointerException e) {
            Log.d(TAG, "convertDateToEpochTime() :: " + e.getMessage());
            return 0;
        }
    }

    // --- events and profile dates ---

    public static String getFormatForEventDate(long time) {
        return format(time, Engage.dateFormat, getTimeZoneObject());
    }

    public static String getFormatForEventDateWithoutYear(long time) {
        return format(time, "MMM dd", getTimeZoneObject());
    }

    public static String formatTimeForEvent(long time) {
        return format(time, "EEE, MMM dd " + Engage.timeFormat);
    }

    public static String getTimeFormateForEventStart(String time) {
        return format(toMillis(time), Engage.timeFormat);
    }

    // --- mute ---

    /** When a mute ends: time only today, else day and time. */
    public static String formatTimeForMute(long time) {
        if (isToday(time))
            return format(time, Engage.timeFormat);
        return format(time, "MMM dd, " + Engage.timeFormat);
    }

    /** The mute end followed by the zone it is shown in, as "GMT+05:30" from its offset in minutes. */
    public static String formatTimeForMuteNotification(String time, String offsetMinutes) {
        int minutes;
        try {
            minutes = Integer.parseInt(offsetMinutes.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return time;
        }
        int hours = Math.abs(minutes) / 60;
        int rest = Math.abs(minutes) % 60;
        return time + " (GMT" + (minutes < 0 ? "-" : "+") + String.format(Locale.US, "%02d:%02d", hours, rest) + ")";
    }

    /**
     * The mute end a push carries, as epoch millis. It is millis, seconds, or a
     * "yyyy-MM-dd HH:mm:ss" time at the given offset from UTC in minutes; 0 if unreadable.
     */
    public static long getFormattedTimeForMutePush(String muteEndTime, String offsetMinutes) {
        if (muteEndTime == null || muteEndTime.trim().isEmpty())
            return 0;
        String value = muteEndTime.trim();
        try {
            long number = Long.parseLong(value);
            return number < 100000000000L ? number * 1000 : number;
        } catch (NumberFormatException ignored) {
            // a date text
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            int minutes = offsetMinutes == null || offsetMinutes.trim().isEmpty() ? 0 : Integer.parseInt(offsetMinutes.trim());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = formatter.parse(value);
            return parsed != null ? parsed.getTime() - minutes * 60000L : 0;
        } catch (ParseException | NumberFormatException e) {
            Log.d(TAG, "getFormattedTimeForMutePush() :: " + e.getMessage());
            return 0;
        }
    }

    // --- other ---

    /** A session's expiry such as "2024-05-01 10:00:00 +0000" (URL decoded) in millis; 0 if unreadable. */
    public static long formatDateWithZone(String date) {
        if (date == null)
            return 0;
        String[] patterns = {"yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss z", "EEE MMM dd HH:mm:ss z yyyy", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = formatter.parse(date.trim());
                if (parsed != null)
                    return parsed.getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        Log.d(TAG, "formatDateWithZone() :: unreadable " + date);
        return 0;
    }

    /** A length in minutes as whole days ("7" for 10080). */
    public static String formatTimeDay(long minutes) {
        return String.valueOf(minutes / (24 * 60));
    }

    public static String formatTimeDay(int minutes) {
        return formatTimeDay((long) minutes);
    }

    public static String formatTimeDay(String minutes) {
        return formatTimeDay(toMillis(minutes));
    }

    /** File names for attachments taken now: "20240501_101500" and with milliseconds. */
    public static String attachFileFormatDateAndTime(long time) {
        return format(time, "yyyyMMdd_HHmmss");
    }

    public static String attachFileFormatDateAndTimeWithMileSecond(long time) {
        return format(time, "yyyyMMdd_HHmmssSSS");
    }

    // --- notification polling (used while push notifications are off) ---

    private static PendingIntent pollingIntent(Context context) {
        Intent intent = new Intent(context, MangoAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Polls for notifications every fifteen minutes from startAt on. */
    public static void setAlarmForNotificationPolling(Context context, long startAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        Log.d(TAG, "setAlarmForNotificationPolling() :: " + startAt);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startAt, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pollingIntent(context));
    }

    public static void cancelAlarmForNotificationPolling(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(pollingIntent(context));
    }
}
