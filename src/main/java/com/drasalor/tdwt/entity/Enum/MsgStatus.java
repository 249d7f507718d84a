/*
 * Tracks a message's send state with an internal name and a display label, converting either back
 * to a constant.
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

public enum  MsgStatus {
    Sent("Sent", "已发出"),
    Successed("Successed","发送成功"),
    Fail("Fail","发送失败"),
    Wait("Wait","未知"),
    ;

    MsgStatus(String name, String str) {
        this._name = name;
        this._str = str;
    }

    private String _name;
    private String _str;

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        this._name = name;
    }

    public String str() {
        return _str;
    }

    public void set_str(String str) {
        this._str = str;
    }

    /**
     * Null or empty input returns null; any other label that is not Sent's or Successed's,
     * including Wait's, yields Fail, so Wait never comes back from this lookup.
     */
    public static MsgStatus getFromString(String str){
        return (TextUtils.isEmpty(str) ? null :
                (str.equals(Sent.str()) ? Sent :
                        (str.equals(Successed.str()) ? Successed :
                                (str.equals(Fail.str()) ? Fail : Fail))));
    }

    /**
     * Same chain keyed on the internal name, e.g. "Wait" returns Fail.
     */
    public static MsgStatus getFromName(String name){
        return (TextUtils.isEmpty(name) ? null :
                (name.equals(Sent.get_name()) ? Sent :
                        (name.equals(Successed.get_name()) ? Successed :
                                (name.equals(Fail.get_name()) ? Fail : Fail))));
    }
}
