/*
 * Fixed values shared across the app. The two storage folders both hang off one root on external
 * storage and end in "/", so callers only append names. BeidouBoxParam holds the default centre
 * settings as text, ready to compare with the strings the box reports in BeidouBoxParams. The
 * nested UserInfo and ViewRedDotStatus classes only name SharedPreferences keys.
 */
package com.drasalor.tdwt.constant;

import android.os.Environment;

/**
 * App-wide fixed values: storage paths, the platform's default box settings and the
 * SharedPreferences keys used through SpUtils.
 */
public class Constant {

    /**
     * Root folder of the app's files on the external storage. AssetUtil only writes there while
     * the storage is mounted.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tdwt/";

    /**
     * Folder of the downloaded JSON lists (AllBoxInfo.json, AllService.json, MonthCombo.json).
     * Ends with "/", so callers append a file name directly.
     */
    public static final String JSON_PATH = ROOT_PATH + "json/";

    /**
     * Folder of the offline map tiles, laid out as TILE_PATH + dirName + "/L" + zoom + "/" + tile.
     * Ends with "/", so callers append the map type's dirName directly.
     */
    public static final String TILE_PATH = ROOT_PATH + "tiles/";

    /**
     * The platform's default centre settings of a box. BoxInfoActivity marks a box setting as
     * changed when it differs from these and can write them back to the box. All three centre
     * numbers are the platform's Beidou card 424524, which receives every system message.
     */
    public static class BeidouBoxParam {
        /**
         * Every value is a String because it is compared as text with the box's reported fields,
         * so "060" would count as different from "60".
         */
        public static final String sosNumber = "424524";
        /** SOS sending period in seconds, as the box reports it (no leading zeros). */
        public static final String sosFrequency = "60";
        public static final String sosContent = "SOS";
        /**
         * The SOS, OK and track messages all go to the same number, so changing one of them alone
         * makes that setting differ from the platform default.
         */
        public static final String okNumber = "424524";
        public static final String okContent = "平安";
        public static final String trackNumber = "424524";
        /** Track report period in seconds; LocationReportService honours 300 and 600. */
        public static final String trackFrequency = "300";
    }

    /** SharedPreferences keys of the logged-in account. */
    public static class UserInfo {
        /** The account's auth code, sent as the Authorization header. */
        public static final String authorization = "authorization";
        /** Name of the bound Weibo account. */
        public static final String blogName = "blogName";
        /** Head image URL of the bound Weibo account. */
        public static final String blogHeadImg = "blogHeadImg";
    }

    /** SharedPreferences keys of the red-dot badges, one per screen, named after the screen. */
    public static class ViewRedDotStatus {
        public static final String CostListActivity = "CostListActivity";
        public static final String GiveMeScoreActivity = "GiveMeScoreActivity";
        public static final String RecommendFriend = "RecommendFriend";
    }
}
