package com.drasalor.tdwt.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.drasalor.tdwt.MainApp;

/**
 * Notice sound and vibration for incoming messages.
 */
public class MediaHelper {

    /** Told when the notice sound has finished; the player is released right after. */
    public interface PlaybackCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Plays the phone's default notification sound once. Nothing is played (and the listener is
     * not called) when the phone has no notification sound.
     */
    public static void playNotice(final PlaybackCompletionListener listener) {
        Context context = MainApp.getInstance();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (context == null || uri == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, uri);
        if (player == null) {
            Log.i("InfoMessage", "notice sound not playable: " + uri);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                } finally {
                    mp.release();
                }
            }
        });
        player.start();
    }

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
