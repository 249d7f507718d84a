/* Stand-in for the AMap search SDK (com.amap.api.services.core, search 6.9.2), whose searches run on AMap's servers:
 * a position in degrees. */
package com.amap.api.services.core;

public final class LatLonPoint {
    private final double latitude, longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
