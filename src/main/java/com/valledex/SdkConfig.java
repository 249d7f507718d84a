/*
 * Holds process-wide static fields that the SDK and app screens read and assign directly, plus
 * constant GATT identifiers and the write size. Nothing here resets the fields, so each keeps its
 * last value until code assigns it. With CHUNK_SIZE at 20, a 45-byte command takes writes of 20,
 * 20 and 5 bytes.
 */
package com.valledex;

import android.content.Context;

import java.util.UUID;

/**
 * Static configuration and state of the box SDK.
 */
public class SdkConfig {

    /**
     * Bluetooth MAC of the box to connect to, set by the device picker before
     * SdkManager.runInBackground().
     */
    public static String initCommand = "";
    /**
     * True while a box link is wanted or up.
     */
    public static boolean connected = false;
    /**
     * Protocol of the connected box: 1 binary frame mode, any other value sentence mode.
     */
    public static int mode = 2;
    /**
     * Same value as {@link #mode}, under the names some screens read.
     */
    public static int protocolType = 2;
    /**
     * A third protocol field that starts at 2, like mode and protocolType. Nothing in this class
     * keeps the three in step.
     */
    public static int workMode = 2;
    /**
     * 1 until the card info has been asked for once, then 2 (set by the app).
     */
    public static int cardType = 1;
    /**
     * Session name reported on connect (a DeviceSession name), "" while none.
     */
    public static String deviceId = "";
    /**
     * Logs unparsable input when true.
     */
    public static boolean debugMode = false;
    /**
     * Application context handed to BluetoothDevice.connectGatt. Set it once at app start. The
     * framework's connectGatt does not read it (API 18 to 35), so a link still opens while it is
     * null.
     */
    public static Context context;

    /**
     * GATT layout of the box: a UART-like service whose characteristic takes the written
     * commands and notifies the box output. A box that lacks this service is served through the
     * first other service that has a writable and a notifying characteristic.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    /**
     * Both UUIDs use the Bluetooth base form, 0000xxxx-0000-1000-8000-00805F9B34FB, with a 16-bit
     * short id in the first group.
     */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    /**
     * Client Characteristic Configuration descriptor, written to switch notifications on.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Bytes per characteristic write (ATT payload at the default MTU of 23).
     */
    public static final int CHUNK_SIZE = 20;
}
