/*
 * Payment outcomes, each with a display name and an index from 0 to 4; getFromName converts a name
 * back to its constant.
 */
package com.drasalor.tdwt.entity.Enum;

public enum PayResult {
    UNKNOW("未知",0),
    SUCCESS("支付成功", 1),
    FAIL("支付失败",2),
    CANCEL("取消支付",3),
    PEOCESSING("订单处理中", 4),
    ;
    private String name;
    /**
     * Index values equal declaration order, so ordinal() and getIndex() currently agree.
     */
    private int index;

    PayResult(String str, int index) {
        this.name = str;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Exact match on the display name; unmatched names return null, and a null argument throws
     * because equals is called on it.
     */
    public static PayResult getFromName(String name){
        return (name.equals(UNKNOW.getName()) ? UNKNOW :
                (name.equals(SUCCESS.getName()) ? SUCCESS :
                        (name.equals(FAIL.getName()) ? FAIL :
                            (name.equals(CANCEL.getName()) ? CANCEL :
                                (name.equals(PEOCESSING.getName()) ? PEOCESSING :
                                     null )))));
    }

}
