/*
 * Read-only trail point with latitude, longitude and time held as strings.
 */
package com.drasalor.tdwt.entity;

import java.io.Serializable;

/**
 * One trail point of the box trail query. Serializable because the trail list is passed on in an
 * Intent.
 */
public class PointDto implements Serializable {
    /**
     * The coordinates stay as text; Double.parseDouble has to turn them into numbers before
     * plotting, and it throws on a null or malformed value.
     */
    private String lat;
    private String lng;
    private String time;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getTime() {
        return time;
    }
}
