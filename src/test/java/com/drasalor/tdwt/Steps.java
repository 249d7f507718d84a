/*
 * Helpers the Robolectric screen tests share. They drive the main looper by hand while polling the
 * wall clock for effects of the app's own threads, tap views with a pause that clears a double-tap
 * guard, and collect view texts by walking the view tree parent first. They also create accounts
 * by sending form POSTs with a fresh OkHttp client straight to the StubServer. The waitFor
 * overloads all end in the four-argument one, and register relies on post running its two calls in
 * order.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasalor.tdwt.stubserver.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Steps the screen tests share: waiting for what the app's threads bring about, a person's tap, the texts on a screen,
 * and an account made on the server stand-in from outside the app.
 */
public final class Steps {

    private Steps() {
    }

    /** A tap as a person makes it: not within the app's 300 ms double-tap guard (ClickUtils, wall clock). */
    public static void tap(View v) {
        try {
            // The 20 ms margin over the 300 ms guard keeps back-to-back taps from landing inside
            // it. This is real sleep, so looper time does not move.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a silently shortened pause.
            throw new AssertionError(e);
        }
        // performClick gives false when no click listener took the tap, so tapping a view with no
        // listener fails the test instead of doing nothing.
        if (!v.performClick()) {
            fail("not clickable: " + v);
        }
        // Runs what the click posted to the main thread, so the caller sees its effect at once.
        ShadowLooper.idleMainLooper();
    }

    /** Waits (at most 10 s) for what the app's HTTP, WebSocket or threads bring about. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 10);
    }

    /** Waits at most seconds, running what is due on the main looper without moving its clock. */
    public static void waitFor(String what, Callable<Boolean> condition, int seconds) throws Exception {
        waitFor(what, condition, seconds, 0);
    }

    /**
     * Waits at most seconds (wall clock) until the condition holds. Each round runs the main looper, moving its clock
     * on by looperMillis so that frames (layout) and delayed posts happen as well (0: only what is due), checks the
     * condition, then sleeps 20 ms for the app's threads.
     */
    public static void waitFor(String what, Callable<Boolean> condition, int seconds, int looperMillis) throws Exception {
        // The deadline is wall time because the app's threads run in real time; seconds * 1000L is
        // a long, so it cannot overflow an int. With seconds 0 the loop never runs and the wait
        // fails without checking the condition once.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            if (looperMillis > 0) {
                // Moving the looper clock lets postDelayed work and frames fire: for example,
                // looperMillis 16 moves it about one frame per round.
                ShadowLooper.idleMainLooper(looperMillis, TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            // Checked after the looper ran, so results posted to the main thread in this round are
            // already seen.
            if (condition.call()) {
                return;
            }
            // Gives background threads time to make progress between rounds.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (" + seconds + " s)");
    }

    /** Every text in the tree, shown or not, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty texts are left out. Subclasses such as Button and EditText count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the condition ends the loop at once for a leaf view. Children
        // come after the parent's own text, giving pre-order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        // Starting from the decor view also takes in texts outside the content view.
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees on a page, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** An account made on the server as RegisterActivity makes it: a code by SMS, then register with it. */
    public static void register(StubServer server, String phone, String passwordMd5) throws Exception {
        // Must come first, because the next call reads the code the server holds for this phone.
        post(server, "/sms/validCode/register", "phone", phone);
        // passwordMd5 is sent exactly as given; nothing is hashed here.
        post(server, "/register", "phone", phone, "password", passwordMd5, "code", server.lastSmsCode(phone));
    }

    /** A form POST to the server from outside the app, which must answer 200; the body of the answer. */
    public static String post(StubServer server, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name and value in turn. An odd count leaves a name without a value and makes
        // form[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + path).post(body.build()).build();
        // try-with-resources closes the response. Each call builds a new client.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String answer = response.body().string();
            // The body is read before the check so a failing status shows what the server
            // answered.
            assertEquals(path + ": " + answer, 200, response.code());
            return answer;
        }
    }
}
