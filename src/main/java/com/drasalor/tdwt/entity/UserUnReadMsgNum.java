/*
 * Mutable count of unread offline messages for one phone number, with a selection flag for the
 * list.
 */
package com.drasalor.tdwt.entity;

/**
 * Unread offline message count for one number. isCheck marks the number selected in the list.
 */
public class UserUnReadMsgNum {
    private String phone;
    /**
     * An int starting at 0; setNum replaces the count rather than adding to it.
     */
    private int num;
    private boolean isCheck;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean getCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
