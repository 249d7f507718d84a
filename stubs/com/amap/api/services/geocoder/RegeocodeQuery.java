/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * a reverse geocoding request: a point, a search radius in metres and the point's coordinate type. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public final class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
