/*
 * Drives each job of the More tab through its real screens under Robolectric, starting from
 * MainActivity and talking to a StubServer started for each test, then checks the rules those jobs
 * rest on. The server's URL reaches the app through the tdwt.server system property, and setup and
 * teardown reset the static login, box and WebSocket state, the cached price lists and the default
 * time zone. A screen is opened by clicking a view and then building the Activity that the host
 * recorded as started; its controller is kept in screens, so a covered screen can be paused and
 * resumed later. HTTP, WebSocket and thread results are awaited with waitFor, and clicks are
 * spaced out past the app's double-tap guard.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drasalor.tdwt.activity.*;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.CharsetUtils;
import com.drasalor.tdwt.websocket.WebSocketManage;
import com.google.gson.JsonObject;
import com.valledex.core.CardSdkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The More tab's jobs, one test each through their screens from MainActivity against the server stand-in (login by
 * its screen), then the rules they rest on, related cases together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the chat list under the feature grid
public class MoreTabJobsTest {

    /**
     * The one account used by every login; registerAccount stores the password on the server as an
     * MD5 of its GB18030 bytes.
     */
    static final String PHONE = "13912345678", PASSWORD = "star2024";
    /**
     * Static time of the last tap; click() uses it to space taps, including taps across tests.
     */
    private static long lastTap;

    StubServer server;
    MainActivity main;
    /**
     * Captured when the test instance is created, so stop() can restore the default zone that the
     * sun tests change.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Maps each screen the test built to its controller; returnTo needs the controller to drive
     * the lifecycle.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServerAndApp() throws Exception {
        server = new StubServer().start();
        // The app takes its server address from this property, so it must be set before
        // MainActivity is built.
        System.setProperty("tdwt.server", server.url());
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        // Price lists are kept as files under Constant.JSON_PATH, so external storage must look
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh install: no price lists kept by an earlier test (a static path).
        new File(Constant.JSON_PATH, "AllService.json").delete();
        new File(Constant.JSON_PATH, "MonthCombo.json").delete();
        // setup() takes MainActivity through create, start and resume.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        screens.put(main = app.get(), app);
        idle();
    }

    @After
    public void stop() throws Exception {
        // Reconnecting is switched off first, so the disconnect that follows is not undone by a
        // reconnect to a server that is about to stop.
        WebSocketManage.getInstance().autoReConnect = false;
        if (GlobalParams.websocketConnected) WebSocketManage.getInstance().disConnect();
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        BeidouBoxParams.init();
        System.clearProperty("tdwt.server");
        // Restores the zone saved at construction, so the time-zone changes made by the sun tests
        // end with the test.
        TimeZone.setDefault(zone);
        server.shutdown();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void priceListComesFromTheServer() throws Exception {
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        // The built-in list has a "2个月" package and a location service; the server's has neither.
        waitFor("server lists", () -> !texts(cost).contains("2个月") && !texts(cost).contains("位置上报/极限追踪"));
        List<String> texts = texts(cost);
        assertShows(texts, "1个月", "45.0元", "12个月", "350.0元", "紧急SOS", "终端发送短信到手机");
        // A service's price is the text just before its label.
        assertEquals("1星豆/条", texts.get(texts.indexOf("手机回复到卫星终端") - 1));
    }

    @Test
    public void orderIsPlacedAndStaysUnpaid() throws Exception {
        logIn();
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        PayActivity pay = open(cost, cost.findViewById(R.id.buy_choice_btn), PayActivity.class);
        GridView grid = pay.findViewById(R.id.pay_mode_list);
        // The server's month packages fill four grid cells; waiting on the adapter count shows
        // they have loaded.
        waitFor("month packages", () -> grid.getAdapter().getCount() == 4);
        // The first cell is the 1-month package, so the amount due becomes ￥45.0.
        click(grid.getChildAt(0).findViewById(R.id.item_layout));
        assertEquals("￥45.0", text(pay, R.id.should_play_tv));
        // The contact field starts with the logged-in phone number.
        assertEquals(PHONE, text(pay, R.id.contact_edit));
        // WeChat Pay first: the order is made, and WeChat is not on this phone.
        click(pay.findViewById(R.id.payment_btn));
        waitFor("WeChat", () -> texts(pay).contains("你没有安装微信"));
        // Alipay: its SDK answers, and the price list shows that answer.
        click(pay.findViewById(R.id.wechat_alipay_layout));
        click(pay.findViewById(R.id.payment_btn));
        // After Alipay answers, the pay screen finishes and opens the price list again.
        waitFor("Alipay", pay::isFinishing);
        CostListActivity after = started(pay, CostListActivity.class);
        List<String> answer = dialogTexts(); // "支付失败" here (resultStatus 4000); never a success
        assertTrue(answer.toString(), !answer.contains("支付成功") && (answer.contains("支付失败") || answer.contains("取消支付")));
        // No beans are credited because neither payment succeeded.
        assertEquals("0", text(after, R.id.bean_num_tv));

        List<JsonObject> orders = server.orders();
        // One order per attempt, in order: WX first, then ALIPAY, both UNPAID for combo m1 and
        // this phone.
        assertEquals(2, orders.size());
        for (int i = 0; i < 2; i++) {
            JsonObject order = orders.get(i);
            assertEquals("UNPAID m1 " + PHONE + " " + (i == 0 ? "WX" : "ALIPAY"), order.get("status").getAsString() + " "
                    + order.get("comboId").getAsString() + " " + order.get("contact").getAsString() + " " + order.get("payType").getAsString());
        }
    }

    @Test
    public void rechargeRecordsAreListed() throws Exception {
        logIn();
        // The beans and end time are set on the server after login, so the account screen can show
        // them only by fetching the account again.
        server.setStarBeans(PHONE, 30);
        // Thirty days in milliseconds from now.
        server.setServiceEndTime(PHONE, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        UserInfoActivity info = fromMore(R.id.user_login_layout, UserInfoActivity.class);
        waitFor("fresh account", () -> text(info, R.id.user_bean_tv).equals("30"));
        assertTrue(text(info, R.id.month_combo_time).endsWith(" 到期"));
        // Resuming the main screen refreshes the More header from the account that was just
        // fetched.
        returnTo(main); // the More header takes the refreshed account: beans and the month-package badge
        assertEquals("星豆：30", ((TextView) tab(4).getView().findViewById(R.id.user_bean_tv)).getText().toString());
        assertEquals(View.VISIBLE, tab(4).getView().findViewById(R.id.month_combo_img).getVisibility());
        // The title button of the account screen opens the recharge records.
        RechargeRecordActivity records = open(info, info.findViewById(R.id.title_text_btn), RechargeRecordActivity.class);
        waitFor("bean records", () -> texts(records).contains("系统调整"));
        assertShows(texts(records), "30星豆");
    }

    @Test
    public void emailAndCompanyAreBound() throws Exception {
        logIn();
        UserInfoActivity info = fromMore(R.id.user_login_layout, UserInfoActivity.class);
        BindEmailActivity email = open(info, info.findViewById(R.id.bing_email_layout), BindEmailActivity.class);
        type(email, R.id.email_edit, "hiker@mail.example.com");
        click(email.findViewById(R.id.send_active_btn));
        waitFor("activation mail", () -> dialogTexts().contains("已发送一封激活邮件到您的电子邮箱，请登录邮箱查看并激活。"));
        confirmDialog("已发送一封激活邮件到您的电子邮箱，请登录邮箱查看并激活。");
        assertTrue(email.isFinishing());
        // Following the activation link from outside the app stands for the user clicking it in
        // the mail.
        call(new Request.Builder().url(server.lastActivationLink("hiker@mail.example.com")).build());
        // The account screen picks up the bound address only when it is resumed.
        returnTo(info);
        waitFor("bound e-mail", () -> text(info, R.id.user_bind_email_tv).equals("hiker@mail.example.com"));
        // WeChat and Weibo cannot sign in here: each says so and binds nothing.
        click(info.findViewById(R.id.bing_wechat_layout));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        click(info.findViewById(R.id.bing_blog_layout));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // The two labels are joined so that one check covers both rows.
        assertEquals("未绑定未绑定", text(info, R.id.user_bind_wechat_tv) + text(info, R.id.user_bind_blog_tv));

        server.addEnterprise("13700001111", "天地救援队");
        BindCompanyActivity company = fromMore(R.id.bind_company_layout, BindCompanyActivity.class);
        type(company, R.id.phone_edit, "13700001111");
        click(company.findViewById(R.id.bind_btn));
        waitFor("company bound", () -> text(company, R.id.bind_tv).equals("已绑定：天地救援队"));
        assertTrue(server.user(PHONE).contains("天地救援队"));
        // While a company is bound, the same button asks to unbind it.
        click(company.findViewById(R.id.bind_btn));
        confirmDialog("确定解除绑定吗？");
        // The input row shows again once the binding is gone.
        waitFor("company unbound", () -> company.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);
        assertFalse(server.user(PHONE).contains("天地救援队"));
    }

    @Test
    public void emergencyContactIsAddedAndDeleted() throws Exception {
        // Logged out, the row opens login first.
        logInFrom(R.id.emergency_contact_layout); // logged out, the row leads through login to the contact
        // After login, the test expects the contact screen among main's started activities.
        EmergencyContactActivity contacts = started(main, EmergencyContactActivity.class);
        AddEmergencyContactActivity add = open(contacts, contacts.findViewById(R.id.add_contact_layout), AddEmergencyContactActivity.class);
        type(add, R.id.contact_name_edit, "李明");
        type(add, R.id.number_edit, "13800001234");
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("contact saved", add::isFinishing);
        assertTrue(server.user(PHONE).contains("13800001234"));
        returnTo(contacts);
        // The first contact fills slot 1 of the contact screen.
        assertEquals("李明 13800001234", text(contacts, R.id.name_tv_1) + " " + text(contacts, R.id.number_tv_1));

        click(contacts.findViewById(R.id.delete_tv_1));
        confirmDialog("确认删除该紧急联系人吗？");
        // With no contact left, the add row shows again.
        waitFor("contact deleted", () -> contacts.findViewById(R.id.add_contact_layout).getVisibility() == View.VISIBLE);
        assertFalse(server.user(PHONE).contains("13800001234"));
    }

    @Test
    public void notificationsAreListedAndPushesShown() throws Exception {
        // Sent before login with no target user, so it can only appear through the list fetched
        // from the server.
        server.pushNotification(null, "ARTICLE", "平台升级公告", "<p>今晚22点平台升级</p>", "");
        logIn();
        // A push brings the system-notification contact into the chat list.
        server.pushNotification(PHONE, "ACTIVITY", "春季活动", "充值送星豆", "https://news.example/s/spring");
        RecyclerView chats = tab(0).getView().findViewById(R.id.contacts_list_view);
        waitFor("system contact", () -> texts(chats).contains("系统通知"));
        // The system notification row is found by its text, not by its position.
        SystemNotificationActivity list = open(main, row(chats, "系统通知", R.id.item_layout), SystemNotificationActivity.class);
        waitFor("server list", () -> texts(list).contains("平台升级公告") && texts(list).contains("春季活动"));
        server.pushNotification(PHONE, "ARTICLE", "安全提示", "<p>出行前请检查终端电量</p>", "");
        waitFor("pushed notice", () -> texts(list).contains("安全提示") && texts(list).contains("出行前请检查终端电量"));

        RecyclerView items = list.findViewById(R.id.list_view);
        ArticleActivity article = open(list, row(items, "平台升级公告", R.id.content_layout), ArticleActivity.class);
        assertEquals("平台升级公告", text(article, R.id.title_tv));
        // An article's HTML body is loaded into the WebView as data, not as a URL.
        assertEquals("<p>今晚22点平台升级</p>", shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        PrizeGivingExplainActivity activity = open(list, row(items, "春季活动", R.id.content_layout), PrizeGivingExplainActivity.class);
        // An activity notice opens its link URL in a WebView.
        assertEquals("https://news.example/s/spring", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The view id inside the list row that shows text. */
    private static View row(ViewGroup list, String text, int id) {
        // Only the children the RecyclerView has laid out are searched, so the row must be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i).findViewById(id);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void sunriseAndSunsetAtTheBoxPosition() throws Exception {
        // The app works out the times in the default zone, so the zone is fixed before the fix
        // arrives.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Beijing, 21 June 2024; almanac: sunrise 04:46, sunset 19:46 (UTC+8).
        boxSends("$GNRMC,030000.00,A,3954.2520,N,11624.4440,E,0.0,0.0,210624,,,A");
        SunriseAndSunsetActivity sun = fromMore(R.id.sunrise_and_sunset_layout, SunriseAndSunsetActivity.class);
        // The longitude 11624.4440 gives 24.444′, and 0.444′ is 26.64″; it is shown as 26″, so
        // seconds are cut off, not rounded.
        assertShows(texts(sun), "日出时间：04:46", "日落时间：19:46", "北纬 39°54′15″", "东经 116°24′26″");
    }

    @Test
    public void quickReportSettingsAreKept() throws Exception {
        FastReportSafeSettingActivity setting = fromMore(R.id.fast_report_safe_setting_layout, FastReportSafeSettingActivity.class);
        type(setting, R.id.fast_report_safe_box_card_id_edit, "208866");
        type(setting, R.id.report_safe_setting_content_tv, "已到营地，一切平安");
        // Nine characters are typed, so 66 − 9 leaves 57.
        assertEquals("57", text(setting, R.id.edit_laset_tv)); // of 66 characters
        click(setting.findViewById(R.id.save_btn));
        assertTrue(setting.isFinishing());
        // A second screen, opened fresh, shows the saved values, so they were stored and not just
        // left in the first screen's fields.
        FastReportSafeSettingActivity again = fromMore(R.id.fast_report_safe_setting_layout, FastReportSafeSettingActivity.class);
        assertShows(texts(again), "208866", "已到营地，一切平安");
    }

    @Test
    public void helpPrivacyInviteRatingAboutAndFeedback() throws Exception {
        logIn();
        assertShows(texts(fromMore(R.id.about_us_layout, AboutUsActivity.class)), "关于我们", "TDWT");
        assertShows(texts(fromMore(R.id.privacy_protocol_layout, PrivacyProtocolActivity.class)), "个人信息保护及隐私政策");
        HelpCenterActivity help = fromMore(R.id.help_center_layout, HelpCenterActivity.class);
        assertEquals("https://help.example/mp/homepage?hid=3", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        // Feedback opens the phone's mail app, so a mail app is registered for the mailto intent
        // or nothing could handle it.
        ResolveInfo mailApp = new ResolveInfo(); // feedback goes to the phone's mail app
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.name = "com.example.mail";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@tdwt.example")), mailApp);
        FeedbackActivity feedback = fromMore(R.id.feedback_layout, FeedbackActivity.class);
        type(feedback, R.id.feedback_content_edit, "希望增加离线地图区域");
        click(feedback.findViewById(R.id.feedback_send_btn));
        // The mail intent carries the feedback address as its data and the typed text as
        // EXTRA_TEXT.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals("mailto:feedback@tdwt.example 希望增加离线地图区域", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

        RecommendFriend invite = fromMore(R.id.recommend_friend_layout, RecommendFriend.class);
        assertEquals("0", text(invite, R.id.succes_number));
        click(invite.findViewById(R.id.share_now_btn));
        // Sharing starts a chooser, and the share intent itself is in the chooser's EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite link carries the phone number twice.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://msg.service.example/invite/" + PHONE + "/" + PHONE));

        click(tab(4).getView().findViewById(R.id.give_me_score_layout));
        // Rating opens the store page of this package.
        assertEquals("market://details?id=com.drasalor.tdwt", shadowOf(main).getNextStartedActivity().getDataString());

        HelpActivity howTo = open(main, main.findViewById(R.id.map_help_btn), HelpActivity.class);
        click(howTo.findViewById(R.id.to_setting_track_btn));
        // The help screen closes itself, and the main screen switches its pager to page 2.
        assertTrue(howTo.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_container)).getCurrentItem());
    }

    // ---------------------------------------------------------------- rules

    /** The sunrise/sunset screen after the box reported a fix; zone is the phone's time zone. */
    private String[] sunScreen(String zone, String rmc) throws Exception {
        // Changes the default zone; stop() restores the zone saved when the test instance was
        // created.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        boxSends(rmc);
        SunriseAndSunsetActivity sun = fromMore(R.id.sunrise_and_sunset_layout, SunriseAndSunsetActivity.class);
        // Returns the sunrise, sunset and latitude texts, in that order.
        return new String[]{text(sun, R.id.sunrise_tv), text(sun, R.id.sunset_tv), text(sun, R.id.latitude_tv)};
    }

    /** label + HH:mm within two minutes of the almanac's time. */
    private static void assertClock(String label, String almanac, String shown) {
        assertTrue(shown, shown.startsWith(label));
        String[] a = almanac.split(":"), s = shown.substring(label.length()).split(":");
        // Both times are turned into minutes since midnight; for example almanac 05:41 and shown
        // 05:42 give 341 − 342 = −1, which is within the two-minute limit.
        int diff = Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]) - Integer.parseInt(s[0]) * 60 - Integer.parseInt(s[1]);
        assertTrue(shown + " vs " + almanac, Math.abs(diff) <= 2);
    }

    @Test
    public void sunTimesFollowTheBoxFixHemisphereZoneAndPolarDays() throws Exception {
        // A fix the receiver marks void (V) is no position.
        String[] none = sunScreen("Asia/Shanghai", "$GNRMC,030000.00,V,3954.2520,N,11624.4440,E,,,210624,,,N");
        // With a void fix the times cannot be computed and show as unknown.
        assertEquals("日出时间：未知", none[0]);
        // Sydney, 21 Dec 2024, summer time (UTC+11): almanac 05:41 and 20:05.
        String[] sydney = sunScreen("Australia/Sydney", "$GNRMC,010000.00,A,3352.1280,S,15112.5580,E,0.0,0.0,211224,,,A");
        assertClock("日出时间：", "05:41", sydney[0]);
        assertClock("日落时间：", "20:05", sydney[1]);
        // A southern fix is labelled 南纬.
        assertTrue(sydney[2], sydney[2].startsWith("南纬 33°52′"));
        // New York, 4 July 2024 (UTC-4): almanac 05:30 and 20:31.
        String[] newYork = sunScreen("America/New_York", "$GPRMC,160000,A,4042.7680,N,07400.3600,W,0.0,0.0,040724,,,A");
        assertClock("日出时间：", "05:30", newYork[0]);
        assertClock("日落时间：", "20:31", newYork[1]);
        // Tromsø: midnight sun at midsummer, polar night at midwinter.
        String[] summer = sunScreen("Europe/Oslo", "$GNRMC,120000.00,A,6938.9520,N,01857.3180,E,0.0,0.0,210624,,,A");
        // In polar day there is no sunrise, shown as 极昼.
        assertEquals("日出时间：极昼", summer[0]);
        String[] winter = sunScreen("Europe/Oslo", "$GNRMC,120000.00,A,6938.9520,N,01857.3180,E,0.0,0.0,211224,,,A");
        // In polar night there is no sunset, shown as 极夜.
        assertEquals("日落时间：极夜", winter[1]);
    }

    @Test
    public void priceListOfflineShowsTheLastListFromTheServer() throws Exception {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the server is not asked, and setup deleted any saved list, so the
        // built-in list shows.
        shadowOf(network).setActiveNetworkInfo(null);
        CostListActivity builtIn = fromMore(R.id.cost_description_layout, CostListActivity.class);
        assertShows(texts(builtIn), "2个月", "位置上报/极限追踪");

        // Back online, the server list loads and replaces the built-in list.
        shadowOf(network).setActiveNetworkInfo(online);
        CostListActivity fresh = fromMore(R.id.cost_description_layout, CostListActivity.class);
        waitFor("server lists", () -> !texts(fresh).contains("2个月"));

        shadowOf(network).setActiveNetworkInfo(null);
        // Offline again, the list kept from the server is shown instead of the built-in one.
        CostListActivity cached = fromMore(R.id.cost_description_layout, CostListActivity.class);
        assertShows(texts(cached), "12个月", "手机回复到卫星终端");
        assertFalse(texts(cached).contains("2个月") || texts(cached).contains("位置上报/极限追踪"));
    }

    @Test
    public void payNeedsLoginAPackageAContactAndALiveSession() throws Exception {
        // Registers but does not log in, so the recharge button must lead through login.
        registerAccount();
        // Logged out, recharging goes through login and then on to the star-bean packages.
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        logInOn(open(cost, cost.findViewById(R.id.recharge_btn), LoginActivity.class));
        // After login, the test expects the pay screen among main's started activities.
        PayActivity pay = started(main, PayActivity.class);
        GridView grid = pay.findViewById(R.id.pay_mode_list);
        // Star-bean packages fill three grid cells.
        waitFor("star-bean packages", () -> grid.getAdapter().getCount() == 3);
        assertShows(texts(pay), "充值星豆", "10星豆", "￥10.0");

        click(pay.findViewById(R.id.payment_btn));
        waitFor("no package", () -> texts(pay).contains("请选择套餐后再支付"));
        // Picks the second package, so the next refusal can only be about the contact.
        click(grid.getChildAt(1).findViewById(R.id.item_layout));
        // An empty contact must be refused before any order is made.
        type(pay, R.id.contact_edit, "");
        click(pay.findViewById(R.id.payment_btn));
        waitFor("no contact", () -> texts(pay).contains("请输入充值号码"));

        // An expired session: no order, the user is logged out and sent to login.
        server.expireAuth(PHONE);
        type(pay, R.id.contact_edit, PHONE);
        click(pay.findViewById(R.id.payment_btn));
        waitFor("refusal", () -> dialogTexts().contains("请重新登录后再尝试"));
        // The refusal logs the user out before the dialog is confirmed.
        assertFalse(GlobalParams.isLogin);
        confirmDialog("请重新登录后再尝试");
        // The login screen is told which page sent the user there.
        assertEquals("RechargeStarBeanCombo", started(pay, LoginActivity.class).getIntent().getStringExtra("fromPage"));
        assertTrue(pay.isFinishing());
        // No order was recorded for any of the refused attempts.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void bindingsRefuseWhatIsNotValid() throws Exception {
        logIn();
        BindCompanyActivity company = fromMore(R.id.bind_company_layout, BindCompanyActivity.class);
        type(company, R.id.phone_edit, "13700009999");
        click(company.findViewById(R.id.bind_btn));
        // A company account unknown to the server is refused, and nothing is shown as bound.
        waitFor("refusal", () -> dialogTexts().contains("企业账号不存在"));
        assertEquals(View.GONE, company.findViewById(R.id.bind_tv).getVisibility());

        EmergencyContactActivity contacts = fromMore(R.id.emergency_contact_layout, EmergencyContactActivity.class);
        AddEmergencyContactActivity add = open(contacts, contacts.findViewById(R.id.add_contact_layout), AddEmergencyContactActivity.class);
        type(add, R.id.contact_name_edit, "欧阳振华救援队长"); // 16 bytes: the box carries 12
        type(add, R.id.number_edit, "13800001234");
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("long name", () -> texts(add).contains("联系人名称不能超过6个汉字或12个字母"));
        type(add, R.id.contact_name_edit, "李明");
        // Landline-shaped numbers such as this one are refused with a format message.
        type(add, R.id.number_edit, "0101234567"); // SOS texts go to it: a mobile number
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("landline", () -> texts(add).contains("联系人号码格式不对"));

        String account = server.user(PHONE);
        // The server account ends with no contact and no company, so every refusal happened
        // without a write to the server.
        assertTrue(account, account.contains("\"emergencyContacts\":[]") && account.contains("\"userEntInfos\":[]"));
    }

    // ---------------------------------------------------------------- steps

    /** An account, made on the server as RegisterActivity makes it (SMS code, register). */
    void registerAccount() throws Exception {
        // Builds the account on the server directly, with the password hash the app sends.
        Steps.register(server, PHONE, CharsetUtils.md5(PASSWORD, "GB18030"));
    }

    void logIn() throws Exception {
        // Logs in through the account row of the More tab.
        logInFrom(R.id.user_login_layout);
    }

    /** Registers, then logs in on the LoginActivity that a More-tab row opens. */
    void logInFrom(int entry) throws Exception {
        // Registers first, because login needs an existing account on the server.
        registerAccount();
        logInOn(fromMore(entry, LoginActivity.class));
    }

    void logInOn(LoginActivity login) throws Exception {
        type(login, R.id.phone_edit, PHONE);
        type(login, R.id.password_edit, PASSWORD);
        click(login.findViewById(R.id.login_btn));
        // Login is done only once the flag is set and the login screen has closed.
        waitFor("login", () -> GlobalParams.isLogin && login.isFinishing());
        // The WebSocket login is awaited as well, because pushes reach only users the server sees
        // online.
        waitFor("WebSocket login", () -> server.isOnline(PHONE));
    }

    Fragment tab(int index) {
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(index);
        idle();
        // The list index is taken to match the pager page.
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    /** Taps a row of the More tab; the screen it opens. */
    <T extends Activity> T fromMore(int row, Class<T> cls) throws InterruptedException {
        // Tab 4 is the More tab.
        return open(main, tab(4).getView().findViewById(row), cls);
    }

    <T extends Activity> T open(Activity host, View view, Class<T> cls) throws InterruptedException {
        click(view);
        return started(host, cls);
    }

    /** The screen host started last (it must be a cls), built and resumed. */
    <T extends Activity> T started(Activity host, Class<T> cls) {
        // Takes the next intent started by host and skips permission requests on the way.
        Intent intent = shadowOf(host).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(host).getNextStartedActivity(); // the main screen's permission requests
        }
        assertNotNull("nothing started", intent);
        // The intent must name cls; a wrong or missing component fails with the intent's text.
        assertEquals(intent.toString(), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        // The test builds the screen itself from the recorded intent and records its controller,
        // so returnTo can resume it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Back to a screen another one covered. */
    void returnTo(Activity activity) {
        // Pause followed by resume runs the screen's resume work, as it would run after the screen
        // above it closes.
        screens.get(activity).pause().resume();
        idle();
    }

    /** A tap, once the app's 300 ms double-tap guards (wall clock) have passed. */
    static void click(View view) throws InterruptedException {
        // Waits until 350 ms after the last tap; for example a tap 100 ms after the previous one
        // first sleeps 250 ms.
        Thread.sleep(Math.max(0, lastTap + 350 - System.currentTimeMillis()));
        // Also moves the main looper 400 ms forward, so delayed work posted by the previous tap
        // runs before this tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // performClick returns false when the view has no click listener.
        assertTrue("cannot tap " + view, view.performClick());
        lastTap = System.currentTimeMillis();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static List<String> dialogTexts() {
        // Reads the latest dialog that was shown, which may be one an earlier step left behind.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Confirms the warning dialog showing text. */
    static void confirmDialog(String text) throws InterruptedException {
        assertShows(dialogTexts(), text);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm_btn);
        // Taps the confirm button if the dialog has one, and otherwise its cancel button.
        click(ok != null ? ok : ShadowDialog.getLatestDialog().findViewById(R.id.warn_cancel_btn));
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
        // Runs main-looper work due within the next 50 ms.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Waits (at most 10 s) for what the app's HTTP, WebSocket or threads bring about. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Checks the condition until it holds, for at most 10 seconds.
        Steps.waitFor(what, condition, 10, 20);
    }

    /** A sentence of the box, with its checksum, as the Bluetooth link hands it on (hex, CR LF). */
    static void boxSends(String sentence) {
        int sum = 0;
        // XOR of every character between the leading '$' and the '*' that is added next.
        for (char c : sentence.substring(1).toCharArray()) sum ^= c;
        StringBuilder hex = new StringBuilder();
        // The sentence with '*', its two-digit checksum and CR LF is turned into two hex digits
        // per character.
        for (char c : (sentence + String.format("*%02X\r\n", sum)).toCharArray()) hex.append(String.format("%02X", (int) c));
        BeidouManager.getInstance();
        CardSdkHandler.getInstance().dispatchMessage(hex.toString());
        idle();
    }

    /** A request to the server from outside the app. */
    static String call(Request request) throws Exception {
        // try-with-resources closes the response; a non-2xx answer fails the test with the URL and
        // the status code.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(request.url() + " -> " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }
}
