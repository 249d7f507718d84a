/*
 * Write-only request holder for the offline message query; its fields are only set, and
 * serialization reads them by field name.
 */
package com.drasalor.tdwt.entity;

/**
 * Query body of the offline message request, sent as JSON.
 */
public class GetOfflineParams {
    private String self; //本机号码
    /**
     * The time bounds are kept as given text, unchecked, even when the end comes before the start.
     */
    private String startTime;
    private String endTime;

    public void setSelf(String self) {
        this.self = self;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
