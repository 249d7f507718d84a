/*
 * Declares the callbacks through which a screen receives box link state, parsed card and settings
 * data, stored messages, platform replies and raw protocol sentences. Every method except the last
 * group is abstract, so an implementor must supply a body for all of them. Only the trailing
 * defaults can be left out. The settings, position and pair callbacks pass the strings as received
 * and leave any number parsing to the listener.
 */
package com.drasalor.tdwt.widget;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.SystemNotification;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.entity.weather.WeatherInfo;

import java.util.List;

/**
 * Box and message events that BeidouManager sends to every registered screen
 * (BeidouManager.listeners). BaseActivity and BaseFragment implement every method as an empty
 * default; screens override the events they react to. Calls arrive on the thread BeidouManager
 * runs on, not necessarily the UI thread.
 */
public interface MessageListener {

    // ── connection ──
    void onConnected();

    /**
     * A screen learns about link changes only through these calls. Nothing is returned to the
     * sender.
     */
    void onDisconnected();

    void onPowerOff();

    /** Box data report without a payload (BeidouManager.onDataReceived). */
    void onDataReceived();

    /** Offline-news fetch progress (BeidouMessageCodec via BeidouManager.notifyCounts). */
    void onCountsChanged(int frameNumber, int serialNumber);

    // ── box and card state ──
    void onCardInfo(CardInfoDto dto);

    /**
     * Two card-detail callbacks with separate DTO types. A listener that needs both kinds must
     * override both.
     */
    void onCardZdxx(CardZdxxDto dto);

    void onCardZdxx2(CardZdxxDto2 dto);

    /**
     * The box id, version and notice value arrive as plain strings, with no parsing.
     */
    void onBoxIdReceived(String boxId);

    void onVersionReceived(String version);

    void onNoticeK(String value);

    /**
     * Longitude and latitude are strings, so a listener that needs numbers parses them itself.
     */
    void onPositionReceived(String longitude, String latitude);

    void onPairDataReceived(String number, String content);

    // ── centre-number settings read from the box ──
    /** SOS centre number and frequency. */
    void onSosSettings(String number, String frequency);

    /** SOS centre number, frequency and content. */
    void onSosInfo(String number, String frequency, String content);

    /** Track centre number, frequency and track type. */
    void onTrackSettings(String number, String frequency, String type);

    /** OK (safe report) centre number and content. */
    void onOkSettings(String number, String content);

    // ── messages ──
    /** A message was stored and announced (live, from the platform, or a system notice). */
    void onNewMessage(UserMessage message);

    /** A message fetched from the offline list (also announced as onNewMessage). */
    void onOfflineMessage(UserMessage message);

    /** A message rebuilt from multi-frame offline news was stored. */
    void onMessageSaved(UserMessage message);

    /** The send status of messages with this number changed. */
    void onMessageStatusChanged(String number);

    /**
     * Carries a whole SystemNotification object, while onSystemNotice below carries only a
     * business type and a content string.
     */
    void onSystemNotification(SystemNotification notification);

    // ── platform replies carried by satellite ──
    /** User info after a satellite login: status 0 carries the user, otherwise user is null. */
    void onUserUpdate(int status, User user);

    /**
     * total, page and size are passed alongside the list, not derived from it, so the list may
     * hold fewer entries than total.
     */
    void onUnreadCount(int total, int page, int size, List<UserUnReadMsgNum> list);

    void onContactsUpdated(List<ContactDto> contacts);

    /**
     * A bare business type and content pair, separate from the SystemNotification callback above.
     */
    void onSystemNotice(String businessType, String content);

    /** Reply record: record type, field, timestamp and the type's value. */
    void onRecordSaved(String type, String field, long timestamp, String value);

    void onWeatherInfo(WeatherInfo weatherInfo);

    // ── raw sentences forwarded by BeidouManager ──
    void onReceiveA(String fromIden, String[] result);

    void onReceiveB(String fromIden, String[] result);

    void onReceiveC(String fromIden, String[] result);

    void onReceiveE(String fromIden, String[] result);

    void onReceiveF(String fromIden, String[] result);

    void onReceiveG(String fromIden, String[] result);

    void onReceiveH(String fromIden, String[] result);

    void onReceiveJ(String fromIden, String[] result);

    void onReceiveL(String fromIden, String[] result);

    void onReceiveM(String fromIden, String[] result);

    void onReceiveN(String fromIden, String[] result);

    void onReceiveO(String fromIden, String[] result);

    void onReceiveP(String fromIden, String[] result);

    void onReceiveQ(String fromIden, String[] result);

    void onReceiveR(String fromIden, String[] result);

    void onReceiveS(String fromIden, String[] result);

    void onReceiveT(String fromIden, String[] result);

    void onReceiveU(String fromIden, String[] result);

    void onReceiveV(String fromIden, String[] result);

    void onReceiveW(String fromIden, String[] result);

    void onReceiveX(String fromIden, String[] result);

    void onReceiveY(String fromIden, String[] result);

    // ── not sent by BeidouManager (it handles these itself); kept so the base classes' empty
    // overrides stay valid ──
    default void onEventE() {
    }

    /**
     * These have empty default bodies, so an implementor that does not override them still
     * compiles and ignores them.
     */
    default void onUserMessageD(UserMessage message) {
    }

    default void onCardFkxx(CardFkxxDto dto) {
    }

    default void onReceiveD(String fromIden, String[] result) {
    }

    default void onReceiveI(String fromIden, String[] result) {
    }

    default void onReceiveK(String fromIden, String[] result) {
    }
}
