/*
 * Tracking modes, each with a display label and an index 1 to 3; the static getType maps an index
 * to its label.
 */
package com.drasalor.tdwt.entity.Enum;

public enum ZZXType {
    THREE("极限追踪－正常模式",1),//3
    FOUR("极限追踪－省电模式",2),//4
    FIVE("极限追踪－定位模式",3);//5
    private String type;
    private int index;

    ZZXType(String type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * Scans all constants; an index outside 1 to 3, e.g. getType(4), returns null.
     */
    public static String getType(int index) {
        for(ZZXType zzxType:values()){
            if(zzxType.getIndex()==index){
                return zzxType.type;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
