/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how a tile layer is to be added. The stand-in map loads no tiles, so it keeps no cache settings. */
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    UrlTileProvider tileProvider;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    /**
     * This is ignored, as every cache setter and zIndex here are; AMap uses them to cache loaded
     * tiles and order layers.
     */
    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
