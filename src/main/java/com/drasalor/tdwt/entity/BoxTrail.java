/*
 * Mutable holder for one trail point. The setters let the map code overwrite the raw coordinate
 * with the converted one in place, so after a marker is added, lat and lng no longer hold the
 * coordinate as received.
 */
package com.drasalor.tdwt.entity;

/**
 * One point of a box trail as drawn on the map. lat and lng are replaced by the converted map
 * coordinate when the marker is added.
 */
public class BoxTrail {
    private double lat; //纬度
    private double lng; //经度
    private double altitude; //海拔，米
    private String time; //定位时间

    public double getLat() {
        return lat;
    }

    /**
     * Also called to store the converted map latitude, after which the original value is gone.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
