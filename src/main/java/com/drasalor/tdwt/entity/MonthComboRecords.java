/*
 * Read-only record row with three text fields filled from server JSON.
 */
package com.drasalor.tdwt.entity;

/**
 * One record of the month package recharge list: the time, the package name and the paid amount
 * of the server's month order record.
 */
public class MonthComboRecords {
    private String time;
    private String name;
    /**
     * Kept as text, so it is shown as received and never used in arithmetic here.
     */
    private String amount;

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
