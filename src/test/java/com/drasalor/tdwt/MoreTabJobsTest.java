package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.drasalor.tdwt.activity.*;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

/** One test a job of the More tab, through its screens from MainActivity, against the server stand-in. */
public class MoreTabJobsTest extends MoreTabBase {

    @Test
    public void priceListComesFromTheServer() throws Exception {
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        // The built-in list has a "2个月" package and a location service; the server's has neither.
        waitFor("server lists", () -> !texts(cost).contains("2个月") && !texts(cost).contains("位置上报/极限追踪"));
        List<String> texts = texts(cost);
        assertShows(texts, "1个月", "45.0元", "12个月", "350.0元", "紧急SOS", "终端发送短信到手机");
        assertEquals("1星豆/条", texts.get(texts.indexOf("手机回复到卫星终端") - 1));
    }

    @Test
    public void orderIsPlacedAndStaysUnpaid() throws Exception {
        logIn();
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        PayActivity pay = open(cost, cost.findViewById(R.id.buy_choice_btn), PayActivity.class);
        GridView grid = pay.findViewById(R.id.pay_mode_list);
        waitFor("month packages", () -> grid.getAdapter().getCount() == 4);
        click(grid.getChildAt(0).findViewById(R.id.item_layout));
        assertEquals("￥45.0", text(pay, R.id.should_play_tv));
        assertEquals(PHONE, text(pay, R.id.contact_edit));
        // WeChat Pay first: the order is made, and WeChat is not on this phone.
        click(pay.findViewById(R.id.payment_btn));
        waitFor("WeChat", () -> texts(pay).contains("你没有安装微信"));
        // Alipay: its SDK answers, and the price list shows that answer.
        click(pay.findViewById(R.id.wechat_alipay_layout));
        click(pay.findViewById(R.id.payment_btn));
        waitFor("Alipay", pay::isFinishing);
        CostListActivity after = started(pay, CostListActivity.class);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("支付失败"));
        assertEquals("0", text(after, R.id.bean_num_tv));

