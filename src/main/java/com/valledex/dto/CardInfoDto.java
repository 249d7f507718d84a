/*
 * Serializable holder for a command machine number, a card number, a CardLevel value and an int
 * send frequency. Each is read and written through plain accessors with no validation.
 */
package com.valledex.dto;

import com.valledex.status.CardLevel;

import java.io.Serializable;

public class CardInfoDto implements Serializable {

    /**
     * 命令机号
     */
    private String commandMachineNumber;
    /**
     * 卡号
     */
    private String cardNumber;
    /**
     * 卡级别
     */
    private CardLevel cardType;
    /**
     * Starts at -1 instead of Java's default 0, so getSendFreq returns -1 until setSendFreq is
     * called.
     */
    private int sendFreq = -1;

    /**
     * 命令机编号
     */
    public String getCommandMachineNumber() {
        return commandMachineNumber;
    }

    public void setCommandMachineNumber(String commandMachineNumber) {
        this.commandMachineNumber = commandMachineNumber;
    }

    /**
     * 卡号
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * 卡号等级
     */
    public CardLevel getCardType() {
        return cardType;
    }

    public void setCardType(CardLevel cardType) {
        this.cardType = cardType;
    }

    public int getSendFreq() {
        return sendFreq;
    }

    /**
     * Any int is stored, including negatives, so -1 can be set back explicitly and becomes
     * indistinguishable from never having been set.
     */
    public void setSendFreq(int sendFreq) {
        this.sendFreq = sendFreq;
    }
}
