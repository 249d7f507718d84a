/*
 * Keeps the app's single socket connection by connecting on background threads, sending text,
 * running a heartbeat and reconnecting after failures. AppWebSocketAdapter calls into this
 * singleton, which stores the socket and sets the connected flags in onConnected and clears them
 * on a connect error or disconnect. While autoReConnect is true, each loss starts one
 * ReConnectThread that keeps calling EchoClient.connect until the static connected flag is set.
 * Messages arrive on the main thread and are handled by type: 1 starts the heartbeat, 2 stores an
 * incoming message, 4 updates a send result, 5 shows text, 6 logs out, 16 stores notifications.
 */
package com.drasalor.tdwt.websocket;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.WebSocketProtocol;
import com.drasalor.tdwt.entity.WebSocketReceiveMessage;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebSocketManage implements AppWebSocketListener {
    private static final String SERVER = "ws://messaging.example/websocket.ws";
    /**
     * The same 5000 ms serves both as the connection timeout and as the pause after a successful
     * reconnect attempt.
     */
    private static final int TIMEOUT = 5000;// 连接超时毫秒数
    private static final int WAITTIMEOUT = 10000;

    /**
     * Set only in onConnected; send threads wait for it and disConnect uses it.
     */
    protected WebSocket webSocket;

    private static WebSocketManage webSocketManage;

    /**
     * 连接成功标志
     */
    protected static boolean connected = false;
    /**
     * Cleared only by a type 6 message; once it is false, failures no longer start a reconnect and
     * a running ReConnectThread leaves its loop.
     */
    public boolean autoReConnect = true;

    /**
     * The heartbeat timer, which is stopped in onConnected and replaced in sendHeartbeat.
     */
    private Timer timer;

    private ReConnectThread reConnectThread;

    private WebSocketManage() {

    }

    public static WebSocketManage getInstance() {
        if (webSocketManage == null) {
            webSocketManage = new WebSocketManage();
        }
        return webSocketManage;
    }

    public void connect() {
        // Runs on a new thread because EchoClient.connect blocks; exceptions are only printed
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EchoClient.connect(MainApp.serverUrl(SERVER), TIMEOUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void disConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no socket has connected yet, this throws NullPointerException inside the
                    // thread, where it is caught and printed.
                    webSocket.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The lock only covers starting the thread; waiting and sending happen on that thread, so the
     * call returns at once and separate messages can go out in any order.
     */
    public synchronized void send(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checks once a second until a socket exists, so a message sent before the
                    // first connect waits instead of failing.
                    while (webSocket == null) {
                        Thread.sleep(1000);
                    }
                    webSocket.sendText(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // Storing the socket first releases any send threads that are waiting for it.
        this.webSocket = websocket;
        connected = true;
        GlobalParams.websocketConnected = true;
        // Any running heartbeat stops on a new connection and starts again only when a type 1
        // message arrives.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        connected = false;
        GlobalParams.websocketConnected = false;
        // startReConnect is synchronized and starts a thread only when none is alive, so repeated
        // failures share one loop.
        if (autoReConnect) {
            startReConnect();
        }
        // Tells any screens that subscribe to this event that the connection is gone.
        EventBus.getDefault().post(new MessageEvent("webSocketDisConnect"));
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        connected = false;
        GlobalParams.websocketConnected = false;
        if (autoReConnect) {
            startReConnect();
        }
        EventBus.getDefault().post(new MessageEvent("webSocketDisConnect"));
    }

    @Override
    public void onTextMessage(WebSocket websocket, WebSocketProtocol message) throws Exception {
        Gson json = new Gson();
        switch (message.getType()) {
            case 1:
                // Type 1 restarts the heartbeat timer from scratch.
                sendHeartbeat();
                User _user = json.fromJson((String) message.getContent(), User.class);
                break;
            case 2://收到消息
                WebSocketReceiveMessage receiveMessage = json.fromJson((String) message.getContent(), WebSocketReceiveMessage.class);
                Log.i("InfoMessage", receiveMessage.toString());
                UserMessage userMessage = new UserMessage();
                userMessage.setCreatedTime(TimeUtils.formatTime(String.valueOf(receiveMessage.getTime()), ""));
                userMessage.setFromNumber(receiveMessage.getFromAddr());
                userMessage.setSendNumber(receiveMessage.getToAddr());
                // Only the exact source "Internet" gets the first label and every other source
                // gets the second; a null source throws here.
                userMessage.setMessageType(receiveMessage.getSource().equals("Internet") ? "来自公网" : "来自北斗网");
                userMessage.setContent(receiveMessage.getContent());
                userMessage.setIoType(IOType.IN);
                userMessage.setIsRead(false);
                Position position = receiveMessage.getPosition();
                // The position is optional; without it, the longitude, latitude and altitude stay
                // unset.
                if (position != null) {
                    userMessage.setLongitude(String.valueOf(position.getLongitude()));
                    userMessage.setLatitude(String.valueOf(position.getLatitude()));
                    userMessage.setAltitude(String.valueOf(position.getAltitude()));
                }
                BeidouManager.getInstance().saveAndNotifyMessage(userMessage);
                break;
            case 4://发送消息消息成功和失败都是该节点
                // content holds JSON text; tmpId and sendState go to BeidouManager, and if a key
                // is missing this throws before any update happens.
                JSONObject sendMsgresult = new JSONObject((String) message.getContent());
                String tmpId = sendMsgresult.getString("tmpId");
                String msgId = sendMsgresult.getString("msgId");
                String sendState = sendMsgresult.getString("sendState");
                BeidouManager.getInstance().updateMessageStatus(tmpId, sendState);
                break;

            case 5:
                if (message.getMsg() != null) {
                    MainApp.getInstance().showMsg(message.getMsg());

                }
                break;
            case 6://退出登录并停止重连
                // Clears the login state in memory and in stored preferences, then tells screens
                // to reset the user info.
                GlobalParams.isLogin = false;
                GlobalParams.user = null;
                SpUtils.clearUserInfo(MainApp.getInstance());
                EventBus.getDefault().post(new MessageEvent("initUserInfo"));
                WebSocketManage.getInstance().disConnect();
                // This must be false before onDisconnected runs for this socket; otherwise the
                // disconnect would start ReConnectThread again.
                WebSocketManage.getInstance().autoReConnect = false;
                break;

            case 16://推送系统通知
                // A TypeToken is needed so that Gson knows the element type of the generic list.
                List<SystemNotification> SystemNotifications = json.fromJson((String) message.getContent(), new TypeToken<List<SystemNotification>>() {
                }.getType());
                BeidouManager.getInstance().saveNotifications(SystemNotifications);
                break;

            default:
                break;
        }
    }

    public void sendHeartbeat() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The global flag is checked on every tick, so a dropped connection skips
                // heartbeats without cancelling the timer.
                if (GlobalParams.websocketConnected) {//连接成功才发送心跳
                    Log.i("InfoMessage", "websocket:向服务器发送心跳");
                    WebSocketProtocol webSocketProtocol = new WebSocketProtocol();
                    webSocketProtocol.setType(999);

                    webSocketProtocol.setContent("AppHeartbeat");
                    String loginStr = new Gson().toJson(webSocketProtocol);
                    WebSocketManage.getInstance().send(loginStr);
                }
            }
        };

        // A cancelled Timer cannot schedule again, so a new one is created; the first beat comes
        // after 1 s and then one every 60 s.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 1000, 60 * 1000);
        } else {
            timer.cancel();
            timer = null;
            timer = new Timer();
            timer.schedule(timerTask, 1000, 60 * 1000);
        }
    }

    private synchronized void startReConnect() {
        // The isAlive check keeps at most one loop running and replaces a thread that has
        // finished.
        if (reConnectThread == null || !reConnectThread.isAlive()) {
            reConnectThread = new ReConnectThread();
            reConnectThread.start();
        }
    }

    class ReConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Ends when onConnected sets the static connected flag or when autoReConnect is
            // cleared.
            while (!connected && autoReConnect) {
                try {
                    // Each attempt builds a new socket. A successful connect is followed by a 5 s
                    // pause before the flag is checked again, and a failed one by a 0.5 s pause,
                    // so a try that hits the 5 s timeout repeats about every 5.5 s.
                    EchoClient.connect(MainApp.serverUrl(SERVER), TIMEOUT);
                    sleep(TIMEOUT);
                } catch (WebSocketException e) {
                    e.printStackTrace();
                    try {
                        sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
