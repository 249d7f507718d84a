/*
 * Lists fourteen message types, each with a numeric value 0 to 13 and a display name. getFromName
 * turns a stored name back into a constant after stripping a send prefix; the numbers are read
 * only through getValue.
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

public enum  MsgType {
    MSG_USER_TERMINAL(0,"用户终端") ,
    MSG_WECHAT(1,"微信") ,
    MSG_SMS(2,"短信") ,
    MSG_USER_EMAIL(3,"用户邮箱") ,
    MSG_WEB(4,"Web网页") ,
    MSG_BLOG(5,"微博") ,
    MSG_SAFE(6,"平安") ,
    MSG_LOCATION(7,"位置") ,
    MSG_SOS(8,"求助") ,
    MSG_COMMAND_CENTRE(9,"指挥中心") ,
    MSG_RECEIVE_HZ(10,"收到回执") ,
    MSG_READ_HZ(11,"阅读回执") ,
    MSG_EMAIL(12,"邮件") ,
    MSG_MOON(13,"卫星") ,
    ;


      MsgType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * value is the numeric code; name is the display label that getFromName compares against, so
     * changing a label changes which stored strings resolve.
     */
    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null or empty names return null; any other unmatched name falls through to MSG_MOON, as does
     * MSG_MOON's own label.
     */
    public static MsgType getFromName(String name){
        MsgType messageType = null;
        if(TextUtils.isEmpty(name))
            return messageType;
        // Sent messages are stored as "发送至" + type name; the lookup takes the bare name.
        name = name.replace("发送至", "");
        // The chain tests each label in declaration order; e.g. "发送至短信" becomes "短信" after the
        // replace and returns MSG_SMS.
        if(name.equals(MSG_USER_TERMINAL.getName()))
            messageType = MSG_USER_TERMINAL;
        else if(name.equals(MSG_WECHAT.getName()))
            messageType = MSG_WECHAT;
        else if(name.equals(MSG_SMS.getName()))
            messageType = MSG_SMS;
        else if(name.equals(MSG_USER_EMAIL.getName()))
            messageType = MSG_USER_EMAIL;
        else if(name.equals(MSG_WEB.getName()))
            messageType = MSG_WEB;
        else if(name.equals(MSG_BLOG.getName()))
            messageType = MSG_BLOG;
        else if(name.equals(MSG_SAFE.getName()))
            messageType = MSG_SAFE;
        else if(name.equals(MSG_LOCATION.getName()))
            messageType = MSG_LOCATION;
        else if(name.equals(MSG_SOS.getName()))
            messageType = MSG_SOS;
        else if(name.equals(MSG_COMMAND_CENTRE.getName()))
            messageType = MSG_COMMAND_CENTRE;
        else if(name.equals(MSG_RECEIVE_HZ.getName()))
            messageType = MSG_RECEIVE_HZ;
        else if(name.equals(MSG_READ_HZ.getName()))
            messageType = MSG_READ_HZ;
        else if(name.equals(MSG_EMAIL.getName()))
            messageType = MSG_EMAIL;
        else if(name.equals(MSG_MOON.getName()))
            messageType = MSG_MOON;
        else
            messageType = MSG_MOON;
        return messageType;
    }
}
