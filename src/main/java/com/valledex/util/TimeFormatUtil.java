/*
 * Renders a Calendar as text through a SimpleDateFormat built fresh on each call. A missing
 * calendar means the current time, and a missing pattern means the SDK's stored-time layout.
 * formatTime is only a second name for format.
 */
package com.valledex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a Calendar as text. A null or empty pattern means {@link #DEFAULT_PATTERN}, the layout
 * the SDK uses for every stored time (see DataConverter.parseCalendar).
 */
public final class TimeFormatUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeFormatUtil() {
    }

    /**
     * @param calendar time to format; null means now
     * @param pattern  SimpleDateFormat pattern; null or "" means {@link #DEFAULT_PATTERN}
     */
    public static String format(Calendar calendar, String pattern) {
        Calendar c = calendar == null ? Calendar.getInstance() : calendar;
        String p = pattern == null || pattern.length() == 0 ? DEFAULT_PATTERN : pattern;
        SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
        // Formats in the calendar's own zone rather than the JVM default, so a calendar set to
        // another zone prints its own wall-clock fields.
        f.setTimeZone(c.getTimeZone());
        return f.format(c.getTime());
    }

    /**
     * Same as {@link #format(Calendar, String)}.
     */
    public static String formatTime(Calendar calendar, String pattern) {
        return format(calendar, pattern);
    }
}
