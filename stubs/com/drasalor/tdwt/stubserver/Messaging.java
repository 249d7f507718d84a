/*
 * Stand-in for the app's cloud server, messaging part (see StubServer): the WebSocket at
 * /websocket.ws (login type 0 -> 1 or 6, heartbeat 999, send type 3 -> result 4 and delivery as
 * type 2, notices 5, forced logout 6, notification push 16), messages kept for accounts that were
 * not connected (api/chat/app/offlineMsg), system notifications, SOS and report-safe texts to the
 * contact, and the report-safe records.
 * Frames are the envelope {code, msg, type, content} that AppWebSocketAdapter.onTextMessage reads
 * with getString("content"): content goes out as a string holding the JSON, which that call
 * returns unchanged with any org.json.
 */
package com.drasalor.tdwt.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static com.drasalor.tdwt.stubserver.StubServer.Fail;
import static com.drasalor.tdwt.stubserver.StubServer.obj;
import static com.drasalor.tdwt.stubserver.StubServer.str;

final class Messaging {

    /** A message between addresses (phone or box card). */
    static final class Msg {
        String id, fromAddr, toAddr, content;
        int msgType;
        long time;
        JsonElement position;
        boolean delivered;
    }

    /** One WebSocket connection; phone is set once it has logged in. */
    final class Session extends WebSocketListener {
        WebSocket ws;
        String authCode, phone;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (Messaging.this) {
                ws = webSocket;
                sessions.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            receive(this, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone(this);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone(this);
        }
    }

    private final StubServer srv;
    private final List<Session> sessions = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>(); // newest first
    private final Map<String, Long> heartbeats = new HashMap<>();
    private final List<JsonObject> oks = new ArrayList<>();
    private int seq;

    Messaging(StubServer srv) {
        this.srv = srv;
    }

    WebSocketListener newSession() {
        return new Session();
    }

    private synchronized void gone(Session s) {
        sessions.remove(s);
    }

    private static void send(Session s, int type, int code, String msg, String content) {
        s.ws.send(obj("code", code, "msg", msg, "type", type, "content", content).toString());
    }

    // ---------------------------------------------------------------- frames from the app

    private synchronized void receive(Session s, String text) {
        JsonObject env;
        int type;
        JsonElement content;
        try {
            env = new JsonParser().parse(text).getAsJsonObject();
            type = env.get("type").getAsInt();
            content = env.get("content");
            if (content != null && content.isJsonPrimitive() && content.getAsString().trim().startsWith("{")) {
                content = new JsonParser().parse(content.getAsString());
            }
        } catch (RuntimeException e) {
            send(s, 5, 20001, "无效的请求", "");
            return;
        }
        switch (type) {
            case 0: { // login {source, authCode}
                String code = content != null && content.isJsonObject() ? str(content.getAsJsonObject(), "authCode") : "";
                String phone = srv.accounts.phoneOf(code);
                if (phone == null) {
                    s.phone = s.authCode = null;
                    send(s, 6, 10001, "授权错误", "");
                    return;
                }
                s.phone = phone;
                s.authCode = code;
                send(s, 1, 0, "成功", srv.accounts.userJson(phone, code));
                return;
            }
            case 999: // heartbeat "AppHeartbeat"
                if (s.phone != null) heartbeats.put(s.phone, System.currentTimeMillis());
                return;
            case 3:
                if (s.phone == null) {
                    send(s, 5, 10001, "请先登录", "");
                } else if (content == null || !content.isJsonObject()) {
                    send(s, 5, 20002, "请求参数错误", "");
                } else {
                    sendMessage(s, content.getAsJsonObject());
                }
                return;
            default:
                send(s, 5, 31001, "不支持该请求", "");
        }
    }

    /** Type 3 {tmpId, content, msgType, toAddr, position} -> type 4 {tmpId, msgId, sendState}. */
    private void sendMessage(Session s, JsonObject m) {
        String to = str(m, "toAddr"), text = str(m, "content");
        int msgType = m.has("msgType") ? m.get("msgType").getAsInt() : 0;
        String state, msgId = "", notice = null;
        if (to.isEmpty() || text.isEmpty()) {
            state = "Fail";
            notice = "收件人或内容为空";
        } else if (msgType == 2) { // MsgType.MSG_SMS
            state = "Fail";
            notice = "公网不可以发短信";
        } else if (msgType == 0 && !srv.accounts.charge(s.phone, 1, "发送终端消息")) { // MSG_USER_TERMINAL costs 1 bean
            state = "Fail";
            notice = "星豆不足，请充值";
        } else {
            Msg sent = deliver(srv.accounts.addressOf(s.phone), to, text, "Internet", m.get("position"), msgType);
            msgId = sent.id;
            state = sent.delivered ? "Successed" : "Sent";
        }
        JsonObject r = obj("tmpId", str(m, "tmpId"), "msgId", msgId, "sendState", state);
        send(s, 4, state.equals("Fail") ? 11001 : 0, state.equals("Fail") ? "请求出错" : "成功", r.toString());
        if (notice != null) send(s, 5, 11001, notice, "");
    }

    // ---------------------------------------------------------------- delivery and offline messages

