/*
 * Stand-in for the app's cloud server, accounts part (see StubServer): SMS codes it issues per
 * phone and purpose, registration, password and SMS login with auth codes, password reset, user
 * info, bindings (terminal, WeChat, Weibo, e-mail with activation mail, company, emergency
 * contact), star beans and the month package, the price catalogue, orders that stay UNPAID and
 * recharge records. Passwords are the app's uppercase MD5 hex digest (CharsetUtils.md5).
 */
package com.drasalor.tdwt.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.drasalor.tdwt.util.CharsetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static com.drasalor.tdwt.stubserver.StubServer.Fail;
import static com.drasalor.tdwt.stubserver.StubServer.obj;

final class Accounts {

    static final long CODE_TTL = 5 * 60 * 1000L;
    static final long AUTH_TTL = 30L * 24 * 3600 * 1000L;
    static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID", WX_MCH_ID = "YOUR_WECHAT_MCH_ID",
            WX_API_KEY = "YOUR_WECHAT_API_KEY", ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    /** Price list data (TdwtService): name, remark, serviceType, startBeans, keyWord. */
    static final JsonArray SERVICES = new JsonParser().parse("["
            + svc("接收北斗短报文", "接收北斗卫星通讯信息", "免费", 0, "") + "," + svc("紧急SOS", "发送SOS信息给紧急联系人", "免费", 0, "") + ","
            + svc("北斗终端发送给北斗终端", "北斗终端相互发送", "免费", 0, "") + "," + svc("一键OK报平安", "发送报平安信息给紧急联系人", "免费", 0, "") + ","
            + svc("手机回复到卫星终端", "手机发送信息到卫星终端", "APP端收费", 1, "") + "," + svc("卫星获取留言信息", "终端获取留言/离线消息", "APP端收费", 2, "") + ","
            + svc("终端发送到邮箱", "北斗网下发邮件", "APP端收费", 1, "") + "," + svc("终端发送到微博", "北斗网下发微博", "APP端收费", 1, "") + ","
            + svc("终端发送短信到手机", "北斗网发送手机短信到国内任意手机", "APP端独立收费", 2, "") + ","
            + svc("卫星获取天气预报", "北斗网下获取天气预报", "APP端独立收费", 2, "开发中") + "]").getAsJsonArray();
    /** MonthCombo: id, name, months, price. */
    static final JsonArray MONTH_COMBOS = new JsonParser().parse("["
            + "{\"id\":\"m1\",\"name\":\"1个月\",\"months\":1,\"price\":45.0,\"isCheck\":false},"
            + "{\"id\":\"m3\",\"name\":\"3个月\",\"months\":3,\"price\":110.0,\"isCheck\":false},"
            + "{\"id\":\"m6\",\"name\":\"6个月\",\"months\":6,\"price\":200.0,\"isCheck\":false},"
            + "{\"id\":\"m12\",\"name\":\"12个月\",\"months\":12,\"price\":350.0,\"isCheck\":false}]").getAsJsonArray();
    /** StarBeanCombo: id, starBean, price. */
    static final JsonArray STAR_COMBOS = new JsonParser().parse("["
            + "{\"id\":\"s10\",\"starBean\":10,\"price\":10.0,\"isCheck\":false},"
            + "{\"id\":\"s50\",\"starBean\":50,\"price\":48.0,\"isCheck\":false},"
            + "{\"id\":\"s100\",\"starBean\":100,\"price\":90.0,\"isCheck\":false}]").getAsJsonArray();

    private static String svc(String name, String remark, String type, int beans, String keyWord) {
        return "{\"name\":\"" + name + "\",\"remark\":\"" + remark + "\",\"serviceType\":\"" + type
                + "\",\"startBeans\":" + beans + ",\"keyWord\":\"" + keyWord + "\"}";
    }

    static final class User {
        String phone, password, name, terminalAddr, email, openid, weiboToken, entPhone;
        String contactName, contactPhone, contactTime;
        int starBeans;
        long serviceEnd;
    }

    /** An SMS code (value = code, time = issued) or an auth code's account (value = phone, time = expiry). */
    private static final class Ticket {
        final String value;
        final long time;

