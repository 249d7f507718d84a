package com.valledex.types;

import com.valledex.status.SendResult;

/**
 * Send-feedback codes under their older name. Each constant is the matching
 * {@link SendResult} value, so a CardFkxxDto.getFkxxType() result compares equal to it with ==.
 */
public final class FeedbackCode {

    public static final SendResult SUCCESS = SendResult.SUCCESS;
    public static final SendResult FAIL = SendResult.FAIL;
    public static final SendResult SIGNLOCK = SendResult.SIGNLOCK;
    public static final SendResult SENDRETAIN = SendResult.SENDRETAIN;
    public static final SendResult FREQ = SendResult.FREQ;
    public static final SendResult FAIL_SECURITY = SendResult.FAIL_SECURITY;
    public static final SendResult CRC = SendResult.CRC;
    public static final SendResult ZDRETAIN = SendResult.ZDRETAIN;
    public static final SendResult RETAINPASS = SendResult.RETAINPASS;

    private FeedbackCode() {
    }
}
