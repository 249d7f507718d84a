/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: how a tile layer is to be added. */
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    UrlTileProvider tileProvider;
    String diskCacheDir;
    boolean diskCacheEnabled = true, memoryCacheEnabled = true;
    int diskCacheSize, memCacheSize;
    float zIndex;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        this.diskCacheDir = dir;
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        this.diskCacheSize = size;
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        this.memCacheSize = size;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
