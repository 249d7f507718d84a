/*
 * Plain mutable statics with no locking. CardSdkHandler.sessionDetected writes sdkMode, sendMode,
 * protocolVersion and FINAL_DEFINE together, and they keep the last detected value after a link
 * closes, since closeLink does not reset them.
 */
package com.valledex;

/**
 * Link state shared with the app. CardSdkHandler sets the protocol fields when it detects the
 * session of a connected box: 1 means binary frame mode, 2 sentence mode.
 */
public class ValleDexState {

    /**
     * Cleared by a user disconnect (HomeFragment); nothing reads it.
     */
    public static boolean DEVICE_IS_ACTIVE = false;
    /**
     * 1 when the connected box speaks binary frames, else 0.
     */
    public static int FINAL_DEFINE = 0;
    /**
     * Protocol of the connected box (1 frame, 2 sentence), under the names the screens read.
     */
    public static int sdkMode = 2;
    public static int sendMode = 2;
    public static int protocolVersion = 2;
}
