/*
 * Write-only outgoing message payload, set field by field before sending.
 */
package com.drasalor.tdwt.entity;

/**
 * Content of the websocket send-message frame.
 */
public class WebSocketSendMessage {
    private String tmpId; //本地临时id
    private String toAddr;
    private String content;
    /**
     * An int code, unlike UserMessage, which stores the type as text.
     */
    private int msgType; //see MsgType.getValue()
    /**
     * May be left null when no location is attached; nothing here fills it in.
     */
    private Position position;

    public void setTmpId(String tmpId) {
        this.tmpId = tmpId;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
