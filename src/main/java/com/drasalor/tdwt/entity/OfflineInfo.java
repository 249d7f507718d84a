/*
 * Read-only offline message: sender, receiver, text, date and an optional position, all filled
 * from server JSON with no setters.
 */
package com.drasalor.tdwt.entity;

/**
 * Offline message item returned by the server.
 */
public class OfflineInfo {
    private String fromPhone;
    private String toPhone;
    private String content;
    private String date;
    private Position position; //可能为空

    public String getFromPhone() {
        return fromPhone;
    }

    public String getToPhone() {
        return toPhone;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns null when the message carried no position, so check it before reading any
     * coordinate.
     */
    public Position getPosition() {
        return position;
    }
}