    /** Sends type 2 to the connected owner of toAddr; otherwise the message waits as offline message. */
    synchronized Msg deliver(String from, String to, String text, String source, JsonElement position, int msgType) {
        Msg m = new Msg();
        m.id = "msg" + (++seq);
        m.fromAddr = from;
        m.toAddr = to;
        m.content = text;
        m.msgType = msgType;
        m.time = System.currentTimeMillis() / 1000 * 1000; // whole seconds, as the app's time texts
        m.position = position == null || position.isJsonNull() ? null : position;
        String owner = srv.accounts.ownerOf(to);
        JsonObject out = obj("time", m.time, "fromAddr", from, "toAddr", to, "source", source, "content", text, "position", m.position);
        for (Session s : new ArrayList<>(sessions)) {
            if (owner != null && owner.equals(s.phone)) {
                send(s, 2, 0, "成功", out.toString());
                m.delivered = true;
            }
        }
        messages.add(m);
        return m;
    }

    /** OfflineInfo list: messages to self that were not delivered live, within [start, end]. */
    synchronized String offline(String self, long start, long end) {
        if (self.isEmpty()) throw new Fail(400, "缺少参数: self");
        JsonArray a = new JsonArray();
        for (Msg m : messages) {
            if (!m.delivered && m.toAddr.equals(self) && m.time >= start && m.time <= end) a.add(offlineInfo(m));
        }
        return a.toString();
    }

    private static JsonObject offlineInfo(Msg m) {
        return obj("fromPhone", m.fromAddr, "toPhone", m.toAddr, "date", StubServer.timeText(m.time), "content", m.content,
                "position", m.position, "delivered", m.delivered, "msgType", m.msgType);
    }

    synchronized List<JsonObject> messagesTo(String addr) {
        List<JsonObject> list = new ArrayList<>();
        for (Msg m : messages) if (m.toAddr.equals(addr)) list.add(offlineInfo(m));
        return list;
    }

    // ---------------------------------------------------------------- notifications

    synchronized String pushNotification(String account, String type, String title, String content, String link) {
        JsonObject n = obj("id", "n" + (++seq), "account", account == null ? "All" : account, "type", type, "title", title,
                "content", content, "link", link, "time", StubServer.timeText(System.currentTimeMillis()));
        notifications.add(0, n);
        JsonArray push = new JsonArray();
        push.add(n);
        for (Session s : new ArrayList<>(sessions)) {
            if (s.phone != null && (account == null || account.equals(s.phone))) send(s, 16, 0, "成功", push.toString());
        }
        return str(n, "id");
    }

    /** {"items":[SystemNotification]} of the account and for everyone, newest first, paged. */
    synchronized String notifications(String phone, int page, int pageSize) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notifications) {
            String acc = str(n, "account");
            if (acc.equals("All") || acc.equals(phone)) mine.add(n);
        }
        JsonArray items = new JsonArray();
        int from = Math.max(0, (page - 1) * Math.max(1, pageSize));
        for (int i = from; i < mine.size() && i < from + Math.max(1, pageSize); i++) items.add(mine.get(i));
        return obj("items", items, "total", mine.size()).toString();
    }

    // ---------------------------------------------------------------- sessions

    /** Sends type 6 to sessions whose auth code no longer works (new login elsewhere, logout, expiry). */
    synchronized void dropStaleSessions() {
        for (Session s : new ArrayList<>(sessions)) {
            if (s.phone != null && srv.accounts.phoneOf(s.authCode) == null) {
                send(s, 6, 10001, "登录已失效，请重新登录", "");
                s.phone = s.authCode = null;
            }
        }
    }

    synchronized void forceLogout(String phone, String why) {
        for (Session s : new ArrayList<>(sessions)) {
            if (phone.equals(s.phone)) {
                send(s, 6, 10001, why, "");
                s.phone = s.authCode = null;
            }
        }
    }

    synchronized boolean isOnline(String phone) {
        for (Session s : sessions) if (phone.equals(s.phone)) return true;
        return false;
    }

    synchronized long lastHeartbeat(String phone) {
        Long t = heartbeats.get(phone);
        return t == null ? 0L : t;
    }

    synchronized void closeAll() {
        for (Session s : new ArrayList<>(sessions)) s.ws.close(1001, "server shutdown");
        sessions.clear();
    }

    // ---------------------------------------------------------------- SOS and report safe

    /** Texts the contact toPhone about an SOS (sos) or report-safe body; keeps a report-safe one. */
    void report(boolean isSos, JsonObject info) {
        String addr = str(info, "addr"), to = str(info, "toPhone");
        if (addr.isEmpty() || to.isEmpty()) throw new Fail(400, "缺少终端号或联系人");
        if (!isSos) {
            synchronized (this) {
                oks.add(info);
            }
        }
        srv.accounts.send(to, false, "【天地卫通】" + addr + (isSos ? "发出求救（人数" + info.get("number") + "，状态"
                + info.get("statusType") + "，健康" + info.get("healthType") + "）" : "报平安") + where(info));
    }

    private static String where(JsonObject info) {
        JsonElement p = info.get("position");
        if (p == null || !p.isJsonObject()) return "";
        JsonObject o = p.getAsJsonObject();
        return "，位置 " + o.get("latitude") + "," + o.get("longitude");
    }

    synchronized List<JsonObject> okReports() {
        return new ArrayList<>(oks);
    }
}
