/*
 * Thread helpers for the box side: a sleep that needs no checked-exception handling, and a
 * one-shot player for the phone's default notification sound. The player is created and started
 * here and releases itself when playback completes.
 */
package com.drasalor.tdwt.beidou;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.drasalor.tdwt.MainApp;

/**
 * Thread pause and notice sound for the box side (BeidouManager).
 */
public class ThreadUtils {

    /** Told when the notice player is ready, just before it starts playing. */
    public interface PlayerCallback {
        void onPlayerReady(MediaPlayer obj);
    }

    /** Thread.sleep without the checked exception; an interrupt ends the pause early. */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so a loop that checks Thread.interrupted can still
            // see the request to stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Plays the phone's default notification sound once and releases the player when done.
     * Nothing is played (and the callback is not called) when the phone has no notification
     * sound.
     */
    public static void playNotice(PlayerCallback callback) {
        Context context = MainApp.getInstance();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Without an application context or a default notification sound there is nothing to play,
        // so the method returns quietly.
        if (context == null || uri == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, uri);
        // MediaPlayer.create returns null when the sound cannot be prepared; the miss is only
        // logged.
        if (player == null) {
            Log.i("InfoMessage", "notice sound not playable: " + uri);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the player's resources without the caller having
                // to keep a reference.
                mp.release();
            }
        });
        if (callback != null) {
            // The callback gets the player before start, so it can adjust the player before any
            // sound plays.
            callback.onPlayerReady(player);
        }
        player.start();
    }
}
