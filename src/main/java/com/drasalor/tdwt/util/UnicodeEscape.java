/*
 * Turns selected Unicode characters into ASCII escapes and back, or drops them. The selected
 * characters are symbols, special spaces and format marks, surrogates, private-use characters and
 * every code point from 0x10000 up. escape and removeSpecialChars walk the string by code point
 * and ask isSpecialCodePoint which ones to change. unescape scans char by char and decodes both
 * the counted form written by escape and a fixed four-digit form. escape writes lowercase hex and
 * unescape accepts only lowercase, so escapes produced here decode back to the same characters.
 */
package com.drasalor.tdwt.util;

import android.text.TextUtils;

public class UnicodeEscape
{
    /**
     * An escape is ESCAPE_START, the hex digit count, UNICODE_MARK, SEPARATOR and then the digits,
     * so U+2600 becomes &4u:2600.
     */
    private static final char ESCAPE_START = '&';
    private static final char UNICODE_MARK = 'u';
    private static final char SEPARATOR = ':';
    
    /**
     * Ranges are tested in turn and the first hit returns true. The 0xD800-0xDFFF test only sees
     * unpaired surrogates, because codePointAt merges a valid pair into one value above 0xFFFF,
     * which the last test catches.
     */
    private static boolean isSpecialCodePoint(int codePoint)
    {
        if (codePoint >= 0x2600 && codePoint <= 0x27BF)
        {
            // Miscellaneous Symbols and Dingbats
            return true;
        }
        
        if (codePoint == 0x303D)
        {
            return true;
        }
        
        if (codePoint == 0x2049 || codePoint == 0x203C)
        {
            return true;
        }
        
        if (codePoint >= 0x2000 && codePoint <= 0x200F) 
        {
            // various spaces
            return true;
        }
        
        if (codePoint >= 0x2028 && codePoint <= 0x202F)
        {
            return true;
        }
        
        if (codePoint == 0x205F)
        {
            // medium mathematical space
            return true;
        }
        
        if (codePoint >= 0x2065 && codePoint <= 0x206F)
        {
            return true;
        }
        
        if (codePoint >= 0x2100 && codePoint <= 0x214F)
        {
            // letter like symbols
            return true;
        }
        
        if (codePoint >= 0x2300 && codePoint <= 0x23FF)
        {
            return true;
        }
        
        if (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
        {
            return true;
        }
        
        if (codePoint >= 0x2900 && codePoint <= 0x297F)
        {
            return true;
        }
        
        if (codePoint >= 0x3200 && codePoint <= 0x32FF)
        {
            return true;
        }
        
        if (codePoint >= 0xD800 && codePoint <= 0xDFFF)
        {
            // surrogate pair
            return true;
        }
        
        if (codePoint >= 0xE000 && codePoint <= 0xF8FF)
        {
            // private use area
            return true;
        }
        
        if (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
        {
            return true;
        }
        
        if (codePoint >= 0x10000)
        {
            // supplementary area
            return true;
        }
        
        return false;
    }
    
    public static String escape(String src)
    {
        // Null and empty input are returned as given. This also avoids offsetByCodePoints(0, -1)
        // below, which would throw.
        if (TextUtils.isEmpty(src))
        {
            return src;
        }
        
        // idxEnd is the char index where the last code point starts: for "a" followed by U+1F600,
        // three chars in all, it is 1, so the loop still reaches the pair.
        int codePointLength = src.codePointCount(0, src.length());
        int idxStart = src.offsetByCodePoints(0, 0);
        int idxEnd = src.offsetByCodePoints(0, codePointLength - 1);
        
        int codePoint = 0;
        StringBuilder builder = new StringBuilder(src.length());
        for (int idx = idxStart; idx <= idxEnd; )
        {
            codePoint = src.codePointAt(idx);
            
            if (isSpecialCodePoint(codePoint))
            {
                // toHexString gives lowercase digits without leading zeros. That is 4 digits for
                // special BMP values, which all start at 0x2000, and 5 or 6 digits above 0xFFFF.
                String hexic = Integer.toHexString(codePoint);
                
                builder.append(ESCAPE_START).
                append(hexic.length()).
                append(UNICODE_MARK).
                append(SEPARATOR).
                append(hexic);
                
                // Five or six digits mean the code point occupies two chars; (5 - 1) / 4 = 1 skips
                // the low surrogate before the ++idx below, while four digits add 0.
                idx = idx + (hexic.length() - 1) / 4;
            }
            else 
            {
                // Every non-special code point is below 0x10000, so the cast keeps it intact.
                builder.append((char)codePoint);
            }
            
            ++idx;
        }
        
        src = builder.toString();
        
        return src;
    }
    
    public static String unescape(String src)
    {
        if (TextUtils.isEmpty(src))
        {
            return src;
        }
        
        StringBuilder builder = new StringBuilder(src.length());
        
        char[] srcArray = src.toCharArray();
        for (int idx = 0; idx < srcArray.length;)
        {
            if (srcArray[idx] != ESCAPE_START)
            {
                builder.append(srcArray[idx]);
                ++idx;
                continue;
            }

            // An '&' with six or fewer chars left, itself included, is copied as text; this also
            // keeps the reads of idx+1 to idx+5 below within the array.
            if (idx + 6 >= srcArray.length)
            {
                builder.append(srcArray[idx]);
                ++idx;
                continue;
            }
            
            // Counted form: a digit from 4 to 6, then 'u' and ':'. The length test makes sure all
            // digits fit, so &5u:1f600 needs idx + 9 <= length.
            if (srcArray[idx + 1] >= '4' && 
                srcArray[idx + 1] <= '6' &&
                idx + 4 + (srcArray[idx + 1] - '0') <= srcArray.length &&
                srcArray[idx + 2] == UNICODE_MARK &&
                srcArray[idx + 3] == SEPARATOR)
            {
                int hexicCnt = Integer.parseInt(String.valueOf(srcArray[idx + 1]));
                char[] hexicArray = new char[hexicCnt];
                boolean valid = true;
                for (int i = 0; i < hexicCnt; ++i)
                {
                    // Only lowercase hex is accepted. At the first other char, just the '&' is
                    // copied and scanning resumes right after it, so the rest passes through as
                    // plain text.
                    if ((srcArray[idx + 4 + i] >= '0' && srcArray[idx + 4 + i] <= '9') || 
                        (srcArray[idx + 4 + i] >= 'a' && srcArray[idx + 4 + i] <= 'f'))
                    {
                        hexicArray[i] = srcArray[idx + 4 + i];
                    }
                    else 
                    {
                        builder.append(srcArray[idx]);
                        ++idx;
                        valid = false;
                        break;
                    }
                }
                
                if (!valid)
                {
                    continue;
                }
                
                int codePoint = Integer.parseInt(new String(hexicArray), 16);
                // toChars returns two chars for values above 0xFFFF, so 1f600 restores the
                // original surrogate pair.
                builder.append(Character.toChars(codePoint));
                
                // Consumes '&', the count, 'u', ':' and the digits: 4 + hexicCnt chars, so 8 for
                // &4u:2600.
                idx += (4 + hexicCnt);
                continue;
            }

            // Fixed form: &u and exactly four lowercase hex digits, so &u2600 decodes to one char
            // and consumes six chars.
            if (srcArray[idx + 1] == UNICODE_MARK)
            {
                char[] hexicArray = new char[4];
                boolean valid = true;
                for (int i = 0; i < 4; ++i)
                {
                    if ((srcArray[idx + 2 + i] >= '0' && srcArray[idx + 2 + i] <= '9') || 
                        (srcArray[idx + 2 + i] >= 'a' && srcArray[idx + 2 + i] <= 'f'))
                    {
                        hexicArray[i] = srcArray[idx + 2 + i];
                    }
                    else 
                    {
                        builder.append(srcArray[idx]);
                        ++idx;
                        valid = false;
                        break;
                    }
                }
                
                // When a digit was invalid, the inner loop has already copied '&' and advanced
                // idx, so nothing more is done here.
                if (valid)
                {
                    builder.append(Character.toChars(Integer.parseInt(String.valueOf(hexicArray), 16)));
                    
                    idx += 6;
                }
                
                continue;
            }
            
            // An '&' followed by anything else is kept as plain text.
            builder.append(srcArray[idx]);
            ++idx;
        }
        
        src = builder.toString();
        
        return src;
    }
    
    /**
     * Walks code points the same way as escape but drops special ones instead of encoding them,
     * stepping two chars for supplementary code points and one otherwise. Null or empty input is
     * returned unchanged.
     */
    public static String removeSpecialChars(String src)
    {
        if (TextUtils.isEmpty(src))
        {
            return src;
        }
        
        int codePointLength = src.codePointCount(0, src.length());
        int idxStart = src.offsetByCodePoints(0, 0);
        int idxEnd = src.offsetByCodePoints(0, codePointLength - 1);
        
        int codePoint = 0;
        StringBuilder builder = new StringBuilder(src.length());
        for (int idx = idxStart; idx <= idxEnd; )
        {
            codePoint = src.codePointAt(idx);
            
            if (!isSpecialCodePoint(codePoint))
            {
                System.err.println("codepoint:" + Integer.toHexString(codePoint));
                builder.append((char)codePoint);
            }
            
            if (Character.isSupplementaryCodePoint(codePoint))
            {
                idx += 2;
            }
            else 
            {
                idx += 1;
            }
        }

        src = builder.toString();
        
        return src;
    }
}
