/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * a reverse geocoding request: a point, a search radius in metres and the point's coordinate type. Only the point is
 * kept; the stand-in answer does not depend on the others. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public final class RegeocodeQuery {
    private final LatLonPoint point;

    /**
     * Unlike AMap's own class, radius and latLonType are dropped here, so no getter returns them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
