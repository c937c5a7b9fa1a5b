package com.braverel.pivot.common;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OSTimeUtil {

    private OSTimeUtil() {}

    /**
     * Formats with the current locale. A pattern with '/' is used as it is; otherwise it is a
     * skeleton (e.g. "MMddyyyy kkmm") turned into the locale's best pattern.
     */
    public static String formatLocaleDateTime(String skeleton, long time) {
        Locale locale = Locale.getDefault();
        String pattern = skeleton;
        if (!skeleton.contains("/")) {
            pattern = DateFormat.getBestDateTimePattern(locale, skeleton.replaceAll("[^A-Za-z]", ""));
        }
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    public static String formatLocaleDateTime(String skeleton, Long time) {
        return time == null ? StrUtil.EMPTYSTRING : formatLocaleDateTime(skeleton, time.longValue());
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The current time in milliseconds since the epoch (UTC). */
    public static long getUtcTime() {
        return System.currentTimeMillis();
    }

    /** The start of the hour that is the given number of hours from now. */
    public static long getHourTimeFromNow(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTimeInMillis();
    }

    public static void changeToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The first moment of the month holding the time, computed with the given calendar. */
    public static long changeTime2StartOfMonth(long time, Calendar calendar) {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        changeToStartOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /** The time two months after (or before) the given time. */
    public static long get2MonthTimeAfterOrBefore(long time, boolean after, Calendar calendar) {
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, after ? 2 : -2);
        return calendar.getTimeInMillis();
    }

    public static boolean isStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
                && calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0;
    }

    public static boolean isSameDay(Calendar day, Calendar other) {
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Calendar day) {
        return isSameDay(day, Calendar.getInstance());
    }

    public static boolean isToday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return isToday(calendar);
    }

    /** @param utc the time is a UTC epoch time; it is compared in the local time zone */
    public static boolean isToday(long time, boolean utc) {
        return isToday(time);
    }

    public static boolean isCurrentYear(long time, boolean utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
