/*
 * Static fields shared by every thread and screen, with no locking: writers assign and readers see
 * the last value. Each field starts at the value init() restores, so a fresh process and a
 * disconnect look the same to readers. Fields the box has not reported yet are null, empty, 0 or
 * "未知", depending on type.
 */
package com.drasalor.tdwt.constant;

import com.drasalor.tdwt.entity.UserMessage;
import com.valledex.status.CardLevel;

import java.util.Calendar;

/**
 * State of the connected Beidou box as last reported by it: identity, signal per channel,
 * battery, centre settings, position and the message being sent. Written by BeidouManager and
 * read by the screens. init() puts everything back to the disconnected state.
 */
public class BeidouBoxParams {

    /** Link state. isStartHeartBeat keeps BeidouManager's polling thread running. */
    public static boolean isBoxConnectNormal = false;
    public static boolean isBleLoginSuccess = false;
    public static boolean isStartHeartBeat = false;

    /** Bluetooth name and password of the box, and this phone's MAC address. */
    public static String blueName = "";
    public static String bluetoothPassword = "";
    public static String macAddress = "";

    /** Card number of the box and its id; null until the box has reported them. */
    public static String userCardNumber;
    public static String bdBoxId;

    /**
     * Null until the box reports its card level; init() puts it back to null.
     */
    public static CardLevel cardType;
    /** Sending period of the card in seconds. */
    public static int sendFreq = 0;
    public static String serialNum = "";
    public static String commandMachineNumber = "";
    /**
     * Null rather than empty until reported, so a null check tells "not reported" apart from a
     * blank version.
     */
    public static String boxVersion;

    /** Signal strength of the ten Beidou channels (4 = usable). */
    public static int beidouSignal1 = 0;
    public static int beidouSignal2 = 0;
    public static int beidouSignal3 = 0;
    public static int beidouSignal4 = 0;
    public static int beidouSignal5 = 0;
    public static int beidouSignal6 = 0;
    public static int beidouSignal7 = 0;
    public static int beidouSignal8 = 0;
    public static int beidouSignal9 = 0;
    public static int beidouSignal10 = 0;

    /** Battery level in percent. */
    public static int kwh = 0;

    /** Position of the box in degrees and metres; 0 while unknown. */
    public static double gpsLatitude = 0;
    public static double gpsLongitude = 0;
    public static double gpsAltitude = 0;

    /** Sunrise and sunset at the box position, as display text. */
    public static String sunRise = "未知";
    public static String sunSet = "未知";

    /** Centre settings read from the box (compared with Constant.BeidouBoxParam). */
    public static String sosReceiveNumber = "";
    public static String sosFrequency = "";
    public static String sosContent = "";
    public static String okReceiveNumber = "";
    public static String okContent = "";
    public static String trackReceiveNumber = "";
    public static String trackFrequency = "";

    /** The message waiting for the box's send result, and the send cool-down left in seconds. */
    public static UserMessage lastMsg;
    public static int sentWaitSec = 0;

    /** When the box last reported anything. */
    public static Calendar lastBeidouDataUpdateTime;

    /**
     * Back to the disconnected state: stops the heartbeat loop and forgets everything the box
     * reported.
     */
    public static void init() {
        // Every field declared above is reset here except macAddress, which is this phone's
        // address and so stays valid across box connections.
        isBoxConnectNormal = false;
        isBleLoginSuccess = false;
        // Clearing this flag is what lets the polling thread end, so a disconnect needs init() or
        // an equivalent assignment.
        isStartHeartBeat = false;
        blueName = "";
        bluetoothPassword = "";
        // The card number, box id and card level go back to null, not "", matching their initial
        // state, so readers that test for null treat the box as unknown.
        userCardNumber = null;
        bdBoxId = null;
        cardType = null;
        sendFreq = 0;
        serialNum = "";
        commandMachineNumber = "";
        boxVersion = null;
        beidouSignal1 = 0;
        beidouSignal2 = 0;
        beidouSignal3 = 0;
        beidouSignal4 = 0;
        beidouSignal5 = 0;
        beidouSignal6 = 0;
        beidouSignal7 = 0;
        beidouSignal8 = 0;
        beidouSignal9 = 0;
        beidouSignal10 = 0;
        kwh = 0;
        gpsLatitude = 0;
        gpsLongitude = 0;
        gpsAltitude = 0;
        // The sunrise and sunset text goes back to "未知", the same as the initializer, so the
        // screens show that text instead of blanks.
        sunRise = "未知";
        sunSet = "未知";
        sosReceiveNumber = "";
        sosFrequency = "";
        sosContent = "";
        okReceiveNumber = "";
        okContent = "";
        trackReceiveNumber = "";
        trackFrequency = "";
        // Dropping the pending message means a send result arriving after the disconnect finds no
        // message to match.
        lastMsg = null;
        sentWaitSec = 0;
        lastBeidouDataUpdateTime = null;
    }
}
