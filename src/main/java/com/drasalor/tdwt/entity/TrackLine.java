/*
 * Mutable track record with a local int key and a server text id, plus name, creation time,
 * length, share code and a display flag.
 */
package com.drasalor.tdwt.entity;

import java.io.Serializable;

/**
 * A shared track. id is the server id of the track (text); _id is the local row key. click is 1
 * when the track is shown on the map.
 */
public class TrackLine implements Serializable {
    /**
     * _id and id are separate keys: get_id returns the local one and getId the server one, so
     * using the wrong getter looks up the wrong row.
     */
    private int _id;
    private String id;
    private String name;
    private String createdTime;
    /**
     * A double in the noted unit; 1500.0 means 1.5 km.
     */
    private double length; //米
    private String shareCode;
    /**
     * An int rather than a boolean; it defaults to 0, so a new track is not shown until click is
     * set to 1.
     */
    private int click;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }
}
