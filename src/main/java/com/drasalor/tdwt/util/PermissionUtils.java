package com.drasalor.tdwt.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions by the app's own permission codes:
 * 6 = ACCESS_FINE_LOCATION, 7 = ACCESS_COARSE_LOCATION (GPS fix and the BLE scan),
 * 17 = READ_EXTERNAL_STORAGE, 18 = WRITE_EXTERNAL_STORAGE (map tiles and JSON files under
 * Constant.TILE_PATH / JSON_PATH).
 * The answer comes back to the activity's onRequestPermissionsResult with the request code given.
 */
public class PermissionUtils {

    /** The Android permission of a code; throws IllegalArgumentException for an unknown code. */
    private static String permissionOf(int code) {
        switch (code) {
            case 6:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case 7:
                return Manifest.permission.ACCESS_COARSE_LOCATION;
            case 17:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 18:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("unknown permission code " + code);
        }
    }

    /** True when the permission of code is granted (always true below Android 6). */
    public static boolean hasPermission(Activity activity, int code) {
        return ContextCompat.checkSelfPermission(activity, permissionOf(code)) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user for the permissions of all codes at once. */
    public static void requestPermissions(Activity activity, int[] codes, int requestCode) {
        String[] permissions = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            permissions[i] = permissionOf(codes[i]);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True while the system would still show its dialog for one of the codes not granted. */
    public static boolean canAskAgain(Activity activity, int... codes) {
        for (int code : codes) {
            if (!hasPermission(activity, code) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionOf(code))) {
                return true;
            }
        }
        return false;
    }
}
