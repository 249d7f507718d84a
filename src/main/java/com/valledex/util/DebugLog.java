/*
 * Sends every message to the Android error log under one tag; String.valueOf turns a null message
 * into "null".
 */
package com.valledex.util;

import android.util.Log;

/**
 * Error log of the SDK.
 */
public final class DebugLog {

    private static final String TAG = "ValleDex";

    private DebugLog() {
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
