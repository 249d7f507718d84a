/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how a polyline is to be added; points accumulate across addAll calls. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    final List<LatLng> points = new ArrayList<>();
    BitmapDescriptor customTexture;
    LineCapType lineCapType = LineCapType.LineCapRound;
    boolean geodesic, useTexture = true, visible = true, useGradient;
    int color = 0xff000000;
    float width = 10, zIndex;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions useGradient(boolean useGradient) {
        this.useGradient = useGradient;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        this.lineCapType = type;
        return this;
    }
}
