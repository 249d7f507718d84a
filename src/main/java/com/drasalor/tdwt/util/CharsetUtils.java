/*
 * Computes MD5 digests of strings and renders byte arrays as uppercase hexadecimal, two characters
 * per byte, so a 16-byte digest becomes a 32-character string.
 */
package com.drasalor.tdwt.util;

import java.security.MessageDigest;

public class CharsetUtils {
	
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
		"6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	
	/**
	 * A null or empty charset falls back to the platform default. If hashing or encoding throws,
	 * an IllegalStateException wrapping the cause is thrown.
	 */
	public static String md5(String string, String charset) {
        String s = null;
        try {
            s = new String(string);
            // A new MessageDigest is created per call because an instance keeps state between
            // updates.
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            if( charset != null && !"".equals(charset) )
            	s = toHexString(md.digest(s.getBytes(charset)));
            else
            	s = toHexString(md.digest(s.getBytes()));
        }
        catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return s;
    }
	
	public static String toHexString(byte[] b) {
        StringBuffer buf = new StringBuffer();
        // An empty array gives an empty string.
        for (int i = 0; i < b.length; i++) {
            buf.append(byteToHex(b[i]));
        }
        return buf.toString();
    }
	
	public static String byteToHex(byte b) {
        // Java bytes are signed, so -128..-1 are shifted to 128..255; byte -1 becomes 255, giving
        // m = 15, n = 15 and "FF".
        int ret = b;
        if (ret < 0) {
            ret += 256;
        }
        int m = ret / 16;
        int n = ret % 16;
        return hexDigits[m] + hexDigits[n];
    }
}
