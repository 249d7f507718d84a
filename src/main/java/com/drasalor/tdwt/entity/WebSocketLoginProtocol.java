/*
 * Write-only login payload made of a source tag and an auth code, read only when the object is
 * serialized.
 */
package com.drasalor.tdwt.entity;

/**
 * Content of the websocket login frame.
 */
public class WebSocketLoginProtocol {
    private String source;
    private String authCode;

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
