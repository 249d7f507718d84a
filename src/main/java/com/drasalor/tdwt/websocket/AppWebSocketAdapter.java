/*
 * Receives the socket library's callbacks for each connection that EchoClient opens and forwards
 * the ones the app needs to the WebSocketManage singleton. On connect, it first lets the manager
 * store the socket and then sends a type 0 login message, as JSON, carrying the current user's
 * auth code. Each incoming text message is parsed into a WebSocketProtocol on the library's thread
 * and then passed to the manager on the main thread. Connect errors and disconnects are forwarded
 * unchanged, and every other frame, thread and error callback is left empty.
 */
package com.drasalor.tdwt.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.WebSocketLoginProtocol;
import com.drasalor.tdwt.entity.WebSocketProtocol;
import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppWebSocketAdapter implements WebSocketListener {
    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {

    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // This must run before send, because the manager's send waits until its stored socket is
        // set and this call is what sets it.
        WebSocketManage.getInstance().onConnected(websocket, headers);
        //建立连接后，向websocket服务器发送认证
        WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
        webSocketProtocol.setType(0);

        WebSocketLoginProtocol webSocketLoginProtocol = new WebSocketLoginProtocol();
        webSocketLoginProtocol.setSource("APP");
        // GlobalParams.user must be non-null here; otherwise the dereference throws inside this
        // callback and no login message is sent.
        webSocketLoginProtocol.setAuthCode(GlobalParams.user.getAuthCode());
        webSocketProtocol.setContent(webSocketLoginProtocol);

        // The whole protocol object is serialized with the login object nested as its content.
        String loginStr = new Gson().toJson(webSocketProtocol);
        WebSocketManage.getInstance().send(loginStr);

    }



    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        WebSocketManage.getInstance().onConnectError(websocket, exception);
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        WebSocketManage.getInstance().onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onTextMessage(final WebSocket websocket, String text) throws Exception {
        Log.i("InfoMessage", "websocket:收到消息 " + new String(text.getBytes("utf-8")));
        WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
        // The keys code, msg, type and content must all be present: if one is missing, JSONObject
        // throws and the message never reaches the manager. content is kept as text, with a nested
        // object or array turned into its JSON text, so the manager parses it again according to
        // the type.
        JSONObject jsonObject = new JSONObject(text);
        webSocketProtocol.setCode(jsonObject.getInt("code"));
        webSocketProtocol.setMsg(jsonObject.getString("msg"));
        webSocketProtocol.setType(jsonObject.getInt("type"));
        webSocketProtocol.setContent(jsonObject.getString("content"));
        // Handled on the main thread: the listeners of a message update the screens' views.
        final WebSocketProtocol protocol = webSocketProtocol;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the manager are logged here instead of escaping the Runnable
                // posted to the main thread.
                try {
                    WebSocketManage.getInstance().onTextMessage(websocket, protocol);
                } catch (Exception e) {
                    Log.e("InfoMessage", "websocket: " + e);
                }
            }
        });
    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onThreadCreated(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadStarted(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {

    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {

    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {

    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {

    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {

    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {

    }

    @Override
    public void onSendingHandshake(WebSocket websocket, String requestLine, List<String[]> headers) throws Exception {

    }
}
