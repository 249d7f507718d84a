/*
 * Bean for an SOS message. Besides an address, a target phone number and a Position, it carries
 * three ints: a safety status type, a health status type and a count. Getters and setters store
 * values unchanged, and the ints stay 0 until set. toString prints all six fields in declaration
 * order.
 */
package com.drasalor.tdwt.entity;

public class SosMessageInfo {
    private String addr;
    private String toPhone;
    private Position position;
    private int statusType;//安全状态类型
    private int healthType;//健康状态类型
    private int number;//条数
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

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getHealthType() {
        return healthType;
    }

    public void setHealthType(int healthType) {
        this.healthType = healthType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "SosMessageInfo{" +
                "addr='" + addr + '\'' +
                ", toPhone='" + toPhone + '\'' +
                ", position=" + position +
                ", statusType=" + statusType +
                ", healthType=" + healthType +
                ", number=" + number +
                '}';
    }
}
