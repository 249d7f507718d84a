/*
 * Mutable coordinate fix with a setter for every field and a toString for logging.
 */
package com.drasalor.tdwt.entity;

/**
 * A located fix: coordinates in degrees, altitude in metres and the fix time as a number (also
 * used as a JSON body part).
 */
public class Position {
    /**
     * The field order is longitude then latitude. Both are doubles, so passing them in swapped
     * compiles silently and moves the point.
     */
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * This class does not fix the unit of time; callers decide it.
     */
    private long time;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints all four fields, e.g. Position{longitude=116.4, latitude=39.9, altitude=0.0,
        // time=0}.
        return "Position{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", time=" + time +
                '}';
    }
}
