/*
 * Mutable recent-contact row holding an id, a phone number and the last communication time as
 * text.
 */
package com.drasalor.tdwt.entity;

/**
 * Row of the recent contact table (RecentContactDao). The getters and setters are what the
 * database layer maps the columns through.
 */
public class RecentContact {
    /**
     * A long that is 0 by default, so an unsaved contact reads as id 0 until the database layer
     * sets it.
     */
    private long id;
    private String phone;
    /**
     * Stored as a string, so any ordering by it is textual and is only correct when every value
     * uses the same fixed-width format.
     */
    private String recentCommunicationTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRecentCommunicationTime() {
        return recentCommunicationTime;
    }

    public void setRecentCommunicationTime(String recentCommunicationTime) {
        this.recentCommunicationTime = recentCommunicationTime;
    }
}
