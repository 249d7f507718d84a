/*
 * Opens one socket and waits for the result: the factory applies the connection timeout, attaches
 * a new AppWebSocketAdapter and the permessage-deflate extension, and connect blocks until the
 * handshake succeeds or throws, so callers run it off the main thread.
 */
package com.drasalor.tdwt.websocket;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;

public class EchoClient {

    public static WebSocket connect(String url, int timeout) throws IOException, WebSocketException {
        return new WebSocketFactory()
                .setConnectionTimeout(timeout)
                .createSocket(url)
                .addListener(new AppWebSocketAdapter())
                .addExtension("permessage-deflate")
                .connect();
    }
}
