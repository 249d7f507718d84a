/*
 * Static converters between decimal degrees or clock time and the hex text or bytes of box
 * commands, plus one reader for the coordinate field. Every text builder ends in hex(), which
 * left-pads with zeros and keeps only the lowest bytes, so values out of range are cut rather than
 * rejected. The two formatting methods only forward to TimeFormatUtil.
 */
package com.valledex.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Position and time fields of the box protocol.
 * <ul>
 * <li>Coordinate (4 bytes): degrees, minutes, seconds, tenths of a second, one byte each. The top
 * bit of the minute byte marks a negative value; DataConverter.bcdToDegrees masks it off when it
 * reads the same layout from a $DWXX frame.</li>
 * <li>Short position (10 bytes, inside 0x22/0x23/0x14 messages): longitude x 10^6 (4 bytes),
 * latitude x 10^6 (4 bytes), altitude in metres (2 bytes), unsigned big-endian, as
 * BeidouMessageCodec.decodePositionMessage reads it back.</li>
 * </ul>
 */
public final class GeoTimeUtils {

    private GeoTimeUtils() {
    }

    /**
     * Location report body: latitude (4) + longitude (4) coordinates, height (2 bytes: sign bit
     * and 15-bit metres), speed (1 byte, whole units, 0..255) and direction (2 bytes, whole
     * degrees 0..359), as uppercase hex.
     */
    public static String buildLocationPacket(double latitude, double longitude, double height,
                                             float speed, float direction) {
        // 4 + 4 + 2 + 1 + 2 = 13 bytes, which is the 26 hex characters of the result.
        StringBuilder sb = new StringBuilder(26);
        sb.append(toCoordinateDigits(latitude));
        sb.append(toCoordinateDigits(longitude));
        // Example: height -12.6 rounds to 13, giving 13 | 0x8000 = 0x800D; magnitudes above 32767
        // m are held at 0x7FFF.
        long h = Math.min(0x7FFF, Math.round(Math.abs(height)));
        if (height < 0) {
            h |= 0x8000;
        }
        sb.append(hex(h, 2));
        // Speed is rounded and held to 0..255, so 300.4 gives "FF".
        sb.append(hex(Math.max(0, Math.min(255, Math.round(speed))), 1));
        // Java's % keeps the sign, hence the fix-up: -10.2 rounds to -10, -10 % 360 is -10, and
        // adding 360 gives 350; 360 gives 0.
        long d = Math.round(direction) % 360;
        if (d < 0) {
            d += 360;
        }
        sb.append(hex(d, 2));
        return sb.toString();
    }

    /**
     * Short position of 10 bytes (see the class comment). The format has no sign, so the
     * magnitudes of longitude and latitude are sent; null values count as 0 and the altitude is
     * kept within 0..65535.
     */
    public static byte[] buildShortLocationPacket(Double longitude, Double latitude, Double altitude) {
        // Example: 116.4 gives 116400000 = 0x06F01F80.
        long lon = Math.round(Math.abs(longitude == null ? 0d : longitude) * 1000000d);
        long lat = Math.round(Math.abs(latitude == null ? 0d : latitude) * 1000000d);
        // Example: -5 gives 0 and 70000 gives 65535 (0xFFFF).
        long alt = Math.max(0, Math.min(0xFFFF, Math.round(altitude == null ? 0d : altitude)));
        byte[] out = new byte[10];
        // putUnsigned writes big-endian and keeps only the low bytes of each value.
        putUnsigned(out, 0, lon, 4);
        putUnsigned(out, 4, lat, 4);
        putUnsigned(out, 8, alt, 2);
        return out;
    }

    /**
     * The current local time as 4 bytes of hex: hour, minute, second and hundredths of a second.
     */
    public static String currentTimeDigits() {
        // Uses the default time zone; milliseconds / 10 gives 0..99 hundredths, so 14:05:09.347
        // gives "0E050922".
        Calendar c = Calendar.getInstance();
        return hex(c.get(Calendar.HOUR_OF_DAY), 1) + hex(c.get(Calendar.MINUTE), 1)
                + hex(c.get(Calendar.SECOND), 1) + hex(c.get(Calendar.MILLISECOND) / 10, 1);
    }

    /**
     * A coordinate in decimal degrees as the 4-byte degree/minute/second/tenth field, in hex.
     * Null counts as 0.
     */
    public static String toCoordinateDigits(Double degrees) {
        double v = degrees == null ? 0d : degrees;
        boolean negative = v < 0;
        // Everything is counted in tenths of a second, 36000 per degree, after a single rounding,
        // so carries happen once: 116.208472 gives 4183505 tenths, that is 116°, 12', 30.5", or
        // "740C1E05".
        long tenths = Math.round(Math.abs(v) * 36000d);
        // Degrees are capped at 255 to fit one byte.
        long deg = Math.min(255, tenths / 36000);
        long min = (tenths / 600) % 60;
        long sec = (tenths / 10) % 60;
        long tenth = tenths % 10;
        if (negative) {
            // The sign goes into bit 7 of the minute byte, which minutes up to 59 never use: -0.5
            // gives "009E0000".
            min |= 0x80;
        }
        return hex(deg, 1) + hex(min, 1) + hex(sec, 1) + hex(tenth, 1);
    }

    /**
     * Reads a 4-byte degree/minute/second/tenth field (8 hex characters) as decimal degrees with
     * six decimals, e.g. "740C1E05" gives "116.208472".
     */
    public static String hexToDecimalCoordinate(String hex) {
        // Spaces are removed first, so "74 0C 1E 05" reads the same; fewer than 8 characters throw
        // StringIndexOutOfBoundsException, and non-hex ones throw NumberFormatException.
        String h = hex.replace(" ", "");
        int deg = Integer.parseInt(h.substring(0, 2), 16);
        int minByte = Integer.parseInt(h.substring(2, 4), 16);
        int sec = Integer.parseInt(h.substring(4, 6), 16);
        int tenth = Integer.parseInt(h.substring(6, 8), 16);
        // The tenths join the seconds before dividing: 30 s plus 5 tenths is 30.5 s, which is
        // 0.0084722°.
        double value = deg + (minByte & 0x7F) / 60d + (sec + tenth * 0.1d) / 3600d;
        if ((minByte & 0x80) != 0) {
            value = -value;
        }
        // Locale.US keeps a point as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Same as {@link TimeFormatUtil#format(Calendar, String)}: null or "" pattern means
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatCalendar(Calendar calendar, String pattern) {
        return TimeFormatUtil.format(calendar, pattern);
    }

    /**
     * Same as {@link #formatCalendar(Calendar, String)}.
     */
    public static String formatTime(Calendar calendar, String pattern) {
        return TimeFormatUtil.format(calendar, pattern);
    }

    /**
     * Example: hex(5, 1) gives "05" and hex(0x1234, 1) gives "34", keeping only the lowest bytes;
     * a negative value gives its two's-complement low bytes, so hex(-1, 2) gives "FFFF".
     */
    private static String hex(long value, int bytes) {
        String s = Long.toHexString(value).toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder(bytes * 2);
        for (int i = s.length(); i < bytes * 2; i++) {
            sb.append('0');
        }
        sb.append(s);
        return sb.length() > bytes * 2 ? sb.substring(sb.length() - bytes * 2) : sb.toString();
    }

    private static void putUnsigned(byte[] out, int offset, long value, int bytes) {
        // Fills from the last byte backwards, so 0x06F01F80 in 4 bytes becomes 06 F0 1F 80; bits
        // above the given width are dropped.
        for (int i = bytes - 1; i >= 0; i--) {
            out[offset + i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
    }
}
