/*
 * Bean carrying three strings, boxid, card and blePsw, whose getters and setters store values
 * without checking or changing them. toString prints all three fields, with blePsw first.
 */
package com.drasalor.tdwt.entity;

public class BoxPasswordInfo {
    private String boxid;
    private String card;
    private String blePsw; //蓝牙信息

    public String getBlePsw() {
        return blePsw;
    }

    public void setBlePsw(String blePsw) {
        this.blePsw = blePsw;
    }

    public String getBoxid() {
        return boxid;
    }

    public void setBoxid(String boxid) {
        this.boxid = boxid;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    @Override
    public String toString() {
        return "BoxPasswordInfo{" +
                "blePsw='" + blePsw + '\'' +
                ", boxid='" + boxid + '\'' +
                ", card='" + card + '\'' +
                '}';
    }
}
