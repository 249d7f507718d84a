/*
 * Stand-in for the app's cloud server, location part (see StubServer): box positions
 * (api/position/get), live-location short links served as small pages on this server, the
 * platform's box list with BLE passwords (api/bdbox/getAll, api/bdbox/del) and the users' tracks
 * with share codes (User/tracks...).
 */
package com.drasalor.tdwt.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.drasalor.tdwt.stubserver.StubServer.Fail;
import static com.drasalor.tdwt.stubserver.StubServer.obj;
import static com.drasalor.tdwt.stubserver.StubServer.str;

final class GeoData {

    private static final class Track {
        String id, owner, name, createdTime, shareCode, source;
        JsonArray points; // [{name, type, x (longitude), y (latitude)}]
    }

    private final StubServer srv;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> boxes = new LinkedHashMap<>();   // boxid -> {boxid, card, blePsw}
    private final Map<String, List<double[]>> positions = new HashMap<>(); // addr -> [lat, lng, alt, time]
    private final Map<String, String> links = new HashMap<>();              // short code -> card
    private final List<Track> tracks = new ArrayList<>();
    private int seq;

    GeoData(StubServer srv) {
        this.srv = srv;
    }

    // ---------------------------------------------------------------- boxes

    synchronized void addBox(String boxid, String card, String blePsw) {
        boxes.put(boxid, obj("boxid", boxid, "card", card, "blePsw", blePsw));
    }

    /** [BoxPasswordInfo] JSON; the route encrypts it. */
    synchronized String boxList() {
        JsonArray a = new JsonArray();
        for (JsonObject b : boxes.values()) a.add(b);
        return a.toString();
    }

    synchronized void deleteBox(String boxid) {
        if (boxes.remove(boxid.trim()) == null) throw new Fail(400, "终端不存在");
    }

    // ---------------------------------------------------------------- positions

    synchronized void addPosition(String addr, double lat, double lng, double alt, long time) {
        List<double[]> list = positions.get(addr);
        if (list == null) positions.put(addr, list = new ArrayList<>());
        list.add(new double[]{lat, lng, alt, time});
        Collections.sort(list, (a, b) -> Double.compare(a[3], b[3]));
    }

    synchronized List<double[]> positions(String addr) {
        List<double[]> list = positions.get(addr);
        return list == null ? new ArrayList<double[]>() : new ArrayList<>(list);
    }

    /** GetBoxTrailResult {"items":[{lat, lng, altitude, time}]} of addr within [start, end], by time. */
    synchronized String trail(String addr, long start, long end) {
        if (addr.isEmpty()) throw new Fail(400, "缺少终端号");
        JsonArray items = new JsonArray();
        for (double[] p : positions(addr)) {
            if (p[3] >= start && p[3] <= end) {
                items.add(obj("lat", p[0], "lng", p[1], "altitude", p[2], "time", StubServer.timeText((long) p[3])));
            }
        }
        return obj("items", items).toString();
    }

    /** Path of the card's live-location page (one per card). */
    synchronized String shortLink(String card) {
        for (Map.Entry<String, String> e : links.entrySet()) {
            if (e.getValue().equals(card)) return "/l/" + e.getKey();
        }
        String code = code(8);
        links.put(code, card);
        return "/l/" + code;
    }

    synchronized String livePage(String code) {
        String card = links.get(code);
        if (card == null) throw new Fail(404, "链接不存在");
        List<double[]> list = positions(card);
        if (list.isEmpty()) return "<h3>位置直播 " + card + "</h3><p>暂无位置</p>";
        double[] p = list.get(list.size() - 1);
        return "<h3>位置直播 " + card + "</h3><p>纬度 " + p[0] + "，经度 " + p[1] + "，海拔 " + p[2] + " 米</p><p>"
                + StubServer.timeText((long) p[3]) + "</p>";
    }

    // ---------------------------------------------------------------- tracks

    String addTrack(Accounts.User owner, String name, double[]... points) {
        JsonArray a = new JsonArray();
        for (double[] p : points) a.add(obj("type", "TrackPoint", "x", p[0], "y", p[1]));
        synchronized (this) {
            return newTrack(owner.phone, name, a, null).shareCode;
        }
    }

    /** POST User/tracks: name and points (JSON array of {name, type, x, y}). */
    synchronized String createTrack(Accounts.User owner, String name, String points) {
        if (name.isEmpty()) throw new Fail(400, "请输入轨迹名称");
        JsonArray a;
        try {
            a = new JsonParser().parse(points).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "轨迹点格式错误");
        }
        if (a.size() == 0) throw new Fail(400, "轨迹没有点");
        return json(newTrack(owner.phone, name, a, null)).toString();
    }

    private Track newTrack(String owner, String name, JsonArray points, String source) {
        Track t = new Track();
        t.id = "t" + (++seq);
        t.owner = owner;
        t.name = name;
        t.points = points;
        t.source = source;
        t.createdTime = StubServer.timeText(System.currentTimeMillis());
        do {
            t.shareCode = code(6);
        } while (byCode(t.shareCode) != null);
        tracks.add(t);
        return t;
    }

    synchronized String listTracks(Accounts.User owner) {
        JsonArray a = new JsonArray();
        for (Track t : tracks) if (t.owner.equals(owner.phone)) a.add(json(t));
        return a.toString();
    }

    /** Copies the track of a share code into the user's list (once) and returns the copy. */
    synchronized String redeemTrack(Accounts.User user, String code) {
        Track src = byCode(code.toUpperCase());
        if (src == null) throw new Fail(400, "分享码无效");
        if (src.owner.equals(user.phone)) return json(src).toString();
        String origin = src.source != null ? src.source : src.id;
        for (Track t : tracks) {
            if (t.owner.equals(user.phone) && origin.equals(t.source)) return json(t).toString();
        }
        return json(newTrack(user.phone, src.name, src.points.deepCopy(), origin)).toString();
    }

    synchronized void deleteTrack(Accounts.User owner, String id) {
        for (Track t : tracks) {
            if (t.id.equals(id) && t.owner.equals(owner.phone)) {
                tracks.remove(t);
                return;
            }
        }
        throw new Fail(404, "轨迹不存在");
    }

    private Track byCode(String code) {
        for (Track t : tracks) if (t.shareCode.equals(code)) return t;
        return null;
    }

    /** TrackLine JSON {id, name, createdTime, length (m), shareCode} plus its points. */
    private static JsonObject json(Track t) {
        double len = 0;
        for (int i = 1; i < t.points.size(); i++) {
            JsonObject a = t.points.get(i - 1).getAsJsonObject(), b = t.points.get(i).getAsJsonObject();
            len += metres(num(a, "y"), num(a, "x"), num(b, "y"), num(b, "x"));
        }
        return obj("id", t.id, "name", t.name, "createdTime", t.createdTime, "length", Math.round(len * 10) / 10.0,
                "shareCode", t.shareCode, "points", t.points.deepCopy());
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new Fail(400, "数值格式错误: " + name);
        }
    }

    private String code(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }
}
