/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder, search 6.9.2), whose searches run on AMap's servers:
 * reverse geocoding answers on the main looper, with an address made from the coordinates themselves
 * ("N 39.90000, E 116.40000") and code 1000. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public final class GeocodeSearch {
    static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // This always succeeds with no server call and reads only the query's point; AMap
                // returns the address its servers find, or an error code.
                String address = String.format(Locale.US, "%s %.5f, %s %.5f",
                        point.getLatitude() >= 0 ? "N" : "S", Math.abs(point.getLatitude()),
                        point.getLongitude() >= 0 ? "E" : "W", Math.abs(point.getLongitude()));
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), CODE_SUCCESS);
            }
        });
    }
}
