/*
 * Result codes for websocket replies, each pairing a numeric code with a description. The type
 * offers only getters and setters, so matching an incoming code means comparing it with getCode()
 * on each constant.
 */
package com.drasalor.tdwt.entity.Enum;

public enum  WebSocketResultType {
    OK(0,"成功，有返回值"),
    ALREADY_ACCOMPLISH(10,"请求早已完成"),
    FAIL(11001,"请求出错"),
    AUTH_FAILED(10001, "授权错误"),
    VERIFY_FAIL(12001, "验证错误"),
    INVALID(13001, "请求非法"),
    BAD_REQUEST(20001, "无效的请求"),
    BAD_PARAMS(20002, "请求参数错误"),
    ALREADY_EXIST(21001, "资源已经存在"),
    NOT_EXIST(22001, "资源不存在"),
    NO_PERMISSION(30001, "无权限"),
    UNSUPPORTED(31001, "不支持该请求"),
    BAD_STATUS(32001, "状态错误"),
    SYS_ERROR(41001, "服务器错误"),
    ;

    private int code;
    private String name;

    WebSocketResultType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the shared constant for the whole process, so every later getCode() call sees
     * the new value.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
