/*
 * Turns text into an int without ever throwing: null, blank, non-numeric or out-of-range input all
 * come back as 0.
 */
package com.valledex.util;

/**
 * Number parsing that never throws.
 */
public final class SafeParser {

    private SafeParser() {
    }

    /**
     * @return the decimal integer in value (surrounding blanks ignored), or 0 when value is null
     *         or not an integer
     */
    public static int valueOfIntOrZero(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Out-of-range numbers land here too, so "2147483648" gives 0 rather than a clipped
            // value.
            return 0;
        }
    }
}