        Ticket(String value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    private final StubServer srv;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Ticket> codes = new HashMap<>();          // purpose:phone -> code
    private final Map<String, String> lastCode = new HashMap<>();       // phone -> last code sent
    private final Map<String, Ticket> auths = new HashMap<>();          // auth code -> account
    private final Map<String, List<String>> outbox = new HashMap<>();   // sms:phone / mail:address -> texts
    private final Map<String, String[]> activations = new HashMap<>(); // token -> {phone, email}
    private final Map<String, String> enterprises = new LinkedHashMap<>(); // phone -> platform name
    private final Map<String, List<JsonObject>> beanRecords = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();

    Accounts(StubServer srv) {
        this.srv = srv;
    }

    // ---------------------------------------------------------------- codes and login

    synchronized void issueCode(String phone, String purpose) {
        if (!MOBILE.matcher(phone).matches()) throw new Fail(400, "手机号码格式不对");
        boolean exists = users.containsKey(phone);
        if (purpose.equals("register") && exists) throw new Fail(400, "该手机号已注册");
        if (!purpose.equals("register") && !exists) throw new Fail(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, new Ticket(code, System.currentTimeMillis()));
        lastCode.put(phone, code);
        send(phone, false, "【天地卫通】您的验证码是" + code + "，5分钟内有效。");
    }

    /** Checks and consumes the code of phone for purpose. */
    private void useCode(String phone, String purpose, String code) {
        Ticket c = codes.get(purpose + ":" + phone);
        if (c == null || System.currentTimeMillis() - c.time > CODE_TTL || !c.value.equals(code)) {
            throw new Fail(400, "验证码错误或已过期");
        }
        codes.remove(purpose + ":" + phone);
    }

    synchronized void register(String phone, String password, String code) {
        if (!MOBILE.matcher(phone).matches()) throw new Fail(400, "手机号码格式不对");
        if (users.containsKey(phone)) throw new Fail(400, "该手机号已注册");
        useCode(phone, "register", code);
        User u = new User();
        u.phone = phone;
        u.name = phone;
        u.password = password.toUpperCase();
        users.put(phone, u);
    }

    synchronized void resetPassword(String phone, String password, String code) {
        User u = users.get(phone);
        if (u == null) throw new Fail(400, "该手机号未注册");
        useCode(phone, "findPsw", code);
        u.password = password.toUpperCase();
    }

    /** Password login: a fresh auth code; the account's older codes stop working (one session). */
    synchronized String login(String phone, String password) {
        User u = users.get(phone);
        if (u == null || !u.password.equalsIgnoreCase(password)) throw new Fail(400, "账号或密码错误");
        return toJson(u, newAuth(phone)).toString();
    }

    synchronized String smsLogin(String phone, String code) {
        if (!users.containsKey(phone)) throw new Fail(400, "该手机号未注册");
        useCode(phone, "smsLogin", code);
        return toJson(users.get(phone), newAuth(phone)).toString();
    }

    private String newAuth(String phone) {
        dropAuth(phone);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String code = CharsetUtils.toHexString(b);
        auths.put(code, new Ticket(phone, System.currentTimeMillis() + AUTH_TTL));
        return code;
    }

    synchronized void dropAuth(String phone) {
        auths.values().removeIf(a -> a.value.equals(phone));
    }

    /** The account of a valid auth code, or null. */
    synchronized String phoneOf(String authCode) {
        Ticket a = authCode == null ? null : auths.get(authCode);
        if (a != null && a.time < System.currentTimeMillis()) {
            auths.remove(authCode);
            a = null;
        }
        return a == null ? null : a.value;
    }

    /** The account of a valid auth code; otherwise 401. */
    synchronized User user(String authCode) {
        String phone = phoneOf(authCode);
        if (phone == null) throw new Fail(401, "登录已失效，请重新登录");
        return users.get(phone);
    }

    synchronized User requireUser(String phone) {
        User u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no account " + phone);
        return u;
    }

    synchronized String info(String authCode) {
        return toJson(user(authCode), authCode).toString();
    }

    synchronized void logout(String authCode) {
        user(authCode);
        auths.remove(authCode);
    }

    /** The account whose phone or bound terminal card is addr, or null. */
    synchronized String ownerOf(String addr) {
        if (users.containsKey(addr)) return addr;
        for (User u : users.values()) {
            if (addr.equals(u.terminalAddr)) return u.phone;
        }
        return null;
    }

    /** The address an account sends from: its terminal card when bound, else its phone. */
    synchronized String addressOf(String phone) {
        User u = users.get(phone);
        return u.terminalAddr != null ? u.terminalAddr : u.phone;
    }

    synchronized String userJson(String phone, String authCode) {
        User u = users.get(phone);
        return u == null ? null : toJson(u, authCode).toString();
    }

    /** User JSON as the app reads it (entity/User). */
    private JsonObject toJson(User u, String authCode) {
        JsonArray contacts = new JsonArray(), ents = new JsonArray();
        if (u.contactPhone != null) contacts.add(obj("name", u.contactName, "phone", u.contactPhone, "time", u.contactTime));
        if (u.entPhone != null) ents.add(entInfo(u.entPhone));
        return obj("account", u.phone, "authCode", authCode, "name", u.name, "terminalAddr", u.terminalAddr,
                "starBeans", u.starBeans, "bdServiceEndTime", u.serviceEnd, "bindWechat", u.openid != null,
                "bindMicroblog", u.weiboToken != null, "email", u.email, "numOfInvite", 0, "inviteAward", 0,
                "emergencyContacts", contacts, "userEntInfos", ents);
    }

    // ---------------------------------------------------------------- bindings

    /** Binds the box card to the account; a card is bound to one account, the last binder. */
    synchronized void bindTerminal(String authCode, String addr) {
        User u = user(authCode);
        if (!addr.matches("\\d{1,12}")) throw new Fail(400, "终端号不正确");
        for (User other : users.values()) {
            if (addr.equals(other.terminalAddr)) other.terminalAddr = null;
        }
        u.terminalAddr = addr;
    }

    synchronized void bindWechat(String authCode, String openid) {
        User u = user(authCode);
        for (User other : users.values()) {
            if (other != u && openid.equals(other.openid)) throw new Fail(400, "该微信已绑定其他账号");
        }
        u.openid = openid;
    }

    synchronized void unbindWechat(String authCode) {
        User u = user(authCode);
        if (u.openid == null) throw new Fail(400, "未绑定微信");
        u.openid = null;
    }

    /** Stores the Weibo access token; an empty token unbinds. */
    synchronized void setWeiboToken(String authCode, String token) {
        user(authCode).weiboToken = token.isEmpty() ? null : token;
    }

    /** Sends an activation mail; the address is bound when its link is opened. */
    synchronized void bindEmail(String authCode, String email) {
        User u = user(authCode);
        if (!EMAIL.matcher(email).matches()) throw new Fail(400, "邮箱格式不正确");
        for (User other : users.values()) {
            if (other != u && email.equalsIgnoreCase(other.email)) throw new Fail(400, "该邮箱已被其他账号绑定");
        }
        byte[] b = new byte[12];
        random.nextBytes(b);
        String token = CharsetUtils.toHexString(b);
        activations.put(token, new String[]{u.phone, email});
        send(email.toLowerCase(), true, "天地卫通邮箱绑定：请打开以下链接完成激活 " + srv.url() + "/api/email/activate?token=" + token);
    }

    synchronized String activateEmail(String token) {
        String[] a = activations.remove(token);
        if (a == null) throw new Fail(400, "激活链接无效或已使用");
        User u = users.get(a[0]);
        for (User other : users.values()) {
            if (other != u && a[1].equalsIgnoreCase(other.email)) throw new Fail(400, "该邮箱已被其他账号绑定");
        }
        u.email = a[1];
        return "邮箱 " + a[1] + " 绑定成功";
    }

    synchronized String bindEnterprise(String authCode, String entPhone) {
        User u = user(authCode);
        if (!enterprises.containsKey(entPhone)) throw new Fail(400, "企业账号不存在");
        if (u.entPhone != null) throw new Fail(400, "已绑定企业账号，请先解绑");
        u.entPhone = entPhone;
        return entInfo(entPhone).toString();
    }

    synchronized void unbindEnterprise(String authCode, String entPhone) {
        User u = user(authCode);
        if (u.entPhone == null || !u.entPhone.equals(entPhone)) throw new Fail(400, "未绑定该企业账号");
        u.entPhone = null;
    }

    private JsonObject entInfo(String entPhone) {
        return obj("platformName", enterprises.get(entPhone), "phone", entPhone);
    }

    /** Sets the one emergency contact; empty name and phone delete it. */
    synchronized void bindContact(String authCode, String name, String phone) {
        User u = user(authCode);
        if (name.isEmpty() && phone.isEmpty()) {
            u.contactName = u.contactPhone = u.contactTime = null;
            return;
        }
        if (name.isEmpty()) throw new Fail(400, "请输入联系人姓名");
        if (!MOBILE.matcher(phone).matches()) throw new Fail(400, "联系人号码格式不对");
        u.contactName = name;
        u.contactPhone = phone;
        u.contactTime = StubServer.timeText(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- beans, orders, records

    synchronized void setStarBeans(String phone, int beans) {
        User u = requireUser(phone);
        beanRecord(phone, "系统调整", beans - u.starBeans);
        u.starBeans = beans;
    }

    synchronized void setServiceEndTime(String phone, long end) {
        requireUser(phone).serviceEnd = end;
    }

    /** Charges a paid service: free while the month package runs, else beans; false when short. */
    synchronized boolean charge(String phone, int beans, String what) {
        User u = users.get(phone);
        if (u.serviceEnd > System.currentTimeMillis()) return true;
        if (u.starBeans < beans) return false;
        u.starBeans -= beans;
        beanRecord(phone, what, -beans);
        return true;
    }

    private void beanRecord(String phone, String type, int total) {
        JsonObject r = obj("recordTypeValue", type, "time", StubServer.timeText(System.currentTimeMillis()), "total", total);
        List<JsonObject> list = beanRecords.get(phone);
        if (list == null) beanRecords.put(phone, list = new ArrayList<>());
        list.add(0, r);
    }

    synchronized String beanRecords(String authCode) {
        JsonArray a = new JsonArray();
        List<JsonObject> list = beanRecords.get(user(authCode).phone);
        if (list != null) for (JsonObject r : list) a.add(r);
        return a.toString();
    }

    /** Month package recharges: paid month orders only (none can be paid here). */
    synchronized String comboRecords(String authCode) {
        String phone = user(authCode).phone;
        JsonArray a = new JsonArray();
        for (JsonObject o : orders) {
            if (phone.equals(StubServer.str(o, "account")) && "month".equals(StubServer.str(o, "kind"))
                    && "PAID".equals(StubServer.str(o, "status"))) {
                a.add(o);
            }
        }
        return a.toString();
    }

    /**
     * Creates an UNPAID order and returns the text the app hands to the pay SDK: for WX the JSON
     * of the app-pay request (signed the WeChat way with the placeholder API key), for ALIPAY the
     * order string (unsigned: no merchant key exists here). No payment can complete here.
     */
    synchronized String order(String authCode, String kind, String comboId, String contact, String payType) {
        User u = user(authCode);
        JsonObject combo = null;
        for (com.google.gson.JsonElement e : kind.equals("month") ? MONTH_COMBOS : STAR_COMBOS) {
            if (comboId.equals(StubServer.str(e.getAsJsonObject(), "id"))) combo = e.getAsJsonObject();
        }
        if (combo == null) throw new Fail(400, "套餐不存在");
        if (!payType.equals("WX") && !payType.equals("ALIPAY")) throw new Fail(400, "不支持的支付方式");
        if (!contact.isEmpty() && !MOBILE.matcher(contact).matches()) throw new Fail(400, "联系电话格式不对");
        long now = System.currentTimeMillis();
        String tradeNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(now))
                + String.format("%06d", random.nextInt(1000000));
        String amount = String.format("%.2f", combo.get("price").getAsDouble()), name = StubServer.str(combo, "name");
        orders.add(obj("outTradeNo", tradeNo, "account", u.phone, "kind", kind, "comboId", comboId, "name", name,
                "amount", amount, "payType", payType, "contact", contact, "status", "UNPAID", "time", StubServer.timeText(now)));
        String subject = kind.equals("month") ? "包月套餐" + name
                : "星豆充值" + combo.get("starBean").getAsInt() + "个";
        if (payType.equals("WX")) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            String nonce = CharsetUtils.toHexString(b), stamp = String.valueOf(now / 1000);
            // signed as WeChat app pay does: MD5 of the fields in ASCII order plus the API key
            String sign = CharsetUtils.md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + WX_MCH_ID + "&prepayid=wx" + tradeNo + "&timestamp=" + stamp + "&key=" + WX_API_KEY, "UTF-8");
            // Here prepayid is made from the trade number, while in WeChat app pay it is the
            // prepay id that WeChat's unified order API returns, so the WeChat SDK would not take
            // this one for a real payment.
            return obj("appid", WX_APP_ID, "partnerid", WX_MCH_ID, "prepayid", "wx" + tradeNo, "noncestr", nonce,
                    "timestamp", stamp, "sign", sign).toString();
        }
        JsonObject biz = obj("out_trade_no", tradeNo, "total_amount", amount, "subject", subject, "product_code", "QUICK_MSECURITY_PAY");
        return "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz.toString()) + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&timestamp=" + enc(StubServer.timeText(now)) + "&version=1.0";
    }

    synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : orders) copy.add(o.deepCopy());
        return copy;
    }

    // ---------------------------------------------------------------- outboxes and test data

    /** Records an SMS to a phone, or (mail) a mail to an address. */
    synchronized void send(String to, boolean mail, String text) {
        String key = (mail ? "mail:" : "sms:") + to;
        List<String> list = outbox.get(key);
        if (list == null) outbox.put(key, list = new ArrayList<>());
        list.add(text);
    }

    synchronized List<String> outbox(String to, boolean mail) {
        List<String> list = outbox.get((mail ? "mail:" : "sms:") + to);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    synchronized String lastSmsCode(String phone) {
        return lastCode.get(phone);
    }

    synchronized void addEnterprise(String phone, String platformName) {
        enterprises.put(phone, platformName);
    }

    // ---------------------------------------------------------------- util

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
