/*
 * Pairs a frame number with a string of packed data. frameNum starts at -1, so an object whose
 * frame was never set reports -1. toString prints both fields.
 */
package com.drasalor.tdwt.entity;

public class BeiDouOfflineNews {
    private int frameNum = -1;
    private String packData;

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }

    public String getPackData() {
        return packData;
    }

    public void setPackData(String packData) {
        this.packData = packData;
    }

    @Override
    public String toString() {
        return "BeiDouOfflineNews{" +
                "frameNum=" + frameNum +
                ", packData='" + packData + '\'' +
                '}';
    }
}
