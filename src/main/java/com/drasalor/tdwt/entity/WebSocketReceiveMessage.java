/*
 * Read-only incoming message payload with sender, receiver, text, source, time and an optional
 * position, plus a toString for logging.
 */
package com.drasalor.tdwt.entity;

/**
 * Content of the websocket message-received frame (type 2).
 */
public class WebSocketReceiveMessage {
    private String fromAddr;
    private String toAddr;
    private String content;
    private String source; //"Internet"为公网
    /**
     * A primitive long, so it reads 0 when it is never set.
     */
    private long time;
    private Position position; //可能为空

    public String getFromAddr() {
        return fromAddr;
    }

    public String getToAddr() {
        return toAddr;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Appends the position through its own toString and prints "position=null" when the frame
        // has none.
        return "WebSocketReceiveMessage{" +
                "fromAddr='" + fromAddr + '\'' +
                ", toAddr='" + toAddr + '\'' +
                ", content='" + content + '\'' +
                ", source='" + source + '\'' +
                ", time=" + time +
                ", position=" + position +
                '}';
    }
}
