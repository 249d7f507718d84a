package com.drasalor.tdwt.entity;

/**
 * A message as delivered to NewsFragment, copied there into a UserMessage.
 */
public class MessageInfo {
    private String fromPhone;
    private String toPhone;
    private String content;
    private String date;
    private String source; //消息来源
    private String sendState; //发送状态
    private String longitude;
    private String latitude;

    public String getFromPhone() {
        return fromPhone;
    }

    public String getToPhone() {
        return toPhone;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getSendState() {
        return sendState;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
