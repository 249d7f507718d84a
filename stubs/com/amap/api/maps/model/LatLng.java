/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: a position in degrees; latitude is clamped to [-90, 90] and longitude wrapped into
 * [-180, 180), as the SDK does. */
package com.amap.api.maps.model;

/**
 * There is no equals or hashCode here, so two LatLngs with the same coordinates are not equal,
 * unlike AMap's.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
