/*
 * Maps card level codes 1 to 4 to enum constants that each carry a display text. fromCode and
 * fromName turn an incoming number or constant name back into a constant, and both return null for
 * null or unmatched input.
 */
package com.valledex.status;

/**
 * <p>Description: 卡等级</p>
 */
public enum CardLevel {

    /**
     * 一级卡
     */
    LEVEL_1(1, "一级卡"),

    /**
     * 二级卡
     */
    LEVEL_2(2, "二级卡"),

    /**
     * 三级卡
     */
    LEVEL_3(3, "三级卡"),

    /**
     * 四级卡
     */
    LEVEL_4(4, "四级卡");

    private int code;
    private String description;

    private CardLevel(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * 枚举值CODE用于匹配具体命令
     *
     * @return
     */
    public int getCode() {
        return code;
    }

    /**
     * 枚举值用于描述。
     *
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 根据状态名称获得枚举
     *
     * @param name 名称
     * @return 枚举
     */
    public static CardLevel fromName(String name) {
        // Matches against toString(), which here is the constant name, so "LEVEL_2" gives LEVEL_2,
        // while the description text or "2" gives null. The comparison is case-sensitive.
        CardLevel result = null;

        if (name != null) {
            if (name.equals(LEVEL_1.toString())) {
                result = LEVEL_1;
            } else if (name.equals(LEVEL_2.toString())) {
                result = LEVEL_2;
            } else if (name.equals(LEVEL_3.toString())) {
                result = LEVEL_3;
            } else if (name.equals(LEVEL_4.toString())) {
                result = LEVEL_4;
            }
        }

        return result;
    }

    /**
     * 根据状态编码获取枚举
     *
     * @param code 编码
     * @return 枚举
     */
    public static CardLevel fromCode(Integer code) {
        CardLevel result = null;

        if (code != null) {
            // The Integer is unboxed for each comparison, so fromCode(3) gives LEVEL_3, and 0 or 5
            // falls through every branch and leaves result null.
            if (code == LEVEL_1.getCode()) {
                result = LEVEL_1;
            } else if (code == LEVEL_2.getCode()) {
                result = LEVEL_2;
            } else if (code == LEVEL_3.getCode()) {
                result = LEVEL_3;
            } else if (code == LEVEL_4.getCode()) {
                result = LEVEL_4;
            }
        }

        return result;
    }

}
