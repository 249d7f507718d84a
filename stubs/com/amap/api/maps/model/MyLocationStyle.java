/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how the user's position is shown. The stand-in map shows no position, so the style is not kept. */
package com.amap.api.maps.model;

/**
 * AMap styles the location dot with these setters; here every one is ignored.
 */
public final class MyLocationStyle {
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long intervalMs) {
        return this;
    }
}
