package com.valledex.callback;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;

/**
 * The event methods down to onReceiveZ are abstract, so an implementer must supply all of them,
 * even as empty bodies, for any event it ignores. The parser events after them are default
 * methods that pass each event on to one of those.
 */
public interface CardEventListener {
    // 发送A-L的事件通知
    void onSendA(String command, String[] params);
    void onSendB(String command, String[] params);
    void onSendC(String command, String[] params);
    void onSendD(String command, String[] params);
    void onSendE(String command, String[] params);
    void onSendF(String command, String[] params);
    void onSendG(String command, String[] params);
    void onSendH(String command, String[] params);
    void onSendI(String command, String[] params);
    void onSendJ(String command, String[] params);
    void onSendK(String command, String[] params);
    void onSendL(String command, String[] params);
    // 状态变化回调
    void onStatusChanged(int statusType, int status);

    // 卡反馈回调
    void onCardFkxx(CardFkxxDto cardFkxxDto);
    void onCardGlzk(CardGlzkDto cardGlzkDto);
    void onCardInfo(CardInfoDto cardInfoDto);
    /**
     * Despite the plural parameter name, this callback receives a single location object per call.
     */
    void onCardLocation(CardLocationDto cardLocationDtos);
    void onCardMessage(CardMessageDto cardMessageDto);
    void onCardZdxx(CardZdxxDto cardZdxxDto);
    void onCardZdxx2(CardZdxxDto2 cardZdxxDto);

    // 错误回调
    // CardSdkHandler also reports a made link here, with the DeviceSession name as the argument.
    void onError(String errorMessage);

    /**
     * Paged payload delivery: page and pageSize describe where this payload falls in a larger
     * transfer for commandId.
     */
    void onDataReceived(String commandId, int page, int pageSize,
                        String payload);
    void onPairReceived(String msg, String commandId);

    void onReceiveA(String msg, String[] commandId);
    void onPowerChanged(boolean powerNormal);
    /**
     * Unlike onPowerChanged, this also passes the code of the command that accompanied the power
     * report.
     */
    void onPowerChangedCode(boolean powerStatus, int accompanyCommand);

    void onNoticeB(String commandId, String msg);
    void onReceiveB(String msg, String[] commandId);

    void onLockChanged(boolean isLocked);
    void onNoticeC(String commandId, String msg);
    void onReceiveC(String msg, String[] commandId);

    void onRetainChanged(boolean isLocked);
    void onNoticeD(String commandId);
    void onReceiveD(String msg, String[] commandId);
    void onPairD(String commandId, String msg);

    void onNoticeE(String commandId);
    void onReceiveE(String msg, String[] commandId);
    void onTimeout();

    void onNoticeF(String commandId);
    /**
     * Here the first argument is the command id, and the array holds the remaining fields. The
     * order is swapped compared with onReceiveA to onReceiveE.
     */
    void onReceiveF(String commandId, String[] commandId2);

    void onNoticeG(String commandId);
    void onReceiveG(String commandId, String[] commandId2);

    void onNoticeH(String commandId);
    void onReceiveH(String commandId, String[] commandId2);

    void onNoticeI(String commandId);
    void onReceiveI(String commandId, String[] commandId2);

    void onNoticeJ(String commandId);
    void onReceiveJ(String commandId, String[] commandId2);

    void onNoticeK(String commandId);
    void onReceiveK(String commandId, String[] commandId2);

    void onNoticeL(String commandId);
    void onReceiveL(String commandId, String[] commandId2);

    void onNoticeM(String commandId);
    void onReceiveM(String commandId, String[] commandId2);

    void onNoticeN(String commandId);
    void onReceiveN(String commandId, String[] commandId2);

    void onNoticeO(String commandId);
    void onReceiveO(String commandId, String[] commandId2);

    void onNoticeP(String commandId);
    void onReceiveP(String commandId, String[] commandId2);

    void onReceiveQ(String commandId, String[] commandId2);
    void onReceiveR(String commandId, String[] commandId2);
    void onReceiveS(String commandId, String[] commandId2);
    void onReceiveT(String commandId, String[] commandId2);
    void onReceiveU(String commandId, String[] commandId2);
    void onReceiveV(String commandId, String[] commandId2);
    void onReceiveW(String commandId, String[] commandId2);
    void onReceiveX(String commandId, String[] commandId2);
    void onReceiveY(String commandId, String[] commandId2);
    void onReceiveZ(String commandId, String[] commandId2);

