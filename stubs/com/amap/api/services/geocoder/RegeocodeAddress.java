/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * the address found for a point. */
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
