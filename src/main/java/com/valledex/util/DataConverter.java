/*
 * Static helpers that convert between dates and strings, hexadecimal strings, byte arrays, bit
 * strings and decimal numbers. The hex-to-text methods turn the string into bytes with hexToBytes,
 * which combines character pairs using hexDigitValue, and then decode those bytes with a named
 * charset. The reverse direction encodes the text and formats the bytes with joinHexBytes. The
 * checksum, coordinate and timestamp helpers build on these same primitives, and since the class
 * has no fields, each call stands alone.
 */
package com.valledex.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 数据类型转换
 *
 */
public final class DataConverter {

    public static Timestamp toTimestamp(Calendar c) {
        // Only the instant in milliseconds is carried over, so the calendar's time zone is lost. A
        // null calendar throws NullPointerException.
        return new Timestamp(c.getTimeInMillis());
    }

    public static Calendar parseCalendar(String text) {
        Calendar result = null;
        // Returns null for null or empty text, and also when parsing fails (after printing the
        // stack trace). The formatter is lenient by default, so an out-of-range field such as
        // month 13 rolls over instead of failing.
        if (text != null && !text.equals("")) {
            result = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(text);
            } catch(ParseException e) {
                e.printStackTrace();
                return null;
            }
            result.setTime(date);
        }
        return result;
    }

    public static String formatCalendar(Calendar calendar, String format) {
        // format is a SimpleDateFormat pattern, and an invalid pattern throws
        // IllegalArgumentException. A new formatter is built on every call, so no formatter
        // instance is shared between threads.
        SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(calendar.getTime());
    }

    /**
     * 返回当前时间字符串,格式为 yyyy-MM-dd HH:mm:ss
     */
    public static final String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 返回十六进制字符对应的值
     * <p>
     * '0'-'9' 返回字符本身的编码,'A'-'F' 与 'a'-'f' 返回 10 到 15,否则为-1
     */
    public static final byte hexDigitValue(char digit) {
        // -1 remains for any character outside the three ranges, so invalid input yields -1 rather
        // than an exception.
        byte result = -1;
        if (digit >= '0' && digit <= '9') {
            result = (byte) digit;
        } else if (digit >= 'A' && digit <= 'F') {
            // 'C' gives 2 + 10 = 12.
            result = (byte) ((digit - 'A') + 10);
        } else if (digit >= 'a' && digit <= 'f') {
            result = (byte) ((digit - 'a') + 10);
        }
        return result;
    }

    /**
     * 将十六进制字符串转换为十进制的字符串表示形式
     */
    public static final String hexToDecimal(String hex) {
        // Parses as a signed long, so "FF" gives "255". Input above 7FFFFFFFFFFFFFFF, or input
        // containing non-hex characters, throws NumberFormatException.
        return String.valueOf(Long.valueOf(Long.parseLong(hex, 16)));
    }

    /**
     * 将十六进制字符串转换为文本
     * <p>
     * 转换失败时返回null
     */
    public static final String hexToText(String hex) {
        byte[] bytes = hexToBytes(hex);
        try {
            // GB18030 decoding.
            return new String(bytes, "GB18030");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 把byte数组转换为大写十六进制字符串
     */
    public static final String bytesToHexUpper(byte[] data) {
        String pres = null;
        for (int i = 0; i < data.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and
            // the last two characters are kept. A value below 16, such as 0x0B, gives "b" and is
            // padded to "0b".
            String thisHex = Integer.toHexString(data[i]);
            if (thisHex.length() > 2) {
                thisHex = thisHex.substring(thisHex.length() - 2);
            } else if (thisHex.length() < 2) {
                thisHex = "0" + thisHex;
            }
            pres = i != 0 ? (pres + thisHex) : thisHex;
        }
        // An empty array leaves pres null, so this call throws NullPointerException.
        return pres.toUpperCase();
    }

    /**
     * 将十六进制字符串按utf-8转换为文本
     * <p>
     * 转换失败时返回null
     */
    public static final String hexToUtf8Text(String hex) {
        byte[] bytes = hexToBytes(hex);
        try {
            return new String(bytes, "utf-8");
        } catch (Exception e) {
        }
        return null;
    }

    public static final String hexToBinary(String hex) {
        String ret = null;
        String bitStr;
        // Returns null for null or odd-length input.
        if (hex != null && (hex.length() % 2) == 0) {
            ret = "";
            for (int i = 0; i < hex.length(); i++) {
                // Each character becomes exactly four bits: "0000" is prefixed and the last four
                // characters are kept, so '5' gives "101", which becomes "0101".
                bitStr = "0000" + Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
                ret += bitStr.substring(bitStr.length() - 4);
            }
        }
        return ret;
    }

    public static final String hexToAsciiText(String hex) {
        byte[] bytes = hexToBytes(hex);
        try {
            return new String(bytes, "US-ASCII");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes with GB18030, the same as hexToText.
     */
    public static final String hexToNativeText(String hex) {
        byte[] bytes = hexToBytes(hex);
        try {
            return new String(bytes, "GB18030");
        } catch (Exception e) {
        }
        return null;
    }

    public static final String textToHex(String text) {
        try {
            // Any failure, including a null text or an empty text (where joinHexBytes throws),
            // returns an empty string instead.
            return joinHexBytes(text.getBytes("GB18030"));
        } catch (Exception e) {
        }
        return "";
    }

    public static final String utf8TextToHex(String text) {
        try {
            // UTF-8 counterpart of textToHex, with the same empty-string result on failure.
            return joinHexBytes(text.getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 将一个十六进制字符串转成byte数组
     * <p>
     * 如果hex为null,返回null
     */
    public static final byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        if (hex != null) {
            // The array is half the string's length. With an odd length, the loop reads one
            // character past the end and throws StringIndexOutOfBoundsException.
            bytes = new byte[hex.length() / 2];
            for (int i = 0, j = 0; i < hex.length();) {
                // The first character's value is shifted up four bits and the second is masked to
                // its low four, then both are added and narrowed to a byte. For "FF" this gives
                // (byte)240 = -16, plus 15, which is -1, that is 0xFF.
                bytes[j] = (byte) (((byte) (hexDigitValue((char) ((byte) hex.charAt(i++))) << 4)) + ((byte) (hexDigitValue((char) ((byte) hex.charAt(i++))) & 0x0F)));
                j++;
            }
        }
        return bytes;
    }

    public static final Integer findZeroPair(String hex, int start) {
        Integer rv = null;
        if (hex != null) {
            // Checks only pairs at start, start+2 and so on, returning the first index holding
            // "00", or null. For "1A0000" from 0, it checks "1A" and then returns 2.
            for (int i = start, j = hex.length(); i < j; i += 2) {
                if (hex.substring(i, i + 2).equals("00")) {
                    rv = i;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * 将一个byte数组转成大写十六进制字符串
     */
    public static final String joinHexBytes(byte[] bytes) {
        // Gives the same output as bytesToHexUpper: {0x0B, (byte)0xAB} gives "0BAB", and an empty
        // array throws NullPointerException at the final call.
        String pres = null;
        int x = 0;
        for (byte b : bytes) {
            String thisHex = Integer.toHexString(b);
            if (thisHex.length() > 2) {
                thisHex = thisHex.substring(thisHex.length() - 2);
            } else if (thisHex.length() < 2) {
                thisHex = "0" + thisHex;
            }
            pres = x != 0 ? (pres + thisHex) : thisHex;
            x++;
        }
        return pres.toUpperCase();
    }

    public static final String hexToFixedDecimal(String hex, int precision) {
        String rv = null;
        int len;
        String fraction;
        String decimal;
        Long decValue = Long.parseLong(hex, 16);
        // Zero returns "0" with no fractional part.
        if (decValue == 0) {
            rv = "0";
        } else {
            rv = String.valueOf(decValue);
            // Pads until there is at least one digit before the point. Hex "4D2" (1234) with
            // precision 2 gives "12.34", and with precision 5 it becomes "001234" and then
            // "0.01234".
            while (rv.length() <= precision) {
                rv = "0" + rv;
            }
            len = rv.length();
            fraction = rv.substring(len - precision);
            decimal = rv.substring(0, len - precision);
            rv = decimal + "." + fraction;
        }
        return rv;
    }

    public static final String bcdToDegrees(String bcd) {
        String result = null;
        // Expects at least four hex byte pairs once spaces are removed: degrees, minutes, seconds
        // and tenths of a second. Each pair is converted with hexToDecimal.
        bcd = bcd.replace(" ", "");
        String part0 = bcd.substring(0, 2);
        String part1 = bcd.substring(2, 4);
        String part2 = bcd.substring(4, 6);
        String part3 = bcd.substring(6, 8);
        String decpart0 = hexToDecimal(part0);
        String decpart1 = hexToDecimal(part1);
        String decpart2 = hexToDecimal(part2);
        String decpart3 = hexToDecimal(part3);
        double deg = Double.parseDouble(decpart0);
        double min = Double.parseDouble(decpart1);
        double sec = Double.parseDouble(decpart2);
        // The minute byte's top bit is masked off. For "1E 0F 1E 05" this gives 30 + 15/60 + (0.5
        // + 30)/3600 ≈ 30.258472.
        double r = deg + (((int) min & 0x7F) / 60.0) + (Double.parseDouble(decpart3) * 0.1 + sec) / 3600.0;
        // String.format uses the default locale, so the decimal separator follows that locale.
        result = String.format("%.6f", r);
        return result;
    }

    /**
     * Returns 10 to 15 as "A" to "F" and any other value as its decimal text.
     */
    private static final String digitLabel(int digit) {
        String label = null;
        switch (digit) {
            case 10:
                label = "A";
                break;
            case 11:
                label = "B";
                break;
            case 12:
                label = "C";
                break;
            case 13:
                label = "D";
                break;
            case 14:
                label = "E";
                break;
            case 15:
                label = "F";
                break;
            default:
                label = "" + digit;
        }
        return label;
    }

    public static final String longToHex(long l) {
        // Builds uppercase hex from the lowest digit upward for non-negative input: 0 gives "0"
        // and 255 gives "FF".
        String ret = "" + digitLabel((int) (l % 16));
        for (l /= 16; l > 0; l /= 16) {
            ret = (digitLabel((int) (l % 16))) + ret;
        }
        return ret;
    }

    public static final String padLeftHex(String value, int nBytes) {
        String ret = null;
        // Reads value as decimal and pads the hex form with zeros to nBytes*2 characters, so "255"
        // with 2 gives "00FF". A hex form longer than that width is returned unpadded.
        String s = longToHex(Long.parseLong(value, 10));
        s = String.valueOf(s);
        int numZeroes = nBytes * 2 - s.length();
        for (int i = 0; i < numZeroes; ++i) {
            ret = ret == null ? "0" : ret + "0";
        }
        return ret != null ? (ret + s) : s;
    }

    public static String bytesToDateTime(byte[] timeBytes) {
        String rv = joinHexBytes(timeBytes);
        // The two hex characters of each byte serve as the two digits of one field (year, month,
        // day, hour, minute, second), and "20" is prefixed to the year. Fewer than six bytes makes
        // substring throw.
        return "20" + rv.substring(0, 2) + "-" + rv.substring(2, 4) + "-" + rv.substring(4, 6) + " " + rv.substring(6, 8)
                + ":" + rv.substring(8, 10) + ":" + rv.substring(10, 12);
    }

    public static String epochBytesToDate(byte[] timeBytes) {
        String hex = joinHexBytes(timeBytes);
        // The first byte is the most significant, so the bytes form one big-endian count of
        // seconds. Eight bytes with the top bit set, or more than eight bytes, fail inside
        // hexToDecimal.
        long hexLong = Long.valueOf(hexToDecimal(hex));
        // The seconds are scaled to milliseconds and formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(hexLong * 1000));
    }

    public static final String appendXorChecksum(String hex) {
        String result = null;
        byte cs = (byte) 0;
        int i = 0;
        hex = hex.replace(" ", "");
        for (; i < hex.length(); i += 2) {
            if (hex.charAt(i) != ' ') {
                // Combines a character pair into one byte the same way hexToBytes does. An
                // odd-length string throws when it reads the missing second character.
                byte current = (byte) (((byte) (hexDigitValue((char) hex.charAt(i)) << 4)) + ((byte) (hexDigitValue((char) hex.charAt(i + 1)) & 0x0F)));
                if (i == 0) {
                    cs = current;
                } else {
                    cs = (byte) ((int) cs ^ (int) current);
                }
            }
        }
        // %x prints a byte as unsigned, so the result is at most two characters, and a single
        // character is padded below. "AABB" XORs 0xAA with 0xBB, giving 0x11, so the method
        // returns "AABB11".
        result = String.format("%x", (cs)).toUpperCase();
        if (!(result.length() == 2)) {
            if (result.length() > 2) {
                result = result.substring(result.length() - 2);
            } else if (result.length() < 2 && result.length() > 0) {
                result = "0" + result;
            }
        }
        return (hex + result);
    }

    public static String xorChecksum(String hex) {
        // Same computation as appendXorChecksum, but only the two-character checksum is returned.
        String result = null;
        byte cs = (byte) 0;
        int i = 0;
        hex = hex.replace(" ", "");
        for (; i < hex.length(); i += 2) {
            if (hex.charAt(i) != ' ') {
                byte current = (byte) (((byte) (hexDigitValue((char) hex.charAt(i)) << 4)) + ((byte) (hexDigitValue((char) hex.charAt(i + 1)) & 0x0F)));
                if (i == 0) {
                    cs = current;
                } else {
                    cs = (byte) ((int) cs ^ (int) current);
                }
            }
        }
        result = String.format("%x", (cs)).toUpperCase();
        if (!(result.length() == 2)) {
            if (result.length() > 2) {
                result = result.substring(result.length() - 2);
            } else if (result.length() < 2 && result.length() > 0) {
                result = "0" + result;
            }
        }
        return result;
    }

    public static Boolean isShortLength(String hex) {
        // True for strings shorter than eight characters; null throws.
        return ((hex.length() >= 8)) ? (false) : (true);
    }

    public static String hexToBitString(String hex) {
        String bitString = "";
        // Uppercasing makes the input case-insensitive. A character that is not a hex digit
        // matches no case and adds no bits, so "a-F" gives "10101111".
        hex = hex.toUpperCase();
        for (int i = 0, j = hex.length(); i < j; i++) {
            char c = hex.charAt(i);
            switch (c) {
                case '0':
                    bitString += "0000";
                    break;
                case '1':
                    bitString += "0001";
                    break;
                case '2':
                    bitString += "0010";
                    break;
                case '3':
                    bitString += "0011";
                    break;
                case '4':
                    bitString += "0100";
                    break;
                case '5':
                    bitString += "0101";
                    break;
                case '6':
                    bitString += "0110";
                    break;
                case '7':
                    bitString += "0111";
                    break;
                case '8':
                    bitString += "1000";
                    break;
                case '9':
                    bitString += "1001";
                    break;
                case 'A':
                    bitString += "1010";
                    break;
                case 'B':
                    bitString += "1011";
                    break;
                case 'C':
                    bitString += "1100";
                    break;
                case 'D':
                    bitString += "1101";
                    break;
                case 'E':
                    bitString += "1110";
                    break;
                case 'F':
                    bitString += "1111";
                    break;

            }
        }
        return bitString;
    }

    public static String binaryToDecimal(String bin) {
        Integer radix = 2;
        // "1010" gives "10". Values above Integer.MAX_VALUE throw NumberFormatException.
        return Integer.valueOf(bin, radix).toString();
    }

    public static String binaryToHex(String d) {
        String retDesc = null;
        // Returns null unless d is non-empty and a multiple of eight characters long. Each
        // four-character group becomes one lowercase hex digit, so "10101111" gives "af".
        if (d != null && !d.equals("") && d.length() % 8 == 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, j = d.length(); i < j; i += 4) {
                int k = 0;
                for (int t = 0; t < 4; t++) {
                    // Additive operators bind tighter than shifts, so the shift is 3 - t, which
                    // weights the four characters 8, 4, 2 and 1.
                    k += Integer.parseInt(d.substring(i + t, i + t + 1)) << 4 - t - 1;
                }
                sb.append(Integer.toHexString(k));
            }
            retDesc = sb.toString();
        }
        return retDesc;
    }

    public static String binaryStringToHex(String d) {
        String retDesc = null;
        // Same conversion as binaryToHex.
        if (d != null && !d.equals("") && d.length() % 8 == 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, j = d.length(); i < j; i += 4) {
                int k = 0;
                for (int t = 0; t < 4; t++) {
                    k += Integer.parseInt(d.substring(i + t, i + t + 1)) << 4 - t - 1;
                }
                sb.append(Integer.toHexString(k));
            }
            retDesc = sb.toString();
        }
        return retDesc;
    }

    public static String bitsToHex(String d) {
        String retDesc = null;
        // Same conversion as binaryToHex.
        if (d != null && !d.equals("") && d.length() % 8 == 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, j = d.length(); i < j; i += 4) {
                int k = 0;
                for (int t = 0; t < 4; t++) {
                    k += Integer.parseInt(d.substring(i + t, i + t + 1)) << 4 - t - 1;
                }
                sb.append(Integer.toHexString(k));
            }
            retDesc = sb.toString();
        }
        return retDesc;
    }

    public static final String dmsToDegreesFormatted(String bcd, int positivePolarity) {
        String result = null;
        bcd = bcd.replace(" ", "");
        String part0 = bcd.substring(0, 2);
        String part1 = bcd.substring(2, 4);
        String part2 = bcd.substring(4, 6);
        String part3 = bcd.substring(6, 8);
        String decpart0 = hexToDecimal(part0);
        String decpart1 = hexToDecimal(part1);
        String decpart2 = hexToDecimal(part2);
        double deg = Double.parseDouble(decpart0);
        double min = Double.parseDouble(decpart1);
        double sec = Double.parseDouble(decpart2);
        // Same degree value as bcdToDegrees; the top bit of the minute byte is masked out of the
        // arithmetic and read separately below as the sign.
        double d = deg + (((int) min & 0x7F) / 60.0) + ((Double.parseDouble(hexToDecimal(part3)) * 0.1 + sec) / 3600.0);
        result = String.format("%.6f", d);
        // 最高位为方向标志
        int polarity = Integer.valueOf(hexToBitString(part1).substring(0, 1));
        // With positivePolarity 1, a clear bit means positive, so "1E 8F 1E 05" gives
        // "-30.258472". With any other value, a set bit means positive.
        if (positivePolarity == 1) {
            if (polarity == 0) {
                result = "" + result;
            } else {
                result = "-" + result;
            }
        } else if (polarity == 1) {
            result = "" + result;
        } else {
            result = "-" + result;
        }
        return result;
    }
}
