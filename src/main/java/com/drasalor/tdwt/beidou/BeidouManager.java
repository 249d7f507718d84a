/*
 * Connects the app to a satellite messaging box through a card SDK. The singleton registers itself
 * as the SDK's event delegate. It turns each device callback into updates of the shared static
 * fields in BeidouBoxParams and SdkConfig, then passes the event to every registered
 * MessageListener. Outgoing requests are built by CommandFrames when SdkConfig.mode is 1 and by
 * CommandSentence when it is 2, and the command-sending methods pass their payload through
 * processPayload. On connect, duanjiziji sends a timed sequence of queries, and syncBoxInfo and
 * startHeartBeat keep polling on background threads. Incoming card messages are deduplicated,
 * routed by their first two characters and then saved and announced, while send feedback settles
 * the single pending BeidouBoxParams.lastMsg.
 */
package com.drasalor.tdwt.beidou;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valledex.SdkConfig;
import com.valledex.callback.CardEventListener;
import com.valledex.command.CommandFrames;
import com.valledex.command.CommandSentence;
import com.valledex.core.CardSdkHandler;
import com.valledex.core.DeviceSession;
import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.valledex.status.CardLevel;
import com.valledex.status.SendResult;
import com.valledex.util.ZeroPadder;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.BoxPasswordInfo;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.ZZXType;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.SystemNotificationDao;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.entity.weather.WeatherInfoDao;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.ByteUtils;
import com.drasalor.tdwt.util.CardMessageParser;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.widget.MessageListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 北斗盒子通信管理：接收SDK回调，向设备发送指令，并把数据分发给监听器(MessageListener)
 */
public class BeidouManager implements CardEventListener {

    /** 数据变更监听列表 / Data update listener list */
    public static List<MessageListener> listeners = new ArrayList<>();
    /** 单例实例 / Singleton instance */
    private static BeidouManager instance;

    /** 最后处理的消息内容（防重复）/ Last message content for deduplication */
    private String lastContent = "";
    /** 是否已检查过终端绑定 / Whether terminal binding was checked */
    private boolean bindTerminal = false;


    /**
     * Creates the instance lazily on the first call and returns that same object afterwards. The
     * SDK delegate is assigned only at creation, so it points at the object every later call
     * returns.
     */
    public static BeidouManager getInstance() {
        if (instance == null) {
            instance = new BeidouManager();
            // This assignment is what points the SDK's delegate at this object, and it is how the
            // on* callbacks below reach it.
            CardSdkHandler.delegate = instance;
        }
        return instance;
    }

    /**
     * Handled as the connection-established event. The key it receives is stored as
     * SdkConfig.deviceId, and startHeartBeat checks that field before it will start. The key is
     * then compared against the two DeviceSession mode names to pick the protocol, and duanjiziji
     * runs the connect sequence.
     */
    @Override
    public void onError(String appKey) {
        SdkConfig.deviceId = appKey;
        // getMacAddress falls back to a fixed default string when no Wi-Fi address is available,
        // so this field is never set to null here.
        BeidouBoxParams.macAddress = getMacAddress(MainApp.getInstance().getApplicationContext());
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        //按设备类型选择协议模式
        if (appKey.equalsIgnoreCase(DeviceSession.FRAME_MODE.toString())) {
            // Mode 1 selects the CommandFrames builders in every mode-dependent method of this
            // class, and mode 2 selects CommandSentence.
            SdkConfig.mode = 1;
        } else if (appKey.equalsIgnoreCase(DeviceSession.SENTENCE_MODE.toString())) {
            SdkConfig.mode = 2;
        } else {
            // A key matching neither name is treated like sentence mode, so only a
            // case-insensitive match with FRAME_MODE yields mode 1.
            SdkConfig.mode = 2;
        }

        // duanjiziji sleeps on the calling thread: 2100 ms in total in mode 1
        // (500+500+300+500+300) and 300 ms in mode 2, before the sync thread starts.
        duanjiziji();
    }