    /*
     * Events of core.BaseMessageHandler. Each one is passed on to one method above, so an
     * implementer only supplies the methods above. onFrame<hex> is named after the hex of the
     * sentence or frame header it carries, e.g. 244244464B49 = "$BDFKI".
     * Pairs marked "by use" follow what BeidouManager does with the fields (or what the older
     * BeidouHandler did with the same sentence). The others ("by order") have no such evidence:
     * they fill the remaining methods of the same signature in the order the parser meets them
     * (except that the rare "$FLASH_APP_addr_stop" takes onSendK, which shows a toast, instead of
     * "$BDNWS").
     */

    /** Link closed, lost or failed (CardSdkHandler): by use. */
    default void onDone() { onTimeout(); }
    /** Parser or link status (BaseMessageHandler.notifyStatus, bad input): by order. */
    default void onError(String status, String message) { onNoticeC(status, message); }
    /** Every sentence, raw: by order. */
    default void onFrameReceived(String frame) { onNoticeD(frame); }
    /** A sentence no branch matched: by order. */
    default void onUnhandledFrame(String frame) { onNoticeK(frame); }
    /** UUID of the characteristic the link writes to: by order. */
    default void onUuid(String uuid) { onNoticeO(uuid); }
    default void onLogMessage(String message) { onNoticeP(message); }
    /** $JSXX SOS state: by use (the older handler refreshed its data time and notified). */
    default void onSosStatus(String sosType, Integer state, Integer machineType, String rdssStatus) {
        onDataReceived(sosType, state == null ? 0 : state, machineType == null ? 0 : machineType, rdssStatus);
    }

    // Sentences, by use.
    /** $BDDLX Bluetooth login reply (result[1], result[2]). */
    default void onFrame244244444C58(String frame, String[] parts) { onSendA(frame, parts); }
    /** $BDOKX OK key number and content. */
    default void onFrame2442444F4B58(String frame, String[] parts) { onSendD(frame, parts); }
    /** $BDICI serial and command machine number. */
    default void onFrame244244494349(String frame, String[] parts) { onSendF(frame, parts); }
    /** $BDFKI send feedback Y/N and inhibit code. */
    default void onFrame244244464B49(String frame, String[] parts) { onReceiveC(frame, parts); }
    /** $BDTXR received message: sender [2], content [5]. */
    default void onFrame244244545852(String frame, String[] parts) { onReceiveD(frame, parts); }
    /** $BDMDX RDSS / RNSS mode. */
    default void onFrame2442444D4458(String frame, String[] parts) { onReceiveG(frame, parts); }
    /** $BDPRX report mode and period. */
    default void onFrame244244505258(String frame, String[] parts) { onReceiveH(frame, parts); }
    /** $BDVRX version. */
    default void onFrame244244565258(String frame, String[] parts) { onReceiveI(frame, parts); }
    /** $BDHMX SOS centre number, frequency, content. */
    default void onFrame244244484D58(String frame, String[] parts) { onReceiveK(frame, parts); }
    /** $BDZDX terminal info: card, battery, 10 signals, frequency, card level. */
    default void onFrame2442445A4458(String frame, String[] parts) { onReceiveO(frame, parts); }
    /** $BDZZX tracking number, frequency, type. */
    default void onFrame2442445A5A58(String frame, String[] parts) { onReceiveZ(frame, parts); }

