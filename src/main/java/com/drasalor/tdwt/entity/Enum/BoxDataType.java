/*
 * Names three kinds of box data and maps a string back to its constant by exact name.
 */
package com.drasalor.tdwt.entity.Enum;

public enum BoxDataType {
    USERMESSAGE, //消息
    USERMESSAGE_RECEIPT, //回执
    USERMESSAGE_RECEIPT_PT;//普通回执

    /**
     * Returns null for an unknown name, a different case, or null input.
     */
    public static BoxDataType get(String df) {
        for (BoxDataType ss : BoxDataType.values()) {
            if (ss.toString().equals(df))
                return ss;
        }
        return null;
    }
}
