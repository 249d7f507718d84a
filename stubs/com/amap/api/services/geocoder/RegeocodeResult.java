/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * the answer to a reverse geocoding request. */
package com.amap.api.services.geocoder;

public final class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
