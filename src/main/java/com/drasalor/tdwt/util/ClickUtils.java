package com.drasalor.tdwt.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.GlobalParams;

import java.util.regex.Pattern;

/**
 * Small UI helpers: click throttling, input checks, dp conversion, network state, the contact
 * picker result, installed apps, and the throttle of incoming-message notices.
 */
public class ClickUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** Notices arriving within this many ms of the last shown one are suppressed. */
    private static final long NOTICE_INTERVAL = 1000;

    private static long lastClickTime;
    private static long lastNoticeTime;

    /**
     * True when called again within interval ms of the last call that returned false, so the
     * caller drops the click. For example two taps 100 ms apart with isFastClick(300): the
     * second returns true.
     */
    public static synchronized boolean isFastClick(int interval) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (elapsed >= 0 && elapsed < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Same as isFastClick. */
    public static boolean isFastDoubleClick(int interval) {
        return isFastClick(interval);
    }

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    /** Same rule as isMobileNumber. */
    public static boolean isPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean isEmail(String address) {
        return address != null && EMAIL.matcher(address.trim()).matches();
    }

    /** dp to whole pixels for the context's screen density, rounded. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Same as dp2px. */
    public static int dpToPx(Activity activity, float dp) {
        return dp2px(activity, dp);
    }

    /** True when the phone has a connected network (Wi-Fi or mobile data). */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(MainApp.getInstance());
        return info != null && info.isConnected();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    /**
     * True when messages can go over the public network (the phone is online) instead of over
     * the Beidou box.
     */
    public static boolean isPublicNetwork() {
        return isNetworkAvailable();
    }

    /**
     * Type name of the connected network, e.g. "WIFI" or "MOBILE"; "" when there is none.
     */
    public static String getNetworkType(Activity activity) {
        NetworkInfo info = activeNetwork(activity);
        if (info == null || !info.isConnected()) {
            return "";
        }
        String name = info.getTypeName();
        return name == null ? "" : name;
    }

    /**
     * Name and number of the phone contact the system picker returned (a
     * ContactsContract.CommonDataKinds.Phone row): {name, number}, or null when the row cannot
     * be read.
     */
    public static String[] getContactInfo(Uri uri, Activity activity) {
        return readPhoneContact(uri, activity);
    }

    /** Same as getContactInfo. */
    public static String[] getPhoneContact(Uri uri, Context context) {
        return readPhoneContact(uri, context);
    }

    /** Same as getContactInfo. */
    public static String[] getPhoneContacts(Uri uri, Activity activity) {
        return readPhoneContact(uri, activity);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether a logged-in account may be bound to the connected box: only an account that has no
     * box yet. An account already bound to another box is logged out instead (BeidouManager).
     */
    public static boolean shouldBindTerminal() {
        return GlobalParams.user != null && TextUtils.isEmpty(GlobalParams.user.getTerminalAddr());
    }

    /**
     * Throttle of the notice of incoming box messages (BeidouManager): true when a notice was let
     * through less than a second ago, so a burst of messages gives one notice.
     */
    public static synchronized boolean shouldSkipNotification() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastNoticeTime;
        if (elapsed >= 0 && elapsed < NOTICE_INTERVAL) {
            return true;
        }
        lastNoticeTime = now;
        return false;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static String[] readPhoneContact(Uri uri, Context context) {
        if (uri == null || context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(0);
            String number = cursor.getString(1);
            return new String[]{name == null ? "" : name, number == null ? "" : number};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
