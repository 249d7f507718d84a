/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: the range of tile columns (x) and rows (y), inclusive, covering some bounds. */
package com.amap.api.maps.model;

public final class TileProjection {
    public final int minX, maxX, minY, maxY;

    public TileProjection(int minX, int maxX, int minY, int maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
}
