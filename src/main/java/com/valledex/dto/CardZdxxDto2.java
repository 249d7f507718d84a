/*
 * Serializable snapshot of a card's state whose first sixteen fields match CardZdxxDto, from the
 * card number through the ChargeState power status. It ends with an int frequency and a String
 * maximum message length in place of the two on/off flags. The eighteen-argument constructor sets
 * every field at once, and afterwards each field can be read or replaced through its own getter
 * and setter, none of which checks input.
 */
package com.valledex.dto;

import com.valledex.status.ChargeState;

import java.io.Serializable;

public class CardZdxxDto2 implements Serializable {
    /*
     *  卡号
     */
    private String cardNumber;
    /*
     * ic卡CL状态
     */
    private boolean icCardClStatusNormal;
    /*
     * ID号状态
     */
    private boolean idNumberStatusNormal;
    /*
     * CRC状态
     */
    private boolean crcStatusNormal;
    /**
     * 序列号状态
     */
    private boolean serialNumberStatusNormal;

    /**
     * IC卡类型
     */
    private int icType;

    /**
     * IC卡数据
     */
    private boolean icCardDataStatusNormal;
    /**
     * IC卡检测状态
     */
    private boolean icCardStatusNormal;

    /**
     * ANT状态是否正常
     */
    private boolean antStatusNormal;
    /**
     * 通道状态是否正常
     */
    private boolean channelStatuNormal;
    /**
     * msi状态是否正常
     */
    private boolean msiStatusNormal;

    /**
     * 静音设置
     */
    private boolean silent;
    /**
     * 抑制设置
     */
    private boolean restrain;

    /**
     * 读取的电量
     */
    private int kWh;
    /**
     * Stored by reference, so edits made through the nested object's setters are visible here, and
     * null is accepted.
     */
    private CardGlzkDto cardGlzkDto;
    /**
     * 电源状态
     */
    private ChargeState powerStatusType;

    /**
     * 频率
     */
    private int freq;

    /**
     * 短信长度
     */
    private String maxMessageLength;

    /**
     * Order matters and mostly-boolean arguments compile even when swapped. The order is the
     * sixteen CardZdxxDto-style values first, then freq, then maxMessageLength.
     */
    public CardZdxxDto2
            (String cardNumber, boolean icCardClStatusNormal, boolean idNumberStatusNormal, boolean crcStatusNormal, boolean serialNumberStatusNormal, int icType, boolean icCardDataStatusNormal, boolean icCardStatusNormal, boolean antStatusNormal, boolean channelStatuNormal, boolean msiStatusNormal, boolean silent, boolean restrain, int kWh, CardGlzkDto cardGlzkDto, ChargeState powerStatusType, int freq, String maxMessageLength) {
        this.cardNumber = cardNumber;
        this.icCardClStatusNormal = icCardClStatusNormal;
        this.idNumberStatusNormal = idNumberStatusNormal;
        this.crcStatusNormal = crcStatusNormal;
        this.serialNumberStatusNormal = serialNumberStatusNormal;
        this.icType = icType;
        this.icCardDataStatusNormal = icCardDataStatusNormal;
        this.icCardStatusNormal = icCardStatusNormal;
        this.antStatusNormal = antStatusNormal;
        this.channelStatuNormal = channelStatuNormal;
        this.msiStatusNormal = msiStatusNormal;
        this.silent = silent;
        this.restrain = restrain;
        this.kWh = kWh;
        this.cardGlzkDto = cardGlzkDto;
        this.powerStatusType = powerStatusType;
        // No default or range check, unlike CardInfoDto's sendFreq, which starts at -1. Whatever
        // int the caller passes, including 0 or negatives, is stored.
        this.freq = freq;
        // Kept as text, not a number, so any conversion to an integer and any handling of null or
        // non-numeric content is left to the code that reads it.
        this.maxMessageLength = maxMessageLength;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public boolean isIcCardClStatusNormal() {
        return icCardClStatusNormal;
    }

    public void setIcCardClStatusNormal(boolean icCardClStatusNormal) {
        this.icCardClStatusNormal = icCardClStatusNormal;
    }

    public boolean isIdNumberStatusNormal() {
        return idNumberStatusNormal;
    }

    public void setIdNumberStatusNormal(boolean idNumberStatusNormal) {
        this.idNumberStatusNormal = idNumberStatusNormal;
    }

    public boolean isCrcStatusNormal() {
        return crcStatusNormal;
    }

    public void setCrcStatusNormal(boolean crcStatusNormal) {
        this.crcStatusNormal = crcStatusNormal;
    }

    public boolean isSerialNumberStatusNormal() {
        return serialNumberStatusNormal;
    }

    public void setSerialNumberStatusNormal(boolean serialNumberStatusNormal) {
        this.serialNumberStatusNormal = serialNumberStatusNormal;
    }

    public int getIcType() {
        return icType;
    }

    public void setIcType(int icType) {
        this.icType = icType;
    }

    public boolean isIcCardDataStatusNormal() {
        return icCardDataStatusNormal;
    }

    public void setIcCardDataStatusNormal(boolean icCardDataStatusNormal) {
        this.icCardDataStatusNormal = icCardDataStatusNormal;
    }

    public boolean isIcCardStatusNormal() {
        return icCardStatusNormal;
    }

    public void setIcCardStatusNormal(boolean icCardStatusNormal) {
        this.icCardStatusNormal = icCardStatusNormal;
    }

    public boolean isAntStatusNormal() {
        return antStatusNormal;
    }

    public void setAntStatusNormal(boolean antStatusNormal) {
        this.antStatusNormal = antStatusNormal;
    }

    public boolean isChannelStatuNormal() {
        return channelStatuNormal;
    }

    public void setChannelStatuNormal(boolean channelStatuNormal) {
        this.channelStatuNormal = channelStatuNormal;
    }

    public boolean isMsiStatusNormal() {
        return msiStatusNormal;
    }

    public void setMsiStatusNormal(boolean msiStatusNormal) {
        this.msiStatusNormal = msiStatusNormal;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isRestrain() {
        return restrain;
    }

    public void setRestrain(boolean restrain) {
        this.restrain = restrain;
    }

    public int getkWh() {
        return kWh;
    }

    /**
     * No bounds are applied, so the reading is stored exactly as passed.
     */
    public void setkWh(int kWh) {
        this.kWh = kWh;
    }

    /**
     * Returns the stored reference, not a copy.
     */
    public CardGlzkDto getCardGlzkDto() {
        return cardGlzkDto;
    }

    public void setCardGlzkDto(CardGlzkDto cardGlzkDto) {
        this.cardGlzkDto = cardGlzkDto;
    }

    public ChargeState getPowerStatusType() {
        return powerStatusType;
    }

    public void setPowerStatusType(ChargeState powerStatusType) {
        this.powerStatusType = powerStatusType;
    }

    /**
     * The constructor always requires freq, so there is no unset state; the value is whatever the
     * caller last supplied.
     */
    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getMaxMessageLength() {
        return maxMessageLength;
    }

    /**
     * Stores the string unchanged, so null, empty or whitespace-only values are all kept as given.
     */
    public void setMaxMessageLength(String maxMessageLength) {
        this.maxMessageLength = maxMessageLength;
    }

}
