/*
 * Kinds of rescue request, each with a numeric value 0 to 5 and a display label.
 */
package com.drasalor.tdwt.entity.Enum;

import android.text.TextUtils;

public enum RescueType {
    HELP(0,"求助"),
    FOOD(1,"断水断粮"),
    DEVICE(2,"基础设备受损"),
    HURT(3 ,"受伤"),
    LOST(4, "迷路"),
    LIFE(5,"生命安全受到威胁"),
    ;

    private int value;
    /**
     * Display label, returned only by str(); getFromString does not look at it.
     */
    private String _str;

    RescueType(int i, String s) {
        this.value = i;
        this._str = s;
    }

    public int getValue() {
        return value;
    }

    public String str() {
        return _str;
    }
    /**
     * The nested conditional tests each value in turn; a number outside 0 to 5, e.g. 6, returns
     * null.
     */
    public static RescueType getFromValue(int i){
        return (i == HELP.getValue() ? HELP :
                (i == FOOD.getValue() ? FOOD :
                        (i == DEVICE.getValue() ? DEVICE :
                                (i == HURT.getValue() ? HURT :
                                        (i == LOST.getValue() ? LOST :
                                                (i == LIFE.getValue() ? LIFE : null))))));
    }

    /**
     * Matches against toString(), i.e. the constant name such as "HURT", not the label from str();
     * null, empty or unknown input returns null.
     */
    public static RescueType getFromString(String str){
        RescueType type = null;
        if(!TextUtils.isEmpty(str)){
            if(str.equals(HELP.toString()))
                type = HELP;
            else if(str.equals(FOOD.toString()))
                type = FOOD;
            else if(str.equals(DEVICE.toString()))
                type = DEVICE;
            else if(str.equals(HURT.toString()))
                type = HURT;
            else if(str.equals(LOST.toString()))
                type = LOST;
            else if(str.equals(LIFE.toString()))
                type = LIFE;
        }
        return type;
    }
}
