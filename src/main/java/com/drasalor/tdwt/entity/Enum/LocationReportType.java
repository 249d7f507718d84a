/*
 * Maps location-report modes to numeric codes 0 to 3 and display labels, and converts back from
 * either. Both lookups read the constants' current fields through getters, so a setter call on a
 * constant changes what it matches for the whole process.
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

/***
 * 上报类型，0=终端自动上报，1=北斗网上报，2=公网上报，3=关闭
 */
public enum LocationReportType {
    BOX (0,"终端自动上报上报"),
    BEIDOUNETWORK (1,"北斗网上报"),
    PUBLICNETWORK (2,"公网上报")	,
    CLOSE (3,"关闭");

    private int value;
    private String str;
    LocationReportType(int i, String s) {
        this.value = i;
        this.str = s;
    }

    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
    public String getStr() {
        return str;
    }
    public void setStr(String str) {
        this.str = str;
    }
    public String str(){
        return this.str;
    }
    /**
     * Compares the code against each constant in turn, e.g. 2 gives PUBLICNETWORK; null or a code
     * outside 0 to 3 returns null.
     */
    public static LocationReportType getFromValue(Integer val){
        LocationReportType type = null;
        if(val != null){
            if(val.intValue() == BOX.getValue()){
                type = BOX;
            }else if(val.intValue() == BEIDOUNETWORK.getValue()){
                type = BEIDOUNETWORK;
            }else if(val.intValue() == PUBLICNETWORK.getValue()){
                type = PUBLICNETWORK;
            }else if(val.intValue() == CLOSE.getValue()){
                type = CLOSE;
            }
        }
        return type;
    }
    /**
     * Needs the exact label text, including BOX's label as written; null, empty or unmatched
     * strings return null.
     */
    public static LocationReportType getFromString(String str){
        LocationReportType type = null;
        if(!TextUtils.isEmpty(str)){
            if(str.equals(BOX.getStr())){
                type = BOX;
            }else if(str.equals(BEIDOUNETWORK.getStr())){
                type = BEIDOUNETWORK;
            }else if(str.equals(PUBLICNETWORK.getStr())){
                type = PUBLICNETWORK;
            }else if(str.equals(CLOSE.getStr())){
                type = CLOSE;
            }
        }
        return type;
    }
}
