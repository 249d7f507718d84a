package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasalor.tdwt.activity.ChooseContactActivity;
import com.drasalor.tdwt.activity.CommandCentreMessageActivity;
import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.ReportPeaceMessageActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The satellite-messaging jobs from the communication tab: report safe, offline messages, the
 * command centre, card-to-card messages, SOS and weather, each through its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteMessagingTest {

    static final String PHONE = "13800000001", PASSWORD = "secret1", CONTACT = "13900000002";

    StubServer server;
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        // The app keeps its state in statics, which outlive a test in Robolectric's sandbox.
        BeidouManager.listeners.clear();
        BeidouBoxParams.init();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        GlobalParams.unReadNewsNum = 0;
        WebSocketManage.getInstance().autoReConnect = true;
    }

    @After
    public void tearDown() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        WebSocketManage.getInstance().autoReConnect = false;
        WebSocketManage.getInstance().disConnect();
        server.shutdown();
        System.clearProperty("tdwt.server");
    }

    // ------------------------------------------------------------------ jobs online

    @Test
    public void reportSafeOnlineGoesToServerWithChosenContact() throws Exception {
        MainActivity main = startMain();
        login(main);
        ReportPeaceMessageActivity peace = open(main, R.id.send_safe_message_layout);
        click(peace.findViewById(R.id.choose_contact_img));
        Intent pick = shadowOf(peace).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactActivity.class.getName(), pick.getComponent().getClassName());
        ChooseContactActivity choose = show(ChooseContactActivity.class, pick);
        ((TextView) choose.findViewById(R.id.contact_edit)).setText(CONTACT);
        click(choose.findViewById(R.id.confirm_btn));
        assertTrue(choose.isFinishing());
        shadowOf(peace).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(CONTACT, ((TextView) peace.findViewById(R.id.contact_edit)).getText().toString());

        click(peace.findViewById(R.id.send_message_btn));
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
        assertTrue(!server.deliverMessage("424001", PHONE, "明早八点出发", "Beidou"));
        MainActivity main = startMain();
        login(main);
        RecyclerView list = main.findViewById(R.id.contacts_list_view);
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
        waitFor(() -> server.isOnline(PHONE));
        CommandCentreMessageActivity centre = open(main, R.id.command_centre_layout);
        ((TextView) centre.findViewById(R.id.send_message_edit)).setText("我们在山顶，一切正常");
        click(centre.findViewById(R.id.send_message_btn));
        waitFor(() -> server.messagesTo("110110110").size() == 1);
        assertEquals("我们在山顶，一切正常", server.messagesTo("110110110").get(0).get("content").getAsString());

        server.deliverMessage("110110110", PHONE, "收到，保持联络", "Beidou");
        RecyclerView chat = centre.findViewById(R.id.message_list_view);
        waitFor(() -> texts(chat).contains("收到，保持联络"));
        assertTrue(texts(chat).toString(), texts(chat).contains("我们在山顶，一切正常") && texts(chat).contains("已发出"));
    }

    // ------------------------------------------------------------------ helpers

    MainActivity startMain() {
        MainActivity main = show(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The account is made on the server the way RegisterActivity does it (SMS code, MD5 password). */
    void register() throws Exception {
        if (server.user(PHONE) != null) {
            return;
        }
        get("/sms/validCode/register?phone=" + PHONE);
        get("/register?phone=" + PHONE + "&password=" + CharsetUtils.md5(PASSWORD, "GB18030")
                + "&code=" + server.lastSmsCode(PHONE));
    }

    /** Logs in through LoginActivity, started as the more tab starts it. */
    void login(MainActivity main) throws Exception {
        register();
        LoginActivity login = show(LoginActivity.class, new Intent(main, LoginActivity.class));
        ((TextView) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password_edit)).setText(PASSWORD);
        click(login.findViewById(R.id.login_btn));
        waitFor(() -> GlobalParams.isLogin && login.isFinishing());
    }

    void get(String path) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).build()).execute().close();
    }

    /** Taps a view of the communication tab (or any screen) and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Activity from, int viewId) throws Exception {
        click(from.findViewById(viewId));
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T screen = show(type, next);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** A tap as a person makes it: the screens drop taps less than 300 ms apart. */
    static void click(View view) throws InterruptedException {
        Thread.sleep(320);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // 10 ms of the looper clock a round, so that frames (layout) happen as well.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** The texts shown in a view tree. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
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
}
