/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: a tile source that names each tile's image by URL. The stand-in map draws no
 * tiles, so it does not ask for them. */
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    /**
     * width and height are dropped here, where AMap's provider keeps them as its tile size.
     */
    public UrlTileProvider(int width, int height) {
    }

    /** URL of the image of tile column x, row y at level zoom, or null for none. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
