/*
 * Read-only star bean record; the count is an int, and the type and time are text shown as given.
 */
package com.drasalor.tdwt.entity;

/**
 * One star bean record of the recharge record list.
 */
public class ComboStarbean {
    private String recordTypeValue; //记录类型
    private String time;
    private int total; //星豆数

    public String getRecordTypeValue() {
        return recordTypeValue;
    }

    public String getTime() {
        return time;
    }

    public int getTotal() {
        return total;
    }
}
