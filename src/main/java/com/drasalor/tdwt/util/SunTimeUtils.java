/*
 * Computes sunrise and sunset as minutes of a local day. sunriseAndSunset first tests the hour
 * angle at local noon to catch polar day or night, then eventMinutes finds each event by repeating
 * the hour-angle and equation-of-time step, each pass at the moment the previous one found. Times
 * go through julianDay and century, which feed the mean longitude, anomaly, eccentricity and
 * obliquity used by declination and equationOfTime. No state is kept between calls.
 */
package com.drasalor.tdwt.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a day and a place, by NOAA's solar position algorithm (the one of its
 * solar calculator): the sun's declination and the equation of time from the Julian century,
 * the hour angle at which the sun's centre is 0.833° below the horizon (refraction and the
 * sun's radius), each time worked out again at its own moment. Accurate to about a minute
 * between the polar circles.
 */
public final class SunTimeUtils {

    /** The sun stays below the horizon all day: no sunrise, no sunset. */
    public static final double POLAR_NIGHT = Double.NEGATIVE_INFINITY;
    /** The sun stays above the horizon all day. */
    public static final double POLAR_DAY = Double.POSITIVE_INFINITY;

    /**
     * 90 degrees plus the 0.833 degree below the horizon that counts as rise or set.
     */
    private static final double ZENITH = 90.833;

    private SunTimeUtils() {
    }

    /**
     * Sunrise and sunset on the given day (month 1..12) in the given time zone, in minutes after
     * that day's local midnight (a sunset after midnight gives more than 1440). Latitude north
     * and longitude east are positive. Both are POLAR_NIGHT or POLAR_DAY when the sun does not
     * cross the horizon that day.
     */
    public static double[] sunriseAndSunset(int year, int month, int day, double latitude, double longitude, TimeZone zone) {
        Calendar noon = Calendar.getInstance(zone);
        // clear() drops the current time's fields, so noon is exactly 12:00:00.000 on that date in
        // zone.
        noon.clear();
        noon.set(year, month - 1, day, 12, 0, 0);
        // Offset of the zone on that day, daylight saving included, in minutes.
        double zoneMinutes = zone.getOffset(noon.getTimeInMillis()) / 60000.0;
        double midnightJd = julianDay(year, month, day);

        // Local noon in UT Julian days: with zone +480 minutes this is 0.5 - 0.333 = 0.167 day
        // after 0h UT, i.e. 04:00 UT.
        double cosNoon = cosHourAngle(latitude, midnightJd + 0.5 - zoneMinutes / 1440.0);
        if (cosNoon > 1) {
            return new double[]{POLAR_NIGHT, POLAR_NIGHT};
        }
        if (cosNoon < -1) {
            return new double[]{POLAR_DAY, POLAR_DAY};
        }
        return new double[]{
                eventMinutes(true, latitude, longitude, midnightJd, zoneMinutes),
                eventMinutes(false, latitude, longitude, midnightJd, zoneMinutes)};
    }

    /** Sunrise (rising) or sunset, starting from local noon and refined at the event itself. */
    private static double eventMinutes(boolean rising, double latitude, double longitude, double midnightJd, double zoneMinutes) {
        // Starts from local clock noon; each of the three passes re-evaluates declination and
        // equation of time at the previous estimate.
        double minutes = 720;
        for (int i = 0; i < 3; i++) {
            // Local minutes minus the zone offset give UT minutes, then the day fraction after 0h
            // UT.
            double jd = midnightJd + (minutes - zoneMinutes) / 1440.0;
            // Clamped because the declination at the event can push the value just past ±1 even
            // when the noon test passed, and acos would then return NaN.
            double cos = Math.max(-1, Math.min(1, cosHourAngle(latitude, jd)));
            double hourAngle = Math.toDegrees(Math.acos(cos));
            // Four minutes per degree of longitude (360° in 1440 minutes); at longitude 120 with
            // zone +480 the two terms cancel, leaving 720 minus the equation of time.
            double solarNoon = 720 - 4 * longitude - equationOfTime(jd) + zoneMinutes;
            minutes = rising ? solarNoon - 4 * hourAngle : solarNoon + 4 * hourAngle;
        }
        return minutes;
    }

    /** Julian day at 0h UT of a Gregorian date. */
    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year; b is the Gregorian
        // correction from the century count a.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static double century(double jd) {
        // Julian centuries of 36525 days, zero at JD 2451545.0.
        return (jd - 2451545.0) / 36525.0;
    }

    private static double meanLongitude(double t) {
        // Java's % keeps the dividend's sign, so a negative t can give a negative angle, which is
        // moved into 0..360.
        double l0 = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360;
        return l0 < 0 ? l0 + 360 : l0;
    }

    private static double meanAnomaly(double t) {
        // Not reduced to 0..360, since only its sine and cosine are used.
        return 357.52911 + t * (35999.05029 - 0.0001537 * t);
    }

    private static double eccentricity(double t) {
        return 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
    }

    /** Obliquity of the ecliptic, corrected for nutation, in degrees. */
    private static double obliquity(double t) {
        // Arc seconds beyond 23°26′; the next line adds 26 minutes and these seconds to 23
        // degrees.
        double seconds = 21.448 - t * (46.8150 + t * (0.00059 - t * 0.001813));
        double mean = 23.0 + (26.0 + seconds / 60.0) / 60.0;
        return mean + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * t));
    }

    /** The sun's declination in degrees. */
    private static double declination(double t) {
        double m = Math.toRadians(meanAnomaly(t));
        double center = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
        double apparent = meanLongitude(t) + center - 0.00569
                - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
        return Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliquity(t))) * Math.sin(Math.toRadians(apparent))));
    }

    /** Equation of time in minutes (apparent minus mean solar time). */
    private static double equationOfTime(double jd) {
        double t = century(jd);
        double y = Math.tan(Math.toRadians(obliquity(t)) / 2);
        y *= y;
        double l0 = Math.toRadians(meanLongitude(t));
        double e = eccentricity(t);
        double m = Math.toRadians(meanAnomaly(t));
        double eq = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
        // eq is in radians; converted to degrees, then 4 minutes per degree.
        return 4 * Math.toDegrees(eq);
    }

    /** Cosine of the sunrise hour angle; above 1 the sun stays down, below -1 it stays up. */
    private static double cosHourAngle(double latitude, double jd) {
        double lat = Math.toRadians(latitude);
        double decl = Math.toRadians(declination(century(jd)));
        return Math.cos(Math.toRadians(ZENITH)) / (Math.cos(lat) * Math.cos(decl)) - Math.tan(lat) * Math.tan(decl);
    }
}
