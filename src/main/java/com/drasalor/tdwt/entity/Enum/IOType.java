/*
 * Two message directions, each carrying a display label read through str().
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

public enum  IOType {
    OUT("发出") ,
    IN("收到")
    ;

    private String _str;

    IOType(String str){
        this._str = str;
    }

    public String str(){
        return _str;
    }

    /**
     * Matches the constant name through toString(), e.g. "IN", not the label; null, empty or
     * unknown input returns null.
     */
    public static IOType getFromString(String str){
        IOType iotype = null;
        if(!TextUtils.isEmpty(str)) {
            if (str.equals(OUT.toString()))
                iotype =  OUT;
            else if (str.equals(IN.toString()))
                iotype =  IN;
        }
        return iotype;
    }
}