        List<JsonObject> orders = server.orders();
        assertEquals(2, orders.size());
        for (JsonObject order : orders) {
            assertEquals("UNPAID", order.get("status").getAsString());
            assertEquals("m1", order.get("comboId").getAsString());
            assertEquals(PHONE, order.get("contact").getAsString());
        }
        assertEquals("WX", orders.get(0).get("payType").getAsString());
        assertEquals("ALIPAY", orders.get(1).get("payType").getAsString());
    }

    @Test
    public void rechargeRecordsAreListed() throws Exception {
        logIn();
        server.setStarBeans(PHONE, 30);
        server.setServiceEndTime(PHONE, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        UserInfoActivity info = fromMore(R.id.user_login_layout, UserInfoActivity.class);
        waitFor("fresh account", () -> text(info, R.id.user_bean_tv).equals("30"));
        assertTrue(text(info, R.id.month_combo_time).endsWith(" 到期"));
        returnTo(main); // the More header takes the refreshed account: beans and the month-package badge
        assertEquals("星豆：30", ((android.widget.TextView) tab(4).getView().findViewById(R.id.user_bean_tv)).getText().toString());
        assertEquals(View.VISIBLE, tab(4).getView().findViewById(R.id.month_combo_img).getVisibility());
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
        waitFor("activation mail", () -> server.lastActivationLink("hiker@mail.example.com") != null);
        confirmDialog("已发送一封激活邮件到您的电子邮箱，请登录邮箱查看并激活。");
        assertTrue(email.isFinishing());
        call(new okhttp3.Request.Builder().url(server.lastActivationLink("hiker@mail.example.com")).build());
        returnTo(info);
        waitFor("bound e-mail", () -> text(info, R.id.user_bind_email_tv).equals("hiker@mail.example.com"));
        // WeChat and Weibo cannot sign in here: each says so and binds nothing.
        click(info.findViewById(R.id.bing_wechat_layout));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        click(info.findViewById(R.id.bing_blog_layout));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(info, R.id.user_bind_wechat_tv));
        assertEquals("未绑定", text(info, R.id.user_bind_blog_tv));

        server.addEnterprise("13700001111", "天地救援队");
        BindCompanyActivity company = fromMore(R.id.bind_company_layout, BindCompanyActivity.class);
        type(company, R.id.phone_edit, "13700001111");
        click(company.findViewById(R.id.bind_btn));
        waitFor("company bound", () -> text(company, R.id.bind_tv).equals("已绑定：天地救援队"));
        assertTrue(server.user(PHONE).contains("天地救援队"));
        click(company.findViewById(R.id.bind_btn));
        confirmDialog("确定解除绑定吗？");
        waitFor("company unbound", () -> company.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);
        assertFalse(server.user(PHONE).contains("天地救援队"));
    }

    @Test
    public void emergencyContactIsAddedAndDeleted() throws Exception {
        logInFrom(R.id.emergency_contact_layout); // logged out, the row leads through login to the contact
        EmergencyContactActivity contacts = started(main, EmergencyContactActivity.class);
        AddEmergencyContactActivity add = open(contacts, contacts.findViewById(R.id.add_contact_layout), AddEmergencyContactActivity.class);
        type(add, R.id.contact_name_edit, "李明");
        type(add, R.id.number_edit, "13800001234");
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("contact saved", add::isFinishing);
        assertTrue(server.user(PHONE).contains("13800001234"));
        returnTo(contacts);
        assertEquals("李明", text(contacts, R.id.name_tv_1));
        assertEquals("13800001234", text(contacts, R.id.number_tv_1));

        click(contacts.findViewById(R.id.delete_tv_1));
        confirmDialog("确认删除该紧急联系人吗？");
        waitFor("contact deleted", () -> contacts.findViewById(R.id.add_contact_layout).getVisibility() == View.VISIBLE);
        assertFalse(server.user(PHONE).contains("13800001234"));
    }

    @Test
    public void notificationsAreListedAndPushesShown() throws Exception {
        server.pushNotification(null, "ARTICLE", "平台升级公告", "<p>今晚22点平台升级</p>", "");
        logIn();
        // A push brings the system-notification contact into the chat list.
        server.pushNotification(PHONE, "ACTIVITY", "春季活动", "充值送星豆", "https://news.example/s/spring");
        RecyclerView chats = tab(0).getView().findViewById(R.id.contacts_list_view);
        waitFor("system contact", () -> texts(chats).contains("系统通知"));
        SystemNotificationActivity list = open(main, row(chats, "系统通知", R.id.item_layout), SystemNotificationActivity.class);
        waitFor("server list", () -> texts(list).contains("平台升级公告") && texts(list).contains("春季活动"));
        server.pushNotification(PHONE, "ARTICLE", "安全提示", "<p>出行前请检查终端电量</p>", "");
        waitFor("pushed notice", () -> texts(list).contains("安全提示") && texts(list).contains("出行前请检查终端电量"));

        RecyclerView items = list.findViewById(R.id.list_view);
        ArticleActivity article = open(list, row(items, "平台升级公告", R.id.content_layout), ArticleActivity.class);
        assertEquals("平台升级公告", text(article, R.id.title_tv));
        assertEquals("<p>今晚22点平台升级</p>", shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        PrizeGivingExplainActivity activity = open(list, row(items, "春季活动", R.id.content_layout), PrizeGivingExplainActivity.class);
        assertEquals("https://news.example/s/spring", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The view id inside the list row that shows text. */
    private static View row(ViewGroup list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i).findViewById(id);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void sunriseAndSunsetAtTheBoxPosition() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Beijing, 21 June 2024; almanac: sunrise 04:46, sunset 19:46 (UTC+8).
        boxSends("$GNRMC,030000.00,A,3954.2520,N,11624.4440,E,0.0,0.0,210624,,,A");
        SunriseAndSunsetActivity sun = fromMore(R.id.sunrise_and_sunset_layout, SunriseAndSunsetActivity.class);
        assertEquals("日出时间：04:46", text(sun, R.id.sunrise_tv));
        assertEquals("日落时间：19:46", text(sun, R.id.sunset_tv));
        assertEquals("北纬 39°54′15″", text(sun, R.id.latitude_tv));
        assertEquals("东经 116°24′26″", text(sun, R.id.longitude_tv));
    }

    @Test
    public void quickReportSettingsAreKept() throws Exception {
        FastReportSafeSettingActivity setting = fromMore(R.id.fast_report_safe_setting_layout, FastReportSafeSettingActivity.class);
        type(setting, R.id.fast_report_safe_box_card_id_edit, "208866");
        type(setting, R.id.report_safe_setting_content_tv, "已到营地，一切平安");
        assertEquals("57", text(setting, R.id.edit_laset_tv)); // of 66 characters
        click(setting.findViewById(R.id.save_btn));
        assertTrue(setting.isFinishing());
        FastReportSafeSettingActivity again = fromMore(R.id.fast_report_safe_setting_layout, FastReportSafeSettingActivity.class);
        assertEquals("208866", text(again, R.id.fast_report_safe_box_card_id_edit));
        assertEquals("已到营地，一切平安", text(again, R.id.report_safe_setting_content_tv));
    }

    @Test
    public void helpPrivacyInviteRatingAboutAndFeedback() throws Exception {
        logIn();
        assertShows(texts(fromMore(R.id.about_us_layout, AboutUsActivity.class)), "关于我们", "TDWT");
        assertShows(texts(fromMore(R.id.privacy_protocol_layout, PrivacyProtocolActivity.class)), "个人信息保护及隐私政策");
        HelpCenterActivity help = fromMore(R.id.help_center_layout, HelpCenterActivity.class);
        assertEquals("https://help.example/mp/homepage?hid=3", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        // Feedback goes to the phone's mail app.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@tdwt.example")), mailApp);
        FeedbackActivity feedback = fromMore(R.id.feedback_layout, FeedbackActivity.class);
        type(feedback, R.id.feedback_content_edit, "希望增加离线地图区域");
        click(feedback.findViewById(R.id.feedback_send_btn));
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals("mailto:feedback@tdwt.example", mail.getDataString());
        assertEquals("希望增加离线地图区域", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Invite: the share sheet carries the account's invite link.
        RecommendFriend invite = fromMore(R.id.recommend_friend_layout, RecommendFriend.class);
        assertEquals("0", text(invite, R.id.succes_number));
        click(invite.findViewById(R.id.share_now_btn));
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://msg.service.example/invite/" + PHONE + "/" + PHONE));

        click(tab(4).getView().findViewById(R.id.give_me_score_layout));
        assertEquals("market://details?id=com.drasalor.tdwt", shadowOf(main).getNextStartedActivity().getDataString());

        // The map tab's help leads to the track tab.
        HelpActivity howTo = open(main, main.findViewById(R.id.map_help_btn), HelpActivity.class);
        click(howTo.findViewById(R.id.to_setting_track_btn));
        assertTrue(howTo.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_container)).getCurrentItem());
    }
}
