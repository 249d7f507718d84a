package com.valledex.command;

import com.valledex.util.DataConverter;
import com.valledex.util.GeoTimeUtils;

/**
 * <p>Description: 发送定位，短报文 信息</p>
 */
public class TypedSentenceBuilder implements SentenceBuilder {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static TypedSentenceBuilder instance;

    /**
     * 获取实例对象
     *
     * @return TypedSentenceBuilder 对象
     */
    public static TypedSentenceBuilder getInstance() {
        if (instance == null) {
            instance = new TypedSentenceBuilder();
        }
        return instance;
    }

    /**
     * 构建统播语句格式
     *
     * @param clientNo 用户机索引号
     * @param grade    通播等级
     * @param cardId   卡号
     * @param msg      短报文字符
     * @return 命令语句
     */
    @Override
    public String buildSentenceType11(String clientNo, String grade,
                                      String cardId, String msg) {
        // Grade is padded to a single hex digit, and the card id to five. The receiver reads these
        // as fixed-width fields, so the widths must not change.
        String typeString = DataConverter.padLeftHex(grade, 1);
        // The type code "11" marks a text broadcast, while "14" marks a location report.
        String typeSize = "11";
        cardId = DataConverter.padLeftHex(cardId, 5);
        // The message text goes out as hex, so the body is grade + "11" + card id + hex text.
        msg = DataConverter.textToHex(msg);
        // 组装txa语句

        String body = typeString + typeSize + cardId + msg;
        // The "1" lands in the card id slot of buildTxa, not in the fixed "1" that buildTxa writes
        // itself.
        return CommandSentence.getInstance().buildTxa(clientNo, "1", body);
    }

    /**
     * 组装位置通播面板数据
     *
     * @param clientNo  用户机索引号
     * @param grade     通播等级
     * @param cardId    卡号
     * @param latitude  纬度
     * @param longitude 经度
     * @param high      高度
     * @param speed     速度值
     * @param direction 航向
     * @return 命令语句
     */
    @Override
    public String buildSentenceType14(String clientNo, String grade,
                                      String cardId, double latitude, double longitude,
                                      double high, float speed, float direction) {
        String typeString = DataConverter.padLeftHex(grade, 1);
        String typeSize = "14";
        cardId = DataConverter.padLeftHex(cardId, 5);
        // The location packet is built as hex and then converted to decimal digits before it is
        // placed in the body.
        String locationMsg = GeoTimeUtils.buildLocationPacket(latitude,
                longitude, high, speed, direction);
        locationMsg = DataConverter.hexToDecimal(locationMsg);
        // 组装txa语句
        String body = typeString + typeSize + cardId + locationMsg;
        return CommandSentence.getInstance().buildTxa(clientNo, "1", body);
    }

    /**
     * 带状态字的位置通播信息
     *
     * @param clientNo  用户机索引号
     * @param grade     通播等级
     * @param cardId    卡号
     * @param msg       状态字
     * @param latitude  纬度
     * @param longitude 经度
     * @param high      高度
     * @param speed     速度值
     * @param direction 航向
     * @return 命令语句
     */
    @Override
    public String buildSentenceType14Ext(String clientNo, String grade,
                                         String cardId, String msg, double latitude, double longitude,
                                         double high, float speed, float direction) {
        String startString = DataConverter.padLeftHex(grade, 1);
        String sendTyp = "14";
        cardId = DataConverter.padLeftHex(cardId, 5);
        String locationMsg = GeoTimeUtils.buildLocationPacket(latitude,
                longitude, high, speed, direction);
        locationMsg = DataConverter.hexToDecimal(locationMsg);
        // 组装txa语句
        // 主要实现了加了msg信息
        String body = startString + sendTyp + cardId + msg + locationMsg;
        return CommandSentence.getInstance().buildTxa(clientNo, "1", body);
    }

}
