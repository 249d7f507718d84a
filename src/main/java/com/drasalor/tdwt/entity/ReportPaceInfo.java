/*
 * Bean for a report that carries an address string, a target phone number and a Position. Setters
 * store references as given, and toString prints all three, using Position's own toString for the
 * position part.
 */
package com.drasalor.tdwt.entity;

public class ReportPaceInfo {
    private String addr;
    private String toPhone;
    private Position position;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getToPhone() {
        return toPhone;
    }

    public void setToPhone(String toPhone) {
        this.toPhone = toPhone;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "ReportPaceInfo{" +
                "addr='" + addr + '\'' +
                ", toPhone='" + toPhone + '\'' +
                ", position=" + position +
                '}';
    }
}
