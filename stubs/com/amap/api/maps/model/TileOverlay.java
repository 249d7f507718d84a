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

    /** Not AMap API: the image URL the layer's provider names for a tile (what the SDK would load), or null. */
    public java.net.URL getTileUrl(int x, int y, int zoom) {
        return options.tileProvider == null ? null : options.tileProvider.getTileUrl(x, y, zoom);
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
