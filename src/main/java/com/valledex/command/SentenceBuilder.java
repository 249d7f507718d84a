package com.valledex.command;

/**
 * <p>Description:语句构建器 </p>
 */
public interface SentenceBuilder {

    /**
     * 构建统播语句格式
     *
     * @param clientNo 用户机索引号
     * @param grade    通播等级
     * @param cardId   卡号
     * @param msg      短报文字符
     * @return 命令
     */
    String buildSentenceType11(String clientNo, String grade, String cardId, String msg);

    /**
     * 定位报告结构
     *
     * @param clientNo  用户机索引号
     * @param grade     通播等级
     * @param cardId    卡号
     * @param latitude  纬度
     * @param longitude 经度
     * @param high      高度
     * @param speed     速度值
     * @param direction 航向
     * @return 命令
     */
    String buildSentenceType14(String clientNo, String grade, String cardId,
                               double latitude, double longitude, double high, float speed, float direction);

    /**
     * 带状态位的定位报告结构
     *
     * @param clientNo  用户机索引号
     * @param grade     通播等级
     * @param cardId    卡号
     * @param msg       状态位
     * @param latitude  纬度
     * @param longitude 经度
     * @param high      高度
     * @param speed     速度值
     * @param direction 航向
     * @return 命令
     */
    String buildSentenceType14Ext(String clientNo, String grade, String cardId,
                                  String msg, double latitude, double longitude, double high,
                                  float speed, float direction);
}
