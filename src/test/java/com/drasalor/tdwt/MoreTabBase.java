package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.valledex.core.CardSdkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Steps shared by MoreTabJobsTest and MoreTabRulesTest: server stand-in, app from MainActivity, login by its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the chat list under the feature grid
public abstract class MoreTabBase {

    static final String PHONE = "13912345678", PASSWORD = "star2024";
    private static long lastTap;

    StubServer server;
    MainActivity main;
    private final TimeZone zone = TimeZone.getDefault();
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServerAndApp() throws Exception {
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh install: no price lists kept by an earlier test (the folder is a static path).
        new File(Constant.JSON_PATH, "AllService.json").delete();
        new File(Constant.JSON_PATH, "MonthCombo.json").delete();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        screens.put(main = app.get(), app);
        idle();
    }

    @After
    public void stop() throws Exception {
        WebSocketManage.getInstance().autoReConnect = false;
        if (GlobalParams.websocketConnected) WebSocketManage.getInstance().disConnect();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        System.clearProperty("tdwt.server");
        TimeZone.setDefault(zone);
        server.shutdown();
    }

    /** An account made as RegisterActivity makes it (SMS code, then register), on the server directly. */
    void registerAccount() throws Exception {
        post("/sms/validCode/register", "phone", PHONE);
        post("/register", "phone", PHONE, "password", CharsetUtils.md5(PASSWORD, "GB18030"), "code", server.lastSmsCode(PHONE));
    }

    void logIn() throws Exception {
        logInFrom(R.id.user_login_layout);
    }

    /** Registers, then logs in on the LoginActivity that the More tab's entry opens. */
    void logInFrom(int entry) throws Exception {
        registerAccount();
        LoginActivity login = fromMore(entry, LoginActivity.class);
        type(login, R.id.phone_edit, PHONE);
        type(login, R.id.password_edit, PASSWORD);
        click(login.findViewById(R.id.login_btn));
        waitFor("login", () -> GlobalParams.isLogin && login.isFinishing());
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
    }

    Fragment tab(int index) {
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(index);
        idle();
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    /** Taps a row of the More tab; the screen it opens. */
    <T extends Activity> T fromMore(int row, Class<T> cls) throws InterruptedException {
        return open(main, tab(4).getView().findViewById(row), cls);
    }

    <T extends Activity> T open(Activity host, View view, Class<T> cls) throws InterruptedException {
        click(view);
        return started(host, cls);
    }

    /** The screen host started last (it must be a cls), built and resumed. */
    <T extends Activity> T started(Activity host, Class<T> cls) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(host).getNextStartedActivity(); // the main screen's permission requests
        }
        assertNotNull("nothing started", intent);
        assertEquals(intent.toString(), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Back to a screen another one covered. */
    void returnTo(Activity activity) {
        screens.get(activity).pause().resume();
        idle();
    }

    /** A tap, once the app's 300 ms double-tap guards (wall clock) have passed. */
    static void click(View view) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 350 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue("cannot tap " + view, view.performClick());
        lastTap = System.currentTimeMillis();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Confirms the warning dialog showing text. */
    static void confirmDialog(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(text));
        View ok = dialog.findViewById(R.id.warn_confirm_btn);
        click(ok != null ? ok : dialog.findViewById(R.id.warn_cancel_btn));
    }

    /** Every text in the tree, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertShows(List<String> texts, String... expected) {
        for (String e : expected) {
            assertTrue("'" + e + "' not in " + texts, texts.contains(e));
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Waits (at most 10 s) for what the app's HTTP, WebSocket or threads bring about. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
        }
        fail("timed out waiting for " + what);
    }

    /** A sentence of the box, with its checksum, as the Bluetooth link hands it on (hex, CR LF). */
    static void boxSends(String sentence) {
        int sum = 0;
        for (char c : sentence.substring(1).toCharArray()) sum ^= c;
        StringBuilder hex = new StringBuilder();
        for (char c : (sentence + String.format("*%02X\r\n", sum)).toCharArray()) hex.append(String.format("%02X", (int) c));
        BeidouManager.getInstance();
        CardSdkHandler.getInstance().dispatchMessage(hex.toString());
        idle();
    }

    /** A request to the server from outside the app (another client, or a mail link); returns the body. */
    String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        return call(new Request.Builder().url(server.url() + path).post(body.build()).build());
    }

    static String call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(request.url() + " -> " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }
}
