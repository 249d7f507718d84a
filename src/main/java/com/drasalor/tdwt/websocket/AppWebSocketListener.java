/*
 * Lists the four connection events that WebSocketManage implements and AppWebSocketAdapter
 * forwards; text messages arrive already parsed into a WebSocketProtocol, and every method may
 * throw.
 */
package com.drasalor.tdwt.websocket;

import com.drasalor.tdwt.entity.WebSocketProtocol;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Map;

public interface AppWebSocketListener {

    void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception;

    void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception;

    void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception;

    void onTextMessage(WebSocket websocket, WebSocketProtocol message) throws Exception;
}
