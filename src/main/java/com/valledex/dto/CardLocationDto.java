/*
 * A mutable serializable holder whose setters store values as given. Latitude and longitude are
 * primitives, so an unset one reads 0.0 and cannot be told from a real zero, while the three boxed
 * fields show an unset value as null.
 */
package com.valledex.dto;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One position report of a card ($DWXX), built by FrameBuilder.parseLocation. Latitude and
 * longitude are decimal degrees; altitude, speed and direction stay null until set.
 */
public class CardLocationDto implements Serializable {
    /**
     * A fixed version number lets Java serialization read stored instances after a rebuild, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String fromCardNumber;
    /**
     * The setter stores the caller's Calendar object itself, so changing that object later changes
     * this report too.
     */
    private Calendar createdTime;
    private double latitude;
    private double longitude;
    private Double altitude;
    private Double speed;
    private Double direction;

    public String getFromCardNumber() {
        return fromCardNumber;
    }

    public void setFromCardNumber(String fromCardNumber) {
        this.fromCardNumber = fromCardNumber;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getDirection() {
        return direction;
    }

    public void setDirection(Double direction) {
        this.direction = direction;
    }
}
