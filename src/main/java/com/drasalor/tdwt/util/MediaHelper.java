package com.drasalor.tdwt.util;

import android.content.Context;
import android.os.Vibrator;

import com.drasalor.tdwt.MainApp;

/**
 * Vibration for incoming messages (the notice sound is beidou.ThreadUtils.playNotice).
 */
public class MediaHelper {

    /** Vibrates for the given milliseconds, if the phone has a vibrator. */
    public static void vibrate(long milliseconds) {
        Context context = MainApp.getInstance();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