    /**
     * Marks the box connected and tells the listeners. It then sends the mode 1 query sequence
     * with pauses between the sends and finally starts syncBoxInfo. bindTerminal is tried first
     * with whatever card number is already known, and it returns at once when that number is null
     * or empty.
     */
    private void duanjiziji() {

        bindTerminal(BeidouBoxParams.userCardNumber);
        MainApp.getInstance().hideLoading();
        // Set before the listeners are notified, so a listener reading BeidouBoxParams in
        // onConnected sees the connected state. startHeartBeat also reads this flag to choose a 3
        // s poll over a 1 s poll.
        BeidouBoxParams.isBoxConnectNormal = true;

        for (MessageListener listener : listeners) {
            listener.onConnected();
        }

        try {
            // The pauses space the frames apart. The order is box info, settings, device state,
            // then a query that depends on the card type. When cardType is 1, requestCardInfo runs
            // and itself sets cardType to 2, so later rounds such as the heartbeat send
            // requestOperatingMode instead.
            if (SdkConfig.mode == 1) {
                Thread.sleep(500);
                BeidouManager.getInstance().requestBoxInfo();
                Thread.sleep(500);
                BeidouManager.getInstance().requestBoxSettings();
                Thread.sleep(300);
                BeidouManager.getInstance().requestDeviceState();
                Thread.sleep(500);
                if (SdkConfig.cardType == 1) {
                    BeidouManager.getInstance().requestCardInfo();
                } else if (SdkConfig.cardType == 2) {
                    BeidouManager.getInstance().requestOperatingMode();
                }
            }
            // Mode 2 comes straight here, so its only wait on this thread is these 300 ms before
            // the sentence-mode sync thread starts.
            Thread.sleep(300);
            syncBoxInfo();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /** 发送SDK命令到设备 / Send command to device via SDK */
    public String processPayload(String message) {
        // The request methods below all send through here. The returned string is whatever
        // sendCommand returns, and among the methods below only the encode* methods pass it back
        // to their callers.
        return CardSdkHandler.getInstance().sendCommand(message);
    }


    /**
     * Treated as a disconnection: BeidouBoxParams.init() runs first, so the listeners'
     * onDisconnected sees the state that init leaves.
     */
    @Override
    public void onTimeout() {

        BeidouBoxParams.init();

        for (MessageListener listener : listeners) {
            listener.onDisconnected();
        }
    }


    /**
     * Reads the MAC address of the current Wi-Fi connection. The result starts as a fixed default
     * and is replaced only when the manager, its connection info and a non-empty address all
     * exist. Any exception from the lookup is printed and the default is kept.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "000000000000";
        try {
            // "wifi" is the value of Context.WIFI_SERVICE.
            WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");
            WifiInfo info = null;
            if (wifiMgr == null) {
                info = null;
            } else {
                info = wifiMgr.getConnectionInfo();
            }
            if (null != info) {
                if (!TextUtils.isEmpty(info.getMacAddress())) {
                    macAddress = info.getMacAddress();
                }
            } else {
                macAddress = "000000000000";
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Starts at most one polling thread, guarded by BeidouBoxParams.isStartHeartBeat. It does
     * nothing while SdkConfig.deviceId is still empty, which means before onError has stored a
     * key. The thread keeps looping for as long as that flag stays true.
     */
    public void startHeartBeat() {

        if (SdkConfig.deviceId.equals(""))
            return;
        if (BeidouBoxParams.isStartHeartBeat)
            return;

        // Set before the thread starts, so that a later call returns early instead of starting a
        // second loop. onCardZdxx, onCardZdxx2, onReceiveO and onPowerChangedCode all call this
        // method.
        BeidouBoxParams.isStartHeartBeat = true;
        new Thread() {
            @Override
            public void run() {
                while (BeidouBoxParams.isStartHeartBeat) {
                    //如果userCardNumber不为空了，就不再获取了
                    if (SdkConfig.mode == 1) {
                        // In mode 1, each pass re-requests box info while userCardNumber is null
                        // and settings while bdBoxId is null. Both requests are skipped once those
                        // fields are set by onCardInfo, onCardZdxx2 or onReceiveO, or, for
                        // bdBoxId, by onNoticeE.
                        if (BeidouBoxParams.userCardNumber == null) {
                            try {
                                sleep(500);
                                if (SdkConfig.mode == 1)
                                    BeidouManager.getInstance().requestBoxInfo();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (BeidouBoxParams.bdBoxId == null) {
                            try {
                                sleep(500);
                                if (SdkConfig.mode == 1)
                                    BeidouManager.getInstance().requestBoxSettings();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Unlike the two requests above, this runs on every mode 1 pass with no
                        // null check. After a requestCardInfo that does not throw, cardType is 2,
                        // so the following passes send requestOperatingMode.
                        if (SdkConfig.cardType == 1) {
                            BeidouManager.getInstance().requestCardInfo();
                        } else if (SdkConfig.cardType == 2) {
                            BeidouManager.getInstance().requestOperatingMode();
                        }
                    }

                    // The poll interval is 3 s while the connection is flagged normal and 1 s
                    // otherwise. In mode 2 the loop only waits.
                    if (BeidouBoxParams.isBoxConnectNormal) {
                        try {
                            sleep(3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * Runs the follow-up sync on its own thread, so these pauses do not hold up duanjiziji's
     * caller. In mode 2 it waits 1 s and then sends three sentence queries 300 ms apart: the first
     * two with "0" and empty arguments, the third an LCT with "2". Both modes end with
     * requestBoxStatus.
     */
    private void syncBoxInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SdkConfig.mode == 2) {
                        Thread.sleep(1000);
                        BeidouManager.getInstance().sendTextCommand("0", "", "");
                        Thread.sleep(300);
                        BeidouManager.getInstance().sendCommandWithParams("0", "", "", "");
                        Thread.sleep(300);
                        BeidouManager.getInstance().requestSystemInfo();
                        Thread.sleep(300);
                    }

                    BeidouManager.getInstance().requestBoxStatus();
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Looks up this box's Bluetooth password in AllBoxInfo.json on a background thread and hands
     * it to scheduleQueries. Each entry's box id is compared with BeidouBoxParams.blueName, and
     * the first match ends the search. When the file is absent under Constant.JSON_PATH or no
     * entry matches, the SDK is not called. onNoticeH and onSendA call this.
     */
    private void loadBlePassword() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (new File(Constant.JSON_PATH + "AllBoxInfo.json").exists()) {
                        String jsonData = AssetUtil.readFromFile("AllBoxInfo.json");
                        // TypeToken carries the generic List<BoxPasswordInfo> type that Gson needs
                        // to build typed elements. An empty file makes Gson return null, and the
                        // exception that the loop then raises is caught below.
                        List<BoxPasswordInfo> infoList = new Gson().fromJson(jsonData, new TypeToken<List<BoxPasswordInfo>>() {
                        }.getType());
                        for (BoxPasswordInfo bin : infoList) {
                            if (BeidouBoxParams.blueName.equals(bin.getBoxid())) {
                                String password = bin.getBlePsw();
                                CardSdkHandler.getInstance().scheduleQueries(password);
                                return;
                            }
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 扣减星豆计费 / Deduct star beans for billing
     */
    public boolean checkStarBeanPayment(int amount, boolean forceCharge) {
        // Returns true when the paid feature may proceed. With forceCharge false, an unexpired
        // bdServiceEndTime lets it pass free of charge. Otherwise the amount is deducted from the
        // cached user's star beans, but only when the balance covers it. Example with the service
        // expired: balance 10 and amount 3 leaves a balance of 7 and returns true, while balance 2
        // shows the insufficient-balance message and returns false. Only setStarBeans on
        // GlobalParams.user is called here, and nothing is persisted.
        boolean pass = false;
        User user = GlobalParams.user;
        if (GlobalParams.isLogin || user != null) {
            // The end time is compared as a number against TimeUtils.getNowString() parsed as a
            // long. Both must therefore use the same numeric layout for the comparison to order
            // times, and a non-numeric now-string throws NumberFormatException.
            if (!forceCharge && user.getBdServiceEndTime() > Long.parseLong(TimeUtils.getNowString())) {
                pass = true;
            } else {
                if (user.getStarBeans() >= amount) {
                    GlobalParams.user.setStarBeans(user.getStarBeans() - amount);
                    pass = true;
                } else {
                    MainApp.getInstance().showMsg("星豆余额不足");
                }
            }
        } else {
            MainApp.getInstance().showMsg("请先登录再使用本功能");
        }
        return pass;
    }


    /**
     * 发送卡片消息 / Send card message via SDK
     */
    public void sendCardMessage(CardMessageDto cardMessageDto) {
        // Frame-mode message send. Exceptions from building or sending are passed to the crash
        // reporter and swallowed, so the caller gets no failure signal.
        try {
            processPayload(CommandFrames.getInstance().buildInfoMessage(cardMessageDto));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends the sentence from buildTxa and returns sendCommand's result, or an empty string if
     * building or sending throws.
     */
    public String encodeCommand(String card, String name, String password) {
        String content = "";
        try {
            //发送命令
            content = processPayload(CommandSentence.getInstance().buildTxa(card, name, password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Sends the getStatusPayload frame. In mode 1 it is called by duanjiziji and by the heartbeat
     * until userCardNumber is known.
     */
    public void requestBoxInfo() {
        try {
            processPayload(CommandFrames.getInstance().getStatusPayload());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Part of duanjiziji's mode 1 start-up sequence. A failure here is printed rather than sent to
     * the crash reporter.
     */
    public void requestDeviceState() {
        try {
            processPayload(CommandFrames.getInstance().emptyResetPayload());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the query is sent, SdkConfig.cardType becomes 2, which makes duanjiziji and the
     * heartbeat choose requestOperatingMode from then on. If sending throws, that assignment is
     * skipped and cardType keeps its value.
     */
    public void requestCardInfo() {
        try {
            processPayload(CommandFrames.getInstance().getAckPayload());
            SdkConfig.cardType = 2;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * The mode 1 query that duanjiziji and the heartbeat send in place of requestCardInfo whenever
     * SdkConfig.cardType is 2.
     */
    public void requestOperatingMode() {
        try {
            processPayload(CommandFrames.getInstance().getQueryPayload());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends an ICA sentence with "0" as both of its arguments.
     */
    private void requestDefault() {
        try {
            processPayload(CommandSentence.getInstance().buildIca("0", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the default set-frame. In mode 1 the heartbeat repeats it while bdBoxId is still null.
     */
    public void requestBoxSettings() {
        try {
            processPayload(CommandFrames.getInstance().buildSetFrameDefault());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Same pattern as encodeCommand with an ICA sentence: it returns the send result, or an empty
     * string when an exception is caught.
     */
    public String encodeCardCommand(String card, String hexData) {
        String content = "";
        try {
            //发送命令
            content = processPayload(CommandSentence.getInstance().buildIca(card, hexData));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Same pattern with a ZDC sentence built from the message: it returns the send result, or an
     * empty string on an exception.
     */
    public String encodePayload(String message) {
        String content = "";
        try {
            //发送命令
            content = processPayload(CommandSentence.getInstance().buildZdc(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;

    }

    /**
     * Builds a ZZM sentence. syncBoxInfo calls it in mode 2 with "0" and three empty strings.
     */
    public void sendCommandWithParams(String card, String name, String password, String ethernetOn) {
        try {

            processPayload(CommandSentence.getInstance().buildZzm(card, name, password, ethernetOn));

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends a DWA sentence from the four arguments. Exceptions go to the crash reporter, and
     * nothing is returned.
     */
    public void sendEncodedCommand(String card, String iden, String password, String message) {
        try {

            processPayload(CommandSentence.getInstance().buildDwa(card, iden, password, message));

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends an OKS sentence. syncBoxInfo calls it in mode 2 as the first sync step, with "0" and
     * two empty strings.
     */
    public void sendTextCommand(String card, String grpName, String mode) {
        try {
            processPayload(CommandSentence.getInstance().buildOks(card, grpName, mode));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends an LCT sentence with the fixed argument "2" as part of the mode 2 sync.
     */
    public void requestSystemInfo() {
        try {
            processPayload(CommandSentence.getInstance().buildLct("2"));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends the same VRQ sentence that requestVersion sends in mode 2, whatever SdkConfig.mode is.
     */
    public void requestNetworkInfo() {
        try {
            processPayload(CommandSentence.getInstance().getVrqCommand());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Chooses the builder by SdkConfig.mode: the login frame for mode 1 and a BTI sentence for any
     * other mode. getInstance() returns this same object once it exists, so the call goes through
     * processPayload like the others.
     */
    public void sendLocationCommand(String card) {
        try {
            if (SdkConfig.mode == 1)
                getInstance().processPayload(CommandFrames.getInstance().buildLoginFrameFor(card));
            else
                getInstance().processPayload(CommandSentence.getInstance().buildBti(card));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 sends a binary message frame for the card; any other mode sends a PWD sentence with
     * "1" as its first argument.
     */
    public void sendTrackCommand(String card) {
        try {
            if (SdkConfig.mode == 1)
                processPayload(CommandFrames.getInstance().buildBinaryMessage(card));
            else
                processPayload(CommandSentence.getInstance().buildPwd("1", card));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In mode 1 only invalid and card go into the control frame, and text is not used. Otherwise
     * invalid is first passed through ZeroPadder.padToSevenDigits and then goes into an SHM
     * sentence whose first field is "1".
     */
    public void sendSmsCommand(String invalid, String card, String text) {
        try {
            if (SdkConfig.mode == 1)
                processPayload(CommandFrames.getInstance().buildControlFrameFor(invalid,card));
            else
                processPayload(CommandSentence.getInstance().buildShm("1", ZeroPadder.padToSevenDigits(invalid), card, text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last step of syncBoxInfo in both modes. Mode 2 sends an SHM sentence with "0" and empty
     * fields, the same builder that sendSmsCommand uses with "1".
     */
    public void requestBoxStatus() {
        try {
            if (SdkConfig.mode == 1){
                processPayload(CommandFrames.getInstance().getControlPayload());
            }
            else
                processPayload(CommandSentence.getInstance().buildShm("0", "", "", ""));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Mode 1 sends the default ping frame; any other mode sends a QZZ sentence with "1".
     */
    public void requestConfig() {
        try {
            if (SdkConfig.mode == 1)
                processPayload(CommandFrames.getInstance().buildPingFrameDefault());
            else
                processPayload(CommandSentence.getInstance().buildQzz("1"));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Mode 1 sends the empty time payload; any other mode sends the VRQ sentence that
     * requestNetworkInfo also uses.
     */
    public void requestVersion() {
        try {
            if (SdkConfig.mode == 1)
                processPayload(CommandFrames.getInstance().emptyTimePayload());
            else
                processPayload(CommandSentence.getInstance().getVrqCommand());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Passes a and b unchanged to each listener's onCountsChanged.
     */
    public void notifyCounts(int a, int b) {
        for (MessageListener listener : listeners) {
            listener.onCountsChanged(a, b);
        }
    }

    /**
     * Drops a message whose content equals the previous one when ClickUtils.isFastClick(1000) also
     * returns true. Because of the &&, isFastClick is evaluated only when the contents match.
     * lastContent is shared with onReceiveD, so a repeat is checked against the last content from
     * either path.
     */
    @Override
    public void onCardMessage(CardMessageDto cardMessageDto) {

        if (lastContent.equals(cardMessageDto.getContent()) && ClickUtils.isFastClick(1000)) {
            return;
        }
        // Updated before dispatching, so a message whose dispatch throws still counts as the last
        // one seen.
        lastContent = cardMessageDto.getContent();
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        dispatchCardMessage(cardMessageDto);
    }

    /**
     * Records the card number, send frequency and card type from the card-info report. The card
     * number also becomes bdBoxId and is saved under the "last_connect_box_id" preference.
     * bindTerminal is tried with it before the listeners are told.
     */
    @Override
    public void onCardInfo(CardInfoDto cardInfoDto) {
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        BeidouBoxParams.sendFreq = cardInfoDto.getSendFreq();
        BeidouBoxParams.userCardNumber = cardInfoDto.getCardNumber();
        bindTerminal(BeidouBoxParams.userCardNumber);

        SpUtils.put((Context) MainApp.getInstance(), "last_connect_box_id", (Object) cardInfoDto.getCardNumber());

        BeidouBoxParams.bdBoxId = cardInfoDto.getCardNumber();
        BeidouBoxParams.cardType = cardInfoDto.getCardType();


        for (MessageListener listener : listeners) {
            listener.onCardInfo(cardInfoDto);
        }
    }

    /**
     * Copies six signal values from the nested CardGlzkDto, and the kWh value, into
     * BeidouBoxParams. It then starts the heartbeat before notifying the listeners; startHeartBeat
     * returns at once if it is already running or no device id is stored.
     */
    @Override
    public void onCardZdxx(CardZdxxDto cardZdxxDto) {
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        BeidouBoxParams.beidouSignal1 = cardZdxxDto.getCardGlzkDto().getBs1();
        BeidouBoxParams.beidouSignal2 = cardZdxxDto.getCardGlzkDto().getBs2();
        BeidouBoxParams.beidouSignal3 = cardZdxxDto.getCardGlzkDto().getBs3();
        BeidouBoxParams.beidouSignal4 = cardZdxxDto.getCardGlzkDto().getBs4();
        BeidouBoxParams.beidouSignal5 = cardZdxxDto.getCardGlzkDto().getBs5();
        BeidouBoxParams.beidouSignal6 = cardZdxxDto.getCardGlzkDto().getBs6();

        BeidouBoxParams.kwh = cardZdxxDto.getkWh();

        startHeartBeat();

        for (MessageListener listener : listeners) {
            listener.onCardZdxx(cardZdxxDto);
        }
    }

    /**
     * Does the work of both onCardInfo and onCardZdxx for one report. It sets the card number,
     * frequency and preference, tries bindTerminal, and sets the card level from
     * CardLevel.fromCode on the IC type. It then copies the six signals and kWh, starts the
     * heartbeat and notifies the listeners.
     */
    @Override
    public void onCardZdxx2(CardZdxxDto2 cardZdxxDto2) {
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        BeidouBoxParams.sendFreq = cardZdxxDto2.getFreq();
        BeidouBoxParams.userCardNumber = cardZdxxDto2.getCardNumber();
        bindTerminal(BeidouBoxParams.userCardNumber);

        SpUtils.put((Context) MainApp.getInstance(), "last_connect_box_id", (Object) cardZdxxDto2.getCardNumber());

        BeidouBoxParams.bdBoxId = cardZdxxDto2.getCardNumber();
        BeidouBoxParams.cardType = CardLevel.fromCode(cardZdxxDto2.getIcType());
        BeidouBoxParams.beidouSignal1 = cardZdxxDto2.getCardGlzkDto().getBs1();
        BeidouBoxParams.beidouSignal2 = cardZdxxDto2.getCardGlzkDto().getBs2();
        BeidouBoxParams.beidouSignal3 = cardZdxxDto2.getCardGlzkDto().getBs3();
        BeidouBoxParams.beidouSignal4 = cardZdxxDto2.getCardGlzkDto().getBs4();
        BeidouBoxParams.beidouSignal5 = cardZdxxDto2.getCardGlzkDto().getBs5();
        BeidouBoxParams.beidouSignal6 = cardZdxxDto2.getCardGlzkDto().getBs6();

        BeidouBoxParams.kwh = cardZdxxDto2.getkWh();

        startHeartBeat();

        for (MessageListener listener : listeners) {
            listener.onCardZdxx2(cardZdxxDto2);
        }
    }

    @Override
    public void onNoticeD(String gateGroupNo) {
    }

    /**
     * Stores the reported number as bdBoxId, which stops the heartbeat's repeated
     * requestBoxSettings in mode 1, and forwards it to the listeners.
     */
    @Override
    public void onNoticeE(String numberD) {
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        BeidouBoxParams.bdBoxId = numberD;
        for (MessageListener listener : listeners) {
            listener.onBoxIdReceived(numberD);
        }
    }

    /**
     * Handles a login result. Once a success has been recorded, later results are ignored. Only
     * the exact string "0" counts as success, and any other value starts loadBlePassword, which
     * hands this box's stored password to the SDK if one is found.
     */
    @Override
    public void onNoticeH(String result) {

        if (BeidouBoxParams.isBleLoginSuccess)
            return;

        BeidouBoxParams.isBleLoginSuccess = result.equals("0");
        if (!BeidouBoxParams.isBleLoginSuccess) {
            loadBlePassword();
        }
    }

    /**
     * loadBlePassword runs when neither result[1] nor result[2] equals "1". The array must hold at
     * least three entries.
     */
    @Override
    public void onSendA(String fromIden, String[] result) {
        if (result[1].equals("1")) {
            if (result[2].equals("1")) {

            }
        } else {
            if (result[2].equals("1")) {

            } else {
                loadBlePassword();
            }
        }
    }

    @Override
    public void onStatusChanged(int stackStatus, int BUCTime) {
    }

    /**
     * Maps the send-feedback type onto the pending BeidouBoxParams.lastMsg. SUCCESS marks it Sent
     * and leaves sentWaitSec as it is. Each failure type marks it Fail and sets sentWaitSec to 0,
     * and all of these except FAIL also show a message. A type matching none of the branches
     * leaves the status unchanged but still reaches the save below.
     */
    @Override
    public void onCardFkxx(CardFkxxDto cardFkxxDto) {
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        if (cardFkxxDto.getFkxxType() == SendResult.SUCCESS) {
            //Discharge cause:Successful.
            MainApp.getInstance().showMsg("发送成功");
            if (BeidouBoxParams.lastMsg != null) {
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Sent.str());
            }
        } else if (cardFkxxDto.getFkxxType() == SendResult.FAIL) {
            //Discharge cause:Lose.
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.SIGNLOCK) {
            //Discharge cause:Signal not locked.
            MainApp.getInstance().showMsg("信号未锁定");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.SENDRETAIN) {
            //Discharge cause:Frequency not arrived.
            MainApp.getInstance().showMsg("发送频度未到");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.FREQ) {
            //Discharge cause:Frequency not arrived.
            MainApp.getInstance().showMsg("发送频度未到");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.FAIL_SECURITY) {
            //Discharge cause:Failed security code check.
            MainApp.getInstance().showMsg("加解密错误");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.CRC) {
            //Discharge cause:CRC in error.
            MainApp.getInstance().showMsg("CRC错误");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.ZDRETAIN) {
            //Discharge cause:Console Retain.
            MainApp.getInstance().showMsg("北斗系统繁忙，请稍后再试");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        } else if (cardFkxxDto.getFkxxType() == SendResult.RETAINPASS) {
            //Discharge cause:Inhibitory solutions.
            MainApp.getInstance().showMsg("抑制解除");
            BeidouBoxParams.sentWaitSec = 0;
            if (BeidouBoxParams.lastMsg != null)
                BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());

        }

        // Whatever the result, a pending message is saved. The listeners are then told using
        // getToWho(), or getSendNumber() when that is null, and lastMsg is cleared so a later
        // feedback cannot settle the same message again. onReceiveC and scheduleFailCheck repeat
        // this save, notify and clear sequence.
        if (BeidouBoxParams.lastMsg != null) {
            UserMessageDao.getInstance().updateUserMessage(BeidouBoxParams.lastMsg);
            if (BeidouBoxParams.lastMsg.getToWho() == null) {
                for (MessageListener listener : listeners) {
                    listener.onMessageStatusChanged(BeidouBoxParams.lastMsg.getSendNumber());
                }
            } else {
                for (MessageListener listener : listeners) {
                    listener.onMessageStatusChanged(BeidouBoxParams.lastMsg.getToWho());
                }
            }
            BeidouBoxParams.lastMsg = null;
        }
    }

    @Override
    public void onCardGlzk(CardGlzkDto cardGlzkDto) {
        // Only refreshes the last-data timestamp; the signal fields come from the nested
        // CardGlzkDto in onCardZdxx and onCardZdxx2.
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
    }

    @Override
    public void onPairReceived(String number, String frequency) {

        // Stores the SOS number and frequency exactly as received, without the Integer round-trip
        // that onReceiveK applies, and then forwards them.
        BeidouBoxParams.sosReceiveNumber = number;
        BeidouBoxParams.sosFrequency = frequency;

        for (MessageListener listener : listeners) {
            listener.onSosSettings(number, frequency);
        }
    }

    @Override
    public void onNoticeB(String jd, String wd) {
        // Refreshes the timestamp and forwards jd and wd unchanged to onPositionReceived.
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        for (MessageListener listener : listeners) {
            listener.onPositionReceived(jd, wd);
        }
    }

    @Override
    public void onLockChanged(boolean locked) {
    }

    @Override
    public void onRetainChanged(boolean retained) {
    }

    @Override
    public void onNoticeF(String version) {
        // The box version is cut out only when the string contains "GNH1510": it keeps the 8
        // characters from the first "2016" onward. If "2016" starts at index 10, indices 10 to 17
        // are kept. Any other string stores the literal "unkonw". Listeners always receive the
        // whole version string.
        if (version.contains("GNH1510")) {
            BeidouBoxParams.boxVersion = version.substring(version.indexOf("2016"), version.indexOf("2016") + 8);//为了切割2016日期进来
        } else {
            BeidouBoxParams.boxVersion = "unkonw";
        }
        for (MessageListener listener : listeners) {
            listener.onVersionReceived(version);
        }
    }

    @Override
    public void onPowerChanged(boolean powered) {
    }

    @Override
    public void onCardLocation(CardLocationDto cardLocationDto) {

    }

    @Override
    public void onNoticeG(String serialNumber) {
    }

    @Override
    public void onNoticeC(String jd, String wd) {
    }

    @Override
    public void onPowerChangedCode(boolean powered, int message) {
        // A power-on report starts the heartbeat if it is not running. A power-off report only
        // informs the listeners and leaves the heartbeat flag as it is.
        if (powered) {
            startHeartBeat();
        } else {
            for (MessageListener listener : listeners) {
                listener.onPowerOff();
            }
        }
    }

    @Override
    public void onDataReceived(String from, int cid, int remaining, String content) {
        // The sender, ids and content are not passed on: listeners only learn that data arrived,
        // and the timestamp is refreshed.
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();

        for (MessageListener listener : listeners) {
            listener.onDataReceived();
        }
    }

    @Override
    public void onNoticeL(String serialNum) {
        // Both this method and onSendF write BeidouBoxParams.serialNum, so whichever report
        // arrives later sets the value.
        BeidouBoxParams.serialNum = serialNum;
    }

    @Override
    public void onPairD(String number, String content) {
        // Forwards the pair data unchanged; no BeidouBoxParams field is touched.
        for (MessageListener listener : listeners) {
            listener.onPairDataReceived(number, content);
        }
    }

    @Override
    public void onNoticeI(String sourceNumber) {
    }

    @Override
    public void onReceiveA(String fromIden, String[] result) {
        // Passes the array through unmodified. onReceiveB, E, F, J, L, M, N, P, Q, R, S, T, U, V,
        // X and Y follow the same pattern, and P also logs first.
        for (MessageListener listener : listeners) {
            listener.onReceiveA(fromIden, result);
        }
    }

    @Override
    public void onReceiveB(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveB(fromIden, result);
        }
    }

    @Override
    public void onReceiveC(String fromIden, String[] result) {
        // Rewrites the parsed fields in place before the listeners see them. result[2] "Y" or "N"
        // becomes a readable outcome and marks the pending message Sent or Fail. result[3] codes
        // "0" to "3" become a reason text that is also shown, and any other value is left as it
        // was. The array must hold at least four entries.
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        switch (result[2]) {
            case "Y":
                result[2] = "指令执行成功";
                MainApp.getInstance().showMsg("发送成功");
                if (BeidouBoxParams.lastMsg != null) {
                    BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Sent.str());
                }
                break;
            case "N":
                result[2] = "指令执行失败";
                BeidouBoxParams.sentWaitSec = 0;
                if (BeidouBoxParams.lastMsg != null)
                    BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());
                break;
        }

        // The string code is first turned into an int, with -1 for anything else. For "4" or an
        // empty field, the second switch therefore matches no case and result[3] stays raw.
        int min = -1;
        switch (result[3]) {
            case "0":
                min = 0;
                break;
            case "1":
                min = 1;
                break;
            case "2":
                min = 2;
                break;
            case "3":
                min = 3;
                break;
        }

        switch (min) {
            case 0:
                result[3] = "RDSS入站申请频度设置超出本机授权服务频度";
                MainApp.getInstance().showMsg("RDSS入站申请频度设置超出本机授权服务频度");
                break;
            case 1:
                result[3] = "接收到系统的抑制指令，入站申请被抑制";
                MainApp.getInstance().showMsg("接收到系统的抑制指令，入站申请被抑制");
                break;
            case 2:
                result[3] = "当前设置为无线电静默状态，入站申请被抑制";
                MainApp.getInstance().showMsg("当前设置为无线电静默状态，入站申请被抑制");
                break;
            case 3:
                result[3] = "当前入站申请距离上次入站申请的时间间隔小于授权的服务频度";
                MainApp.getInstance().showMsg("当前入站申请距离上次入站申请的时间间隔小于授权的服务频度");
                break;
        }

        // Listeners get the rewritten array, and they are called before the pending message is
        // saved and cleared below.
        for (MessageListener listener : listeners) {
            listener.onReceiveC(fromIden, result);
        }

        if (BeidouBoxParams.lastMsg != null) {
            UserMessageDao.getInstance().updateUserMessage(BeidouBoxParams.lastMsg);
            if (BeidouBoxParams.lastMsg.getToWho() == null) {
                for (MessageListener listener : listeners) {
                    listener.onMessageStatusChanged(BeidouBoxParams.lastMsg.getSendNumber());
                }
            } else {
                for (MessageListener listener : listeners) {
                    listener.onMessageStatusChanged(BeidouBoxParams.lastMsg.getToWho());
                }
            }
            BeidouBoxParams.lastMsg = null;
        }
    }

    @Override
    public void onReceiveD(String fromIden, String[] result) {
        // The sentence-mode form of onCardMessage: result[5] is the content and result[2] the
        // sender, and the same lastContent check drops a quick repeat.
        if (lastContent.equals(result[5]) && ClickUtils.isFastClick(1000)) {
            return;
        }
        lastContent = result[5];
        BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setContent(result[5]);
        // The sender goes through Integer.parseInt and back, which strips leading zeros: "0012345"
        // becomes "12345". A non-numeric field throws here, before dispatch.
        cardMessageDto.setFromCardNumber(String.valueOf(Integer.parseInt(result[2])));
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        dispatchCardMessage(cardMessageDto);
    }

    @Override
    public void onReceiveE(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveE(fromIden, result);
        }
    }

    @Override
    public void onReceiveF(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveF(fromIden, result);
        }
    }

    @Override
    public void onSendH(String fromIden, String[] result) {
    }

    @Override
    public void onReceiveG(String fromIden, String[] result) {
        // Replaces result[1] and result[2] with labels before forwarding. result[1] "0" or "1"
        // means RDSS off or on, and result[2] "0" to "3" names the RNSS/GPS positioning mode. Any
        // other value in either field becomes the invalid-parameter text, so unlike onReceiveC,
        // unknown codes are overwritten here rather than kept.
        int rv = -1;
        switch (result[1]) {
            case "0":
                rv = 0;
                break;
            case "1":
                rv = 1;
                break;
        }
        switch (rv) {
            case 0:
                result[1] = "关闭RDSS";
                break;
            case 1:
                result[1] = "打开RDSS";
                break;
            default:
                result[1] = "非法参数";
        }

        rv = -1;
        switch (result[2]) {
            case "0":
                rv = 0;
                break;
            case "1":
                rv = 1;
                break;
            case "2":
                rv = 2;
                break;
            case "3":
                rv = 3;
                break;
        }
        switch (rv) {
            case 0:
                result[2] = "关闭RNSS";
                break;
            case 1:
                result[2] = "单RNSS定位";
                break;
            case 2:
                result[2] = "单GPS定位";
                break;
            case 3:
                result[2] = "RNSS/GPS联合定位";
                break;
            default:
                result[2] = "非法参数";
        }
        String iis = result[2];
        if (iis.equals("关闭RNSS")) {

        }
        for (MessageListener listener : listeners) {
            listener.onReceiveG(fromIden, result);
        }
    }

    @Override
    public void onReceiveH(String fromIden, String[] result) {
        // result[2] codes "0" to "4" become descriptions of the remote-report mode, and anything
        // else becomes the invalid-parameter text. The listeners then receive the rewritten array.
        switch (result[2]) {
            case "0":
                result[2] = "关闭远程上报";
                break;
            case "1":
                result[2] = "通过WAA上报RNSS定位数据，单次一组";
                break;
            case "2":
                result[2] = "通过WBA上报RDSS定位数据，单次一组";
                break;
            case "3":
                result[2] = "通过TXA上报RNSS定位数据，单次多组";
                break;
            case "4":
                result[2] = "极限追踪模式";
                break;
            default:
                result[2] = "非法参数";
        }

        if (!TextUtils.isEmpty(result[3])) {
            int second = Integer.valueOf(result[3]);
            if (second > 62) {
                int minute = second / 60;
            }
        }

        for (MessageListener listener : listeners) {
            listener.onReceiveH(fromIden, result);
        }
    }

    @Override
    public void onReceiveI(String fromIden, String[] result) {
        // The version text is decoded from fromIden with ByteUtils.decodeString, not taken from
        // result. For Q09base and Q09plus strings the slice runs from the first "Sw" to 7
        // characters past the first "S": with "Sw" at index 20 and no earlier "S", indices 20 to
        // 26 are kept. "ZX" strings take indices 38 to 45. Listeners receive the raw fromIden.
        String versionData = ByteUtils.decodeString(fromIden);// 本机版本组合信息

        if (versionData.contains("Q09base")) {
            BeidouBoxParams.boxVersion = versionData.substring(versionData.indexOf("Sw"), versionData.indexOf("S") + 7);
        } else if (versionData.contains("Q09plus")) {
            BeidouBoxParams.boxVersion = versionData.substring(versionData.indexOf("Sw"), versionData.indexOf("S") + 7);
        } else if (versionData.contains("ZX")) {
            BeidouBoxParams.boxVersion = versionData.substring(38, 38 + 8);
        } else {
            BeidouBoxParams.boxVersion = "unkonw";
        }

        for (MessageListener listener : listeners) {
            listener.onVersionReceived(fromIden);
        }
    }

    @Override
    public void onReceiveJ(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveJ(fromIden, result);
        }
    }

    @Override
    public void onReceiveK(String fromIden, String[] result) {

        // The number and frequency are normalised through Integer.parseInt, so "05" is stored as
        // "5", and the content is kept as it is. If result[2] is non-numeric, the number has
        // already been stored when the parse throws.
        BeidouBoxParams.sosReceiveNumber = String.valueOf(Integer.parseInt(result[1]));
        BeidouBoxParams.sosFrequency = String.valueOf(Integer.parseInt(result[2]));
        BeidouBoxParams.sosContent = result[3];

        for (MessageListener listener : listeners) {
            listener.onSosInfo(String.valueOf(Integer.parseInt(result[1])), String.valueOf(Integer.parseInt(result[2])), result[3]);
        }
    }

    @Override
    public void onReceiveL(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveL(fromIden, result);
        }
    }

    @Override
    public void onReceiveM(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveM(fromIden, result);
        }
    }

    @Override
    public void onReceiveN(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveN(fromIden, result);
        }
    }

    @Override
    public void onReceiveO(String fromIden, String[] result) {
        // A sentence-mode status report. Fields 3 to 12 are ten signal values. Field 1 is the card
        // number, normalised through Integer.valueOf and reused as bdBoxId and the saved
        // preference. Field 2 is kWh, 13 the send frequency and 14 the card level. A parse failure
        // or a short array is caught and logged, which keeps the fields assigned up to that point
        // and skips the heartbeat, but the listeners still receive the raw array.
        try {
            BeidouBoxParams.lastBeidouDataUpdateTime = Calendar.getInstance();
            BeidouBoxParams.beidouSignal1 = Integer.valueOf(result[3]);
            BeidouBoxParams.beidouSignal2 = Integer.valueOf(result[4]);
            BeidouBoxParams.beidouSignal3 = Integer.valueOf(result[5]);
            BeidouBoxParams.beidouSignal4 = Integer.valueOf(result[6]);
            BeidouBoxParams.beidouSignal5 = Integer.valueOf(result[7]);
            BeidouBoxParams.beidouSignal6 = Integer.valueOf(result[8]);
            BeidouBoxParams.beidouSignal7 = Integer.valueOf(result[9]);
            BeidouBoxParams.beidouSignal8 = Integer.valueOf(result[10]);
            BeidouBoxParams.beidouSignal9 = Integer.valueOf(result[11]);
            BeidouBoxParams.beidouSignal10 = Integer.valueOf(result[12]);
            BeidouBoxParams.userCardNumber = String.valueOf(Integer.valueOf(result[1]));// 用户卡号
            bindTerminal(BeidouBoxParams.userCardNumber);

            SpUtils.put((Context) MainApp.getInstance(), "last_connect_box_id", (Object) String.valueOf(Integer.valueOf(result[1])));

            BeidouBoxParams.bdBoxId = String.valueOf(Integer.valueOf(result[1]));// 用户卡号
            BeidouBoxParams.kwh = Integer.valueOf(result[2]);
            BeidouBoxParams.sendFreq = Integer.valueOf(result[13]);// 发送频度
            BeidouBoxParams.cardType = CardLevel.fromCode(Integer.valueOf(result[14]));// 卡等级

            startHeartBeat();
        } catch (Exception ex) {
            Log.e("InfoMessage", ex.toString());
        }

        for (MessageListener listener : listeners) {
            listener.onReceiveO(fromIden, result);
        }
    }

    @Override
    public void onReceiveP(String fromIden, String[] result) {
        Log.i("InfoMessage", fromIden + "     " + result);
        for (MessageListener listener : listeners) {
            listener.onReceiveP(fromIden, result);
        }
    }

    @Override
    public void onReceiveQ(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveQ(fromIden, result);
        }
    }

    @Override
    public void onReceiveR(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveR(fromIden, result);
        }
    }

    @Override
    public void onNoticeK(String boMenXuanZe) {

        for (MessageListener listener : listeners) {
            listener.onNoticeK(boMenXuanZe);
        }
    }

    @Override
    public void onReceiveS(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveS(fromIden, result);
        }
    }

    @Override
    public void onReceiveT(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveT(fromIden, result);
        }
    }

    @Override
    public void onReceiveU(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveU(fromIden, result);
        }
    }

    @Override
    public void onReceiveV(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveV(fromIden, result);
        }
    }

    @Override
    public void onReceiveW(String fromIden, String[] result) {
        // $xxRMC: the box position, and the sunrise and sunset for it.
        MainApp.getInstance().updateBoxPosition(result);
        for (MessageListener listener : listeners) {
            listener.onReceiveW(fromIden, result);
        }
    }

    @Override
    public void onReceiveX(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveX(fromIden, result);
        }
    }

    @Override
    public void onReceiveY(String fromIden, String[] result) {
        for (MessageListener listener : listeners) {
            listener.onReceiveY(fromIden, result);
        }
    }


    @Override
    public void onSendF(String fromIden, String[] result) {
        // Takes the serial number from result[2] and the command machine number from result[3];
        // nothing is forwarded to listeners.
        BeidouBoxParams.serialNum = result[2];
        BeidouBoxParams.commandMachineNumber = result[3];
    }

    @Override
    public void onSendG(String fromIden, String[] result) {

    }

    @Override
    public void onNoticeN(String money) {
    }

    @Override
    public void onSendI(String fromIden, String[] result) {
    }

    @Override
    public void onNoticeO(String serialNumber) {
    }

    @Override
    public void onSendJ(String fromIden, String[] result) {
    }

    @Override
    public void onSendK(String fromIden, String[] result) {
        // Shows fromIden, the literal "str:" and result[1] joined together as a message.
        MainApp.getInstance().showMsg(fromIden + "str:" + result[1]);
    }

    @Override
    public void onSendL(String fromIden, String[] result) {
    }

    @Override
    public void onNoticeP(String result) {
    }

    @Override
    public void onNoticeJ(String message) {
    }

    @Override
    public void onNoticeM(String message) {
    }

    @Override
    public void onReceiveZ(String fromIden, String[] result) {
        // Track settings: the number and frequency are normalised through Integer.parseInt as in
        // onReceiveK. result[3] is converted by ZZXType.getType only for the listener call and is
        // not stored.
        BeidouBoxParams.trackReceiveNumber = String.valueOf(Integer.parseInt(result[1]));
        BeidouBoxParams.trackFrequency = String.valueOf(Integer.parseInt(result[2]));

        for (MessageListener listener : listeners) {
            listener.onTrackSettings(String.valueOf(Integer.parseInt(result[1])), String.valueOf(Integer.parseInt(result[2])), ZZXType.getType(Integer.valueOf(result[3])));
        }
    }

    @Override
    public void onSendB(String fromIden, String[] result) {

    }

    @Override
    public void onSendC(String fromIden, String[] result) {

    }

    @Override
    public void onSendD(String fromIden, String[] result) {
        // OK-message settings: the number in result[1] is normalised through Integer.parseInt and
        // stored with the content in result[2], then both are forwarded.
        BeidouBoxParams.okReceiveNumber = String.valueOf(Integer.parseInt(result[1]));
        BeidouBoxParams.okContent = result[2];

        for (MessageListener listener : listeners) {
            listener.onOkSettings(String.valueOf(Integer.parseInt(result[1])), result[2]);
        }
    }

    @Override
    public void onSendE(String fromIden, String[] result) {
    }

    /**
     * Runs its check at most once per object, because the first call with a non-empty number while
     * logged in sets the bindTerminal field and no method here clears it. Every later call returns
     * without action, even for a different card. Calls made while logged out, or before the number
     * is known, do not use up the check.
     */
    public void bindTerminal(String userNumber) {
        if (userNumber != null && !userNumber.equals("") && bindTerminal == false && GlobalParams.isLogin) {
            bindTerminal = true;
            String terminalAddr = GlobalParams.user.getTerminalAddr();

            // A null terminal address counts as a mismatch: a user with no address and card 12345
            // goes into the branch below. ClickUtils.shouldBindTerminal then chooses between
            // posting "bindTerminal" and logging out, which clears the user, login flag and
            // preferences and posts "initUserInfo".
            if (terminalAddr == null || !terminalAddr.equals(userNumber)) {
                //绑定终端号
                if (ClickUtils.shouldBindTerminal()) {
                    EventBus.getDefault().post(new MessageEvent("bindTerminal"));
                } else {
                    GlobalParams.isLogin = false;
                    GlobalParams.user = null;
                    SpUtils.clear(MainApp.getInstance());
                    EventBus.getDefault().post(new MessageEvent("initUserInfo"));
                }
            }

        }
    }


    public void onUserUpdate(int userId, User user) {
        for (MessageListener listener : listeners) {
            listener.onUserUpdate(userId, user);
        }
    }

    //同步联系人的聊天记录
    public void syncContacts(List<ContactDto> contacts) {
        // For each contact, every stored message with that card id whose formatted creation time
        // is close to contact.getTime() is marked Successed. Both values are compared as longs, so
        // the tolerance of 10 is in units of the last field of TimeUtils.formatTime's output.
        // Listeners are notified for every contact, even when no message changed.
        for (ContactDto contact : contacts) {
            String cardId = contact.getPhone();
            long lastChatTime = Long.parseLong(contact.getTime());

            List<UserMessage> userMessages = UserMessageDao.getInstance().getTargetUserMessageListByCardId(cardId);
            for (UserMessage msg : userMessages) {
                long msgTime = Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), null));
                // The window is not symmetric. With contact time 20, message times 11 to 19 are
                // marked (difference under 10), and 20 to 30 are marked too (difference up to 10).
                // Message time 10 is left unchanged.
                if (lastChatTime > msgTime) {
                    if (lastChatTime - msgTime < 10) {
                        msg.setDataStatusType(MsgStatus.Successed.str());
                        UserMessageDao.getInstance().updateUserMessage(msg);
                    }
                } else {
                    if (msgTime - lastChatTime <= 10) {
                        msg.setDataStatusType(MsgStatus.Successed.str());
                        UserMessageDao.getInstance().updateUserMessage(msg);
                    }
                }
            }

            for (MessageListener listener : listeners) {
                listener.onMessageStatusChanged(cardId);
            }
        }
    }

    /**
     * Besides forwarding the two times, this stores a system message whose content is endTime,
     * whose sender is the fixed "110110110" and whose recipient is the current card number. It
     * goes through saveAndNotifyMessage, so it is cached, saved, shown and sent to onNewMessage
     * like a received message.
     */
    public void onSystemNotice(String startTime, String endTime) {
        for (MessageListener listener : listeners) {
            listener.onSystemNotice(startTime, endTime);
        }
        UserMessage message = new UserMessage();
        message.setFromNumber("110110110");
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(endTime);
        message.setCreatedTime(TimeUtils.getNow());
        message.setIoType(IOType.IN);
        message.setMessageType("系统消息");
        message.setIsRead(false);
        saveAndNotifyMessage(message);
    }

    public void onRecordSaved(String channelIdentify, String fileName, long fileSize, String fileUUID) {
        // Forwards the record details unchanged to every listener.
        for (MessageListener listener : listeners) {
            listener.onRecordSaved(channelIdentify, fileName, fileSize, fileUUID);
        }
    }

    public void onUnreadCount(int inRequestChatCount, int inRequestArchiveCount, int outSendChatCount, List<UserUnReadMsgNum> userUnReadMsgNumList) {
        // Forwards the three counts and the per-user list unchanged.
        for (MessageListener listener : listeners) {
            listener.onUnreadCount(inRequestChatCount, inRequestArchiveCount, outSendChatCount, userUnReadMsgNumList);
        }
    }

    public void onWeatherInfo(WeatherInfo weatherInfo) {
        // Plays the notice through ThreadUtils.playNotice, saves the weather record, then forwards
        // it. Unlike showCustomMessage, it shows no custom message.
        ThreadUtils.playNotice(new ThreadUtils.PlayerCallback() {
            @Override
            public void onPlayerReady(MediaPlayer obj) {


            }
        });
        WeatherInfoDao.getInstance().save(weatherInfo);
        for (MessageListener listener : listeners) {
            listener.onWeatherInfo(weatherInfo);
        }
    }

    public void onOfflineMessage(UserMessage message) {
        //下行时间
        GlobalParams.getOfflineNewsLastTime = TimeUtils.formatTime(message.getCreatedTime(), null);
        saveAndNotifyMessage(message);
        for (MessageListener listener : listeners) {
            listener.onOfflineMessage(message);
        }
    }

    public void notifyContacts(List<ContactDto> briefContacts) {
        // Forwards the contact list unchanged to each listener's onContactsUpdated.
        for (MessageListener listener : listeners) {
            listener.onContactsUpdated(briefContacts);
        }
    }

    /**
     * The order is: update the contact cache, save to the database, play the notice and show the
     * custom message, then call onNewMessage on each listener. dispatchCardMessage repeats these
     * steps inline.
     */
    public void saveAndNotifyMessage(UserMessage message) {
        BoxContactDao.getInstance().cacheFromBoxId(message, false);
        UserMessageDao.getInstance().saveUserMessage(message);
        showCustomMessage(message.getContent());
        for (MessageListener listener : listeners) {
            listener.onNewMessage(message);
        }
    }

    /**
     * The same steps as saveAndNotifyMessage, except that the listeners get onMessageSaved instead
     * of onNewMessage.
     */
    public void saveAndNotifyOfflineMessage(UserMessage message) {
        BoxContactDao.getInstance().cacheFromBoxId(message, false);
        UserMessageDao.getInstance().saveUserMessage(message);
        showCustomMessage(message.getContent());
        for (MessageListener listener : listeners) {
            listener.onMessageSaved(message);
        }
    }

    /**
     * Applies the same tolerance rule as syncContacts to one card id: a message is marked
     * Successed when it is less than 10 units before lastMsgTime or at most 10 after it. The
     * listeners are notified even when nothing changed.
     */
    public void markMessagesRead(String cardId, long lastMsgTime) {
        List<UserMessage> userMessages = UserMessageDao.getInstance().getTargetUserMessageListByCardId(cardId);
        for (UserMessage msg : userMessages) {
            long msgTime = Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), null));
            if (lastMsgTime > msgTime) {
                if (lastMsgTime - msgTime < 10) {
                    msg.setDataStatusType(MsgStatus.Successed.str());
                    UserMessageDao.getInstance().updateUserMessage(msg);
                }
            } else {
                if (msgTime - lastMsgTime <= 10) {
                    msg.setDataStatusType(MsgStatus.Successed.str());
                    UserMessageDao.getInstance().updateUserMessage(msg);
                }
            }
        }

        for (MessageListener listener : listeners) {
            listener.onMessageStatusChanged(cardId);
        }
    }

    /**
     * Applies a status only when the pending lastMsg has a temp id equal to associateLocalId; any
     * other id, or no pending message, is ignored. statusCode is mapped by MsgStatus.getFromName.
     * Unlike onCardFkxx, the listeners get getToWho() even when it is null.
     */
    public void updateMessageStatus(String associateLocalId, String statusCode) {
        if (BeidouBoxParams.lastMsg != null && BeidouBoxParams.lastMsg.getTmpId() != null && BeidouBoxParams.lastMsg.getTmpId().equals(associateLocalId)) {
            BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.getFromName(statusCode).str());
            UserMessageDao.getInstance().updateUserMessage(BeidouBoxParams.lastMsg);
            for (MessageListener listener : listeners) {
                listener.onMessageStatusChanged(BeidouBoxParams.lastMsg.getToWho());
            }
            BeidouBoxParams.lastMsg = null;
        }
    }

    /**
     * Each notification is tagged with the logged-in account, or "All" when no user is logged in.
     * It is cached under the contact id "100000" with the account appended, so account "abc" gives
     * "100000abc". It is saved only if no record with its id exists, yet the listeners and the
     * custom message are triggered for duplicates as well.
     */
    public void saveNotifications(List<SystemNotification> notifications) {
        for (SystemNotification notification : notifications) {
            String cacheFromId;
            if (GlobalParams.isLogin && GlobalParams.user != null) {
                notification.setAccount(GlobalParams.user.getAccount());
                cacheFromId = "100000" + GlobalParams.user.getAccount();
            } else {
                notification.setAccount("All");
                cacheFromId = "100000";
            }
            BoxContactDao.getInstance().cacheFromBoxId(notification, cacheFromId, false);
            if (SystemNotificationDao.getInstance().getNotificationById(notification.getId()) == null) {
                SystemNotificationDao.getInstance().saveSystemNotification(notification);
            }

            for (MessageListener listener : listeners) {
                listener.onSystemNotification(notification);
            }

            showCustomMessage(notification.getTitle());
        }
    }

    private void dispatchCardMessage(CardMessageDto cardMessageDto) {
        MainApp.getInstance().hideLoading();

        // Routes on the first two characters of the content, so the content needs at least two.
        // Codes that yield a UserMessage fall through to the save and announce steps below. The
        // remaining codes are handed to BeidouMessageCodec or CardMessageParser, which handle them
        // themselves. Unknown codes show the raw content.
        UserMessage msg = null;
        // 按内容前两位的类型码分发
        switch (cardMessageDto.getContent().substring(0, 2)) {
            case "1F":
                msg = BeidouMessageCodec.getInstance().decodePublicMessage(cardMessageDto);
                break;
            case "2F":
                msg = BeidouMessageCodec.getInstance().decodeCommandMessage(cardMessageDto);
                break;
            case "12":
                msg = BeidouMessageCodec.getInstance().decodePlainMessage(cardMessageDto);
                break;
            case "22":
                msg = BeidouMessageCodec.getInstance().decodePositionMessage(cardMessageDto);
                break;
            case "1D":
                BeidouMessageCodec.getInstance().handleOfflineNews(cardMessageDto);
                return;
            case "1E":
                msg = BeidouMessageCodec.getInstance().decodeRescueMessage(cardMessageDto);
                break;
            case "1B":
                BeidouMessageCodec.getInstance().handleFrameList(cardMessageDto);
                return;
            case "50":
                CardMessageParser.getInstance().parseUserInfo(cardMessageDto);
                return;
            case "51":
                CardMessageParser.getInstance().parseUnreadCount(cardMessageDto);
                return;
            case "52":
                CardMessageParser.getInstance().parseOfflineMessage(cardMessageDto);
                return;
            case "53":
                CardMessageParser.getInstance().parseOfflineLocationMessage(cardMessageDto);
                return;
            case "54":
                CardMessageParser.getInstance().parseContacts(cardMessageDto);
                return;
            case "55":
                CardMessageParser.getInstance().parseNotice(cardMessageDto);
                return;
            case "56":
                CardMessageParser.getInstance().parseRecord(cardMessageDto);
                return;
            case "57":
                CardMessageParser.getInstance().parseContactList(cardMessageDto);
                return;
            case "58":
                // The codes 58, 59, 5A, A2, A3 and A4 break instead of returning, but msg is still
                // null for them, so the null check below ends processing all the same.
                CardMessageParser.getInstance().parseRealTimeWeather(cardMessageDto);
                break;
            case "59":
                CardMessageParser.getInstance().parseForecast(cardMessageDto);
                break;
            case "5A":
                CardMessageParser.getInstance().parseWarning(cardMessageDto);
                break;
            case "90":
                CardMessageParser.getInstance().parseCardMessage(cardMessageDto);
                return;
            case "91":
                CardMessageParser.getInstance().parseCardLocationMessage(cardMessageDto);
                return;
            case "A0":
                CardMessageParser.getInstance().parsePublicMessage(cardMessageDto);
                return;
            case "A2":
                CardMessageParser.getInstance().parseBeidouMessage(cardMessageDto);
                break;
            case "A3":
                CardMessageParser.getInstance().parseBeidouLocationMessage(cardMessageDto);
                break;
            case "A4":
                CardMessageParser.getInstance().parseBeidouSimpleMessage(cardMessageDto);
                break;
            case "A1":
                CardMessageParser.getInstance().parsePublicLocationMessage(cardMessageDto);
                return;

            default:
                MainApp.getInstance().showMsg("收到其他消息：" + cardMessageDto.getContent());
                return;
        }

        // A decoder that returns null ends processing, so nothing is cached, saved or announced
        // for that message.
        if (msg == null) {
            return;
        }

        BoxContactDao.getInstance().cacheFromBoxId(msg, false);
        UserMessageDao.getInstance().saveUserMessage(msg);
        showCustomMessage(msg.getContent());
        for (MessageListener listener : listeners) {
            listener.onNewMessage(msg);
        }
    }


    /**
     * Ten seconds after the call, a message that is still pending and still in Wait status is
     * marked Fail, saved and announced, then cleared. If feedback has already cleared lastMsg or
     * moved it out of Wait, nothing happens. The check reads whichever lastMsg is current at that
     * moment. The no-argument Handler binds to the calling thread's Looper, so this must be called
     * on a thread that has one, such as the main thread.
     */
    public void scheduleFailCheck() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (BeidouBoxParams.lastMsg != null && BeidouBoxParams.lastMsg.getDataStatusType().equals(MsgStatus.Wait.str())) {
                    BeidouBoxParams.lastMsg.setDataStatusType(MsgStatus.Fail.str());
                    UserMessageDao.getInstance().updateUserMessage(BeidouBoxParams.lastMsg);
                    // The open chat shows the failure as it shows a feedback (onCardFkxx).
                    String number = BeidouBoxParams.lastMsg.getToWho() == null ? BeidouBoxParams.lastMsg.getSendNumber() : BeidouBoxParams.lastMsg.getToWho();
                    for (MessageListener listener : listeners) {
                        listener.onMessageStatusChanged(number);
                    }
                    BeidouBoxParams.lastMsg = null;
                }
            }
        }, 10 * 1000);

    }


    /**
     * Always calls ThreadUtils.playNotice. The custom message is shown unless
     * ClickUtils.shouldSkipNotification() returns true.
     */
    private void showCustomMessage(final String message) {
        ThreadUtils.playNotice(new ThreadUtils.PlayerCallback() {
            @Override
            public void onPlayerReady(MediaPlayer obj) {


            }
        });
        if (!ClickUtils.shouldSkipNotification()) {
            MainApp.getInstance().processCustomMessage(message);
        }
    }
}
