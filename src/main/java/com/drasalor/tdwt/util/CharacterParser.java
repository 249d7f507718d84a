package com.drasalor.tdwt.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials of Chinese text, for sorting and indexing contacts.
 *
 * No pinyin dictionary is on the classpath, so the letter is found from the character's GB2312
 * code: the 3755 level-1 characters (rows 16-55) are ordered by pinyin, and the table below holds
 * the first code of each initial letter (啊 a, 芭 b, 擦 c, ... 匝 z). Level-2 characters (ordered
 * by radical), characters outside GB2312 and polyphonic readings other than the table's are not
 * resolved; they are kept as they are.
 */
public class CharacterParser {

    private static final Charset GBK = Charset.forName("GBK");

    /** First GB2312 code of each initial; the last entry is one past the final level-1 code. */
    private static final int[] CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };
    /** Initial belonging to CODES[i] .. CODES[i + 1] - 1 (no i, u, v initials in pinyin). */
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private static final CharacterParser instance = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * The initials of text, one character per input character, in lower case: each level-1
     * Chinese character becomes its pinyin initial, ASCII letters are lower-cased, everything
     * else is kept. For example "张三abc1" gives "zsabc1" and "+" gives "+". Null gives "".
     */
    public String getSpelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(Character.toLowerCase(c));
            } else {
                char letter = initialOf(c);
                sb.append(letter != 0 ? letter : c);
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /** Pinyin initial of a level-1 GB2312 character, or 0 when there is none. */
    private static char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GBK);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < CODES[0] || code >= CODES[CODES.length - 1]) {
            return 0;
        }
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= CODES[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
