/*
 * Phone-side process state in mutable public static fields with no locking, so each reader sees
 * whatever the last writer assigned. The collections are created once at class load and then
 * changed in place: positions is a plain ArrayList and offlineNewsMap a HashMap, which accepts the
 * null values the offline-news assembly stores. userUnReadMsgNumList and getOfflineNewsLastTime
 * start as null until the first offline-message query sets them.
 */
package com.drasalor.tdwt.constant;

import com.drasalor.tdwt.entity.BeiDouOfflineNews;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the phone side: login, phone location, map choice, unread counters and
 * the offline-news download in progress. Plain static fields, read and written by the screens,
 * services and codecs directly.
 */
public class GlobalParams {

    /** Logged-in state and the account. user is null while logged out. */
    public static boolean isLogin = false;
    /**
     * Null while logged out, so code that reads the account must check isLogin or null first.
     */
    public static User user;

    /** Gen B home screen: a box is connected. */
    public static boolean BOX_IS_CONNECT = false;

    /** The WebSocket to the server is open (set by WebSocketManage). */
    public static boolean websocketConnected = false;

    /** Last phone location in degrees (WGS-84) and metres; 0 while unknown. */
    public static double gpsLatitude = 0;
    /**
     * These are the phone's own coordinates; the box position is kept separately in
     * BeidouBoxParams.
     */
    public static double gpsLongitude = 0;
    public static double gpsAltitude = 0;

    /** Recent phone positions, sent in batches by LocationReportService. */
    public static List<Position> positions = new ArrayList<Position>();

    /** Location report period in seconds; 0 switches the reports off. */
    public static long locationReportFrequency = 0;

    /** Map shown by the map screens. */
    public static MapType mapType = MapType.SatelliteMap;

    /**
     * How points are converted before they are drawn (CoordinateConverter.convertLatLng):
     * 1 = WGS-84 to GCJ-02, which the AMap tiles use; 2 = GCJ-02 to WGS-84; others unchanged.
     */
    public static int pointType = 1;

    /** Number of tile downloads in flight (DownTileService). */
    public static int tileDownloadNumber = 0;

    /** Unread messages over all contacts. */
    public static int unReadNewsNum = 0;

    /** Unread counts per sender, from the last offline-message count query. */
    public static List<UserUnReadMsgNum> userUnReadMsgNumList;

    /** Start time and page of the last offline-message query, to resume paging. */
    public static String getOfflineNewsLastTime;
    /**
     * The time starts as null and the page as 0, which is the state before any offline-message
     * query has run.
     */
    public static int getOfflineNewsLastPage = 0;

    /** Offline news download over the box: running flag, elapsed and expected seconds. */
    public static boolean isGettingOfflineNews = false;
    /**
     * Both counters are in seconds and start at 0; elapsed time is counted against the expected
     * time while isGettingOfflineNews is true.
     */
    public static int realGetOfflineTime = 0;
    public static int expectGetOfflineTime = 0;

    /** Offline news still on the server, as the last frame reported it. */
    public static int unObtainNewsNum = 0;

    /**
     * Multi-frame offline news being put together, by data id. A null value marks an id that was
     * announced but has no frame yet, so this must be a map that accepts null values.
     */
    public static Map<Integer, BeiDouOfflineNews> offlineNewsMap = new HashMap<Integer, BeiDouOfflineNews>();
}
