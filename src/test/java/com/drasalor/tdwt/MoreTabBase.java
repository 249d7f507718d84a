package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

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

/** Shared steps of the More-tab job tests (MoreTabJobsTest, MoreTabRulesTest): the server stand-in, the app from MainActivity, login through its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class MoreTabBase {

    static final String PHONE = "13912345678";
    static final String PASSWORD = "star2024";

    StubServer server;
    MainActivity main;
    private final TimeZone zone = TimeZone.getDefault();
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServerAndApp() throws Exception {
        if (System.getProperty("debugLog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh install: no price lists kept from an earlier run (the folder is a static path).
        new File(Constant.JSON_PATH, "AllService.json").delete();
        new File(Constant.JSON_PATH, "MonthCombo.json").delete();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() throws Exception {
        WebSocketManage.getInstance().autoReConnect = false;
        WebSocketManage.getInstance().disConnect();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        System.clearProperty("tdwt.server");
        TimeZone.setDefault(zone);
        server.shutdown();
    }

    // ---------------------------------------------------------------- the user's steps

    /** An account made the way RegisterActivity makes it (SMS code, then register), straight on the server. */
    void registerAccount() throws Exception {
        post("/sms/validCode/register", "phone", PHONE);
        post("/register", "phone", PHONE, "password", CharsetUtils.md5(PASSWORD, "GB18030"),
                "code", server.lastSmsCode(PHONE));
    }

    /** Registers, then logs in from the More tab's header through LoginActivity. */
    void logIn() throws Exception {
        logInFrom(R.id.user_login_layout);
    }

    /** Registers, then logs in through the LoginActivity that the More tab's row entry opens. */
    void logInFrom(int entry) throws Exception {
        registerAccount();
        LoginActivity login = open(main, moreTab().getView().findViewById(entry), LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        click(login.findViewById(R.id.login_btn));
        waitFor("login", () -> GlobalParams.isLogin && login.isFinishing());
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
    }

    Fragment moreTab() {
        return tab(4);
    }

    Fragment tab(int index) {
        ViewPager pager = main.findViewById(R.id.vp_container);
        pager.setCurrentItem(index);
        idle();
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    /** Taps view (in host's window) and builds the activity that the tap started, which must be of type cls. */
    <T extends Activity> T open(Activity host, View view, Class<T> cls) throws InterruptedException {
        click(view);
        return started(host, cls);
    }

    /** The activity host started last, built and resumed; it must be of type cls. */
    <T extends Activity> T started(Activity host, Class<T> cls) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The permission requests of the main screen are answered by the system, not shown here.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + host.getClass().getSimpleName(), intent);
        assertEquals(intent.toString(), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Back to a screen that another covered for a while (pause, resume). */
    void returnTo(Activity activity) {
        screens.get(activity).pause().resume();
        idle();
    }

    private static long lastTap;

    /** A tap, once the app's 300 ms double-tap guards (on the wall clock) have passed. */
    static void click(View view) throws InterruptedException {
        long wait = lastTap + 350 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue("cannot tap " + view, view.performClick());
        lastTap = System.currentTimeMillis();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Confirms the warning dialog on screen (its OK button). */
    static void confirmDialog(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(text));
        View ok = dialog.findViewById(R.id.warn_confirm_btn);
        click(ok != null ? ok : dialog.findViewById(R.id.warn_cancel_btn));
    }

    // ---------------------------------------------------------------- reading the screen

    /** Every text in the tree (laid-out lists included), in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- time and the box

    static void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Waits (bounded, 10 s) for a condition that the app's HTTP, WebSocket or timers make true. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A sentence from the box as its Bluetooth link hands it over (hex text, CR LF), with its checksum. */
    static void boxSends(String sentence) {
        int sum = 0;
        for (char c : sentence.substring(1).toCharArray()) {
            sum ^= c;
        }
        String line = sentence + "*" + String.format("%02X", sum) + "\r\n";
        StringBuilder hex = new StringBuilder();
        for (char c : line.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        BeidouManager.getInstance();
        CardSdkHandler.getInstance().dispatchMessage(hex.toString());
        idle();
    }

    // ---------------------------------------------------------------- the server, as another client

    String post(String path, String... nameValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i], nameValues[i + 1]);
        }
        return call(new Request.Builder().url(server.url() + path).post(form.build()).build());
    }

    String get(String url) throws Exception {
        return call(new Request.Builder().url(url).build());
    }

    private static String call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            assertTrue(request.url() + " -> " + response.code() + " " + body, response.isSuccessful());
            return body;
        }
    }

    static void assertShows(List<String> texts, String... expected) {
        for (String e : expected) {
            assertTrue("'" + e + "' not in " + texts, texts.contains(e));
        }
    }

    static void assertHides(List<String> texts, String... unexpected) {
        for (String e : unexpected) {
            assertFalse("'" + e + "' in " + texts, texts.contains(e));
        }
    }
}
