/*
 * Reads and writes app settings in the default SharedPreferences. Writers that take a Context
 * always go through its application context, so passing any Activity works; the readers and the
 * user and Weibo helpers use MainApp instead. Every write ends with apply(), so it is visible in
 * memory at once and reaches disk later. Logout and clear differ in scope: clearUserInfo keeps the
 * Weibo name and image, clear wipes everything.
 */
package com.drasalor.tdwt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.entity.User;
import com.google.gson.Gson;

/**
 * The app's settings, kept in the application's default SharedPreferences. Methods without a
 * Context use MainApp. Missing strings read as "" and missing ints as 0.
 */
public class SpUtils {

    /** Key of the logged-in User, stored as JSON. */
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        // The application context means a caller's Activity is not what the preferences lookup
        // holds on to.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        return prefs(MainApp.getInstance());
    }

    /**
     * Stores value under key by its type: String, Integer, Boolean, Long and Float keep their
     * type; anything else is stored as its toString(), null as "".
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Null has no typed put, so it becomes an empty string and reads back as "" from
        // getString.
        if (value == null) {
            editor.putString(key, "");
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as a Double 1.5, are stored as the text "1.5" and must be read
            // back with getString.
            editor.putString(key, value.toString());
        }
        // apply() returns at once; later reads in this process already see the new value.
        editor.apply();
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The string under key, or "" when there is none (or the key holds another type). */
    public static String getString(String key) {
        try {
            return prefs().getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    /** The int under key, or 0 when there is none (or the key holds another type). */
    public static int getInt(String key) {
        // A value stored by put as a Long, Float or String is not an int, so it reads as 0 here.
        try {
            return prefs().getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    /** Stores the logged-in user as JSON. */
    public static void saveUser(User user) {
        // Gson writes the User fields as one JSON string; reading it back needs the same field
        // layout.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /** Name and head image URL of the bound Weibo account, as the blog screen shows them. */
    public static void saveWeiboUserInfo(String name, String headImg) {
        prefs().edit()
                .putString(Constant.UserInfo.blogName, name)
                .putString(Constant.UserInfo.blogHeadImg, headImg)
                .apply();
    }

    /** Same as saveWeiboUserInfo (the blog screen fetches the same Weibo user data). */
    public static void saveBlogUserInfo(String name, String headImg) {
        saveWeiboUserInfo(name, headImg);
    }

    /** Forgets the bound Weibo account's name and head image. */
    public static void clearWeiboUserInfo(Context context) {
        prefs(context).edit()
                .remove(Constant.UserInfo.blogName)
                .remove(Constant.UserInfo.blogHeadImg)
                .apply();
    }

    /** Logout: forgets the auth code and the stored user. */
    public static void clearUserInfo(Context context) {
        // The Weibo name and head image stay stored; clearWeiboUserInfo or clear removes them.
        prefs(context).edit()
                .remove(Constant.UserInfo.authorization)
                .remove(KEY_USER)
                .apply();
    }

    /** Removes every setting. */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
