/*
 * Each constant carries the number that CardSdkHandler.sessionDetected copies into every SdkConfig
 * and ValleDexState mode field; FRAME_MODE also sets ValleDexState.FINAL_DEFINE to 1, and the enum
 * holds no other state.
 */
package com.valledex.core;

/**
 * Protocol a connected box speaks. CardSdkHandler reports the name of the detected value to its
 * delegate when the link is up; {@link #getMode()} is the matching SdkConfig.mode value.
 */
public enum DeviceSession {
    /**
     * Binary frames: "$" + 4-letter header + 2-byte total length + body + XOR byte.
     */
    FRAME_MODE(1),
    /**
     * Text sentences: "$" + fields + "*" + checksum + CR LF.
     */
    SENTENCE_MODE(2);

    private final int mode;

    DeviceSession(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
