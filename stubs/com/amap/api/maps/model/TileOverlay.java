/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: a tile layer on the AMap model. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class TileOverlay {
    private final AMap map;
    private final TileOverlayOptions options;

    /** Made by AMap.addTileOverlay. */
    public TileOverlay(AMap map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
