/*
 * Message send statuses, each carrying a display label that str() returns.
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

public enum DataStatusType {
    SUCCESS("已发出"),SENDSUCCESS("发送成功"),FAIL("发送失败"),UNKNOWN("未知");

    private String _str;

    private DataStatusType(String str) {
        this._str = str;
    }

    public String str() {
        return this._str;
    }

    /**
     * Matches constant names, not labels: "FAIL" gives FAIL, but FAIL's label gives null. Null,
     * empty input, "UNKNOWN" and any other string all give null.
     */
    public static DataStatusType getFromString(String s) {
        DataStatusType t = null;
        if (!TextUtils.isEmpty(s)) {
            if (s.equals(SUCCESS.toString())) {
                t = SUCCESS;
            } else if (s.equals(SENDSUCCESS.toString())) {
                t = SENDSUCCESS;
            } else if (s.equals(FAIL.toString())) {
                t = FAIL;
            }
        }
        return t;
    }
}
