/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: builds camera changes. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null, 0, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, 0, bounds, padding);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, 1, null, 0);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, null, -1, null, 0);
    }
}
