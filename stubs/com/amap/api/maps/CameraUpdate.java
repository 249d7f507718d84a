/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: a camera change, applied by AMap to its camera. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;      // null keeps the target
    private final Float zoom;         // null keeps the zoom
    private final float zoomBy;
    private final LatLngBounds bounds; // fit these bounds, padding pixels from each edge
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            double west = Projection.normX(bounds.southwest.longitude), east = Projection.normX(bounds.northeast.longitude);
            double north = Projection.normY(bounds.northeast.latitude), south = Projection.normY(bounds.southwest.latitude);
            double dx = east - west;
            if (dx < 0) dx += 1; // the bounds cross the 180th meridian
            double dy = south - north;
            double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
            double fit = Math.min(dx > 0 ? log2(w / (Projection.TILE_SIZE * dx)) : AMap.MAX_ZOOM,
                    dy > 0 ? log2(h / (Projection.TILE_SIZE * dy)) : AMap.MAX_ZOOM);
            LatLng centre = new LatLng(Projection.latOf((north + south) / 2), Projection.lonOf(west + dx / 2));
            return CameraPosition.fromLatLngZoom(centre, clampZoom((float) fit));
        }
        float z = zoom != null ? zoom : current.zoom + zoomBy;
        return CameraPosition.fromLatLngZoom(target != null ? target : current.target, clampZoom(z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float z) {
        return Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, z));
    }
}
