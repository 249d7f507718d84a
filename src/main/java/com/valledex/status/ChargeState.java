/*
 * Maps power-charge state codes 0, 1, 2 and 255 to constants with a description text. Lookups by
 * code or by constant name return null when the input is null or matches nothing.
 */
package com.valledex.status;

/**
 * <p>Description: 充电状态</p>
 */
public enum ChargeState {

    /**
     * 系统放电
     */
    DISCHARGE(2, "系统放电"),

    /**
     * 正常
     */
    NORMAL(0, "正常"),

    /**
     * 电源充电
     */
    CHARGING(1, "电源充电"),

    /**
     * 电源系统异常
     */
    ERROR(255, "电源系统异常");

    /**
     * The code does not follow declaration order: NORMAL is the second constant (ordinal 1) but
     * has code 0, so ordinal() cannot stand in for the code when reading or storing a state.
     */
    private int code;
    private String description;

    private ChargeState(int code, String description) {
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
    public static ChargeState fromName(String name) {
        ChargeState result = null;

        if (name != null) {
            // Compares with the constant name from toString(), so "ERROR" gives ERROR while the
            // description text gives null.
            if (name.equals(DISCHARGE.toString())) {
                result = DISCHARGE;
            } else if (name.equals(NORMAL.toString())) {
                result = NORMAL;
            } else if (name.equals(CHARGING.toString())) {
                result = CHARGING;
            } else if (name.equals(ERROR.toString())) {
                result = ERROR;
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
    public static ChargeState fromCode(Integer code) {
        ChargeState result = null;

        if (code != null) {
            // fromCode(255) passes the three earlier checks and matches ERROR, while a value such
            // as 3 leaves result null.
            if (code == DISCHARGE.getCode()) {
                result = DISCHARGE;
            } else if (code == NORMAL.getCode()) {
                result = NORMAL;
            } else if (code == CHARGING.getCode()) {
                result = CHARGING;
            } else if (code == ERROR.getCode()) {
                result = ERROR;
            }
        }

        return result;
    }

}
