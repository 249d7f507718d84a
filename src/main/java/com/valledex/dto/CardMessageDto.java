/*
 * Serializable record of one message with a long id, a nullable Integer msgId, sender and
 * recipient card numbers, text content and a creation timestamp. The constructor stamps the
 * creation time with the current moment. Any field can later be overwritten through its setter,
 * and toString renders all of them in one line.
 */
package com.valledex.dto;

import java.io.Serializable;
import java.util.Calendar;

public class CardMessageDto implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据库ID
     */
    private long id;
    /**
     * 本地数据库的id
     */
    private Integer msgId;
    private String fromCardNumber;
    private String toCardNumber;
    private String content;
    private Calendar createdTime;

    /**
     * Calendar.getInstance() returns the current time in the default time zone and locale, so
     * createdTime is non-null after construction unless setCreatedTime(null) is called later.
     */
    public CardMessageDto() {
        createdTime = Calendar.getInstance();
    }


    /**
     * id is a primitive long, so it reads 0 until setId is called, whereas msgId is an Integer and
     * reads null until set.
     */
    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public String getFromCardNumber() {
        return fromCardNumber;
    }

    public String getToCardNumber() {
        return toCardNumber;
    }

    public Integer getMsgId() {
        return msgId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFromCardNumber(String fromCardNumber) {
        this.fromCardNumber = fromCardNumber;
    }

    public void setToCardNumber(String toCardNumber) {
        this.toCardNumber = toCardNumber;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        // Concatenation prints unset reference fields as the word null, and createdTime uses
        // Calendar's own toString, which is a long dump of its internal fields rather than a
        // formatted date.
        return "CardMessageDto{" +
                "id=" + id +
                ", msgId=" + msgId +
                ", fromCardNumber='" + fromCardNumber + '\'' +
                ", toCardNumber='" + toCardNumber + '\'' +
                ", content='" + content + '\'' +
                ", createdTime=" + createdTime +
                '}';
    }
}
