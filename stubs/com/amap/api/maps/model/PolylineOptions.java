/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how a polyline is to be added; points accumulate across addAll calls. The stand-in map draws no
 * lines, so only the points are kept. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    /**
     * This has only LineCapArrow, where AMap also has butt, square and round caps.
     */
    public enum LineCapType { LineCapArrow }

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    /**
     * This is ignored, as every styling setter below is; AMap draws the line with these.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions setUseTexture(boolean useTexture) {
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }

    public PolylineOptions useGradient(boolean useGradient) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        return this;
    }
}
