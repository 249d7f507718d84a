/*
 * Drives the map tab, the track list, location reports through the box, a message's position in
 * the app map and the live-location share link against a StubServer under Robolectric, and checks
 * CoordinateConverter, AesUtils and TimeUtils directly. setUp resets the static GlobalParams that
 * these screens read, so each test starts logged out with no stored positions and the satellite
 * map. Tests that build MainActivity keep its controller so tearDown can destroy it and stop
 * timers. Waiting is done with Steps.waitFor and a limit, 10 in most places and 45 for the 30 s
 * refresh. Helpers lay out lists so view holders exist and relay activity results by hand.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.tap;
import static com.drasalor.tdwt.Steps.texts;
import static com.drasalor.tdwt.Steps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.TileOverlay;
import com.drasalor.tdwt.activity.AddTrackActivity;
import com.drasalor.tdwt.activity.AppMapActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.TrackActivity;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.GetBoxTrailParams;
import com.drasalor.tdwt.entity.TrackLineDao;
import com.drasalor.tdwt.entity.TrackPointDao;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.fragment.AMapFragment;
import com.drasalor.tdwt.service.LocationReportService;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.ChooseMapPopupWindow;
import com.google.gson.Gson;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Map tab (box trail, refresh, tile layer), tracks by share code, the live-location share link, and the rules the
 * trail rests on (coordinate conversion, the encrypted query and its time range).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTrackShareTest {

    /**
     * The box id stored as last_connect_box_id; server positions are added under it.
     */
    private static final String CARD = "15950044";
    /**
     * Millisecond spans: HOUR is 3,600,000 and DAY 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    private StubServer server;
    /**
     * Kept so tearDown can destroy whichever MainActivity a test built.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        // GlobalParams is static, so login, user, positions, report frequency and map type are
        // reset before each test.
        GlobalParams.isLogin = false;
        GlobalParams.user = null;
        GlobalParams.positions.clear();
        GlobalParams.locationReportFrequency = 0;
        GlobalParams.mapType = MapType.SatelliteMap;
    }

    @After
    public void tearDown() throws Exception {
        if (mainController != null) {
            mainController.pause().stop().destroy(); // stops the map tab's refresh timer
        }
        System.clearProperty("tdwt.server");
        server.shutdown();
    }

    // ------------------------------------------------------------------ the map tab

    @Test
    public void mapTabDrawsTheBoxTrailRefreshesItAndSwitchesTheTileLayer() throws Exception {
        long now = System.currentTimeMillis();
        // This point is 8 days old and must not appear among the trail markers.
        server.addPosition(CARD, 30.0, 110.0, 5, now - 8 * DAY); // before the 7-day window
        double[][] wgs = {{30.1, 110.1}, {30.2, 110.2}, {30.3, 110.3}};
        for (int i = 0; i < wgs.length; i++) {
            // The points are 3, 2 and 1 hour old, so i = 0 is the oldest.
            server.addPosition(CARD, wgs[i][0], wgs[i][1], 10, now - (3 - i) * HOUR);
        }
        // The map tab shows the trail of the last connected box.
        SpUtils.put(RuntimeEnvironment.getApplication(), "last_connect_box_id", CARD);
        AMapFragment tab = openMapTab();
        final AMap map = mapOf(tab);
        // Exactly three markers, which shows the 8-day-old point was left out.
        waitFor("the trail", () -> trailMarkers(map).size() == 3, 10);

        List<Marker> markers = trailMarkers(map);
        for (int i = 0; i < wgs.length; i++) { // WGS-84 from the box, drawn in GCJ-02 on AMap
            assertNear(CoordinateConverter.convertLatLng(new LatLng(wgs[i][0], wgs[i][1]), 1), markers.get(i).getPosition());
        }
        // The trail line runs through the markers in the same order.
        assertNear(positions(markers), trailLine(map).getPoints());
        RecyclerView list = tab.getView().findViewById(R.id.box_trail_listview);
        assertEquals(3, list.getAdapter().getItemCount());

        // The 30 s refresh asks only after the last point: the new one is added once, the line goes on from it.
        server.addPosition(CARD, 30.4, 110.4, 10, System.currentTimeMillis() - 1000);
        // The limit is 45 s so that one 30 s refresh has time to run.
        waitFor("the refresh", () -> trailMarkers(map).size() == 4, 45);
        // trailLine asserts there is still a single polyline, so the line was extended rather than
        // a new one drawn.
        assertNear(positions(trailMarkers(map)), trailLine(map).getPoints());

        // The tile layer of the saved map type, replaced by the one the user picks.
        assertEquals(1, map.getTileOverlays().size());
        // The satellite type set in setUp gives a tile URL with style=6 for x 5, y 6, zoom 4.
        assertTrue(map.getTileOverlays().get(0).getTileUrl(5, 6, 4).toString().contains("style=6&x=5&y=6&z=4"));
        tap(tab.getView().findViewById(R.id.switch_map_layer_img));
        RecyclerView layers = ShadowDialog.getLatestDialog().findViewById(R.id.switch_map_listview);
        layout(layers);
        // Picks the row at the adapter position equal to the enum value, so the list order follows
        // MapType values.
        tap(layers.findViewHolderForAdapterPosition(MapType.ChinaportsMap.getValue()).itemView);
        List<TileOverlay> overlays = map.getTileOverlays();
        // The previous layer is removed, leaving one overlay.
        assertEquals(1, overlays.size());
        // The new layer asks the stub server for tiles at /map/getMap/x/y/z.
        assertTrue(overlays.get(0).getTileUrl(5, 6, 4).toString().endsWith("/map/getMap/5/6/4"));
        final File kept = new File(Constant.TILE_PATH + "Chinaports/L04/5_6_4.png"); // fetched tiles stay for offline use
        // Tiles of both layers must be saved under their type folder, level directory L04 and an
        // x_y_z name.
        waitFor("the tile kept", () -> kept.length() > 0 && new File(Constant.TILE_PATH + "SatelliteMap/L04/5_6_4.png").length() > 0, 10);
        // Once a tile is stored, the overlay serves it from a file URL.
        assertEquals("file", overlays.get(0).getTileUrl(5, 6, 4).getProtocol());
        // The chosen layer is saved under map_index for the next start.
        assertEquals(MapType.ChinaportsMap.getValue(), SpUtils.getInt("map_index"));
    }

    // ------------------------------------------------------------------ tracks

    @Test
    public void trackSharedByCodeIsAddedDrawnOnTheMapAndDeleted() throws Exception {
        // The track's owner, not the user who adds it later.
        register("13900000001");
        // Points are given as longitude, latitude; the second one is expected later at
        // LatLng(30.26, 120.15).
        String code = server.addTrack("13900000001", "西湖环线",
                new double[]{120.14, 30.25}, new double[]{120.15, 30.26}, new double[]{120.16, 30.25});
        AMapFragment tab = openMapTab();
        GlobalParams.user = register("13900000002"); // logged in after the start
        GlobalParams.isLogin = true;
        AMap map = mapOf(tab);
        // Counted first so only the line added by the track is measured.
        int linesBefore = map.getPolylines().size();

        TrackActivity tracks = openTracks(tab);
        tap(tracks.findViewById(R.id.add_track_btn));
        // The add screen is started for a result, so its intent comes from the for-result record.
        Intent addIntent = shadowOf(tracks).getNextStartedActivityForResult().intent;
        final AddTrackActivity add = Robolectric.buildActivity(AddTrackActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.track_share_code_edit)).setText("QQ77XX"); // a wrong code: try again
        tap(add.findViewById(R.id.confirm_btn));
        // A wrong code gives a toast and leaves the add screen open for another try.
        waitFor("the refusal", () -> "分享码无效".equals(ShadowToast.getTextOfLatestToast()), 10);
        ShadowLooper.idleMainLooper();
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.track_share_code_edit)).setText(code.toLowerCase());
        tap(add.findViewById(R.id.confirm_btn));
        // The share code matches in lower case as well, and the add screen then finishes.
        waitFor("the shared track", add::isFinishing, 10);
        // Robolectric does not deliver results between activities, so the add screen's result is
        // handed to the track list here.
        shadowOf(tracks).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = tracks.findViewById(R.id.track_listview);
        // Laid out so the list creates view holders whose texts can be read.
        layout(list);
        assertTrue(texts(list).contains("西湖环线"));

        // Confirm: back on the map, the selected track is drawn.
        tap(tracks.findViewById(R.id.confirm_btn));
        // Confirming finishes the track list, and its result goes back to MainActivity.
        returnTo(main, tracks);
        List<Polyline> lines = map.getPolylines();
        assertEquals(linesBefore + 1, lines.size());
        assertEquals(3, lines.get(lines.size() - 1).getPoints().size());
        // The middle point is drawn exactly as shared, to 1e-9, with no coordinate conversion.
        assertNear(new LatLng(30.26, 120.15), lines.get(lines.size() - 1).getPoints().get(1));

        // Long press, confirm: gone here and on the server.
        final TrackActivity again = openTracks(tab);
        RecyclerView list2 = again.findViewById(R.id.track_listview);
        // The list is loaded from the server and holds the one added track.
        assertEquals(1, list2.getAdapter().getItemCount());
        layout(list2);
        // The long press goes to item_layout inside the row, not the row itself.
        list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performLongClick();
        ShadowLooper.idleMainLooper();
        // The delete warning is added with an empty tag.
        DialogFragment warn = (DialogFragment) again.getFragmentManager().findFragmentByTag("");
        tap(warn.getDialog().findViewById(R.id.warn_confirm_btn));
        waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(0, list2.getAdapter().getItemCount());
        assertTrue(TrackLineDao.getInstance().getAll().isEmpty());
        // The server list for the logged-in user is empty too; the request is made with the user's
        // auth code.
        assertEquals("[]", http(new Request.Builder().url(server.url() + "/User/tracks")
                .header("Authorization", GlobalParams.user.getAuthCode()).build()));
        assertTrue(TrackPointDao.getInstance().getAll().isEmpty());
    }

    // ------------------------------------------------------------------ location reports

    @Test
    public void trackTabReportsTheLastPhonePositionsToThePlatformCardThroughTheBox() throws Exception {
        // Not inside the try, so uninstall in finally always has a harness.
        BoxHarness box = BoxHarness.install("BD-BOX", "0245240"); // also grants the location permission
        // Stays null until the service is built, so finally destroys it only if it exists.
        ServiceController<LocationReportService> service = null;
        try {
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainController.get();
            LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            // Fix i is stamped t0 + i × 61 s, so seven fixes span 366 s and all lie in the past.
            long t0 = System.currentTimeMillis() - 10 * 60_000L;
            for (int i = 0; i < 7; i++) { // GPS fixes a minute apart, as MainApp.initAmap asks for them
                shadowOf(locations).simulateLocation(fix(i, t0));
            }
            ShadowLooper.idleMainLooper();
            // All seven fixes are stored in GlobalParams.positions.
            assertEquals(7, GlobalParams.positions.size());
            box.connectFromBoxStatusTab(main);

            tap(main.findViewById(R.id.bar_track_layout));
            // The third fragment is the track tab opened by the bar button above.
            View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
            tap(tab.findViewById(R.id.track_frequency_layout));
            RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.choose_min_listview);
            layout(choices);
            tap(choices.findViewHolderForAdapterPosition(1).itemView); // "5分钟"
            assertEquals("5分钟", ((TextView) tab.findViewById(R.id.track_frequency_tv)).getText().toString());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(LocationReportService.class.getName(), started.getComponent().getClassName());
            // Robolectric records the started service instead of running it, so it is built and
            // started from that intent.
            service = Robolectric.buildService(LocationReportService.class, started).create().startCommand(0, 1);

            waitFor("the report", () -> reports(box).size() == 1, 10);
            // The text after the command prefix is the report payload in hex.
            String hex = reports(box).get(0).substring("$CCTXA,424524,1,1,".length());
            assertEquals("14" + "000000000000" + "05", hex.substring(0, 16)); // track code, reserve, count: the last five fixes
            for (int k = 0; k < 5; k++) { // longitude, latitude (1e-6 degrees), altitude (m), time (epoch s)
                // Each point is 28 hex digits: 8 for longitude, 8 for latitude, 4 for altitude and
                // 8 for time.
                String p = hex.substring(16 + k * 28, 16 + (k + 1) * 28);
                // k = 0 is fix 2, so the report holds fixes 2 to 6; e.g. its longitude 120.152 is
                // sent as 120152000.
                int i = k + 2;
                assertEquals(Math.round((120.15 + i * 0.001) * 1e6), Long.parseLong(p.substring(0, 8), 16));
                assertEquals(Math.round((30.25 + i * 0.001) * 1e6), Long.parseLong(p.substring(8, 16), 16));
                assertEquals(12 + i, Long.parseLong(p.substring(16, 20), 16));
                // Time is sent in epoch seconds: (t0 + 2 × 61,000) / 1000 for the first point.
                assertEquals((t0 + i * 61_000L) / 1000, Long.parseLong(p.substring(20, 28), 16));
            }
            // 16 header digits plus 5 × 28 point digits, 156 in all.
            assertEquals(16 + 5 * 28, hex.length());
            Thread.sleep(500);
            // Half a second later there is still one report, since the next is 300 s away.
            assertEquals(1, reports(box).size()); // the next one is 300 s later

            // Ten fixes kept and 10 minutes chosen: the service restarts and sends every other fix.
            for (int i = 7; i < 10; i++) {
                shadowOf(locations).simulateLocation(fix(i, t0));
            }
            // Ten fixes are now stored.
            ShadowLooper.idleMainLooper();
            tap(tab.findViewById(R.id.track_frequency_layout));
            tap(choices.findViewHolderForAdapterPosition(2).itemView); // "10分钟"
            assertEquals(LocationReportService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            service = Robolectric.buildService(LocationReportService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
            waitFor("the second report", () -> reports(box).size() == 2, 10);
            String hex2 = reports(box).get(1).substring("$CCTXA,424524,1,1,".length());
            // The point count is again 5.
            assertEquals("05", hex2.substring(14, 16));
            for (int k = 0; k < 5; k++) {
                // Point k is fix 2k, so of fixes 0 to 9 the report carries 0, 2, 4, 6 and 8, e.g.
                // longitude 120.154 for k = 2.
                assertEquals(Math.round((120.15 + 2 * k * 0.001) * 1e6), Long.parseLong(hex2.substring(16 + k * 28, 24 + k * 28), 16));
            }
        } finally {
            if (service != null) service.destroy();
            // MainActivity is destroyed here and mainController cleared, so tearDown does not
            // destroy it again.
            mainController.pause().stop().destroy();
            mainController = null;
            box.uninstall();
        }
    }

    /**
     * Latitude, longitude and altitude grow by a fixed step per index, so each field in a report
     * can be traced back to its fix.
     */
    private static Location fix(int i, long t0) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25 + i * 0.001);
        fix.setLongitude(120.15 + i * 0.001);
        fix.setAltitude(12 + i);
        fix.setTime(t0 + i * 61_000L);
        // Elapsed time also grows 61 s per fix and starts at one step, so it is never 0.
        fix.setElapsedRealtimeNanos((i + 1) * 61_000_000_000L);
        return fix;
    }

    /**
     * Keeps only reports to card 424524 whose payload starts with track code 14, in the order
     * sent.
     */
    private static List<String> reports(BoxHarness box) {
        List<String> result = new ArrayList<>();
        for (String sentence : box.lastSentences()) {
            if (sentence.startsWith("$CCTXA,424524,1,1,14")) result.add(sentence);
        }
        return result;
    }

    // ------------------------------------------------------------------ a position sent in a message

    @Test
    public void messagePositionOpensInTheAppMapWithItsAddress() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Longitude comes first, then latitude.
        new ChooseMapPopupWindow(main, "116.404", "39.915", null).show(); // as a chat offers a message's position
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.app_map_tv));
        final AppMapActivity appMap = Robolectric.buildActivity(AppMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AMap map = ((MapView) appMap.findViewById(R.id.map_view)).getMap();
        assertEquals(1, map.getMarkers().size());
        // The marker sits at the GCJ-02 form of the point, the same values
        // coordinatesConvertBetweenWgs84AndGcj02InsideChinaOnly gets for WGS-84 39.915, 116.404.
        assertNear(new LatLng(39.91640428150164, 116.41024449916938), map.getMarkers().get(0).getPosition());
        tap(appMap.findViewById(R.id.adress_tv)); // reverse geocoding of the shown (GCJ-02) point
        // The address shows the marker's point to five decimals.
        waitFor("the address", () -> "N 39.91640, E 116.41024".equals(
                ((TextView) appMap.findViewById(R.id.adress_tv)).getText().toString()), 10);
    }

    // ------------------------------------------------------------------ the share link

    @Test
    public void shareButtonShowsTheLiveLocationLinkOfTheLastBox() throws Exception {
        openMapTab();
        View share = main.findViewById(R.id.map_share_btn);
        assertTrue(share.isShown());
        // With no last connected box, the share button shows only this notice.
        tap(share); // no box yet: only a notice
        assertTrue(texts(main.getWindow().getDecorView()).contains("请先连接一次终端,再使用本功能"));

        SpUtils.put(main, "last_connect_box_id", CARD);
        // A current position for the box, so the server has something to share.
        server.addPosition(CARD, 31.2, 121.5, 4, System.currentTimeMillis());
        tap(share);
        // The popup appears only after the server answers, so the wait checks for a shown dialog
        // that holds copy_layout.
        waitFor("the share popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.copy_layout) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.copy_layout));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link points into the stub server's /l/ path.
        assertTrue(link, link.startsWith(server.url() + "/l/"));
        // Fetching the link returns a page that names the card.
        assertTrue(http(new Request.Builder().url(link).build()).contains(CARD));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sms_layout)); // the SMS composer, link as its text
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS intent carries the same link as its body.
        assertEquals(link, sms.getStringExtra("sms_body"));
    }

    // ------------------------------------------------------------------ rules the trail rests on

    @Test
    public void coordinatesConvertBetweenWgs84AndGcj02InsideChinaOnly() {
        LatLng gcj = CoordinateConverter.convertLatLng(new LatLng(39.915, 116.404), CoordinateConverter.WGS84_TO_GCJ02);
        // The forward conversion is checked to 1e-9.
        assertEquals(39.91640428150164, gcj.latitude, 1e-9);
        assertEquals(116.41024449916938, gcj.longitude, 1e-9);
        LatLng back = CoordinateConverter.convertLatLng(gcj, CoordinateConverter.GCJ02_TO_WGS84);
        // The round trip is checked to 1e-8 of the original point.
        assertEquals(39.915, back.latitude, 1e-8);
        assertEquals(116.404, back.longitude, 1e-8);
        LatLng london = new LatLng(51.5074, -0.1278);
        // A point outside China is left unchanged in both directions.
        assertNear(london, CoordinateConverter.convertLatLng(london, CoordinateConverter.WGS84_TO_GCJ02));
        assertNear(london, CoordinateConverter.convertLatLng(london, CoordinateConverter.GCJ02_TO_WGS84));
        // Type 0 returns the point as it was.
        assertNear(gcj, CoordinateConverter.convertLatLng(gcj, 0));
        // Null input gives null, not an exception.
        assertNull(CoordinateConverter.convertLatLng(null, 1));
    }

    /**
     * The trail query is built as the app builds it: JSON of GetBoxTrailParams, encrypted with
     * AES.
     */
    @Test
    public void trailQueryIsEncryptedJsonAndItsTimesStepBySecond() {
        GetBoxTrailParams query = new GetBoxTrailParams();
        query.setAddr("北斗" + CARD);
        query.setStartTime(TimeUtils.getTimeDaysAgo(7));
        query.setEndTime(TimeUtils.getCurrentTime());
        String json = new Gson().toJson(query);
        String cipher = AesUtils.encrypt(json, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        // The ciphertext does not show the card number in plain text.
        assertFalse(cipher.contains(CARD));
        JsonObject sent = new JsonParser().parse(AesUtils.decrypt(cipher, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER")).getAsJsonObject();
        assertEquals("北斗" + CARD, sent.get("addr").getAsString());
        long span = TimeUtils.dateToTimeStamp(sent.get("endTime").getAsString()) - TimeUtils.dateToTimeStamp(sent.get("startTime").getAsString());
        // The span may differ from 7 days by an hour for DST and by one second if the two time
        // reads fall in different seconds.
        assertTrue(String.valueOf(span), Math.abs(span - 7 * DAY) <= HOUR + 1000); // 7 calendar days (DST aside)
        // A wrong key and text that is not Base64 both give null instead of throwing.
        assertNull(AesUtils.decrypt(cipher, "OTHER_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
        assertNull(AesUtils.decrypt("not base64 !", "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
        // The refresh starts one second after the last point, across day and year ends.
        assertEquals("2025-01-01 00:00:00", TimeUtils.offsetTime("2024-12-31 23:59:59", 1000));
        // offsetTime adds milliseconds and rolls the date over past the leap day and past the year
        // end shown above.
        assertEquals("2024-03-01 00:00:00", TimeUtils.offsetTime("2024-02-29 23:59:59", 1000));
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen with its map tab in front and the map set up (2 s after start). */
    private AMapFragment openMapTab() throws Exception {
        // The controller is kept so tearDown stops the map tab's refresh timer.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        tap(main.findViewById(R.id.bar_map_layout));
        // The map is set up 2 s after start, so the looper is advanced by that much.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The second fragment is the map tab.
        return (AMapFragment) main.getSupportFragmentManager().getFragments().get(1);
    }

    private static AMap mapOf(AMapFragment tab) {
        return ((MapView) tab.getView().findViewById(R.id.map_view)).getMap();
    }

    /** The track list the map tab's trail button opens, its list from the server loaded. */
    private TrackActivity openTracks(AMapFragment tab) throws Exception {
        // The track list is started for a result, read from the for-result record.
        tap(tab.getView().findViewById(R.id.trail_img));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TrackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
    }

    /**
     * Fails unless the finished activity is finishing, then hands its result code and intent to
     * the caller and idles so the caller handles them.
     */
    private static void returnTo(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Trail points are told apart from other markers by the title "boxTrailMarker".
     */
    private static List<Marker> trailMarkers(AMap map) {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if ("boxTrailMarker".equals(marker.getTitle())) result.add(marker);
        }
        return result;
    }

    /**
     * Fails unless the map has exactly one polyline, the trail.
     */
    private static Polyline trailLine(AMap map) {
        assertEquals(1, map.getPolylines().size());
        return map.getPolylines().get(0);
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> result = new ArrayList<>();
        for (Marker marker : markers) result.add(marker.getPosition());
        return result;
    }

    private static void assertNear(List<LatLng> expected, List<LatLng> actual) {
        // The actual list is the failure message, so a size mismatch shows its points.
        assertEquals(actual.toString(), expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) assertNear(expected.get(i), actual.get(i));
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // Both coordinates must match to 1e-9 degrees.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /**
     * A fixed 1080 × 1920 layout makes a RecyclerView create holders for its visible rows, which
     * findViewHolderForAdapterPosition needs.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A new account on the server (SMS code, register, login), as the server answers the login. */
    private User register(String phone) throws Exception {
        // Registers the phone through Steps, then logs in with the same password value.
        Steps.register(server, phone, "E1DB6F0379E148A24BE84916D1457BD0");
        String json = Steps.post(server, "/login", "phone", phone, "password", "E1DB6F0379E148A24BE84916D1457BD0");
        // The login reply is parsed into a User, whose auth code later requests use.
        return new Gson().fromJson(json, User.class);
    }

    private static String http(Request request) throws Exception {
        // The response is closed by try-with-resources; anything but 200 fails the test before the
        // body is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}
