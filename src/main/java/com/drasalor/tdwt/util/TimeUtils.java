/*
 * Converts between the app's local time texts, epoch seconds and epoch milliseconds. Every path
 * goes through the shared helpers at the bottom: format and parse turn Dates into text and back
 * with a fresh SimpleDateFormat in the device's default zone, isDigits decides whether input is an
 * epoch number, and toDate picks seconds or milliseconds by MILLIS_THRESHOLD. Unreadable input
 * never throws out of the public methods; each returns its own fallback of "", 0, -1, the input
 * itself or a caller's default. The many same-as methods only forward to one implementation.
 */
package com.drasalor.tdwt.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. The app keeps times as text in one layout, "yyyy-MM-dd HH:mm:ss" (local time),
 * e.g. UserMessage.createdTime. The Beidou messages carry times as 4-byte epoch seconds, and the
 * server's service end time is in epoch milliseconds; the methods below convert between these.
 * A number with 12 or more digits is read as milliseconds, a shorter one as seconds.
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Numbers from this value up are milliseconds (1e11 ms is in 1973; 1e11 s is in 5138). */
    private static final long MILLIS_THRESHOLD = 100000000000L;

    // ---- now ----

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return format(new Date(), null);
    }

    /** Same as getCurrentTime. */
    public static String getNow() {
        return getCurrentTime();
    }

    /** Now in epoch seconds, as digits. */
    public static String getTimestamp() {
        // Integer division drops the milliseconds: 1577836800999 ms gives 1577836800.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Same as getTimestamp. */
    public static String getCurrentTimestamp() {
        return getTimestamp();
    }

    /** Same as getTimestamp. */
    public static String currentTimeString() {
        return getTimestamp();
    }

    /** Now in epoch milliseconds, as digits (the unit of User.bdServiceEndTime). */
    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Same as getCurrentTimeMillis. */
    public static String getNowString() {
        return getCurrentTimeMillis();
    }

    /** Same as getCurrentTimeMillis. */
    public static String getNowTime() {
        return getCurrentTimeMillis();
    }

    /** The time days days before now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeDaysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar carries across month and year ends, so 3 days before the 2nd lands in the
        // previous month; a negative days moves forward.
        c.add(Calendar.DAY_OF_MONTH, -days);
        return format(c.getTime(), null);
    }

    /** Same as getTimeDaysAgo. */
    public static String getDateBeforeDays(int days) {
        return getTimeDaysAgo(days);
    }

    // ---- conversions ----

    /**
     * Converts either way: an epoch time (digits, seconds or milliseconds) becomes a time text in
     * pattern; a time text in pattern becomes epoch seconds as digits. A null or empty pattern
     * means "yyyy-MM-dd HH:mm:ss". For example "2020-01-01 08:00:00" gives "1577836800" in
     * UTC+8, and "1577836800" gives "2020-01-01 08:00:00". Returns "" when value can be read
     * neither way.
     */
    public static String formatTime(String value, String pattern) {
        if (value == null) {
            return "";
        }
        String v = value.trim();
        if (isDigits(v)) {
            // Digits are tried as an epoch first, so an all-digit text such as "12345678" is read
            // as epoch seconds even when pattern is all digits too.
            return format(toDate(Long.parseLong(v)), pattern);
        }
        Date date = parse(v, pattern);
        // Dividing by 1000 drops the milliseconds, which are always 0 for the default layout.
        return date == null ? "" : String.valueOf(date.getTime() / 1000);
    }

    /** An epoch time (digits, seconds or milliseconds) as time text in pattern; "" if not a number. */
    public static String formatTimestamp(String timestamp, String pattern) {
        if (timestamp == null || !isDigits(timestamp.trim())) {
            return "";
        }
        return format(toDate(Long.parseLong(timestamp.trim())), pattern);
    }

    /** Same as formatTimestamp. */
    public static String parseTimestamp(String timestamp, String pattern) {
        return formatTimestamp(timestamp, pattern);
    }

    /** Same as formatTimestamp. */
    public static String timeStampToDate(String timestamp, String pattern) {
        return formatTimestamp(timestamp, pattern);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in epoch milliseconds; 0 when it cannot be read. */
    public static long dateToTimeStamp(String time) {
        Date date = parse(time, null);
        return date == null ? 0 : date.getTime();
    }

    /**
     * A time as epoch seconds (digits): a time text is converted, digits are returned as they
     * are; anything else gives defaultValue.
     */
    public static String formatOrDefault(String time, String defaultValue) {
        if (time == null) {
            return defaultValue;
        }
        String v = time.trim();
        if (isDigits(v)) {
            // Digits pass through untouched, so a millisecond value stays in milliseconds rather
            // than becoming seconds.
            return v;
        }
        Date date = parse(v, null);
        return date == null ? defaultValue : String.valueOf(date.getTime() / 1000);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as epoch time in the given unit of milliseconds, as digits:
     * unit 1000 gives seconds. "" when the time cannot be read.
     */
    public static String getTimeInUnit(String time, long unit) {
        Date date = parse(time, null);
        // A unit of 0 would divide by zero, so non-positive units give "" too.
        if (date == null || unit <= 0) {
            return "";
        }
        return String.valueOf(date.getTime() / unit);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time moved by milliseconds (negative = earlier), in the same
     * layout. The text is returned unchanged when it cannot be read.
     */
    public static String offsetTime(String time, long milliseconds) {
        Date date = parse(time, null);
        if (date == null) {
            return time;
        }
        // Plain millisecond arithmetic, so across a daylight-saving change the clock text moves by
        // the shift plus or minus that change.
        return format(new Date(date.getTime() + milliseconds), null);
    }

    /**
     * One Calendar field (Calendar.YEAR, MONTH, DAY_OF_MONTH, ...) of a "yyyy-MM-dd HH:mm:ss"
     * time, as text; "" when the time cannot be read. MONTH counts from 0, as in Calendar.
     */
    public static String getTimeField(String time, int field) {
        Date date = parse(time, null);
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.getInstance uses the default zone, the same one parse read the text in.
        return String.valueOf(c.get(field));
    }

    /**
     * Whether a stored token is still valid: 1 while now is before its expiry, -1 once it has
     * expired or the times cannot be read. expireTime is the expiry in epoch milliseconds, or,
     * when it is a shorter number, a lifetime in seconds counted from refreshTime (a time text
     * or epoch time).
     */
    public static int compareExpireTime(String refreshTime, String expireTime) {
        if (TextUtils.isEmpty(expireTime) || !isDigits(expireTime.trim())) {
            return -1;
        }
        long expire = Long.parseLong(expireTime.trim());
        long expiryMillis;
        // Example: "7200" is below the threshold, so with refreshTime "1000000000" (seconds, 1e12
        // ms) the expiry is 1e12 + 7200000 ms.
        if (expire >= MILLIS_THRESHOLD) {
            expiryMillis = expire;
        } else {
            long refreshMillis = toMillis(refreshTime);
            // 0 from toMillis means refreshTime was missing or unreadable.
            if (refreshMillis <= 0) {
                return -1;
            }
            expiryMillis = refreshMillis + expire * 1000;
        }
        return System.currentTimeMillis() < expiryMillis ? 1 : -1;
    }

    // ---- shared helpers ----

    /** date as text in pattern (null/empty = "yyyy-MM-dd HH:mm:ss"). */
    static String format(Date date, String pattern) {
        // A new formatter each call because SimpleDateFormat keeps mutable state and is not
        // thread-safe; Locale.CHINA fixes the locale, the zone stays the device default.
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.CHINA).format(date);
    }

    /** Time text in pattern (null/empty = "yyyy-MM-dd HH:mm:ss") as a Date; null if unreadable. */
    static Date parse(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.CHINA);
        // Non-lenient, so out-of-range fields such as month 13 or hour 25 are rejected instead of
        // rolled over.
        f.setLenient(false);
        try {
            return f.parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of a time text or of epoch digits (seconds or ms); 0 if unreadable. */
    static long toMillis(String time) {
        if (time == null) {
            return 0;
        }
        String v = time.trim();
        if (isDigits(v)) {
            return toDate(Long.parseLong(v)).getTime();
        }
        Date date = parse(v, null);
        return date == null ? 0 : date.getTime();
    }

    private static Date toDate(long epoch) {
        // Example: 1577836800 is below 1e11, so it is seconds and becomes 1577836800000 ms;
        // 1577836800000 is kept as it is.
        return new Date(Math.abs(epoch) >= MILLIS_THRESHOLD ? epoch : epoch * 1000);
    }

    private static boolean isDigits(String s) {
        // At most 18 digits keeps Long.parseLong under Long.MAX_VALUE (19 digits), so it cannot
        // overflow; empty text is not a number.
        if (s.length() == 0 || s.length() > 18) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
