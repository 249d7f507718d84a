/*
 * Plain data holder for one tile name record, with a getter and setter for each of its five fields
 * and a toString that prints them all, quoting the two string fields.
 */
package com.drasalor.tdwt.entity;

public class TileName {

    private long id;
    /**
     * Compared with the id passed to TileNameDao.getFromTileDownloadInfoId and
     * deleteFromTileDownloadInfoId, so names sharing this value are read or removed together.
     */
    private long tileDownInfoId;
    private String name;
    private int mapzoom;
    private String maptype;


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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMapzoom() {
        return mapzoom;
    }

    public void setMapzoom(int mapzoom) {
        this.mapzoom = mapzoom;
    }

    public String getMaptype() {
        return maptype;
    }

    public void setMaptype(String maptype) {
        this.maptype = maptype;
    }

    @Override
    public String toString() {
        return "TileName{" +
                "id=" + id +
                ", tileDownInfoId=" + tileDownInfoId +
                ", name='" + name + '\'' +
                ", mapzoom=" + mapzoom +
                ", maptype='" + maptype + '\'' +
                '}';
    }
}
