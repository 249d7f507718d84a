/*
 * Write-only request holder: the three fields are only set here and are read by whatever
 * serializes the object.
 */
package com.drasalor.tdwt.entity;

/**
 * Query body of the box trail request, sent as JSON.
 */
public class GetBoxTrailParams {
    private String addr; //盒子地址
    /**
     * The time bounds are passed through as text with no check of format or order.
     */
    private String startTime;
    private String endTime;

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
