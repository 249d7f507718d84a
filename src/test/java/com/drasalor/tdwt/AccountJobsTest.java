/*
 * Drives the More tab's account screens end to end against a StubServer: register, password and
 * SMS login, password reset, user info and logout, logouts forced by an expired auth code or by a
 * WebSocket type 6, and a login carried over the box with no network. Each screen is started from
 * a real tap and rebuilt from the intent that tap started. Its RESULT_OK is then fed back to
 * MainActivity through the saved intent so the More tab refreshes. Static login state and the
 * server property are reset after each test so one test's login does not leak into the next.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.tap;
import static com.drasalor.tdwt.Steps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalor.tdwt.activity.ForgetPasswordActivity;
import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.RegisterActivity;
import com.drasalor.tdwt.activity.UserInfoActivity;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Account jobs from the More tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Eleven digits, yet as a number it still fits in the five bytes the satellite login checks,
     * since it is below 2^40.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "密码abc123"; // GB18030 and UTF-8 bytes differ

    private StubServer server;
    private MainActivity main;
    private Intent opened; // the screen the More tab started for a result
    /**
     * Only the satellite test installs a box; tearDown uninstalls it only when it is set.
     */
    private BoxHarness box;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Set before MainActivity is built, so anything reading it during start-up already sees
        // this server's URL.
        System.setProperty("tdwt.server", server.url());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(4);
        // Idling lets the More page be created before the tests look up its views.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        WebSocketManage.getInstance().autoReConnect = false; // the server's shutdown closes the socket
        server.shutdown();
        if (box != null) box.uninstall();
        System.clearProperty("tdwt.server");
        // GlobalParams is static, so a login left by one test would otherwise be seen by the next.
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
    }

    @Test
    public void registerThenLogInShowsUserAndStartsWebSocket() throws Exception {
        LoginActivity login = openLogin();
        RegisterActivity register = start(login, RegisterActivity.class);
        type(register, R.id.phone_edit, PHONE);
        smsCode(register);
        // The code typed is the one the server actually sent, read back from it.
        type(register, R.id.code_edit, server.lastSmsCode(PHONE));
        type(register, R.id.password_setting_edit, PASSWORD);
        type(register, R.id.password_confirm_edit, PASSWORD);
        click(register, R.id.register_now_btn);
        // The dialog text is polled until the dialog shows it.
        waitFor("注册成功", () -> "注册成功".equals(warnText(register)));
        // The register screen is expected to finish once the success dialog is dismissed.
        clickWarnButton(register);
        assertTrue(register.isFinishing());
        // the server keeps what the app sent: the upper-case MD5 of the GB18030 bytes
        assertEquals(200, post("/login", "phone", PHONE, "password", digest(PASSWORD)).code());

        // Set before logging in; the More tab values checked below are expected to reflect them.
        server.setStarBeans(PHONE, 7);
        // 30L keeps the product in long: 30*24*3600*1000 = 2,592,000,000 is past Integer.MAX_VALUE
        // and would overflow as an int.
        server.setServiceEndTime(PHONE, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        logIn(login, PHONE, PASSWORD);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, GlobalParams.user.getAccount());
        // The session auth code must be both on the user object and in SpUtils under
        // authorization.
        assertEquals(GlobalParams.user.getAuthCode(), SpUtils.getString(Constant.UserInfo.authorization));
        assertEquals(PHONE, text(more(), R.id.user_name_tv));
        assertEquals("星豆：7", text(more(), R.id.user_bean_tv));
        assertEquals(View.GONE, more().findViewById(R.id.user_login_tv).getVisibility());
        // month_combo_img is expected visible with the service end time set 30 days ahead.
        assertEquals(View.VISIBLE, more().findViewById(R.id.month_combo_img).getVisibility());
        // WebSocket: type 0 with the auth code -> type 1, then the first heartbeat (1 s after)
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
        // The heartbeat time is polled separately because it only becomes positive some time after
        // the socket login.
        waitFor("heartbeat", () -> server.lastHeartbeat(PHONE) > 0);
    }

    @Test
    public void wrongCodeAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = openLogin();
        RegisterActivity register = start(login, RegisterActivity.class);
        type(register, R.id.phone_edit, PHONE);
        smsCode(register);
        // Picks a code that is sure to differ from the one sent, whatever that was.
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(register, R.id.code_edit, wrong);
        type(register, R.id.password_setting_edit, PASSWORD);
        type(register, R.id.password_confirm_edit, PASSWORD);
        click(register, R.id.register_now_btn);
        waitFor("code refused", () -> "验证码错误或已过期".equals(warnText(register)));
        // A refused code must leave no account on the server.
        assertNull(server.user(PHONE));

        // The account is made directly on the server, because the register screen refused it.
        account(PHONE, PASSWORD);
        type(login, R.id.phone_edit, PHONE);
        // Appending a character gives a password whose digest cannot match.
        type(login, R.id.password_edit, PASSWORD + "x");
        click(login, R.id.login_btn);
        waitFor("password refused", () -> "账号或密码错误".equals(warnText(login)));
        assertFalse(GlobalParams.isLogin);
        assertNull(GlobalParams.user);
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsLogin() throws Exception {
        account(PHONE, PASSWORD);
        LoginActivity login = openLogin();
        // Switches the login screen to SMS mode, where the password field takes the code.
        click(login, R.id.choose_login_type_tv);
        type(login, R.id.phone_edit, PHONE);
        smsCode(login);
        type(login, R.id.password_edit, server.lastSmsCode(PHONE));
        click(login, R.id.login_btn);
        waitFor("SMS login", () -> GlobalParams.isLogin && login.isFinishing());
        // RESULT_OK has to be handed back by hand so the More tab's onActivityResult updates the
        // header.
        returnResult(login);
        assertEquals(GlobalParams.user.getAuthCode(), SpUtils.getString(Constant.UserInfo.authorization));
        assertEquals(PHONE, text(more(), R.id.user_name_tv));
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        account(PHONE, PASSWORD);
        LoginActivity login = openLogin();
        // Forget password opens from its own button, not from the default register_tv.
        ForgetPasswordActivity forget = start(login, ForgetPasswordActivity.class, R.id.forget_password_tv);
        type(forget, R.id.phone_edit, PHONE);
        smsCode(forget);
        type(forget, R.id.code_edit, server.lastSmsCode(PHONE));
        type(forget, R.id.password_setting_edit, "新密码456");
        type(forget, R.id.password_confirm_edit, "新密码456");
        // The reset screen reuses the register button id.
        click(forget, R.id.register_now_btn);
        waitFor("修改密码成功", () -> "修改密码成功".equals(warnText(forget)));
        // The old digest is now refused with 400, which shows the server stored the new password.
        assertEquals(400, post("/login", "phone", PHONE, "password", digest(PASSWORD)).code());
        // Logging in with the new password through the UI completes the round trip.
        logIn(login, PHONE, "新密码456");
    }

    @Test
    public void userInfoShowsServerStateAndLogoutEndsTheSession() throws Exception {
        account(PHONE, PASSWORD);
        logIn(openLogin(), PHONE, PASSWORD);
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
        // Changed after login, so 12 can only come from the User/info request that the user info
        // screen makes.
        server.setStarBeans(PHONE, 12);
        UserInfoActivity info = openUserInfo();
        // The bean field here shows just the number, unlike the prefixed text on the More tab.
        waitFor("User/info", () -> "12".equals(text(info, R.id.user_bean_tv)));
        assertEquals(PHONE, text(info, R.id.user_phone_tv));
        assertEquals("未绑定", text(info, R.id.user_terminal_tv));
        // Kept before logout clears GlobalParams.user, so the test can later check that the server
        // no longer accepts it.
        String auth = GlobalParams.user.getAuthCode();

        click(info, R.id.login_out_btn);
        waitFor("logout", () -> info.isFinishing());
        assertLoggedOut(info);
        // The server must have dropped the session: the old code now gets 401 on User/info.
        assertEquals(401, post("/User/info", "Authorization", auth).code());
        waitFor("WebSocket closed", () -> !server.isOnline(PHONE));
        // With autoReConnect off, the app does not open the socket again after logout.
        assertFalse(WebSocketManage.getInstance().autoReConnect);
    }

    @Test
    public void expiredAuthAndForcedLogoutLogTheUserOut() throws Exception {
        account(PHONE, PASSWORD);
        // HTTP 401 on a POST (User/logout with an auth code the server no longer knows)
        logIn(openLogin(), PHONE, PASSWORD);
        waitFor("WebSocket login", () -> server.isOnline(PHONE)); // else its login would get type 6
        // The server forgets the auth code, so the logout POST below gets 401; the app must still
        // log out locally.
        server.expireAuth(PHONE);
        UserInfoActivity info = openUserInfo();
        click(info, R.id.login_out_btn);
        waitFor("401 logout", () -> info.isFinishing());
        assertLoggedOut(info);

        // WebSocket type 6
        logIn(openLogin(), PHONE, PASSWORD);
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
        // The server pushes a type 6 message on the WebSocket.
        server.forceLogout(PHONE);
        // No screen finishes for a type 6 logout, so the test waits on static state instead of
        // isFinishing.
        waitFor("type 6 logout", () -> GlobalParams.user == null && !WebSocketManage.getInstance().autoReConnect);
        // Lets the More tab apply the logout before its login row is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(GlobalParams.isLogin);
        assertEquals("", SpUtils.getString(Constant.UserInfo.authorization));
        assertEquals(View.VISIBLE, more().findViewById(R.id.user_login_tv).getVisibility());
    }

    @Test
    public void satelliteLoginThroughTheBoxWithoutNetwork() throws Exception {
        account(PHONE, PASSWORD);
        server.setStarBeans(PHONE, 9);
        box = BoxHarness.install("BD-BOX", "0245240");
        box.connectFromBoxStatusTab(main);
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(4);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login cannot go over HTTP; the test expects it instead as a
        // $CCTXA sentence through the box.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = openLogin();
        type(login, R.id.phone_edit, PHONE);
        type(login, R.id.password_edit, PASSWORD);
        click(login, R.id.login_btn);
        // the 0x10 request to the platform card: phone (5 bytes) and the password digest
        String hex = BoxHarness.waitFor("$CCTXA to 424524", () -> {
            // Field index 4 of the $CCTXA sentence carries the payload hex; returning null keeps
            // the wait going.
            for (String s : box.lastSentences()) if (s.startsWith("$CCTXA,424524,")) return s.split(",")[4];
            return null;
        }).toUpperCase();
        // "10" plus 24 hex digits makes 26 characters, which is where the phone field starts; hex
        // is the failure message.
        assertTrue(hex, hex.startsWith("10" + "999999999999999999999999"));
        // Characters 26 to 36 are 10 hex digits, the 5-byte phone number.
        assertEquals(Long.parseLong(PHONE), Long.parseLong(hex.substring(26, 36), 16));
        // Characters 36 to 68 are 32 hex digits, the 16-byte MD5 that digest gives.
        assertEquals(digest(PASSWORD), hex.substring(36, 68));

        // the platform answers over satellite (0x50) with what the server gives for that login
        JsonObject user = new JsonParser().parse(body(post("/login", "phone", PHONE, "password", hex.substring(36, 68))))
                .getAsJsonObject();
        // A server login made with the digest the app sent yields the auth code and user the
        // platform answers with.
        String auth = user.get("authCode").getAsString();
        // The reply comes from "0424524", the seven-digit form of the 424524 the request went to.
        // Star beans take 3 bytes, so 9 becomes "000009". The auth code goes as ASCII and the name
        // as GB18030, with fixed zero fields between them.
        box.deliverText("0424524", "5000000000" + "00" + String.format("%06X", user.get("starBeans").getAsInt())
                + toHex(auth.getBytes("US-ASCII")) + toHex(new byte[12]) + "0000000000"
                + toHex(user.get("name").getAsString().getBytes("GB18030")));
        waitFor("satellite login", () -> GlobalParams.isLogin && login.isFinishing());
        returnResult(login);
        assertEquals(auth, SpUtils.getString(Constant.UserInfo.authorization));
        // The terminal address is the box card "0245240" without its leading zero.
        assertEquals("245240", GlobalParams.user.getTerminalAddr());
        assertEquals(PHONE, text(more(), R.id.user_name_tv));
        assertEquals("星豆：9", text(more(), R.id.user_bean_tv));
    }

    // ------------------------------------------------------------------ helpers

    private View more() {
        // Index 4 is the More tab, as AppStartTest checks.
        Fragment page = main.getSupportFragmentManager().getFragments().get(4);
        return page.getView();
    }

    /** More tab -> header row; logged out it opens the login screen. */
    private LoginActivity openLogin() throws Exception {
        return fromHeader(LoginActivity.class);
    }

    /** More tab -> header row; logged in it opens the user info screen. */
    private UserInfoActivity openUserInfo() throws Exception {
        return fromHeader(UserInfoActivity.class);
    }

    /**
     * The header row starts a screen for a result; its intent is saved in opened because
     * returnResult must answer that same intent.
     */
    private <T extends Activity> T fromHeader(Class<T> type) throws Exception {
        tap(more().findViewById(R.id.user_login_layout));
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        return build(type, opened);
    }

    private <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        return start(from, type, R.id.register_tv);
    }

    private <T extends Activity> T start(Activity from, Class<T> type, int button) throws Exception {
        click(from, button);
        // getNextStartedActivity gives null when the tap started nothing, which build reports as
        // "no screen started".
        return build(type, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the started intent, so the extras the app passes arrive as
        // they would in a real start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** "获取验证码": waits until the server has texted a new code to PHONE. */
    private void smsCode(Activity screen) throws Exception {
        // Counting before the tap keeps an SMS from an earlier step from being mistaken for the
        // new one.
        int before = server.smsTo(PHONE).size();
        click(screen, R.id.get_sms_btn);
        waitFor("SMS code", () -> server.smsTo(PHONE).size() > before);
    }

    private void logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_btn);
        // Both must hold: a login that succeeded without finishing the screen would return no
        // result.
        waitFor("login", () -> GlobalParams.isLogin && login.isFinishing());
        returnResult(login);
    }

    /** Logged out locally, the screen hands RESULT_OK back and the More tab shows the login row. */
    private void assertLoggedOut(Activity screen) throws Exception {
        assertFalse(GlobalParams.isLogin);
        assertNull(GlobalParams.user);
        assertEquals("", SpUtils.getString(Constant.UserInfo.authorization));
        returnResult(screen);
        assertEquals(View.VISIBLE, more().findViewById(R.id.user_login_tv).getVisibility());
    }

    /** The finished screen's RESULT_OK back to the More tab (onActivityResult). */
    private void returnResult(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // Fails if the screen finished without RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Delivers the result against opened, the intent MainActivity started, so the More tab's
        // result handling runs as after a real return.
        shadowOf(main).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        // Runs the updates the result posted before callers check the More tab.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Text of the warn dialog (BaseActivity.showWarnDialog) showing on a, or null. */
    @SuppressWarnings("deprecation")
    private static String warnText(Activity a) {
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag("");
        View v = f == null ? null : f.getView();
        // Gives null until the dialog fragment is added and has a view, so waitFor keeps polling.
        return v == null || !f.isAdded() ? null : ((TextView) v.findViewById(R.id.warn_dialog_tv)).getText().toString();
    }

    @SuppressWarnings("deprecation")
    private static void clickWarnButton(Activity a) throws Exception {
        // Assumes the warn dialog is showing; otherwise this chain throws NullPointerException.
        tap(a.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.warn_cancel_btn));
    }

    // ------------------------------------------------------------------ server side set-up

    private static String digest(String password) throws Exception {
        // Hashes the GB18030 bytes, not UTF-8, so PASSWORD with its Chinese characters matches
        // what the app sends; the result is 32 upper-case hex digits.
        return toHex(MessageDigest.getInstance("MD5").digest(password.getBytes("GB18030")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // The & 0xff stops sign extension: without it, byte 0xAB formats as "FFFFFFAB".
        for (byte b : bytes) s.append(String.format("%02X", b & 0xff));
        return s.toString();
    }

    private static String body(Response r) throws Exception {
        // Reads the in-memory copy that post makes.
        return r.body().string();
    }

    /** An account made as a phone would make it (code by SMS, then register). */
    private void account(String phone, String password) throws Exception {
        // Makes the account through Steps.register with the digest, skipping the UI.
        Steps.register(server, phone, digest(password));
    }

    /** A form POST to the server; a pair named Authorization goes as that header. */
    private Response post(String path, String... nameValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        Request.Builder request = new Request.Builder().url(server.url() + path);
        // Pairs are read two at a time; a trailing unpaired name is ignored.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i].equals("Authorization")) request.header("Authorization", nameValues[i + 1]);
            else form.add(nameValues[i], nameValues[i + 1]);
        }
        // try-with-resources closes the live response only after its body bytes have been copied
        // into a new in-memory body.
        try (Response r = new OkHttpClient().newCall(request.post(form.build()).build()).execute()) {
            // The copy lets callers read code() and body() after the connection is closed.
            return r.newBuilder().body(ResponseBody.create(r.body().contentType(), r.body().bytes())).build();
        }
    }
}
