package com.drasalor.tdwt.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over UTF-8 text, with the cipher text carried as Base64 (no line breaks).
 * The key and IV are given as text and taken as their UTF-8 bytes. A key of 16, 24 or 32 bytes is
 * used as it is; any other key, and any IV, is cut or zero-padded to 16 bytes, so the placeholder
 * keys in the code still work (e.g. "AES_KEY_PLACEHOLDER" is used as "AES_KEY_PLACEHOL").
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the Base64 cipher text of content, or null when content is null or encryption fails.
     */
    public static String encrypt(String content, String key, String iv) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), ivSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.i("InfoMessage", "AES encrypt failed: " + e.toString());
            return null;
        }
    }

    /**
     * Reverses encrypt. Returns null when content is null, not Base64, or does not decrypt with
     * this key and IV.
     */
    public static String decrypt(String content, String key, String iv) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), ivSpec(iv));
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            Log.i("InfoMessage", "AES decrypt failed: " + e.toString());
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = key.getBytes(UTF8);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = fit16(raw);
        }
        return new SecretKeySpec(raw, "AES");
    }

    private static IvParameterSpec ivSpec(String iv) {
        return new IvParameterSpec(fit16(iv.getBytes(UTF8)));
    }

    private static byte[] fit16(byte[] raw) {
        byte[] out = new byte[16];
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, 16));
        return out;
    }
}
