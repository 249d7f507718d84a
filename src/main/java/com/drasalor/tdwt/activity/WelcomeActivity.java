/*
 * Displays the welcome layout and, after SPLASH_MILLIS, runs a posted task that starts
 * MainActivity and finishes this screen. onDestroy removes that task first, so leaving the screen
 * early does not start MainActivity later.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Launcher: shows the splash for a moment, then opens the main screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    /** How long the splash stays, in milliseconds. */
    public static final long SPLASH_MILLIS = 2000;

    @BindView(R.id.gif_img)
    GifImageView gifImg;

    /**
     * Created while the activity is constructed on the main thread, so toMain runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private final Runnable toMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // Finishing keeps the splash out of the back stack, so back from MainActivity does not
            // return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        handler.postDelayed(toMain, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending task if the screen is destroyed within the 2000 ms; without this the
        // runnable would still start MainActivity.
        handler.removeCallbacks(toMain);
        super.onDestroy();
    }
}
