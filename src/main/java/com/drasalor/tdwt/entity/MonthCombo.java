/*
 * Monthly package read from server data, with a selection flag that can be changed; id, name and
 * price have no setters.
 */
package com.drasalor.tdwt.entity;

/**
 * Monthly service package. isCheck marks the package selected in the pay list.
 */
public class MonthCombo {
    private String id;
    private String name;
    /**
     * Held as a double, so string concatenation in toString prints 30 as 30.0.
     */
    private double price;
    /**
     * Defaults to false, so a package stays unselected until setCheck(true) is called.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean getCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public String toString() {
        return "MonthCombo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", isCheck=" + isCheck +
                '}';
    }
}
