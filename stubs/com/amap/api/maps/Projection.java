/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: Web-Mercator math for a camera and a map size in pixels (256-pixel tiles, so
 * the world is 256 * 2^zoom pixels wide). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.TileProjection;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    static final int TILE_SIZE = 256;
    private static final double MAX_LAT = 85.05112877980659;
    // The east edge of the world is kept just short of 180 degrees, which LatLng would turn into -180.
    private static final double EAST_EDGE = 1 - 1e-12;

    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Screen point (pixels from the map view's top left) to position. */
    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(camera.zoom);
        double x = normX(camera.target.longitude) + (point.x - width / 2.0) / world;
        double y = normY(camera.target.latitude) + (point.y - height / 2.0) / world;
        return new LatLng(latOf(clamp(y, 0, 1)), lonOf(x));
    }

    /** Position to screen point; used by MapView to place markers' info windows and hit taps. */
    Point toScreenLocation(LatLng latLng) {
        double world = worldSize(camera.zoom);
        double dx = normX(latLng.longitude) - normX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = normY(latLng.latitude) - normY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * world), (int) Math.round(height / 2.0 + dy * world));
    }

    /** Bounds that a map of this view's size shows around centre at zoom. */
    public LatLngBounds getMapBounds(LatLng centre, float zoom) {
        return bounds(centre, zoom, width, height);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(bounds(camera.target, camera.zoom, width, height));
    }

    /** Range of tile columns (x) and rows (y) at zoom that cover the bounds. */
    public TileProjection fromBoundsToTile(LatLngBounds bounds, int zoom, int tileSize) {
        double world = (double) tileSize * (1L << zoom);
        int last = (1 << zoom) - 1;
        int minX, maxX;
        if (bounds.southwest.longitude > bounds.northeast.longitude) { // across the 180th meridian: every column
            minX = 0;
            maxX = last;
        } else {
            minX = firstTile(normX(bounds.southwest.longitude) * world, tileSize, last);
            maxX = Math.max(minX, lastTile(normX(bounds.northeast.longitude) * world, tileSize, last));
        }
        int minY = firstTile(normY(bounds.northeast.latitude) * world, tileSize, last);
        int maxY = Math.max(minY, lastTile(normY(bounds.southwest.latitude) * world, tileSize, last));
        return new TileProjection(minX, maxX, minY, maxY);
    }

    private static int firstTile(double pixel, int tileSize, int last) {
        return (int) clamp(Math.floor(pixel / tileSize), 0, last);
    }

    private static int lastTile(double pixel, int tileSize, int last) {
        return (int) clamp(Math.ceil(pixel / tileSize) - 1, 0, last);
    }

    static LatLngBounds bounds(LatLng centre, double zoom, int width, int height) {
        double world = worldSize(zoom);
        double x = normX(centre.longitude), y = normY(centre.latitude);
        double halfW = width / 2.0 / world, halfH = height / 2.0 / world;
        // Clipped at the edges of the world rather than wrapped.
        LatLng southwest = new LatLng(latOf(clamp(y + halfH, 0, 1)), lonOf(clamp(x - halfW, 0, EAST_EDGE)));
        LatLng northeast = new LatLng(latOf(clamp(y - halfH, 0, 1)), lonOf(clamp(x + halfW, 0, EAST_EDGE)));
        return new LatLngBounds(southwest, northeast);
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** Longitude to x in [0, 1) from the 180th meridian eastwards. */
    static double normX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to y in [0, 1] from the north edge (85.05 N) southwards. */
    static double normY(double latitude) {
        double sin = Math.sin(Math.toRadians(clamp(latitude, -MAX_LAT, MAX_LAT)));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lonOf(double x) {
        return x * 360 - 180;
    }

    static double latOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
