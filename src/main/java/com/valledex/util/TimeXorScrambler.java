/*
 * Turns a text into a hex string that starts with a six-byte key taken from a clock reading and
 * continues with the text's GB18030 bytes XORed against that key. scrambleWithTime reads the
 * current clock and scramble does the work, so a fixed Calendar can be passed in to get repeatable
 * output.
 */
package com.valledex.util;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time-keyed scrambling of the text carried by the text and binary frames of CommandFrames.
 * The result is the 6-byte time key (year-2000, month, day, hour, minute, second) followed by the
 * GB18030 bytes of the text, each XORed with the key byte at the same position modulo 6. The box
 * recovers the text by XORing again with the key it finds in front. A 6-character text therefore
 * gives 12 bytes, the payload size buildBinaryMessage declares.
 */
public final class TimeXorScrambler {

    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");

    private TimeXorScrambler() {
    }

    /**
     * @return uppercase hex of key + scrambled text; null text counts as ""
     */
    public static String scrambleWithTime(String text) {
        return scramble(text, Calendar.getInstance());
    }

    static String scramble(String text, Calendar time) {
        // Calendar.MONTH counts from 0, hence the +1; in 2024 the first key byte is 24 (0x18).
        byte[] key = new byte[]{
                (byte) (time.get(Calendar.YEAR) % 100),
                (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH),
                (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE),
                (byte) time.get(Calendar.SECOND)};
        byte[] data = (text == null ? "" : text).getBytes(TEXT_CHARSET);
        StringBuilder sb = new StringBuilder((key.length + data.length) * 2);
        for (byte b : key) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        for (int i = 0; i < data.length; i++) {
            // Key bytes repeat every six data bytes, so data byte 6 uses the year byte again.
            // Example: 'A' (0x41) under year byte 0x18 becomes 0x59.
            sb.append(String.format(Locale.US, "%02X", (data[i] ^ key[i % key.length]) & 0xFF));
        }
        return sb.toString();
    }
}
