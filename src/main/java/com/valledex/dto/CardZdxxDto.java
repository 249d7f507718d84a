/*
 * Serializable snapshot of one card's state. It holds a card number, boolean checks that are true
 * when the checked item is normal, an int IC type, silent and restrain switches, an int energy
 * reading, a nested CardGlzkDto, a ChargeState power status and two on/off flags. The
 * eighteen-argument constructor fills every field in one step by copying each argument into the
 * field of the same name. After that, getters and setters read or patch single fields without
 * validation.
 */
package com.valledex.dto;

import com.valledex.status.ChargeState;

import java.io.Serializable;

public class CardZdxxDto implements Serializable {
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
     * Kept by reference: the constructor and the setter store the passed object itself. Later
     * changes made through that object's own setters show up here as well, and null is accepted.
     */
    private CardGlzkDto cardGlzkDto;
    /**
     * 电源状态
     */
    private ChargeState powerStatusType;

    /**
     * 蓝牙是否开启
     */
    private boolean isBlueToothOpen;

    /**
     * RD是否开启
     */
    private boolean isRdOpen;

    /**
     * Arguments are positional and most share the boolean type, so swapping two still compiles.
     * Keep call sites in this order: card number, four check flags, IC type, five more check
     * flags, silent, restrain, kWh, nested holder, power status, Bluetooth flag, RD flag.
     */
    public CardZdxxDto(String cardNumber, boolean icCardClStatusNormal, boolean idNumberStatusNormal, boolean crcStatusNormal, boolean serialNumberStatusNormal, int icType, boolean icCardDataStatusNormal, boolean icCardStatusNormal, boolean antStatusNormal, boolean channelStatuNormal, boolean msiStatusNormal, boolean silent, boolean restrain, int kWh, CardGlzkDto cardGlzkDto, ChargeState powerStatusType, boolean isBlueToothOpen, boolean isRdOpen) {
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
        // A plain int with no range check, so zero or negative readings are stored as given.
        this.kWh = kWh;
        this.cardGlzkDto = cardGlzkDto;
        // May be null; no default ChargeState is substituted.
        this.powerStatusType = powerStatusType;
        // These fields keep their is-prefix, but their accessors drop it. Bean-style tooling
        // therefore exposes them as blueToothOpen and rdOpen.
        this.isBlueToothOpen = isBlueToothOpen;
        this.isRdOpen = isRdOpen;
    }

    /**
     * Like the other getters, this returns the stored value with no copy or fallback, so a null
     * passed to the constructor or setter reads back as null.
     */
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

    /**
     * Spelled getkWh with a lower-case k to match the field, and callers must use this exact name.
     */
    public int getkWh() {
        return kWh;
    }

    public void setkWh(int kWh) {
        this.kWh = kWh;
    }

    /**
     * Returns the stored reference itself, so modifying it through its setters changes this
     * snapshot too.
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

    public boolean isBlueToothOpen() {
        return isBlueToothOpen;
    }

    /**
     * The assignment needs no this. prefix because the parameter name blueToothOpen differs from
     * the field name isBlueToothOpen and does not shadow it.
     */
    public void setBlueToothOpen(boolean blueToothOpen) {
        isBlueToothOpen = blueToothOpen;
    }

    public boolean isRdOpen() {
        return isRdOpen;
    }

    /**
     * Same pattern as setBlueToothOpen: the parameter rdOpen does not shadow isRdOpen, so the bare
     * name refers to this instance's field.
     */
    public void setRdOpen(boolean rdOpen) {
        isRdOpen = rdOpen;
    }


}