    // Sentences, by order.
    default void onFrame244244424953(String frame, String[] parts) { onSendB(frame, parts); }
    default void onFrame244244445752(String frame, String[] parts) { onSendC(frame, parts); }
    default void onFrame244244504F53(String frame, String[] parts) { onSendE(frame, parts); }
    default void onFrame244343545841(String frame, String[] parts) { onSendG(frame, parts); }
    default void onFrame2442445A5458(String frame, String[] parts) { onSendH(frame, parts); }
    default void onFrame244244514458(String frame, String[] parts) { onSendI(frame, parts); }
    default void onFrame2442444D5358(String frame, String[] parts) { onSendJ(frame, parts); }
    default void onFrame24464C4153485F4150505F616464725F73746F7020(String frame, String[] parts) { onSendK(frame, parts); }
    default void onFrame244244465258(String frame, String[] parts) { onSendL(frame, parts); }
    default void onFrame244244444C43(String frame, String[] parts) { onReceiveA(frame, parts); }
    default void onFrame244244494458(String frame, String[] parts) { onReceiveB(frame, parts); }
    default void onFrame244244524E58(String frame, String[] parts) { onReceiveE(frame, parts); }
    default void onFrame244244505758(String frame, String[] parts) { onReceiveF(frame, parts); }
    default void onFrame244244464E58(String frame, String[] parts) { onReceiveJ(frame, parts); }
    default void onFrame2442444D5348(String frame, String[] parts) { onReceiveL(frame, parts); }
    default void onFrame244244515A58(String frame, String[] parts) { onReceiveM(frame, parts); }
    default void onFrame244244464D58(String frame, String[] parts) { onReceiveN(frame, parts); }
    default void onFrame2442444C4354(String frame, String[] parts) { onReceiveP(frame, parts); }
    default void onFrame2443434A444354(String frame, String[] parts) { onReceiveQ(frame, parts); }
    default void onFrame244244514B58(String frame, String[] parts) { onReceiveR(frame, parts); }
    /** NMEA GGA, GLL, GSA, GSV, RMC, ZDA (talker GP, BD or GN). */
    default void onFrame244750474741(String frame, String[] parts) { onReceiveS(frame, parts); }
    default void onFrame244750474C4C(String frame, String[] parts) { onReceiveT(frame, parts); }
    default void onFrame244750475341(String frame, String[] parts) { onReceiveU(frame, parts); }
    default void onFrame244750475356(String frame, String[] parts) { onReceiveV(frame, parts); }
    default void onFrame244750524D43(String frame, String[] parts) { onReceiveW(frame, parts); }
    default void onFrame2447505A4441(String frame, String[] parts) { onReceiveX(frame, parts); }
    default void onFrame2442444E5753(String frame, String[] parts) { onReceiveY(frame, parts); }

    // Single texts.
    /** $IDXX IC number, the box id: by use. */
    default void onFrame2449445858(String icNumber) { onNoticeE(icNumber); }
    /** $VERX version text: by use. */
    default void onFrame2456455258(String version) { onNoticeF(version); }
    /** $DLXX login result byte, "0" = logged in: by use. */
    default void onFrame24444C5858Value(String result) { onNoticeH(result); }
    /** $XHXX serial number: by use. */
    default void onFrame2458485858(String serial) { onNoticeL(serial); }
    /** $BDRSX, "$Enter Bootloader", "$Receive Error", $CWXX, $LZXX: by order. */
    default void onFrame244244525358(String frame) { onNoticeG(frame); }
    default void onFrame24456E74657220426F6F746C6F61646572(String frame) { onNoticeI(frame); }
    default void onFrame2452656365697665204572726F72(String frame) { onNoticeJ(frame); }
    default void onFrame2443575858(String content) { onNoticeM(content); }
    default void onFrame244C5A5858(String value) { onNoticeN(value); }

    // Two texts.
    /** $HMXX / $CSXX SOS number and frequency: by use. */
    default void onFrame24484D5858(String number, String frequency) { onPairReceived(number, frequency); }
    /** $WZCS position pair: by use (the older handler took it as a location). */
    default void onFrame24575A4353(String first, String second) { onNoticeB(first, second); }

    // Flags and numbers.
    /** $DLXX login flag and value: by use (true restarts the heartbeat, as in the older handler). */
    default void onFrame24444C5858Flag(boolean loggedIn, Integer value) {
        onPowerChangedCode(loggedIn, value == null ? 0 : value);
    }
    /** $DLXX type and value: by signature. */
    default void onFrame24444C5858Values(Integer type, Integer value) {
        onStatusChanged(type == null ? 0 : type, value == null ? 0 : value);
    }
    /** $BTXX, $QDXX, $ZXZT results: by order. */
    default void onFrame2442545858(boolean ok) { onPowerChanged(ok); }
    default void onFrame2451445858(boolean ok) { onLockChanged(ok); }
    default void onFrame245A585A54(boolean ok) { onRetainChanged(ok); }
}
