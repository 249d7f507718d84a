/*
 * Mutable track point with a local key, the owning track's id, a name, a type and two coordinates.
 */
package com.drasalor.tdwt.entity;

/**
 * A point of a track, stored per trackId. x is the longitude and y the latitude; type "MarkPoint"
 * marks a named point.
 */
public class TrackPoint {
    private int _id;
    /**
     * A String, the same type as TrackLine.getId(), not the int that TrackLine.get_id() returns.
     */
    private String trackId;
    private String name;
    private String type;
    /**
     * No range check on x or y; passing a latitude into x compiles and swaps the point's axes.
     */
    private double x;
    private double y;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
