package com.valledex.util;

/**
 * Encodes a number parameter of a box setting sentence. The older SOS command takes it in the
 * place where the current $CCSHM sentence takes its seven-digit centre number, so it is encoded
 * the same way.
 */
public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(String value) {
        return ZeroPadder.padToSevenDigits(value == null ? "" : value.trim());
    }
}
