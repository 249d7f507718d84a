/*
 * Left-pads strings with zeros to a fixed width and never cuts a longer value.
 */
package com.valledex.util;

/**
 * Left padding with '0' for fixed-width sentence and frame fields.
 */
public final class ZeroPadder {

    private ZeroPadder() {
    }

    /**
     * Pads value on the left with '0' up to length characters. A longer value is returned as it
     * is; null counts as "".
     */
    public static String padToLength(String value, int length) {
        String s = value == null ? "" : value;
        // The capacity never goes negative, even for a negative length, because s.length() is at
        // least 0; such a length just returns s unchanged.
        StringBuilder sb = new StringBuilder(Math.max(length, s.length()));
        for (int i = s.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /**
     * Seven-digit number field, e.g. the centre number of $CCSHM: "424524" gives "0424524".
     */
    public static String padToSevenDigits(String value) {
        return padToLength(value, 7);
    }
}
