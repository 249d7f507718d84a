/*
 * Stand-in for the app's cloud server (the HTTP API of every placeholder host in the code, the
 * WebSocket ws://messaging.example/websocket.ws and the map tile hosts), which is not part of this
 * project and cannot be reached: one okhttp MockWebServer on one loopback port, with in-memory
 * state and the rules its endpoints imply. Requests are routed by path only; the app sends every
 * host to this server (MainApp.serverUrl, system property tdwt.server).
 * Replies follow base/HttpClient: 200 with a body (or empty = "200"), 400/404 {"message":...},
 * 401 {"message":...} for a missing, unknown or expired auth code.
 * Tests: new StubServer().start(); url(); the public hook methods below; shutdown().
 * Alone: java ... com.drasalor.tdwt.stubserver.StubServer [port] (default 8899).
 */
package com.drasalor.tdwt.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.drasalor.tdwt.util.AesUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StubServer {

    /** Key and IV of the encryptStr bodies and the box list (BoxInfoPresenter, TrailPresenter, MainActivity). */
    static final String KEY = "AES_KEY_PLACEHOLDER", IV = "AES_IV_PLACEHOLDER";
    /** Key and IV of api/bdbox/del (BoxInfoActivity.deleteBoxRecord). */
    static final String DEL_KEY = "YOUR_AES_KEY", DEL_IV = "YOUR_AES_IV";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Accounts accounts = new Accounts(this);
    final Messaging messaging = new Messaging(this);
    final GeoData geo = new GeoData(this);
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer web = new MockWebServer();
    private String base;

    /** An error reply: HTTP status and the message the app shows (ReponseBody.message). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ------------------------------------------------------------------ lifecycle

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println(server.url());
    }

    /** Starts on a free loopback port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        }); // routes by path only, whatever host the app wrote
        QUIET.setLevel(Level.WARNING); // MockWebServer logs every request at INFO
        InetAddress loopback = InetAddress.getLoopbackAddress();
        web.start(loopback, port);
        base = "http://" + loopback.getHostAddress() + ":" + web.getPort();
        return this;
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8899 (the tdwt.server setting). */
    public String url() {
        return base;
    }

    public void shutdown() throws IOException {
        messaging.closeAll();
        web.shutdown();
    }

    // ------------------------------------------------------------------ test hooks

    /** The last SMS code sent to phone for any purpose (register, findPsw, smsLogin), or null. */
    public String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    /** Every SMS text sent to phone (codes, SOS and report-safe notices), oldest first. */
    public List<String> smsTo(String phone) {
        return accounts.outbox(phone, false);
    }

    /** Every mail sent to address (e-mail binding activation with its link), oldest first. */
    private List<String> mailsTo(String address) {
        return accounts.outbox(address.toLowerCase(), true);
    }

    /** The activation link of the last binding mail to address (GET it to bind), or null. */
    public String lastActivationLink(String address) {
        List<String> mails = mailsTo(address);
        return mails.isEmpty() ? null : mails.get(mails.size() - 1).replaceAll("^.*?(http\\S+).*$", "$1");
    }

    /** Sets the star bean balance of an account (the only way beans are granted here). */
    public void setStarBeans(String phone, int beans) {
        accounts.setStarBeans(phone, beans);
    }

    /** Sets the month package end (ms since the epoch; 0 = none) of an account. */
    public void setServiceEndTime(String phone, long endMillis) {
        accounts.setServiceEndTime(phone, endMillis);
    }

    /** The account as User JSON without auth code, or null when phone has none. */
    public String user(String phone) {
        return accounts.userJson(phone, null);
    }

    /** Makes the account's auth codes expire (HTTP 401, WebSocket login type 6). */
    public void expireAuth(String phone) {
        accounts.dropAuth(phone);
    }

    /** Registers a company account users can bind (User/ent/bind). */
    public void addEnterprise(String phone, String platformName) {
        accounts.addEnterprise(phone, platformName);
    }

    /** Orders {outTradeNo, account, kind, comboId, name, amount, payType, contact, status, time}. */
    public List<JsonObject> orders() {
        return accounts.orders();
    }

    /** Registers a box in the platform's box list (api/bdbox/getAll). */
    public void addBox(String boxid, String card, String blePsw) {
        geo.addBox(boxid, card, blePsw);
    }

    /** Records a box position, as the box's reports reach the server. */
    public void addPosition(String addr, double latitude, double longitude, double altitude, long timeMillis) {
        geo.addPosition(addr, latitude, longitude, altitude, timeMillis);
    }

    /** Adds a track ([longitude, latitude] points) to an account; returns its share code. */
    public String addTrack(String phone, String name, double[]... points) {
        return geo.addTrack(accounts.requireUser(phone), name, points);
    }

    /** Pushes a notification (account null = everyone), also as WebSocket type 16; returns its id. */
    public String pushNotification(String account, String type, String title, String content, String link) {
        return messaging.pushNotification(account, type, title, content, link);
    }

    /** Type 2 to the connected owner (phone or card) of toAddr, else kept offline; true when live. */
    public boolean deliverMessage(String fromAddr, String toAddr, String content, String source) {
        return messaging.deliver(fromAddr, toAddr, content, source, null, 0).delivered;
    }

    /** Every message to addr (WebSocket sends, deliveries) as OfflineInfo JSON plus delivered, msgType. */
    public List<JsonObject> messagesTo(String addr) {
        return messaging.messagesTo(addr);
    }

    /** Sends type 6 to the account's WebSockets and invalidates its auth codes. */
    public void forceLogout(String phone) {
        accounts.dropAuth(phone);
        messaging.forceLogout(phone, "账号已被强制下线");
    }

    /** Time (ms) of the account's last WebSocket heartbeat, 0 if none. */
    public long lastHeartbeat(String phone) {
        return messaging.lastHeartbeat(phone);
    }

    public boolean isOnline(String phone) {
        return messaging.isOnline(phone);
    }

    /** Decrypted api/ok/send bodies (ReportPaceInfo JSON), oldest first. */
    public List<JsonObject> okMessages() {
        return messaging.okReports();
    }

    // ------------------------------------------------------------------ routing

    /** One HTTP request: method, decoded path, query + form/JSON parameters, auth header. */
    static final class Req {
        final String method, path, auth;
        final Map<String, String> params = new HashMap<>();

        Req(RecordedRequest r) {
            method = r.getMethod();
            String target = r.getPath() == null ? "/" : r.getPath();
            int q = target.indexOf('?');
            path = decode(q < 0 ? target : target.substring(0, q));
            if (q >= 0) {
                parseForm(target.substring(q + 1));
            }
            String body = r.getBody() == null ? "" : r.getBody().readUtf8();
            String type = r.getHeader("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(body);
            }
            auth = r.getHeader("Authorization");
        }

        private void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** A parameter, trimmed; "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** A required parameter; missing or empty gives 400. */
        String need(String name) {
            String v = p(name);
            if (v.isEmpty()) throw new Fail(400, "缺少参数: " + name);
            return v;
        }

        int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    MockResponse handle(RecordedRequest r) {
        try {
            Req req = new Req(r);
            if (req.path.equals("/websocket.ws")) {
                return new MockResponse().withWebSocketUpgrade(messaging.newSession());
            }
            return route(req);
        } catch (Fail f) {
            return json(f.status, obj("message", f.getMessage()).toString());
        } catch (RuntimeException e) {
            return json(500, obj("message", "服务器错误: " + e).toString());
        }
    }

    private MockResponse route(Req q) {
        String path = q.path;
        if (path.startsWith("/User/") || path.startsWith("/wx/api/app/") || path.equals("/api/sina/accessToken/add")
                || path.equals("/api/email/bind")) {
            accounts.user(q.auth); // 401 comes before any parameter check
        }
        switch (path) {
            // ---- account
            case "/sms/validCode/register":
                accounts.issueCode(q.need("phone"), "register");
                return empty();
            case "/sms/validCode/findPsw":
                accounts.issueCode(q.need("phone"), "findPsw");
                return empty();
            case "/user/smsLoginCode":
                accounts.issueCode(q.need("phone"), "smsLogin");
                return empty();
            case "/register":
                accounts.register(q.need("phone"), q.need("password"), q.need("code"));
                return empty();
            case "/findPsw":
                accounts.resetPassword(q.need("phone"), q.need("password"), q.need("code"));
                return empty();
            case "/login": {
                String json = accounts.login(q.need("phone"), q.need("password"));
                messaging.dropStaleSessions();
                return ok(json);
            }
            case "/": {
                String json = accounts.smsLogin(q.need("phone"), q.need("code"));
                messaging.dropStaleSessions();
                return ok(json);
            }
            case "/User/info":
                return ok(accounts.info(q.auth));
            case "/User/logout":
                accounts.logout(q.auth);
                messaging.dropStaleSessions();
                return empty();
            case "/User/bindTerminal":
                accounts.bindTerminal(q.auth, q.need("addr"));
                return empty();
            case "/wx/api/app/bind":
                accounts.bindWechat(q.auth, q.need("openid"));
                return empty();
            case "/wx/api/app/unbind":
                accounts.unbindWechat(q.auth);
                return empty();
            case "/api/sina/accessToken/add":
                accounts.setWeiboToken(q.auth, q.p("accessToken"));
                return empty();
            case "/api/email/bind":
                accounts.bindEmail(q.auth, q.need("email"));
                return empty();
            case "/api/email/activate":
                return html("<p>" + accounts.activateEmail(q.need("token")) + "</p>");
            case "/User/ent/bind":
                return ok(accounts.bindEnterprise(q.auth, q.need("phone")));
            case "/User/ent/unbind":
                accounts.unbindEnterprise(q.auth, q.need("phone"));
                return empty();
            case "/User/bindContacts":
                accounts.bindContact(q.auth, q.p("name"), q.p("phone"));
                return empty();
            // ---- prices, orders, records
            case "/bdService/getAll":
                return ok(Accounts.SERVICES.toString());
            case "/combo/getAppMonthCombo":
                return ok(Accounts.MONTH_COMBOS.toString());
            case "/combo/getAppStarCombo":
                return ok(Accounts.STAR_COMBOS.toString());
            case "/User/order/app/buy/month":
            case "/User/order/app/buy/starbean":
                return ok(GSON.toJson(accounts.order(q.auth, path.endsWith("month") ? "month" : "starbean",
                        q.need("comboId"), q.p("contact"), q.need("payType"))));
            case "/User/records/combo":
                return ok(accounts.comboRecords(q.auth));
            case "/User/records/startBean":
                return ok(accounts.beanRecords(q.auth));
            // ---- tracks
            case "/User/tracks":
                if (q.method.equals("POST")) {
                    return ok(geo.createTrack(accounts.user(q.auth), q.p("name"), q.p("points")));
                }
                return ok(geo.listTracks(accounts.user(q.auth)));
            case "/User/tracks/code":
                return ok(geo.redeemTrack(accounts.user(q.auth), q.need("code")));
            // ---- messages, notifications, SOS and OK
            case "/User/notifications":
                return ok(messaging.notifications(accounts.user(q.auth).phone, q.intParam("page", 1), q.intParam("pageSize", 20)));
            case "/api/chat/app/offlineMsg": {
                JsonObject p = decrypt(q.need("encryptStr"), KEY, IV);
                return ok(messaging.offline(str(p, "self"), time(str(p, "startTime"), 0L), time(str(p, "endTime"), Long.MAX_VALUE)));
            }
            case "/api/sos/send":
            case "/api/ok/send":
                messaging.report(path.equals("/api/sos/send"), decrypt(q.need("encryptStr"), KEY, IV));
                return empty();
            // ---- positions, live location, boxes
            case "/api/position/get": {
                JsonObject p = decrypt(q.need("encryptStr"), KEY, IV);
                return ok(geo.trail(str(p, "addr"), time(str(p, "startTime"), 0L), time(str(p, "endTime"), Long.MAX_VALUE)));
            }
            case "/api/loclive/shortlink":
                return ok(GSON.toJson(base + geo.shortLink(q.need("cardNo"))));
            case "/api/bdbox/getAll":
                return ok(GSON.toJson(AesUtils.encrypt(geo.boxList(), KEY, IV)));
            case "/api/bdbox/del":
                geo.deleteBox(decryptText(q.need("encryptContet"), DEL_KEY, DEL_IV));
                return empty();
            // ---- map tiles (MapType): autonavi style
            case "/appmaptile":
                return tile(q.p("x"), q.p("y"), q.p("z"), 0xFF2E5A3A);
            default:
                break;
        }
        if (path.startsWith("/User/tracks/") && q.method.equals("DELETE")) {
            geo.deleteTrack(accounts.user(q.auth), path.substring("/User/tracks/".length()));
            return empty();
        }
        if (path.startsWith("/map/getMap/")) { // chinaports style /map/getMap/x/y/z
            String[] xyz = path.substring("/map/getMap/".length()).split("/");
            if (xyz.length == 3) return tile(xyz[0], xyz[1], xyz[2], 0xFF9CC3E6);
        }
        if (path.startsWith("/l/")) {
            return html(geo.livePage(path.substring(3)));
        }
        throw new Fail(404, "Not found: " + path);
    }

    // ------------------------------------------------------------------ helpers

    static MockResponse ok(String json) {
        return json(200, json);
    }

    static MockResponse json(int status, String json) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
    }

    static MockResponse empty() {
        return new MockResponse().setResponseCode(200);
    }

    static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Decrypts a Base64 AES text with the app's own AesUtils; a bad one gives 400. */
    static String decryptText(String cipher, String key, String iv) {
        String plain = null;
        try {
            plain = AesUtils.decrypt(cipher.replace(' ', '+'), key, iv);
        } catch (Throwable e) {
            // AesUtils logs through android.util.Log, which needs Robolectric; outside it a failure lands here
        }
        if (plain == null) throw new Fail(400, "参数解密失败");
        return plain;
    }

    static JsonObject decrypt(String cipher, String key, String iv) {
        try {
            return new JsonParser().parse(decryptText(cipher, key, iv)).getAsJsonObject();
        } catch (Fail f) {
            throw f;
        } catch (RuntimeException e) {
            throw new Fail(400, "参数格式错误");
        }
    }

    /** A JSON object from name/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... nameValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            String k = (String) nameValues[i];
            Object v = nameValues[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The app's time text "yyyy-MM-dd HH:mm:ss" (or ms digits) to ms; empty gives dflt. */
    static long time(String text, long dflt) {
        if (text == null || text.isEmpty()) return dflt;
        if (text.matches("\\d{10,}")) return Long.parseLong(text);
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new Fail(400, "时间格式错误: " + text);
        }
    }

    static String timeText(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ------------------------------------------------------------------ tiles

    private final Map<Integer, byte[]> tiles = new HashMap<>();

    /** A 256x256 solid PNG for tile x/y at zoom z; coordinates outside the zoom level give 404. */
    private MockResponse tile(String xs, String ys, String zs, int rgb) {
        int x, y, z;
        try {
            x = Integer.parseInt(xs);
            y = Integer.parseInt(ys);
            z = Integer.parseInt(zs);
        } catch (NumberFormatException e) {
            throw new Fail(404, "tile not found");
        }
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) throw new Fail(404, "tile not found");
        synchronized (tiles) {
            // Every tile in range gets the same one-colour image for its style, unlike real map
            // tile servers, which return map imagery for each x/y/z. Here the coordinates only
            // decide between this image and a 404.
            if (!tiles.containsKey(rgb)) tiles.put(rgb, solidPng(256, rgb));
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(tiles.get(rgb)));
        }
    }

    /** PNG of one colour: 8-bit RGB rows (filter 0), zlib-compressed, no AWT needed. */
    static byte[] solidPng(int size, int rgb) {
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int i = 0; i < rows.length; i++) {
            int col = i % (1 + size * 3);
            rows[i] = col == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((col - 1) % 3)));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        Buffer idat = new Buffer();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) idat.write(chunk, 0, deflater.deflate(chunk));
        Buffer png = new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", new Buffer().writeInt(size).writeInt(size).write(new byte[]{8, 2, 0, 0, 0}).readByteArray());
        pngChunk(png, "IDAT", idat.readByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.readByteArray();
    }

    private static void pngChunk(Buffer png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeInt(data.length).writeUtf8(type).write(data).writeInt((int) crc.getValue());
    }
}
