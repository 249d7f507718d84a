package com.drasalor.tdwt.util;

import com.amap.api.maps.model.LatLng;

/**
 * Coordinate helper of the map screen (AMapFragment); the conversion is CoordinateConverter's.
 */
public class CoordinateUtils {

    /** The AMap point converted by type (1 = WGS-84 to GCJ-02, 2 = back, else unchanged). */
    public static LatLng convertLatLng(LatLng point, int type) {
        return CoordinateConverter.convertLatLng(point, type);
    }
}
