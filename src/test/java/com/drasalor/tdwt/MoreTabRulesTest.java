package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.drasalor.tdwt.activity.AddEmergencyContactActivity;
import com.drasalor.tdwt.activity.BindCompanyActivity;
import com.drasalor.tdwt.activity.BindEmailActivity;
import com.drasalor.tdwt.activity.CostListActivity;
import com.drasalor.tdwt.activity.EmergencyContactActivity;
import com.drasalor.tdwt.activity.LoginActivity;
import com.drasalor.tdwt.activity.PayActivity;
import com.drasalor.tdwt.activity.SunriseAndSunsetActivity;
import com.drasalor.tdwt.activity.UserInfoActivity;
import com.drasalor.tdwt.constant.GlobalParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The rules the More-tab jobs rest on, related cases together. */
public class MoreTabRulesTest extends MoreTabBase {

    /** The sunrise/sunset screen after the box reported a fix; zone is the phone's time zone. */
    private String[] sunScreen(String zone, String rmc) throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        boxSends(rmc);
        SunriseAndSunsetActivity sun = fromMore(R.id.sunrise_and_sunset_layout, SunriseAndSunsetActivity.class);
        return new String[]{text(sun, R.id.sunrise_tv), text(sun, R.id.sunset_tv), text(sun, R.id.latitude_tv)};
    }

    /** label + HH:mm within two minutes of the almanac's time. */
    private static void assertClock(String label, String almanac, String shown) {
        assertTrue(shown, shown.startsWith(label));
        String[] a = almanac.split(":"), s = shown.substring(label.length()).split(":");
        int diff = Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]) - Integer.parseInt(s[0]) * 60 - Integer.parseInt(s[1]);
        assertTrue(shown + " vs " + almanac, Math.abs(diff) <= 2);
    }

    @Test
    public void sunTimesFollowTheBoxFixHemisphereZoneAndPolarDays() throws Exception {
        // A fix the receiver marks void (V) is no position.
        String[] none = sunScreen("Asia/Shanghai", "$GNRMC,030000.00,V,3954.2520,N,11624.4440,E,,,210624,,,N");
        assertEquals("日出时间：未知", none[0]);
        // Sydney, 21 Dec 2024, summer time (UTC+11): almanac 05:41 and 20:05.
        String[] sydney = sunScreen("Australia/Sydney", "$GNRMC,010000.00,A,3352.1280,S,15112.5580,E,0.0,0.0,211224,,,A");
        assertClock("日出时间：", "05:41", sydney[0]);
        assertClock("日落时间：", "20:05", sydney[1]);
        assertTrue(sydney[2], sydney[2].startsWith("南纬 33°52′"));
        // New York, 4 July 2024 (UTC-4): almanac 05:30 and 20:31.
        String[] newYork = sunScreen("America/New_York", "$GPRMC,160000,A,4042.7680,N,07400.3600,W,0.0,0.0,040724,,,A");
        assertClock("日出时间：", "05:30", newYork[0]);
        assertClock("日落时间：", "20:31", newYork[1]);
        // Tromsø: midnight sun at midsummer, polar night at midwinter.
        String[] summer = sunScreen("Europe/Oslo", "$GNRMC,120000.00,A,6938.9520,N,01857.3180,E,0.0,0.0,210624,,,A");
        assertEquals("日出时间：极昼", summer[0]);
        String[] winter = sunScreen("Europe/Oslo", "$GNRMC,120000.00,A,6938.9520,N,01857.3180,E,0.0,0.0,211224,,,A");
        assertEquals("日落时间：极夜", winter[1]);
    }

    @Test
    public void priceListOfflineShowsTheLastListFromTheServer() throws Exception {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        CostListActivity builtIn = fromMore(R.id.cost_description_layout, CostListActivity.class);
        assertShows(texts(builtIn), "2个月", "位置上报/极限追踪");

        shadowOf(network).setActiveNetworkInfo(online);
        CostListActivity fresh = fromMore(R.id.cost_description_layout, CostListActivity.class);
        waitFor("server lists", () -> !texts(fresh).contains("2个月"));

        shadowOf(network).setActiveNetworkInfo(null);
        CostListActivity cached = fromMore(R.id.cost_description_layout, CostListActivity.class);
        assertShows(texts(cached), "12个月", "手机回复到卫星终端");
        assertFalse(texts(cached).contains("2个月") || texts(cached).contains("位置上报/极限追踪"));
    }

    @Test
    public void payNeedsLoginAPackageAContactAndALiveSession() throws Exception {
        registerAccount();
        // Logged out, recharging goes through login and then on to the star-bean packages.
        CostListActivity cost = fromMore(R.id.cost_description_layout, CostListActivity.class);
        LoginActivity login = open(cost, cost.findViewById(R.id.recharge_btn), LoginActivity.class);
        type(login, R.id.phone_edit, PHONE);
        type(login, R.id.password_edit, PASSWORD);
        click(login.findViewById(R.id.login_btn));
        waitFor("login", () -> GlobalParams.isLogin);
        PayActivity pay = started(main, PayActivity.class);
        GridView grid = pay.findViewById(R.id.pay_mode_list);
        waitFor("star-bean packages", () -> grid.getAdapter().getCount() == 3);
        assertShows(texts(pay), "充值星豆", "10星豆", "￥10.0");

        click(pay.findViewById(R.id.payment_btn));
        waitFor("no package", () -> texts(pay).contains("请选择套餐后再支付"));
        click(grid.getChildAt(1).findViewById(R.id.item_layout));
        type(pay, R.id.contact_edit, "");
        click(pay.findViewById(R.id.payment_btn));
        waitFor("no contact", () -> texts(pay).contains("请输入充值号码"));

        // An expired session: no order, the user is logged out and sent to login.
        server.expireAuth(PHONE);
        type(pay, R.id.contact_edit, PHONE);
        click(pay.findViewById(R.id.payment_btn));
        waitFor("refusal", () -> !GlobalParams.isLogin);
        confirmDialog("请重新登录后再尝试");
        assertEquals("RechargeStarBeanCombo", started(pay, LoginActivity.class).getIntent().getStringExtra("fromPage"));
        assertTrue(pay.isFinishing());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void bindingsRefuseWhatIsNotValid() throws Exception {
        logIn();
        BindCompanyActivity company = fromMore(R.id.bind_company_layout, BindCompanyActivity.class);
        type(company, R.id.phone_edit, "13700009999");
        click(company.findViewById(R.id.bind_btn));
        waitFor("refusal", () -> dialogTexts().contains("企业账号不存在"));
        assertEquals(android.view.View.GONE, company.findViewById(R.id.bind_tv).getVisibility());

        UserInfoActivity info = fromMore(R.id.user_login_layout, UserInfoActivity.class);
        BindEmailActivity email = open(info, info.findViewById(R.id.bing_email_layout), BindEmailActivity.class);
        type(email, R.id.email_edit, "hiker@mail");
        click(email.findViewById(R.id.send_active_btn));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());

        EmergencyContactActivity contacts = fromMore(R.id.emergency_contact_layout, EmergencyContactActivity.class);
        AddEmergencyContactActivity add = open(contacts, contacts.findViewById(R.id.add_contact_layout), AddEmergencyContactActivity.class);
        type(add, R.id.contact_name_edit, "欧阳振华救援队长");
        type(add, R.id.number_edit, "13800001234");
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("long name", () -> texts(add).contains("联系人名称不能超过6个汉字或12个字母"));
        type(add, R.id.contact_name_edit, "李明");
        type(add, R.id.number_edit, "0101234567");
        click(add.findViewById(R.id.confirm_add_btn));
        waitFor("landline", () -> texts(add).contains("联系人号码格式不对"));

        String account = server.user(PHONE);
        assertTrue(account, account.contains("\"emergencyContacts\":[]") && account.contains("\"userEntInfos\":[]"));
        assertTrue(server.mailsTo("hiker@mail").isEmpty());
    }
}
