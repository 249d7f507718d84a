/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: a source of the user's position for the map. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
