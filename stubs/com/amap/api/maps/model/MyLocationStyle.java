/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how the user's position is shown, kept as set. */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int strokeColor, radiusFillColor, myLocationType;
    private BitmapDescriptor myLocationIcon;
    private long interval = 1000;

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long intervalMs) {
        this.interval = intervalMs;
        return this;
    }
}
