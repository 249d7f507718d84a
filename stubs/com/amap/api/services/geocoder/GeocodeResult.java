/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * the answer to a forward geocoding request. The code makes none, so it carries nothing. */
package com.amap.api.services.geocoder;

public final class GeocodeResult {
    private GeocodeResult() {
    }
}
