/*
 * Mutable record of one offline map download: name, map type, chosen levels, creation time, tile
 * totals, size and progress, each with a getter and setter.
 */
package com.drasalor.tdwt.entity;

import java.io.Serializable;

/**
 * One offline map download job. downloadProgress runs from 0.0 to 1.0 (1.0 = finished).
 * Serializable because it is passed to DownTileService in an Intent.
 */
public class TilesDownloadInfo implements Serializable {
    /**
     * Defaults to 0 until a stored id is assigned.
     */
    private long id;
    private String name;
    private String mapType; //MapType.getStr()
    /**
     * Holds the chosen levels as a single string; this class does not parse it.
     */
    private String mapLevels;
    private String time;
    /**
     * The total is a long but the downloaded count at the next field is an int, so a count above
     * Integer.MAX_VALUE fits in the total but not in the counter.
     */
    private long tileNumber; //瓦片总数
    private int downloadedNumber; //已下载数
    private double tileSize; //M
    /**
     * This class does not derive it from the counters; callers set it. For example, 250 of 1000
     * tiles gives 250 / 1000 = 0.25.
     */
    private double downloadProgress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getMapLevels() {
        return mapLevels;
    }

    public void setMapLevels(String mapLevels) {
        this.mapLevels = mapLevels;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTileNumber() {
        return tileNumber;
    }

    public void setTileNumber(long tileNumber) {
        this.tileNumber = tileNumber;
    }

    public int getDownloadedNumber() {
        return downloadedNumber;
    }

    public void setDownloadedNumber(int downloadedNumber) {
        this.downloadedNumber = downloadedNumber;
    }

    public double getTileSize() {
        return tileSize;
    }

    public void setTileSize(double tileSize) {
        this.tileSize = tileSize;
    }

    public double getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
