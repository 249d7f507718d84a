/*
 * Forwards byte counting to ByteLengthUtil so the message screen calls one place.
 */
package com.drasalor.tdwt.util;

/**
 * String helpers of the satellite message screen.
 */
public class StringUtils {

    /** GB18030 byte length of text, as the 68/58-byte message limits count it; 0 for null. */
    public static int getByteLength(String text) {
        return ByteLengthUtil.getByteLength(text);
    }
}
