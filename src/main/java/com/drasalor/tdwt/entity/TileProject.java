/*
 * Mutable row for a rectangle of tiles at one zoom level of a download job, with a getter and
 * setter for every column.
 */
package com.drasalor.tdwt.entity;

/**
 * One zoom level of a tile download: the x/y tile range to fetch, linked to its TilesDownloadInfo
 * through tileDownInfoId.
 */
public class TileProject {
    private long id;
    /**
     * Holds only the id of the owning TilesDownloadInfo, not a reference to the object, so the
     * link is resolved by id lookup.
     */
    private long tileDownInfoId;
    private String maptype; //MapType dir name
    /**
     * A plain int with no range check.
     */
    private int zoom;
    /**
     * Nothing here checks that minX <= maxX or minY <= maxY; whatever the caller sets is stored.
     * With both ends inclusive, x 10..12 and y 5..6 would cover 3 * 2 = 6 tiles.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTileDownInfoId() {
        return tileDownInfoId;
    }

    public void setTileDownInfoId(long tileDownInfoId) {
        this.tileDownInfoId = tileDownInfoId;
    }

    public String getMaptype() {
        return maptype;
    }

    public void setMaptype(String maptype) {
        this.maptype = maptype;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }
}
