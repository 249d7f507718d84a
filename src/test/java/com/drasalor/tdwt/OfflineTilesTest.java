/*
 * Tests offline map tiles by walking the app's own screens: the More tab row opens the tile
 * manager, its add button opens the map, and the download button there picks levels and starts the
 * job. chooseAndStart returns a Download with the ranges worked out independently by
 * expectedRange, against which the job rows, the shown estimate and the files on disk are
 * compared. Robolectric only records startService, so each test builds DownTileService itself from
 * the captured intent. A stub server stands in for the network, and the tile directory is wiped
 * before and after each test.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.drasalor.tdwt.Steps.visibleTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.drasalor.tdwt.activity.DownloadTilesActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.activity.TileManageActivity;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.TileNameDao;
import com.drasalor.tdwt.entity.TileProject;
import com.drasalor.tdwt.entity.TileProjectDao;
import com.drasalor.tdwt.entity.TilesDownloadInfo;
import com.drasalor.tdwt.entity.TilesDownloadInfoDao;
import com.drasalor.tdwt.service.DownTileService;
import com.drasalor.tdwt.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Offline map tiles chosen on the map, downloaded from the tile servers, resumed at start, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTilesTest {
    /** A phone fix away from tile corners (GlobalParams is where the location listener puts it). */
    private static final double LAT = 30.2741, LNG = 120.1551;
    /**
     * A fresh stub is started for each test; one test shuts it down midway to make tile requests
     * fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        // The fix is set before any activity is built, so the map's camera can use it from the
        // start.
        GlobalParams.gpsLatitude = LAT;
        GlobalParams.gpsLongitude = LNG;
        deleteTree(new File(Constant.TILE_PATH)); // the path is fixed in the first test's storage
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tdwt.server");
        server.shutdown();
        // The static fix is reset so it does not carry over to other test classes.
        GlobalParams.gpsLatitude = 0;
        GlobalParams.gpsLongitude = 0;
        deleteTree(new File(Constant.TILE_PATH));
    }

    @Test
    public void downloadOfTwoLevelsEndsOnDiskAndFinishedAndDeleteRemovesJobAndFiles() throws Exception {
        TileManageActivity manage = openTileManage(startMain());
        Download d = chooseAndStart(manage, "西湖", 4, null);
        // Runs the job's service by hand, since Robolectric never starts it on its own.
        Robolectric.buildService(DownTileService.class, d.service).create().startCommand(0, 1);

        RecyclerView done = manage.findViewById(R.id.download_completed_list_view);
        RecyclerView downloading = manage.findViewById(R.id.downloading_list_view);
        // A finished job moves from the downloading list to the completed list, so both lists are
        // checked.
        waitUntil("job shown finished", () -> visibleTexts(done).contains("西湖") && !visibleTexts(downloading).contains("西湖"));
        assertTrue(visibleTexts(done).containsAll(Arrays.asList("下载层级：3,4", "瓦片：" + d.count)));
        // The completed row shows levels and tile count but no percentage.
        assertFalse(visibleTexts(done).contains("100%"));
        assertTilesOnDisk(d);
        // The id is taken before deletion, as job() throws once the record is gone.
        long id = d.job().getId();

        // A long press on the finished row opens a confirm dialog, and confirming deletes the job.
        View row = done.getChildAt(0);
        row.findViewById(R.id.item_layout).performLongClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.warn_confirm_btn).performClick();
        waitUntil("job deleted", () -> done.getAdapter().getItemCount() == 0);
        // Deletion must remove the tile files of each level as well as the rows of all three
        // tables.
        for (int level = 3; level <= 4; level++) {
            assertEquals("level " + level + " files left", 0, tileFiles(level).length);
        }
        assertTrue(TilesDownloadInfoDao.getInstance().getAllTilesDownloadInfo().isEmpty());
        assertTrue(TileProjectDao.getInstance().getTileProjectFromTilesDownloadInfoId(id).isEmpty());
        assertTrue(TileNameDao.getInstance().getFromTileDownloadInfoId(id).isEmpty());
    }

    @Test
    public void jobLeftUnfinishedIsResumedAtStartAndFinishes() throws Exception {
        // The job is saved but the app stops before its service runs.
        Download d = chooseAndStart(openTileManage(startMain()), "千岛湖", 4, null);
        // Drops the recorded start so the only service seen later is the one the second
        // MainActivity starts.
        drainStartedServices();

        MainActivity again = startMain();
        Intent[] resumed = new Intent[1];
        // A one-element array lets the lambda hand the captured intent back out.
        waitUntil("MainActivity resumes the unfinished job", () -> (resumed[0] = shadowOf(app()).getNextStartedService()) != null);
        assertEquals(DownTileService.class.getName(), resumed[0].getComponent().getClassName());
        Robolectric.buildService(DownTileService.class, resumed[0]).create().startCommand(0, 1);
        // Progress 1.0 marks the job complete.
        waitUntil("resumed job finished", () -> d.job().getDownloadProgress() == 1.0);
        assertTilesOnDisk(d);
        // The resumed job shows up as finished in the tile screen opened from the new
        // MainActivity.
        assertTrue(visibleTexts(openTileManage(again).findViewById(R.id.download_completed_list_view)).contains("千岛湖"));
    }

    /** With the tile server out of reach each tile fails once, and is asked again after a pause, not at once. */
    @Test
    public void failedTileIsAskedAgainOnlyAfterAPause() throws Exception {
        // Maximum level 3 leaves level 3 alone, which is the level the failure count filters on.
        Download d = chooseAndStart(openTileManage(startMain()), "太湖", 3, null);
        server.shutdown();
        Robolectric.buildService(DownTileService.class, d.service).create().startCommand(0, 1);
        // Every tile must have failed once before the pause is timed.
        Steps.waitFor("each tile failed", () -> tileFailures() >= d.count, 20);
        // About half a second of idling follows; the failure count must stay unchanged, so no tile
        // is retried within that window.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(d.count, tileFailures());
    }

    private static long tileFailures() {
        // Counts logged tile requests for level 3 under the InfoMessage tag.
        return ShadowLog.getLogsForTag("InfoMessage").stream().filter(l -> l.msg.contains("appmaptile") && l.msg.contains("&z=3-----")).count();
    }

    /** Per level the range covers the visible region at or above the camera's zoom, and a map-sized window round the centre below it. */
    @Test
    public void tileRangeOfALevelFollowsTheCameraAndSizesAt70KbATile() throws Exception {
        // With a custom list the seek-bar maximum is ignored, so 0 is passed.
        Download d = chooseAndStart(openTileManage(startMain()), "富春江", 0, new int[]{5, 13});
        TilesDownloadInfo job = d.job();
        assertEquals("5,13", job.getMapLevels());
        List<TileProject> rows = TileProjectDao.getInstance().getTileProjectFromTilesDownloadInfoId(job.getId());
        // One TileProject row per chosen level.
        assertEquals(2, rows.size());
        for (TileProject row : rows) {
            int[] r = d.ranges.get(row.getZoom());
            assertNotNull("level " + row.getZoom(), r);
            assertEquals(Arrays.toString(r), Arrays.toString(new int[]{row.getMinX(), row.getMaxX(), row.getMinY(), row.getMaxY()}));
        }
        // At zoom 10, level 5 gets a map-sized window at its own scale, while level 13 is scaled
        // by 2^3 = 8, so its range is far wider.
        int[] low = d.ranges.get(5), high = d.ranges.get(13);
        assertTrue("centre window below the zoom", low[1] - low[0] >= 1);
        assertTrue("visible region above the zoom", high[1] - high[0] >= 8);
        assertEquals(d.count, job.getTileNumber());
        // The stored size floors to two decimals, while the shown estimate rounds; for 100 tiles
        // that is 6.83 stored and 6.84 shown.
        assertEquals(Math.floor(d.count * 70.0 / 1024 * 100) / 100, job.getTileSize(), 1e-9);
    }

    // ---------------------------------------------------------------- the app's own way in

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The More tab's offline-map row. */
    private TileManageActivity openTileManage(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(4);
        idle();
        click(main.findViewById(R.id.offline_layout));
        return Robolectric.buildActivity(TileManageActivity.class, started(TileManageActivity.class)).setup().get();
    }

    /** A download as set on the screen: the tile ranges per level, their sum and the service start. */
    private static final class Download {
        /**
         * Ranges by level as {min x, max x, min y, max y}; count is their tile total and must
         * track every change made to ranges.
         */
        final java.util.Map<Integer, int[]> ranges = new java.util.HashMap<>();
        long count;
        String name;
        Intent service;

        /**
         * The job is found by the name typed on the screen; AssertionError if none has it.
         */
        TilesDownloadInfo job() {
            for (TilesDownloadInfo info : TilesDownloadInfoDao.getInstance().getAllTilesDownloadInfo()) {
                if (info.getName().equals(name)) return info;
            }
            throw new AssertionError("no job " + name);
        }
    }

    /** The add button, then the map's download button: levels 3..maxLevel on the seek bar, or the ticked levels; satellite layer. */
    private Download chooseAndStart(TileManageActivity manage, String name, int maxLevel, int[] custom) throws Exception {
        click(manage.findViewById(R.id.add_tile_tv));
        DownloadTilesActivity screen = Robolectric.buildActivity(DownloadTilesActivity.class,
                started(DownloadTilesActivity.class)).setup().get();
        MapView map = screen.findViewById(R.id.map_view);
        int w = map.getWidth(), h = map.getHeight();
        CameraPosition camera = map.getMap().getCameraPosition();
        // Camera zoom 10 is assumed by the level ranges below: levels 3 to 10 never lie above it,
        // so each gets a map-sized window.
        assertEquals(10f, camera.zoom, 0);
        TextView size = screen.findViewById(R.id.map_size_tv);
        Download d = new Download();
        d.name = name;

        click(screen.findViewById(R.id.download_btn));
        // The download button starts with levels 3 to 10 chosen.
        for (int level = 3; level <= 10; level++) d.ranges.put(level, expectedRange(camera, level, w, h));
        waitForSize(size, d);
        if (custom == null) {
            ((SeekBar) screen.findViewById(R.id.map_zoom_level_seekbBar)).setProgress(maxLevel - 3);
            for (int level = maxLevel + 1; level <= 10; level++) d.ranges.remove(level);
        } else {
            // The edit button clears the chosen levels, so a count of 0 is awaited before ticking
            // the custom ones.
            click(screen.findViewById(R.id.edit_level_img));
            d.ranges.clear();
            waitForSize(size, d);
            for (int level : custom) {
                ((CheckBox) screen.findViewById(screen.getResources().getIdentifier("level_check_box_" + level, "id",
                        screen.getPackageName()))).setChecked(true);
                d.ranges.put(level, expectedRange(camera, level, w, h));
            }
        }
        waitForSize(size, d);
        ((EditText) screen.findViewById(R.id.map_name_tv)).setText(name);
        click(screen.findViewById(R.id.start_download_btn));
        // The map screen finishes once the job is saved and the service started.
        waitUntil("download started", screen::isFinishing);
        // Drains every recorded service start and keeps the last DownTileService intent.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownTileService.class.getName())) d.service = i;
        }
        assertNotNull("DownTileService started", d.service);
        return d;
    }

    /** The shown count and estimate: tiles of every chosen level, 70 KB each. */
    private static void waitForSize(TextView size, Download d) throws Exception {
        d.count = 0;
        // Tiles per level are columns times rows, with both ends counted, summed as long.
        for (int[] r : d.ranges.values()) d.count += (long) (r[1] - r[0] + 1) * (r[3] - r[2] + 1);
        // Worked estimate: 100 tiles is 100 × 70 / 1024 = 6.8359 MB, shown as 6.84.
        String want = "瓦片数：" + d.count + "，预计大小：" + Math.round(d.count * 70.0 / 1024 * 100) / 100.0 + "MB";
        try {
            waitUntil("shown " + want, () -> size.getText().toString().equals(want));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + size.getText());
        }
    }

    /** Web-Mercator tile columns and rows (min x, max x, min y, max y) of a level, 256-pixel tiles. */
    private static int[] expectedRange(CameraPosition camera, int level, int w, int h) {
        // A level has 2^level tiles of 256 pixels across; level 3 spans 2048 pixels, or 8 tiles.
        double world = 256 * Math.pow(2, level);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double cx = (camera.target.longitude + 180) / 360 * world;
        // Mercator y from the latitude's sine, 0 at the north edge and world at the south.
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        // Above the camera zoom each level doubles the visible span, for example level 11 at zoom
        // 10 doubles the half-width; at or below the zoom the window stays map-sized in pixels.
        double scale = level >= camera.zoom ? Math.pow(2, level - camera.zoom) : 1;
        double hw = w / 2.0 * scale, hh = h / 2.0 * scale;
        // ceil minus 1 keeps an edge that lies exactly on a tile border from adding the next tile:
        // an edge at 512 gives ceil(2) - 1 = 1.
        return new int[]{(int) Math.floor((cx - hw) / 256), (int) Math.ceil((cx + hw) / 256) - 1,
                (int) Math.floor((cy - hh) / 256), (int) Math.ceil((cy + hh) / 256) - 1};
    }

    /** Every tile of the ranges, and no other, saved under TILE_PATH/SatelliteMap/Lzz/. */
    private static void assertTilesOnDisk(Download d) {
        for (java.util.Map.Entry<Integer, int[]> e : d.ranges.entrySet()) {
            int z = e.getKey();
            int[] r = e.getValue();
            // The file count per level must equal the range size, so extra files fail as well as
            // missing ones.
            assertEquals("level " + z, (r[1] - r[0] + 1) * (r[3] - r[2] + 1), tileFiles(z).length);
            for (int x = r[0]; x <= r[1]; x++) {
                for (int y = r[2]; y <= r[3]; y++) {
                    // Level 3, x 5, y 2 is saved as SatelliteMap/L03/5_2_3.png.
                    File tile = new File(Constant.TILE_PATH + String.format("SatelliteMap/L%02d/%d_%d_%d.png", z, x, y, z));
                    assertTrue(tile + " saved", tile.length() > 0);
                }
            }
        }
    }

    private static File[] tileFiles(int level) {
        File[] files = new File(Constant.TILE_PATH + String.format("SatelliteMap/L%02d", level)).listFiles();
        // A missing level directory counts as no files.
        return files == null ? new File[0] : files;
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A tap, apart enough from the last one for ClickUtils.isFastClick. */
    private static void click(View view) throws InterruptedException {
        // The 600 ms pause keeps successive taps apart.
        Thread.sleep(600);
        assertTrue(view.performClick());
        idle();
    }

    private static Intent started(Class<?> activity) {
        // Non-matching recorded intents are consumed and dropped while searching.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    private static void drainStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
            // dropped: the app stopped before these ran
        }
    }

    private static void idle() {
        // Runs the main looper for 20 ms of its clock.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        Steps.waitFor(what, condition, 20, 20);
    }

    /**
     * Children are deleted first, as File.delete does not remove a directory that still has
     * entries.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }
}
