/*
 * Drives whole satellite-messaging jobs through real screens under Robolectric, against a
 * StubServer for the online side and a BoxHarness that plays the Beidou box. setUp starts both and
 * resets the app's static state; tearDown destroys every screen built through show() and stops
 * both again. A test typically starts MainActivity, logs in or connects the box, and opens a
 * screen with open(). It then acts through tap() and polls with waitFor(), checking what reached
 * the server, the $CCTXA sentences the box got (txa()), or the texts on screen and in dialogs.
 * Incoming traffic is played in by server.deliverMessage or box.deliverText with a hex payload.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.visibleTexts;
import static com.drasalor.tdwt.Steps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasalor.tdwt.activity.AddContactActivity;
import com.drasalor.tdwt.activity.ChooseContactActivity;
import com.drasalor.tdwt.activity.CommandCentreMessageActivity;
import com.drasalor.tdwt.activity.GetOfflineMessagesActivity;
import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.MessageItemSatelliteActivity;
import com.drasalor.tdwt.activity.ReportPeaceMessageActivity;
import com.drasalor.tdwt.activity.SearchBoxContactActivity;
import com.drasalor.tdwt.activity.SendSOSMessageActivity;
import com.drasalor.tdwt.activity.SendSatelliteMessageActivity;
import com.drasalor.tdwt.activity.WeatherHelperActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ByteUtils;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.google.gson.JsonObject;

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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The satellite-messaging jobs from the communication tab: report safe, offline messages, the
 * command centre, card-to-card messages, SOS and weather, each through its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone's screen, where the contact list has room
public class SatelliteMessagingTest {

    /**
     * The phone number and plain password of the account that register() creates, plus a second
     * phone used as the contact.
     */
    static final String PHONE = "13800000001", PASSWORD = "secret1", CONTACT = "13900000002";

    /**
     * The other party's card in six digits. The box harness is given it with a leading 0, as with
     * "0245240" for the box's own card.
     */
    static final String FRIEND = "424001";

    StubServer server;
    BoxHarness box;
    /**
     * Every controller that show() builds, in order of creation, so tearDown can destroy them
     * newest first.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // The app finds the stub server through this system property, which is set here before any
        // screen of the test is built.
        System.setProperty("tdwt.server", server.url());
        // The app keeps its state in statics, which outlive a test in Robolectric's sandbox.
        BeidouManager.listeners.clear();
        BeidouBoxParams.init();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        GlobalParams.unReadNewsNum = 0;
        WebSocketManage.getInstance().autoReConnect = true;
        // The box is registered on the server first, then installed in the app's Bluetooth side
        // under the same name.
        server.addBox("BD-BOX", "245240", "135790");
        box = BoxHarness.install("BD-BOX", "0245240");
    }

    @After
    public void tearDown() throws Exception {
        // The box goes first, before the screens that use it are destroyed.
        box.uninstall();
        // Screens are destroyed newest first, the reverse of how they were opened.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The screens' one-second refresh threads see they are gone and end.
        Thread.sleep(1100);
        // Reconnecting is switched off before the disconnect, the reverse of the true that setUp
        // set.
        WebSocketManage.getInstance().autoReConnect = false;
        WebSocketManage.getInstance().disConnect();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        GlobalParams.userUnReadMsgNumList = null;
        server.shutdown();
        System.clearProperty("tdwt.server");
    }

    // ------------------------------------------------------------------ jobs online

    @Test
    public void reportSafeOnlineGoesToServerWithChosenContact() throws Exception {
        // Flow: log in, pick the contact on ChooseContactActivity, and hand its result back to the
        // report-safe screen by hand. Sending must then post one message to the server and lead to
        // an SMS to the contact.
        MainActivity main = startMain();
        login(main);
        ReportPeaceMessageActivity peace = open(main, R.id.send_safe_message_layout);
        tap(peace.findViewById(R.id.choose_contact_img));
        Intent pick = shadowOf(peace).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric does not run the started screen, so the test builds it from the captured
        // intent.
        ChooseContactActivity choose = show(ChooseContactActivity.class, pick);
        ((TextView) choose.findViewById(R.id.contact_edit)).setText(CONTACT);
        tap(choose.findViewById(R.id.confirm_btn));
        assertTrue(choose.isFinishing());
        // Screens built apart do not pass results on their own, so the chosen contact is handed to
        // the waiting screen here.
        shadowOf(peace).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(CONTACT, ((TextView) peace.findViewById(R.id.contact_edit)).getText().toString());

        tap(peace.findViewById(R.id.send_message_btn));
        // The send is asynchronous, so the test polls until the server has exactly one report.
        waitFor(() -> server.okMessages().size() == 1);
        JsonObject ok = server.okMessages().get(0);
        assertEquals(PHONE, ok.get("addr").getAsString());
        assertEquals(CONTACT, ok.get("toPhone").getAsString());
        waitFor(() -> dialogTexts().toString().contains("您的报平安信息已发送短信至联系人"));
        assertTrue(server.smsTo(CONTACT).get(0).contains(PHONE + "报平安"));
    }

    @Test
    public void offlineMessagesAreFetchedAfterLoginIntoTheContactList() throws Exception {
        // Sent while the account is offline, so the server keeps it for api/chat/app/offlineMsg.
        register();
        // False means the message was not pushed live to the account, so it has to be fetched
        // later.
        assertTrue(!server.deliverMessage("424001", PHONE, "明早八点出发", "Beidou"));
        MainActivity main = startMain();
        login(main);
        RecyclerView list = main.findViewById(R.id.contacts_list_view);
        // Both counts are needed: the adapter may already hold the row before it is laid out as a
        // child that getChildAt can return.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("424001", text(row, R.id.news_nickname_tv));
        assertEquals("明早八点出发", text(row, R.id.news_content_tv));
        assertEquals("1", text(row, R.id.news_unread_tv));
    }

    @Test
    public void commandCentreChatsByWebSocketWhenOnline() throws Exception {
        MainActivity main = startMain();
        login(main);
        // This waits for the WebSocket session, since the command centre sends through it only
        // when online.
        waitFor(() -> server.isOnline(PHONE));
        CommandCentreMessageActivity centre = open(main, R.id.command_centre_layout);
        ((TextView) centre.findViewById(R.id.send_message_edit)).setText("我们在山顶，一切正常");
        tap(centre.findViewById(R.id.send_message_btn));
        // 110110110 is the address the screen's messages reach on the server.
        waitFor(() -> server.messagesTo("110110110").size() == 1);
        assertEquals("我们在山顶，一切正常", server.messagesTo("110110110").get(0).get("content").getAsString());

        server.deliverMessage("110110110", PHONE, "收到，保持联络", "Beidou");
        RecyclerView chat = centre.findViewById(R.id.message_list_view);
        waitFor(() -> visibleTexts(chat).contains("收到，保持联络"));
        // After the reply arrives, the chat must show both the sent text with its "已发出" status and
        // the incoming text.
        assertTrue(visibleTexts(chat).toString(), visibleTexts(chat).contains("我们在山顶，一切正常") && visibleTexts(chat).contains("已发出"));
    }


    // ------------------------------------------------------------------ jobs through the box

    @Test
    public void cardMessageWaitsFailsOnTimeOutIsResentAndReadsBackAtTheReceiver() throws Exception {
        // Flow: reject an over-long text, send with no box feedback until the row fails, resend
        // with feedback on, then play the sent payload back as an incoming message.
        MainActivity main = connectedMain();
        SendSatelliteMessageActivity send = open(main, R.id.send_bdbox_message_layout);
        TextView button = send.findViewById(R.id.sned_message_btn);
        // The send button only becomes clickable once the screen sees the connected box.
        waitFor(() -> button.isClickable());
        ((TextView) send.findViewById(R.id.receive_address_edit)).setText(FRIEND);
        TextView edit = send.findViewById(R.id.send_message_edit);
        // This is 35 Chinese characters, under 68 as characters yet rejected, so the screen counts
        // more than one unit for each (in GB18030 they take 70 bytes).
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五");
        tap(button);
        assertEquals("消息内容长度不能超过68", ShadowToast.getTextOfLatestToast());
        assertEquals(0, txa().size());

        // The box now sends nothing back for the coming send, so the screen is left waiting for
        // it.
        box.box().setSendFeedback(false);
        edit.setText("今晚在二号营地汇合");
        tap(button);
        waitFor(() -> txa().size() == 1);
        // The hex payload is kept without the "$CCTXA,card,1,1," prefix, to be played back later.
        String payload = txa().get(0).substring(("$CCTXA," + FRIEND + ",1,1,").length());
        RecyclerView chat = send.findViewById(R.id.message_recyclerView);
        waitFor(() -> chat.getChildCount() == 1);
        assertEquals(View.VISIBLE, chat.getChildAt(0).findViewById(R.id.send_status_progressbar).getVisibility());
        // While waiting, the button is disabled and shows a countdown such as "45s".
        waitFor(() -> !button.isClickable() && button.getText().toString().matches("\\d+s"));
        // Moving the looper clock on 10 s ends the wait, so the row turns to "发送失败".
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> visibleTexts(chat).contains("发送失败"));

        box.box().setSendFeedback(true);
        // The clock moves another 60 s before the resend, as it does before the second request in
        // the offline-messages test.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        tap(chat.getChildAt(0).findViewById(R.id.resend_btn));
        waitFor(() -> txa().size() == 2 && visibleTexts(chat).contains("已发出"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // What the friend's app gets from its box reads back as the text sent.
        box.deliverText("0" + FRIEND, payload);
        // The chat must now hold two rows, the sent one first and the incoming one second.
        waitFor(() -> chat.getAdapter().getItemCount() == 2 && chat.getChildCount() == 2);
        assertEquals("今晚在二号营地汇合", text(chat.getChildAt(1), R.id.message_content_tv));
    }

    @Test
    public void incomingMessageLandsInContactListWithUnreadCountAndInTheChat() throws Exception {
        MainActivity main = connectedMain();
        UserMessage reply = new UserMessage();
        // Only time and content are set; the sender comes from the card number the box reports,
        // FRIEND.
        reply.setCreatedTime(TimeUtils.getCurrentTime());
        reply.setContent("明早八点出发");
        box.deliverText("0" + FRIEND, BeidouMessageBuilder.getInstance().buildMessage(reply).getContent());
        RecyclerView list = main.findViewById(R.id.contacts_list_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(FRIEND, text(list.getChildAt(0), R.id.news_nickname_tv));
        assertEquals("明早八点出发", text(list.getChildAt(0), R.id.news_content_tv));
        assertEquals("1", text(list.getChildAt(0), R.id.news_unread_tv));

        // Tapping the row must start the card chat with FRIEND as its "target" extra.
        tap(list.getChildAt(0).findViewById(R.id.item_layout));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FRIEND, next.getStringExtra("target"));
        MessageItemSatelliteActivity chat = show(MessageItemSatelliteActivity.class, next);
        RecyclerView messages = chat.findViewById(R.id.message_recyclerView);
        waitFor(() -> visibleTexts(messages).contains("明早八点出发"));

        // A reply, then back: the row shows the reply, not the older incoming text.
        ((TextView) chat.findViewById(R.id.send_message_edit)).setText("好的");
        tap(chat.findViewById(R.id.sned_message_btn));
        waitFor(() -> txa().size() == 1);
        // The chat is taken off the list here, so tearDown does not destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // Pausing and resuming MainActivity runs its resume again, which brings the row up to
        // date.
        screens.get(0).pause().resume();
        waitFor(() -> list.getChildCount() == 1 && "好的".equals(text(list.getChildAt(0), R.id.news_content_tv)));
    }

    @Test
    public void sosGoesThroughTheBoxWhenOfflineAndThePlatformsRecordIsShown() throws Exception {
        MainActivity main = connectedMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the SOS has to go through the
        // box to the platform card.
        shadowOf(cm).setActiveNetworkInfo(null);
        SendSOSMessageActivity sos = open(main, R.id.send_sos_message_layout);
        ((TextView) sos.findViewById(R.id.contact_edit)).setText(CONTACT);
        // The test chooses situation 3 and body state 2 and taps add twice; the payload's tail
        // must then be exactly 030203.
        tap(sos.findViewById(R.id.situation_tv3));
        tap(sos.findViewById(R.id.body_state_tv2));
        tap(sos.findViewById(R.id.add_img));
        tap(sos.findViewById(R.id.add_img));
        // The send button becomes clickable only after the screen enables it, so the test waits
        // for that.
        waitFor(() -> sos.findViewById(R.id.send_btn).isClickable());
        tap(sos.findViewById(R.id.send_btn));
        waitFor(() -> txa().size() == 1);
        String payload = txa().get(0);
        // The payload goes to card 424524 with 1300 and then the contact's number as longToHex
        // gives it, minus its first six hex digits.
        assertTrue(payload, payload.startsWith("$CCTXA,424524,1,1,1300" + ByteUtils.longToHex(13900000002L).substring(6)));
        assertTrue(payload, payload.endsWith("030203"));

        // The platform's record of the SOS (type 56, record 13).
        box.deliverText("0424524", "56" + "0000000000000000000000" + "13" + "00" + "6A3F1D80" + ByteUtils.gb18030ToHex("已通知"));
        waitFor(() -> dialogTexts().toString().contains("您的SOS信息已发送短信至联系人"));
    }

    @Test
    public void weatherRequestCostsTwoBeansAndTheReplyIsShown() throws Exception {
        register();
        // Ten beans to start with, so one weather request should leave 8.
        server.setStarBeans(PHONE, 10);
        MainActivity main = startMain();
        login(main);
        box.connectFromBoxStatusTab(main);
        WeatherHelperActivity weather = open(main, R.id.weather_helper_layout);
        tap(weather.findViewById(R.id.get_now_weather_tv));
        waitFor(() -> txa().size() == 1);
        // The position in the request is all zeros, encoded by the same encodePosition the app
        // uses.
        assertEquals("$CCTXA,424524,1,1,1800" + ByteUtils.encodePosition(0, 0, 0), txa().get(0));
        assertEquals(8, GlobalParams.user.getStarBeans());

        // Real-time weather: code 101, place, wind 2 / 3, 23 degrees, 45 %, rain, 1013 hPa, UV, 10 km, address.
        box.deliverText("0424524", "58" + "65" + "0001" + "02" + "0003" + "0017" + "2D" + "0000" + "03F5" + "03" + "000A"
                + ByteUtils.gb18030ToHex("北京市海淀区"));
        RecyclerView list = weather.findViewById(R.id.weather_listview);
        // The address is the last field of the reply, so once it is shown the test checks the
        // other lines.
        waitFor(() -> visibleTexts(list).contains("地址：北京市海淀区"));
        List<String> shown = visibleTexts(list);
        assertTrue(shown.toString(), shown.contains("温度：23°C") && shown.contains("天气实况：多云")
                && shown.contains("大气压强：1013hPa"));
    }

    @Test
    public void contactsAddedFromTheToolbarAreFoundByPinyinAndDeleted() throws Exception {
        MainActivity main = startMain();
        // Contacts are added with no login and no box, through the toolbar button.
        addContact(main, "张三", "424011");
        addContact(main, "李四", "424012");
        RecyclerView list = main.findViewById(R.id.contacts_list_view);
        waitFor(() -> list.getChildCount() == 2);

        SearchBoxContactActivity search = open(main, R.id.search_box_layout);
        RecyclerView found = search.findViewById(R.id.contact_recyclerview);
        waitFor(() -> found.getChildCount() == 2);
        // The list is in pinyin order, so 李四 (li) comes before 张三 (zhang).
        assertEquals("李四", text(found.getChildAt(0), R.id.contact_name_tv));
        ((TextView) search.findViewById(R.id.contact_search_edit)).setText("zs");
        waitFor(() -> found.getChildCount() == 1);
        tap(found.getChildAt(0).findViewById(R.id.item_layout));
        assertEquals("424011", shadowOf(search).getNextStartedActivity().getStringExtra("target"));

        // A long press reveals the row's delete action; deleting then needs a second, confirming
        // tap.
        assertTrue(list.getChildAt(0).findViewById(R.id.item_layout).performLongClick());
        tap(list.getChildAt(0).findViewById(R.id.delete_tv));
        tap(list.getChildAt(0).findViewById(R.id.confirm_deletion_tv));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The deletion must reach the stored contacts too, not only the adapter.
        assertEquals(1, BoxContactDao.getInstance().getBoxContacts().size());
    }

    @Test
    public void offlineMessagesBySatelliteCostBeansAndAnEmptySenderLeavesTheList() throws Exception {
        register();
        server.setStarBeans(PHONE, 10);
        MainActivity main = startMain();
        login(main);
        box.connectFromBoxStatusTab(main);
        GetOfflineMessagesActivity offline = open(main, R.id.send_getoffline_message_layout);
        tap(offline.findViewById(R.id.start_getoffline_btn));
        waitFor(() -> txa().size() == 1);
        // The first request is type 11 followed by zeros, sent to the platform card.
        assertTrue(txa().get(0), txa().get(0).startsWith("$CCTXA,424524,1,1,11000000000000000000"));
        // The platform's count: one sender with two messages.
        box.deliverText("0424524", "510000" + "01" + "00" + "01" + ByteUtils.longToHex(424001L).substring(6) + "02");
        RecyclerView senders = offline.findViewById(R.id.contacts_list_view);
        waitFor(() -> senders.getChildCount() == 1);
        // The sender's number is shown as FRIEND, read back from the count's hex.
        assertEquals(FRIEND, text(senders.getChildAt(0), R.id.news_number_tv));

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        tap(senders.getChildAt(0).findViewById(R.id.get_offline_new_btn));
        waitFor(() -> txa().size() == 2);
        // The per-sender request carries the sender's number as ten hex digits, 0000067841.
        assertTrue(txa().get(1), txa().get(1).startsWith("$CCTXA,424524,1,1,1200000000000000" + "0000067841"));
        // The platform has nothing for that sender (record 12 with the sender's number).
        box.deliverText("0424524", "56" + "0000000000000000000000" + "12" + "00" + "6A3F1D80" + "0000067841");
        waitFor(() -> dialogTexts().contains("没有离线消息"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.warn_cancel_btn));
        // After the "no offline messages" dialog is cancelled, the sender leaves the list.
        waitFor(() -> senders.getAdapter().getItemCount() == 0);
        // Two beans a request as checked, then two more as each request and answer counts them.
        assertEquals(2, GlobalParams.user.getStarBeans());
    }

    // ------------------------------------------------------------------ helpers

    MainActivity startMain() {
        // Idling runs the work the start-up posted to the main looper before the test looks at
        // views.
        MainActivity main = show(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        return main;
    }

    MainActivity connectedMain() {
        MainActivity main = startMain();
        // The box is connected through the box-status tab, then the pager returns to page 0.
        box.connectFromBoxStatusTab(main);
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        return main;
    }

    void addContact(MainActivity main, String name, String card) throws Exception {
        tap(main.findViewById(R.id.toolbar_add_friend_btn));
        // The add-contact screen is started for a result, which the test hands back by hand after
        // saving.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        AddContactActivity screen = show(AddContactActivity.class, add);
        ((TextView) screen.findViewById(R.id.add_contact_name_edit)).setText(name);
        ((TextView) screen.findViewById(R.id.add_contact_box_card_id_edit)).setText(card);
        tap(screen.findViewById(R.id.save_btn));
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** The satellite sends the app gave the box. */
    List<String> txa() {
        List<String> sent = new ArrayList<>();
        for (String s : box.lastSentences()) {
            if (s.startsWith("$CCTXA,")) {
                sent.add(s);
            }
        }
        return sent;
    }

    /** The account is made on the server the way RegisterActivity does it (SMS code, MD5 password). */
    void register() throws Exception {
        // If the account already exists it is not registered again, so tests may call register()
        // before login(), which calls it too.
        if (server.user(PHONE) != null) {
            return;
        }
        // The server stores the MD5 of the password taken as GB18030 bytes, and the login screen
        // must produce the same.
        Steps.register(server, PHONE, CharsetUtils.md5(PASSWORD, "GB18030"));
    }

    /** Logs in through LoginActivity, started as the more tab starts it. */
    void login(MainActivity main) throws Exception {
        register();
        LoginActivity login = show(LoginActivity.class, new Intent(main, LoginActivity.class));
        ((TextView) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        tap(login.findViewById(R.id.login_btn));
        // Login is complete only when the flag is set and the login screen has finished.
        waitFor(() -> GlobalParams.isLogin && login.isFinishing());
    }

    /** Taps a view of the communication tab (or any screen) and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Activity from, int viewId) throws Exception {
        tap(from.findViewById(viewId));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The screen's class comes from the started intent; the caller's T must match it, or the
        // returned cast fails at use.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T screen = show(type, next);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume to visible, so its views can
        // be used at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Added so that tearDown destroys the screen.
        screens.add(controller);
        return controller.get();
    }

    /** Waits (at most 10 s), 10 ms of the looper clock a round, so that frames (layout) happen as well. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Steps.waitFor("the condition", condition, 10, 10);
    }

    static String text(View parent, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog, or one already dismissed, the result is an empty list, so callers can
        // poll with contains().
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : visibleTexts(dialog.getWindow().getDecorView());
    }
}
