/*
 * Mutable serializable holder that pairs a SendResult value with a free-text description; both
 * fields start null and change only through their setters.
 */
package com.valledex.dto;

import com.valledex.status.SendResult;

import java.io.Serializable;

public class CardFkxxDto implements Serializable {
    /*
     * 反馈信息类型
     */
    private SendResult fkxxType;

    public SendResult getFkxxType() {
        return fkxxType;
    }

    public void setFkxxType(SendResult fkxxType) {
        this.fkxxType = fkxxType;
    }

    /**
     * 反馈信息描述
     */
    private String descrition;

    public String getDescrition() {
        return descrition;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }
}
