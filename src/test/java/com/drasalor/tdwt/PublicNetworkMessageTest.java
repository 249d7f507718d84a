package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.MessageItemPublicNetworkActivity;
import com.drasalor.tdwt.activity.SendPublicNetworkActivity;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J4: public-network messages from the communication tab, over the WebSocket and over the box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so the message list under the tab's buttons has room
public class PublicNetworkMessageTest {

    static final String ME = "13800000001", FRIEND = "13900000002", PASSWORD = "secret1";

    StubServer server;
    final OkHttpClient http = new OkHttpClient();
    final List<ActivityController<?>> opened = new ArrayList<>();
    final List<JsonObject> friendFrames = new CopyOnWriteArrayList<>();
    WebSocket friendSocket;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        register(ME);
        register(FRIEND);
    }

    @After
    public void tearDown() throws Exception {
        WebSocketManage.getInstance().autoReConnect = false;
        WebSocketManage.getInstance().disConnect();
        for (int i = 0; i < 25; i++) { // replies still on their way land while the screens are there
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (friendSocket != null) friendSocket.close(1000, null);
        GlobalParams.user = null;
        GlobalParams.isLogin = false;
        server.shutdown();
        System.clearProperty("tdwt.server");
    }

    /** SendPublicNetworkActivity online: WebSocket type 3, the result marks it sent, a type 2 reply lands in the chat. */
    @Test
    public void sendPublicNetworkOnline() throws Exception {
        friendOnline();
        loginFromMoreTab(ME);
        SendPublicNetworkActivity screen = openFromCommunicationTab(R.id.send_sms_message_layout, SendPublicNetworkActivity.class);
        click(screen, R.id.wechat_layout);
        type(screen, R.id.receive_address_edit, FRIEND);
        type(screen, R.id.send_message_edit, "你好，公网");
        click(screen, R.id.sned_message_btn);

        waitFor("the friend's type 2", () -> frame(2) != null);
        assertEquals("你好，公网", inner(frame(2)).get("content").getAsString());
        assertEquals(ME, inner(frame(2)).get("fromAddr").getAsString());
        assertEquals(MsgType.MSG_WECHAT.getValue(), server.messagesTo(FRIEND).get(0).get("msgType").getAsInt());
        waitFor("marked 发送成功", () -> chat(screen).contains("发送成功"));

        server.deliverMessage(FRIEND, ME, "收到了", "Internet");
        waitFor("the reply in the chat", () -> chat(screen).containsAll(Arrays.asList("收到了", "来自公网")));
    }

    /** MessageItemPublicNetworkActivity: a message kept while logged out opens the chat from the list; the answer goes online. */
    @Test
    public void messageItemPublicNetworkOnline() throws Exception {
        assertFalse(server.deliverMessage(FRIEND, ME, "在吗", "Internet"));
        loginFromMoreTab(ME);
        RecyclerView contacts = main.findViewById(R.id.contacts_list_view);
        waitFor("the friend in the message list", () -> AppStartTest.visibleTexts(contacts).contains("在吗"));
        Thread.sleep(320);
        contacts.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FRIEND, next.getStringExtra("target"));
        MessageItemPublicNetworkActivity chat = open(MessageItemPublicNetworkActivity.class, next);
        waitFor("the kept message shown", () -> chat(chat).contains("在吗"));

        friendOnline();
        type(chat, R.id.send_message_edit, "在的");
        click(chat, R.id.sned_message_btn);
        waitFor("the friend's type 2", () -> frame(2) != null);
        assertEquals("在的", inner(frame(2)).get("content").getAsString());
        waitFor("marked 发送成功", () -> chat(chat).contains("发送成功"));
        server.deliverMessage(FRIEND, ME, "好的", "Internet");
        waitFor("a live reply shown", () -> chat(chat).contains("好的"));
    }

    /**
     * The online rules of a terminal message: a star bean on the phone and on the server; the
     * server's Fail marks it failed, no beans left stops it on the phone, and a resend goes as the
     * stored type and is marked by its own result.
     */
    @Test
    public void terminalMessageBeansAndResend() throws Exception {
        friendOnline();
        server.setStarBeans(ME, 2);
        loginFromMoreTab(ME);
        SendPublicNetworkActivity screen = openFromCommunicationTab(R.id.send_sms_message_layout, SendPublicNetworkActivity.class);
        click(screen, R.id.box_layout);
        type(screen, R.id.receive_address_edit, FRIEND);
        type(screen, R.id.send_message_edit, "终端消息");
        click(screen, R.id.sned_message_btn);
        waitFor("terminal message sent", () -> chat(screen).contains("发送成功"));
        assertEquals(MsgType.MSG_USER_TERMINAL.getValue(), server.messagesTo(FRIEND).get(0).get("msgType").getAsInt());
        assertEquals(1, beans(ME));

        server.setStarBeans(ME, 0);
        type(screen, R.id.send_message_edit, "没豆了");
        click(screen, R.id.sned_message_btn);
        waitFor("the server's Fail shown", () -> chat(screen).contains("发送失败"));
        waitFor("the server's notice", () -> "星豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.send_message_edit, "还是没豆");
        click(screen, R.id.sned_message_btn);
        assertTrue(closeWarning().startsWith("您的星豆不足"));
        assertEquals(1, server.messagesTo(FRIEND).size());

        server.setStarBeans(ME, 1);
        Thread.sleep(320);
        RecyclerView list = screen.findViewById(R.id.message_recyclerView);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.resend_btn).performClick();
        waitFor("the resent message marked sent", () -> server.messagesTo(FRIEND).size() == 2 && !chat(screen).contains("发送失败"));
        assertEquals(MsgType.MSG_USER_TERMINAL.getValue(), server.messagesTo(FRIEND).get(1).get("msgType").getAsInt());
        assertEquals(0, beans(ME));
    }

    // ---------------------------------------------------------------- the app's way in

    void loginFromMoreTab(String phone) throws Exception {
        main = open(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.vp_container);
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        click(main, R.id.user_login_layout);
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        click(login, R.id.login_btn);
        waitFor("login and WebSocket", () -> GlobalParams.user != null && server.isOnline(phone));
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
    }

    <T extends Activity> T openFromCommunicationTab(int button, Class<T> screen) throws Exception {
        click(main, button);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, c);
        return c.get();
    }

    /** A tap, after the 300 ms the screens' ClickUtils.isFastClick drops taps within. */
    static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(320);
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of the open chat list. */
    static List<String> chat(Activity a) {
        ShadowLooper.idleMainLooper();
        return AppStartTest.visibleTexts(a.findViewById(R.id.message_recyclerView));
    }

    /** The text of the warning dialog shown, which is then closed by its button. */
    static String closeWarning() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        String text = ((TextView) d.findViewById(R.id.warn_dialog_tv)).getText().toString();
        d.findViewById(R.id.warn_cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // lets the screens lay out new rows
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    // ---------------------------------------------------------------- the other side, on the server

    void register(String phone) throws Exception {
        post("/sms/validCode/register", "phone", phone);
        post("/register", "phone", phone, "password", CharsetUtils.md5(PASSWORD, "GB18030"), "code", server.lastSmsCode(phone));
    }

    /** The friend's own phone, logged in and connected to the server's WebSocket. */
    void friendOnline() throws Exception {
        String auth = new JsonParser().parse(post("/login", "phone", FRIEND, "password", CharsetUtils.md5(PASSWORD, "GB18030")))
                .getAsJsonObject().get("authCode").getAsString();
        friendSocket = http.newWebSocket(new Request.Builder().url(server.url().replace("http", "ws") + "/websocket.ws").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        friendFrames.add(new JsonParser().parse(text).getAsJsonObject());
                    }
                });
        friendSocket.send("{\"type\":0,\"content\":{\"source\":\"APP\",\"authCode\":\"" + auth + "\"}}");
        waitFor("friend online", () -> server.isOnline(FRIEND));
    }

    JsonObject frame(int type) {
        for (JsonObject f : friendFrames) if (f.get("type").getAsInt() == type) return f;
        return null;
    }

    static JsonObject inner(JsonObject frame) {
        return new JsonParser().parse(frame.get("content").getAsString()).getAsJsonObject();
    }

    int beans(String phone) {
        return new JsonParser().parse(server.user(phone)).getAsJsonObject().get("starBeans").getAsInt();
    }

    String post(String path, String... form) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) b.add(form[i], form[i + 1]);
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(server.url() + path).post(b.build()).build()).execute()) {
            String body = r.body().string();
            assertTrue(path + ": " + body, r.isSuccessful());
            return body;
        }
    }
}
