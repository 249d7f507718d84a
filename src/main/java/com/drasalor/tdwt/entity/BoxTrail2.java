/*
 * Read-only position item: there are no setters, so only code that writes the fields directly can
 * fill them. Until filled, the three doubles are 0 and the time is null.
 */
package com.drasalor.tdwt.entity;

/**
 * Item of the last-7-days live position list (ReponseBody.result).
 */
public class BoxTrail2 {
    private double latitude;
    private double longitude;
    private double altitude;
    private String lastLocationTimeStr; //最后定位时间

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getLastLocationTimeStr() {
        return lastLocationTimeStr;
    }
}
