/*
 * Gen B wrappers over TimeUtils: shifting a time text earlier, the current time, and an ordering
 * test whose sign is the opposite of Date.compareTo.
 */
package com.drasalor.tdwt.util;

import java.util.Date;

/**
 * Time text helpers of the Gen B screens; times are "yyyy-MM-dd HH:mm:ss" as in TimeUtils.
 */
public class TimeFormat {

    /**
     * time moved earlier by milliseconds, in the same layout, so a query from there also covers
     * the moments just before time. The text is returned unchanged when it cannot be read.
     */
    public static String format(String time, long milliseconds) {
        // Negated so a positive amount moves earlier: format(t, 60000) is one minute before t.
        return TimeUtils.offsetTime(time, -milliseconds);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return TimeUtils.getCurrentTime();
    }

    /**
     * 1 when start is before end, 0 when they are equal, -1 when start is after end or either
     * cannot be read.
     */
    public static int compareTime(String start, String end) {
        Date s = TimeUtils.parse(start, null);
        Date e = TimeUtils.parse(end, null);
        if (s == null || e == null) {
            return -1;
        }
        int c = s.compareTo(e);
        // Inverted from compareTo: an earlier start gives 1, not -1.
        return c < 0 ? 1 : (c == 0 ? 0 : -1);
    }
}
