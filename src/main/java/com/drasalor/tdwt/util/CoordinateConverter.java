package com.drasalor.tdwt.util;

import com.amap.api.maps.model.LatLng;

import org.osmdroid.util.GeoPoint;

/**
 * Conversion between WGS-84 (GPS, the box) and GCJ-02 (the offset system of maps in mainland
 * China: AMap, Tencent). Points outside China are the same in both and are returned unchanged.
 * Conversion types: 1 = WGS-84 to GCJ-02, 2 = GCJ-02 to WGS-84, anything else = no conversion.
 * GCJ-02 to WGS-84 is solved by iteration and is accurate to well under a metre.
 */
public class CoordinateConverter {

    public static final int WGS84_TO_GCJ02 = 1;
    public static final int GCJ02_TO_WGS84 = 2;

    /** Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid used by GCJ-02. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** The point converted by type, with its altitude kept. Null gives null. */
    public static GeoPoint convert(GeoPoint point, int type) {
        if (point == null) {
            return null;
        }
        double[] r = convert(point.getLatitude(), point.getLongitude(), type);
        return new GeoPoint(r[0], r[1], point.getAltitude());
    }

    /** Same as convert. */
    public static GeoPoint convertGeoPoint(GeoPoint point, int type) {
        return convert(point, type);
    }

    /** The AMap point converted by type. Null gives null. */
    public static LatLng convertLatLng(LatLng point, int type) {
        if (point == null) {
            return null;
        }
        double[] r = convert(point.latitude, point.longitude, type);
        return new LatLng(r[0], r[1]);
    }

    /** {latitude, longitude} converted by type. */
    private static double[] convert(double lat, double lon, int type) {
        switch (type) {
            case WGS84_TO_GCJ02:
                return wgs84ToGcj02(lat, lon);
            case GCJ02_TO_WGS84:
                return gcj02ToWgs84(lat, lon);
            default:
                return new double[]{lat, lon};
        }
    }

    private static double[] wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /** Inverse of wgs84ToGcj02 by fixed-point iteration. */
    private static double[] gcj02ToWgs84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double wLat = lat;
        double wLon = lon;
        for (int i = 0; i < 10; i++) {
            double[] g = wgs84ToGcj02(wLat, wLon);
            double errLat = g[0] - lat;
            double errLon = g[1] - lon;
            wLat -= errLat;
            wLon -= errLon;
            if (Math.abs(errLat) < 1e-9 && Math.abs(errLon) < 1e-9) {
                break;
            }
        }
        return new double[]{wLat, wLon};
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
