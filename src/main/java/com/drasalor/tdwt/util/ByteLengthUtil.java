package com.drasalor.tdwt.util;

import java.nio.charset.Charset;

/**
 * Sizes of message text as the Beidou link carries it: GB18030 bytes (ASCII 1 byte, common
 * Chinese characters 2 bytes, rare ones 4 bytes). The send screens check these against their
 * byte budgets (e.g. 70, or 66 with a position attached).
 */
public class ByteLengthUtil {

    private static final Charset GB18030 = Charset.forName("GB18030");

    /** GB18030 byte length of text; 0 for null. */
    public static int getByteLength(String text) {
        if (text == null) {
            return 0;
        }
        return text.getBytes(GB18030).length;
    }

    /** Same as getByteLength. */
    public static int getLength(String text) {
        return getByteLength(text);
    }

    /**
     * Turns a number as the contacts app stores it into plain digits: separators and spaces are
     * dropped, and a leading country code +86 / 0086 / 86 in front of an 11-digit number too.
     * For example "+86 138-0013-8000" gives "13800138000". Null gives "".
     */
    public static String formatPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 15 && digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
