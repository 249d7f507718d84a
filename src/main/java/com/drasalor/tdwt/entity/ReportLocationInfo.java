/*
 * Write-only upload holder for an address, a request serial and a list of positions, all set
 * before serialization.
 */
package com.drasalor.tdwt.entity;

import java.util.List;

/**
 * Upload body of the position report, sent as encrypted JSON.
 */
public class ReportLocationInfo {
    private String addr;
    private int serial; //请求序号
    private List<Position> positions;

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * The list is kept by reference, so changes made to it after this call still show when the
     * object is serialized.
     */
    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }
}
