/*
 * Star bean package read from server data; only its selection flag can be changed.
 */
package com.drasalor.tdwt.entity;

/**
 * Star bean package. isCheck marks the package selected in the pay list.
 */
public class StarBeanCombo {
    private String id;
    private int starBean; //星豆数
    private double price;
    /**
     * Starts false. The class does not itself keep only one package selected; setCheck changes
     * this instance alone.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public int getStarBean() {
        return starBean;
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
}
