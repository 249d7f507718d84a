/*
 * Lists the outcomes of a send attempt as codes 0 to 8, each with a description text. They run
 * from success and failure through signal not locked, suppression and send frequency not yet
 * reached, to encryption and CRC errors and suppression released. fromCode and fromName turn a
 * reported number or a constant name into a constant, and both give null for null or unmatched
 * input.
 */
package com.valledex.status;

/**
 * <p>Description: 发送态</p>
 */
public enum SendResult {

    /**
     * 成功
     */
    SUCCESS(0, "发送成功"),

    /**
     * 失败
     */
    FAIL(1, "发送失败"),

    /**
     * 信号未锁定
     */
    SIGNLOCK(2, "信号未锁定"),

    /**
     * 发射被抑制
     */
    SENDRETAIN(3, "发射被抑制"),

    /**
     * 发送频度未到
     */
    FREQ(4, "发送频度未到"),

    /**
     * 加解密错误
     */
    FAIL_SECURITY(5, "加解密错误"),

    /**
     * 校验错
     */
    CRC(6, "CRC错误"),

    /**
     * 用户机被抑制
     */
    ZDRETAIN(7, "用户机被抑制"),

    /**
     * 抑制解除
     */
    RETAINPASS(8, "抑制解除");

    /**
     * Codes here run 0 to 8 in declaration order and so equal each constant's ordinal(), but
     * fromCode compares only the stored code.
     */
    private int code;
    private String description;

    private SendResult(int code, String description) {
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
    public static SendResult fromName(String name) {
        SendResult result = null;

        // Matches the constant name from toString(), so "FAIL_SECURITY" gives FAIL_SECURITY while
        // its description text gives null. The chain stops at the first match.
        if (name != null) {
            if (name.equals(SUCCESS.toString())) {
                result = SUCCESS;
            } else if (name.equals(FAIL.toString())) {
                result = FAIL;
            } else if (name.equals(SIGNLOCK.toString())) {
                result = SIGNLOCK;
            } else if (name.equals(SENDRETAIN.toString())) {
                result = SENDRETAIN;
            } else if (name.equals(FREQ.toString())) {
                result = FREQ;
            } else if (name.equals(FAIL_SECURITY.toString())) {
                result = FAIL_SECURITY;
            } else if (name.equals(CRC.toString())) {
                result = CRC;
            } else if (name.equals(ZDRETAIN.toString())) {
                result = ZDRETAIN;
            } else if (name.equals(RETAINPASS.toString())) {
                result = RETAINPASS;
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
    public static SendResult fromCode(Integer code) {
        SendResult result = null;

        // The Integer is unboxed once per branch. fromCode(6) passes six checks before matching
        // CRC, and 9 or a negative code leaves result null.
        if (code != null) {
            if (code == SUCCESS.getCode()) {
                result = SUCCESS;
            } else if (code == FAIL.getCode()) {
                result = FAIL;
            } else if (code == SIGNLOCK.getCode()) {
                result = SIGNLOCK;
            } else if (code == SENDRETAIN.getCode()) {
                result = SENDRETAIN;
            } else if (code == FREQ.getCode()) {
                result = FREQ;
            } else if (code == FAIL_SECURITY.getCode()) {
                result = FAIL_SECURITY;
            } else if (code == CRC.getCode()) {
                result = CRC;
            } else if (code == ZDRETAIN.getCode()) {
                result = ZDRETAIN;
            } else if (code == RETAINPASS.getCode()) {
                result = RETAINPASS;
            }
        }

        return result;
    }

}
