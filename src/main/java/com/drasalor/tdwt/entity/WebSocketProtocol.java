/*
 * Generic websocket envelope. code has a setter but no getter, so it is written into frames but
 * never read through this class.
 */
package com.drasalor.tdwt.entity;

/**
 * Websocket frame: type selects the handling, code and msg are the result, content is the payload
 * (a text or an object that is written as JSON).
 */
public class WebSocketProtocol {
    private int type;
    private int code;
    private String msg;
    /**
     * Typed as Object, so a receiver gets whatever the parser produced and has to convert it to a
     * concrete type, such as WebSocketReceiveMessage, before using it.
     */
    private Object content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
