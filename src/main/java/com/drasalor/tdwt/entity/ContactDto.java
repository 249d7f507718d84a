/*
 * Plain mutable contact record: name, phone and last-contact time are all text, and any of them
 * may be null because nothing here sets a default.
 */
package com.drasalor.tdwt.entity;

/**
 * Emergency contact as carried by the box contact messages and by User.
 */
public class ContactDto {
    private String name;
    private String phone;
    private String time; //最近联系时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
