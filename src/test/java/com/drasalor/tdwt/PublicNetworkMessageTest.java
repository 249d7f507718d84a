/*
 * Drives the public-network message screens end to end under Robolectric against a StubServer,
 * with two accounts registered before each test. The app logs in as ME through the More tab.
 * FRIEND is either a raw OkHttp WebSocket client, whose frames land in friendFrames, or just a
 * recipient the server records messages for. Box tests install a BoxHarness, connect it from the
 * box status tab, and read the $CCTXA sentences the app writes to it, checking the hex fields with
 * assertPayload. Activities are built through ActivityController and kept in opened, so tearDown
 * can destroy them after the WebSocket is stopped and the looper drained. Star-bean balances are
 * set on the server and read back either from it or from GlobalParams.user.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.MessageItemPublicNetworkActivity;
import com.drasalor.tdwt.activity.SendBlogActivity;
import com.drasalor.tdwt.activity.SendEmailActivity;
import com.drasalor.tdwt.activity.SendPublicNetworkActivity;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.ByteUtils;
import com.drasalor.tdwt.util.CharsetUtils;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Public-network messages from the communication tab, over the WebSocket and over the box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so the message list under the tab's buttons has room
public class PublicNetworkMessageTest {

    /**
     * Both numbers are registered with PASSWORD, and every login path hashes it the same way.
     */
    static final String ME = "13800000001", FRIEND = "13900000002", PASSWORD = "secret1";

    StubServer server;
    /**
     * One client serves both the friend's socket and the direct REST calls.
     */
    final OkHttpClient http = new OkHttpClient();
    /**
     * New controllers are added at the front, so tearDown destroys the screen opened last first.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * onMessage adds frames on OkHttp's thread while frame() reads them on the test thread, hence
     * a copy-on-write list.
     */
    final List<JsonObject> friendFrames = new CopyOnWriteArrayList<>();
    WebSocket friendSocket;
    BoxHarness box;
    /**
     * Set by loginFromMoreTab and used by the later helpers that click on the main screen.
     */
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
        if (box != null) box.uninstall();
        // Reconnecting is switched off before the disconnect.
        WebSocketManage.getInstance().autoReConnect = false;
        WebSocketManage.getInstance().disConnect();
        // Each round idles the looper and then sleeps 20 ms, 25 times, so replies that arrive late
        // run while their screens are still alive.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) ShadowLooper.idleMainLooper(); // late replies land on live screens
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (friendSocket != null) friendSocket.close(1000, null);
        // Static login state is cleared, so the next test starts logged out.
        GlobalParams.user = null;
        GlobalParams.isLogin = false;
        server.shutdown();
        System.clearProperty("tdwt.server");
    }

    /** SendPublicNetworkActivity online: WebSocket type 3, the result marks it sent, a type 2 reply lands in the chat. */
    @Test
    public void sendPublicNetworkOnline() throws Exception {
        // The friend connects before the send, so the server can push the type 2 frame to them
        // live.
        friendOnline();
        loginFromMoreTab(ME);
        SendPublicNetworkActivity screen = openFromCommunicationTab(R.id.send_sms_message_layout, SendPublicNetworkActivity.class);
        // The wechat choice sets the message type, which the server records as MSG_WECHAT.
        click(screen, R.id.wechat_layout);
        type(screen, R.id.receive_address_edit, FRIEND);
        type(screen, R.id.send_message_edit, "你好，公网");
        click(screen, R.id.sned_message_btn);

        // frame(2) is the first type 2 frame; its content is a JSON string, which inner parses.
        waitFor("the friend's type 2", () -> frame(2) != null);
        assertEquals("你好，公网", inner(frame(2)).get("content").getAsString());
        assertEquals(ME, inner(frame(2)).get("fromAddr").getAsString());
        assertEquals(MsgType.MSG_WECHAT.getValue(), server.messagesTo(FRIEND).get(0).get("msgType").getAsInt());
        // The result returned to the sender turns the chat row into 发送成功.
        waitFor("marked 发送成功", () -> chat(screen).contains("发送成功"));

        // The reply is expected to show together with the 来自公网 label.
        server.deliverMessage(FRIEND, ME, "收到了", "Internet");
        waitFor("the reply in the chat", () -> chat(screen).containsAll(Arrays.asList("收到了", "来自公网")));
    }

    /** MessageItemPublicNetworkActivity: a message kept while logged out opens the chat from the list; the answer goes online. */
    @Test
    public void messageItemPublicNetworkOnline() throws Exception {
        // Returns false here because ME has no socket yet; the message must still reach the list
        // once ME logs in below.
        assertFalse(server.deliverMessage(FRIEND, ME, "在吗", "Internet"));
        loginFromMoreTab(ME);
        RecyclerView contacts = main.findViewById(R.id.contacts_list_view);
        waitFor("the friend in the message list", () -> visibleTexts(contacts).contains("在吗"));
        // A pause before the direct performClick on the row.
        Thread.sleep(320);
        contacts.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The list opens the chat with the sender's number in the "target" extra.
        assertEquals(FRIEND, next.getStringExtra("target"));
        MessageItemPublicNetworkActivity chat = open(MessageItemPublicNetworkActivity.class, next);
        waitFor("the kept message shown", () -> chat(chat).contains("在吗"));

        // The friend connects only now, after the kept message, so the answer goes to a live
        // socket.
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
        // Two beans: one for the first send, and one left to show the phone still thinks it can
        // pay.
        server.setStarBeans(ME, 2);
        loginFromMoreTab(ME);
        SendPublicNetworkActivity screen = openFromCommunicationTab(R.id.send_sms_message_layout, SendPublicNetworkActivity.class);
        // The box choice sets the type, which the server records as MSG_USER_TERMINAL.
        click(screen, R.id.box_layout);
        type(screen, R.id.receive_address_edit, FRIEND);
        type(screen, R.id.send_message_edit, "终端消息");
        click(screen, R.id.sned_message_btn);
        waitFor("terminal message sent", () -> chat(screen).contains("发送成功"));
        assertEquals(MsgType.MSG_USER_TERMINAL.getValue(), server.messagesTo(FRIEND).get(0).get("msgType").getAsInt());
        // The server's balance dropped from 2 to 1.
        assertEquals(1, beans(ME));

        // The server now has 0 while the phone still counts 1, so the phone sends and the server
        // answers Fail along with the notice toast.
        server.setStarBeans(ME, 0);
        type(screen, R.id.send_message_edit, "没豆了");
        click(screen, R.id.sned_message_btn);
        waitFor("the server's Fail shown", () -> chat(screen).contains("发送失败"));
        waitFor("the server's notice", () -> "星豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

        // The phone's own count has now reached zero, so it stops before sending: a warning
        // appears and the server still holds only one message.
        type(screen, R.id.send_message_edit, "还是没豆");
        click(screen, R.id.sned_message_btn);
        assertTrue(closeWarning().startsWith("您的星豆不足"));
        assertEquals(1, server.messagesTo(FRIEND).size());

        // The server is restocked, so the resend passes its check.
        server.setStarBeans(ME, 1);
        Thread.sleep(320);
        RecyclerView list = screen.findViewById(R.id.message_recyclerView);
        // The failed message is the last row in the list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.resend_btn).performClick();
        waitFor("the resent message marked sent", () -> server.messagesTo(FRIEND).size() == 2 && !chat(screen).contains("发送失败"));
        assertEquals(MsgType.MSG_USER_TERMINAL.getValue(), server.messagesTo(FRIEND).get(1).get("msgType").getAsInt());
        // The resend costs the last bean, taking the balance from 1 to 0.
        assertEquals(0, beans(ME));
    }

    /**
     * SendPublicNetworkActivity through the box: an SMS goes by satellite even online, other types
     * once the network is gone; each costs 2 star beans and carries the recipient to card 424524.
     */
    @Test
    public void sendPublicNetworkThroughTheBox() throws Exception {
        // Four beans cover two box sends at 2 each.
        server.setStarBeans(ME, 4);
        loginAndConnectBox();
        SendPublicNetworkActivity screen = openFromCommunicationTab(R.id.send_sms_message_layout, SendPublicNetworkActivity.class);
        type(screen, R.id.receive_address_edit, FRIEND);
        type(screen, R.id.send_message_edit, "短信经北斗");
        click(screen, R.id.sned_message_btn); // SMS is the screen's first choice
        // The first satellite send goes out even though the phone is still online.
        assertPayload(0x94, FRIEND, "短信经北斗", txa(1));
        waitFor("the box's feedback", () -> chat(screen).contains("已发出"));

        networkOff();
        // The box clock is moved 60 s forward, so the second send is not refused by the wait
        // between sends.
        box.box().advanceSeconds(60);
        click(screen, R.id.web_layout);
        type(screen, R.id.send_message_edit, "网页经北斗");
        click(screen, R.id.sned_message_btn);
        assertPayload(0x92, FRIEND, "网页经北斗", txa(2));
        // 4 - 2 - 2 leaves 0 on the phone's own user object.
        assertEquals(0, GlobalParams.user.getStarBeans());
        assertEquals(FRIEND, SpUtils.getString("last_send_sms_message_number"));

        // A third send with 0 beans shows a warning naming the 2-bean cost. The TXA count stays at
        // two, and the server never gets a message because every send went by satellite.
        type(screen, R.id.send_message_edit, "没豆了");
        click(screen, R.id.sned_message_btn);
        assertTrue(closeWarning().startsWith("您的星豆不足，该功能需要2星豆"));
        assertEquals(2, txaCount());
        assertTrue(server.messagesTo(FRIEND).isEmpty());
    }

    /** MessageItemPublicNetworkActivity through the box: a public message arrives by satellite, the answer leaves by it. */
    @Test
    public void messageItemPublicNetworkThroughTheBox() throws Exception {
        loginAndConnectBox();
        networkOff();
        // Seconds since the epoch; substring(8) drops the first eight hex digits of longToHex,
        // leaving the time field.
        long sent = System.currentTimeMillis() / 1000;
        // The inbound box text is built from a header, the sender field from card, the time and
        // GB18030 text, in the payload order assertPayload checks.
        box.deliverText("0424524", "A0" + card(FRIEND) + ByteUtils.longToHex(sent).substring(8) + ByteUtils.gb18030ToHex("卫星收到"));
        RecyclerView contacts = main.findViewById(R.id.contacts_list_view);
        waitFor("the friend in the message list", () -> visibleTexts(contacts).contains("卫星收到"));
        Thread.sleep(320);
        contacts.getChildAt(0).findViewById(R.id.item_layout).performClick();
        MessageItemPublicNetworkActivity chat = open(MessageItemPublicNetworkActivity.class, shadowOf(main).getNextStartedActivity());
        // A public message that arrives by satellite is shown with the 消息来自公网 label.
        waitFor("the message shown", () -> chat(chat).containsAll(Arrays.asList("卫星收到", "消息来自公网")));

        type(chat, R.id.send_message_edit, "卫星回复");
        click(chat, R.id.sned_message_btn); // WeChat is the chat's first choice
        // The reply goes to the same sender read from the satellite message.
        assertPayload(0x96, FRIEND, "卫星回复", txa(1));
        waitFor("the box's feedback", () -> chat(chat).contains("已发出"));
    }

    /** SendEmailActivity: the mail goes by satellite to card 424524 with the address inside, for 1 star bean. */
    @Test
    public void sendEmailThroughTheBox() throws Exception {
        // One bean covers exactly one mail.
        server.setStarBeans(ME, 1);
        loginAndConnectBox();
        SendEmailActivity screen = openFromCommunicationTab(R.id.send_email_message_layout, SendEmailActivity.class);
        type(screen, R.id.email_address_edit, "friend@example.com");
        type(screen, R.id.send_message_edit, "邮件正文");
        click(screen, R.id.sned_message_btn);
        String hex = txa(1);
        // The mail payload is "9A12" followed by the address bytes and the text bytes, with no
        // recipient or time field.
        assertEquals("9A12" + ByteUtils.gb18030ToHex("friend@example.com") + ByteUtils.gb18030ToHex("邮件正文"), hex);
        RecyclerView list = screen.findViewById(R.id.email_listview);
        // A hidden resend_layout marks the row as sent.
        waitFor("the mail listed and sent", () -> visibleTexts(list).containsAll(Arrays.asList("friend@example.com", "邮件正文"))
                && list.getChildAt(0).findViewById(R.id.resend_layout).getVisibility() == View.GONE);
        assertEquals("friend@example.com", SpUtils.getString("last_send_email_message_adress"));

        type(screen, R.id.send_message_edit, "第二封");
        click(screen, R.id.sned_message_btn);
        // An immediate second send is refused with a wait toast. Setting sentWaitSec to 0 ends the
        // wait, and the next try is refused for lack of beans, so only one TXA is ever written.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请等待"));
        BeidouBoxParams.sentWaitSec = 0; // the wait over
        click(screen, R.id.sned_message_btn);
        assertEquals("星豆余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, txaCount());
    }

    /**
     * SendBlogActivity: Weibo sign-in is not available here (the SDK stand-in refuses), so the
     * account is linked on the server beforehand; the post then goes by satellite for 1 star bean.
     */
    @Test
    public void sendBlogThroughTheBox() throws Exception {
        // Posts the token with ME's auth code directly to the server before the app logs in.
        http.newCall(new Request.Builder().url(server.url() + "/api/sina/accessToken/add").header("Authorization", authOf(ME))
                .post(new FormBody.Builder().add("accessToken", "token-linked-before").build()).build()).execute().close();
        server.setStarBeans(ME, 1);
        loginAndConnectBox();
        SendBlogActivity screen = openFromCommunicationTab(R.id.send_blog_message_layout, SendBlogActivity.class);
        // Opening the screen asks for access at once. After confirming, the dialog must close and
        // the stored token stays empty.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("允许天地卫通APP访问微博？", ((TextView) ask.findViewById(R.id.warn_dialog_tv)).getText().toString());
        ask.findViewById(R.id.warn_confirm_btn).performClick();
        waitFor("the sign-in given up", () -> !ask.isShowing());
        assertEquals("", SpUtils.getString("sina_blog_token"));

        type(screen, R.id.send_message_edit, "微博经北斗");
        click(screen, R.id.sned_message_btn);
        // The post payload is "19" followed by the GB18030 text.
        assertEquals("19" + ByteUtils.gb18030ToHex("微博经北斗"), txa(1));
        RecyclerView list = screen.findViewById(R.id.blog_recyclerView);
        waitFor("the post listed and sent", () -> visibleTexts(list).contains("微博经北斗")
                && list.getChildAt(1).findViewById(R.id.resend_layout).getVisibility() == View.GONE);
        // One bean minus one post leaves 0.
        assertEquals(0, GlobalParams.user.getStarBeans());
    }

    // ---------------------------------------------------------------- the app's way in

    void loginFromMoreTab(String phone) throws Exception {
        main = open(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.vp_container);
        // Page 4 holds the login row; the test later returns to page 0, where the message buttons
        // that openFromCommunicationTab taps live.
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        click(main, R.id.user_login_layout);
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        click(login, R.id.login_btn);
        // Login counts as done only when the user object is set and the server sees ME's socket
        // online.
        waitFor("login and WebSocket", () -> GlobalParams.user != null && server.isOnline(phone));
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
    }

    void loginAndConnectBox() throws Exception {
        box = BoxHarness.install("BD-BOX", "0245240");
        loginFromMoreTab(ME);
        // The box is connected after login, through the status tab of the same main screen.
        box.connectFromBoxStatusTab(main);
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The payload of the n-th $CCTXA the box got, which went to the platform card. */
    String txa(int n) throws Exception {
        // Waits for at least n sends, then takes the n-th TXA sentence in the log. Field 1 must be
        // the card 424524, and field 4 is returned as the payload hex.
        waitFor(n + " satellite sends", () -> txaCount() >= n);
        List<String> sends = new ArrayList<>();
        for (String s : box.lastSentences()) if (s.startsWith("$CCTXA,")) sends.add(s);
        String[] f = sends.get(n - 1).split(",");
        assertEquals("424524", f[1]);
        return f[4];
    }

    int txaCount() {
        int n = 0;
        // Counts over the whole sentence log the harness keeps.
        for (String s : box.lastSentences()) if (s.startsWith("$CCTXA,")) n++;
        return n;
    }

    /** 0x90-0x99 without position: type, recipient (5 bytes), time (4 bytes, s), GB18030 text. */
    static void assertPayload(int type, String to, String text, String hex) {
        // Hex offsets: 2 digits of type, 10 digits of recipient, 8 digits of time, which must be
        // within 60 s of now, and the rest as GB18030 text.
        assertEquals(String.format("%02X", type), hex.substring(0, 2));
        assertEquals(Long.parseLong(to), ByteUtils.hexToLong(hex.substring(2, 12)));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ByteUtils.hexToLong(hex.substring(12, 20))) < 60);
        assertEquals(text, ByteUtils.hexToStringWithCharset(hex.substring(20), "GB18030"));
    }

    /** A phone number as the 5-byte field of the payloads. */
    static String card(String number) {
        // substring(6) trims longToHex to the recipient field that assertPayload reads.
        return ByteUtils.longToHex(Long.parseLong(number)).substring(6);
    }

    <T extends Activity> T openFromCommunicationTab(int button, Class<T> screen) throws Exception {
        click(main, button);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails if the button opened a different screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Registered so tearDown can take the screen down.
        opened.add(0, c);
        return c.get();
    }

    static void click(Activity a, int id) {
        Steps.tap(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of the open chat list. */
    static List<String> chat(Activity a) {
        // Idles first, so pending list updates are laid out before the texts are read.
        ShadowLooper.idleMainLooper();
        return visibleTexts(a.findViewById(R.id.message_recyclerView));
    }

    /** The text of the warning dialog shown, which is then closed by its button. */
    static String closeWarning() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        String text = ((TextView) d.findViewById(R.id.warn_dialog_tv)).getText().toString();
        // Closed with the cancel button, then idled so the dialog's dismissal runs.
        d.findViewById(R.id.warn_cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** Waits (at most 10 s), 20 ms of the looper clock a round, which lets the screens lay out new rows. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        Steps.waitFor(what, condition, 10, 20);
    }

    // ---------------------------------------------------------------- the other side, on the server

    void register(String phone) throws Exception {
        // The password is MD5-hashed over GB18030 bytes, the same as in authOf.
        Steps.register(server, phone, CharsetUtils.md5(PASSWORD, "GB18030"));
    }

    /** The friend's own phone, logged in and connected to the server's WebSocket. */
    void friendOnline() throws Exception {
        String auth = authOf(FRIEND);
        // Replacing "http" with "ws" turns the stub's base URL into its WebSocket address.
        friendSocket = http.newWebSocket(new Request.Builder().url(server.url().replace("http", "ws") + "/websocket.ws").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        // Each text frame is parsed and kept, whatever its type.
                        friendFrames.add(new JsonParser().parse(text).getAsJsonObject());
                    }
                });
        // Type 0 authenticates the socket with source APP and the REST auth code.
        friendSocket.send("{\"type\":0,\"content\":{\"source\":\"APP\",\"authCode\":\"" + auth + "\"}}");
        // Returns only once the server counts the friend as online.
        waitFor("friend online", () -> server.isOnline(FRIEND));
    }

    String authOf(String phone) throws Exception {
        // /login answers with JSON carrying authCode.
        return new JsonParser().parse(Steps.post(server, "/login", "phone", phone, "password", CharsetUtils.md5(PASSWORD, "GB18030")))
                .getAsJsonObject().get("authCode").getAsString();
    }

    JsonObject frame(int type) {
        // The first collected frame of that type, or null if none has arrived yet.
        for (JsonObject f : friendFrames) if (f.get("type").getAsInt() == type) return f;
        return null;
    }

    static JsonObject inner(JsonObject frame) {
        // content holds JSON as a string, so it is parsed a second time.
        return new JsonParser().parse(frame.get("content").getAsString()).getAsJsonObject();
    }

    int beans(String phone) {
        // Reads the balance from the server's own user record.
        return new JsonParser().parse(server.user(phone)).getAsJsonObject().get("starBeans").getAsInt();
    }
}
