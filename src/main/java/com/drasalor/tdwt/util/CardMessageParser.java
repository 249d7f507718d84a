/*
 * Decodes hex-text payloads reported by the card device into app objects and hands each result to
 * BeidouManager. Each public parse method takes a CardMessageDto and reads fields at fixed
 * character offsets of its content (two characters per byte, as the inline byte counts show),
 * converting them with ByteUtils into numbers or into GB18030 or UTF-8 text. Incoming messages
 * become UserMessage objects marked inbound and unread, weather payloads become WeatherInfo
 * records carrying Gson JSON, and contact, unread-count, notice and record reports go to their own
 * BeidouManager callbacks. The parser keeps no state besides its singleton instance, so its
 * methods can be called in any order.
 */
package com.drasalor.tdwt.util;

import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.entity.BdNetworkGetOfflineMsgNumResult;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;
import com.drasalor.tdwt.entity.weather.DisasterEarlyWarning;
import com.drasalor.tdwt.entity.weather.RealTimeWeather;
import com.drasalor.tdwt.entity.weather.WeatherForecast;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.entity.weather.WeatherInfoDao;
import com.drasalor.tdwt.entity.weather.WeatherModeType;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 上位机消息解析器
 */
public class CardMessageParser {

    /**
     * Holds the single parser created lazily by getInstance; the class has no other fields.
     */
    private static CardMessageParser instance;

    /**
     * Creates the parser on the first call and returns that same object on every later call.
     */
    public static CardMessageParser getInstance() {
        if (instance == null) {
            instance = new CardMessageParser();
        }
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////
    // 数据上报
    /////////////////////////////////////////////////////////////////////////

    /**
     * 解析 数据上报 消息 : 报告个人信息
     */
    public void parseUserInfo(CardMessageDto msg) {
        // The first 10 characters are a header; the field offsets below count from the character
        // after it.
        String content = msg.getContent().substring(10);
        // Status 0 is the only case that decodes the profile; any other status skips the rest and
        // reports a null user.
        int userStatus = ByteUtils.hexToInt(content.substring(0, 2));

        User user = null;
        if (userStatus == 0) {
            user = new User();
            // Star beans take 3 bytes (characters 2 to 8), the auth text 32 bytes, the contact
            // name 12 bytes and the contact phone 5 bytes; the user's name runs to the end of the
            // content.
            int starBeans = ByteUtils.hexToInt(content.substring(2, 8));
            String authConstraint = ByteUtils.hexToUtf8String(content.substring(8, 72));// ASCII字符串
            String contactName = ByteUtils.hexToStringWithCharset(content.substring(72, 96), "GB18030");// 汉字字符串
            // String.valueOf writes the number in decimal, so the phone string never carries
            // leading zeros.
            String contactPhone = String.valueOf(ByteUtils.hexToLong(content.substring(96, 106)));// 数字字符串
            String name = ByteUtils.hexToStringWithCharset(content.substring(106), "GB18030");// 汉字字符串

            user.setStarBeans(starBeans);
            user.setAuthCode(authConstraint);
            user.setName(name);
            ContactDto contactDto = new ContactDto();
            contactDto.setPhone(contactPhone);
            contactDto.setName(contactName);
            // The report holds exactly one emergency contact, so the list always has a single
            // entry.
            List<ContactDto> contactDtos = new ArrayList<>();
            contactDtos.add(contactDto);
            user.setEmergencyContacts(contactDtos);
        }
        // Called for every status, with user still null when the status is nonzero.
        BeidouManager.getInstance().onUserUpdate(userStatus, user);
    }

    /**
     * 解析 数据上报 消息 : 报告离线消息条数
     */
    public void parseUnreadCount(CardMessageDto msg) {
        // The list is attached before the loop fills it, so the entries added below end up in this
        // result.
        BdNetworkGetOfflineMsgNumResult info = new BdNetworkGetOfflineMsgNumResult();
        List<UserUnReadMsgNum> list = new ArrayList<>();
        info.setList(list);

        // Skips a 6-character header; total, page and entry count then take one byte each.
        String content = msg.getContent().substring(6);
        int totalCount = ByteUtils.hexToInt(content.substring(0, 2));
        info.setUnReadMessageNum(totalCount);
        int number = ByteUtils.hexToInt(content.substring(2, 4));
        info.setPage(number);
        int size = ByteUtils.hexToInt(content.substring(4, 6));

        // Entries follow as 12-character blocks: a 5-byte phone, then a 1-byte count. Entry i
        // starts at i * 12, so with size 3 the blocks start at 0, 12 and 24; if fewer blocks are
        // present than size says, substring throws StringIndexOutOfBoundsException.
        String tempContent = content.substring(6);
        int length = 12;
        for (int i = 0; i < size; i++) {
            // Takes everything from the block start, but only its first 12 characters are read.
            String text = tempContent.substring(i * length);
            String phone = String.valueOf(ByteUtils.hexToLong(text.substring(0, 10)));
            int unReadCount = ByteUtils.hexToInt(text.substring(10, 12));

            UserUnReadMsgNum tempInfo = new UserUnReadMsgNum();
            tempInfo.setPhone(phone);
            tempInfo.setNum(unReadCount);
            list.add(tempInfo);
        }

        // A size of 0 still reports, with an empty list.
        BeidouManager.getInstance().onUnreadCount(totalCount, number, size, list);
    }

    /**
     * 解析 数据上报 消息 : 报告离线文本信息
     */
    public void parseOfflineMessage(CardMessageDto msg) {
        // The content is not cut first; the phone is read at characters 2 to 12 and the 4-byte
        // time at 12 to 20, with the text running from 20 to the end.
        String content = msg.getContent();
        String phone = String.valueOf(ByteUtils.hexToLong(content.substring(2, 12)));
        long time = ByteUtils.hexToLong(content.substring(12, 20));
        String messageText = ByteUtils.hexToStringWithCharset(content.substring(20), "GB18030");

        UserMessage tempMessage = new UserMessage();
        // The time goes in as its decimal text; the second argument here is an empty string, while
        // the live message parsers pass null.
        tempMessage.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time),""));
        tempMessage.setContent(messageText);
        tempMessage.setFromNumber(phone);
        // The local card number from BeidouBoxParams is recorded as the receiving side, with the
        // decoded phone as sender.
        tempMessage.setSendNumber(BeidouBoxParams.userCardNumber);
        tempMessage.setIoType(IOType.IN);
        tempMessage.setMessageType("离线消息");
        tempMessage.setIsRead(false);

        // Goes to onOfflineMessage rather than saveAndNotifyMessage, which the live message
        // parsers use.
        BeidouManager.getInstance().onOfflineMessage(tempMessage);
    }

    /**
     * 解析 数据上报 消息 : 报告离线定位短信
     */
    public void parseOfflineLocationMessage(CardMessageDto msg) {
        // Same prefix as parseOfflineMessage, then 4-byte longitude and latitude and a one-byte
        // altitude, with the text starting at character 38.
        String content = msg.getContent();
        String phone = String.valueOf(ByteUtils.hexToLong(content.substring(2, 12)));
        long time = ByteUtils.hexToLong(content.substring(12, 20));
        long lon = ByteUtils.hexToLong(content.substring(20, 28));
        long lat = ByteUtils.hexToLong(content.substring(28, 36));
        // Altitude here is one byte wide, half the width the live location parsers read.
        long alt = ByteUtils.hexToLong(content.substring(36, 38));
        String messageText = ByteUtils.hexToStringWithCharset(content.substring(38), "GB18030");

        UserMessage tempMessage = new UserMessage();
        tempMessage.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time),""));
        tempMessage.setContent(messageText);
        tempMessage.setFromNumber(phone);
        tempMessage.setSendNumber(BeidouBoxParams.userCardNumber);
        tempMessage.setIoType(IOType.IN);
        tempMessage.setMessageType("离线消息");
        tempMessage.setIsRead(false);
        // The coordinates arrive as plain integers with no decimal point. A point is inserted
        // before the last 6 digits, so 116391234 becomes "116.391234" and 95123456 becomes
        // "95.123456".
        tempMessage.setLongitude(toDegrees(lon));
        // Latitude is split the same way, so 39904211 becomes "39.904211".
        tempMessage.setLatitude(toDegrees(lat));
        // Altitude is stored as a plain decimal integer, without the six-digit scaling applied to
        // the coordinates.
        tempMessage.setAltitude(String.valueOf(alt));

        BeidouManager.getInstance().onOfflineMessage(tempMessage);
    }

    /**
     * 解析 数据上报 消息 : 同步联系人
     */
    public void parseContacts(CardMessageDto msg) {
        String content = msg.getContent();
        // The count byte sits at characters 10 to 12, and the loop uses it alone to decide how
        // many entries to read.
        int totalCount = ByteUtils.hexToInt(content.substring(10, 12));

        // Each contact is 18 characters: a 5-byte phone followed by a 4-byte time. For i = 1 the
        // phone is read from 18 to 28 and the time from 28 to 36.
        int length = 18;

        List<ContactDto> list = new ArrayList<>();
        content = content.substring(12);//得到去除 总条数 字段以外的数据
        for (int i = 0; i < totalCount; i++) {
            ContactDto contactDto = new ContactDto();

            String phone = String.valueOf(ByteUtils.hexToLong(content.substring(i * length, 10 + i * length)));
            // The 4-byte time goes on as decimal epoch seconds, which syncContacts compares.
            String time = String.valueOf(ByteUtils.hexToLong(content.substring(10 + i * length, 10 + 8 + i * length)));
            contactDto.setPhone(phone);
            contactDto.setTime(time);
            list.add(contactDto);
        }
        // A count of 0 passes an empty list.
        BeidouManager.getInstance().syncContacts(list);
    }

    /**
     * 解析 数据上报 消息 : 报告系统通告信息
     */
    public void parseNotice(CardMessageDto msg) {
        // Skips a 10-character header; the business type is the first byte, decoded as UTF-8 text
        // rather than as a number, and the notice text runs to the end.
        String content = msg.getContent().substring(10);
        String businessType = ByteUtils.hexToUtf8String(content.substring(0, 2));
        String noticeDes = ByteUtils.hexToStringWithCharset(content.substring(2), "GB18030");
        BeidouManager.getInstance().onSystemNotice(businessType, noticeDes);
    }


    /**
     * 解析 数据上报 消息 : 记录保存
     */
    public void parseRecord(CardMessageDto msg) {
        String content = msg.getContent();
        // A 24-character header is skipped; the record type and the field after it are kept as raw
        // two-character hex text.
        int length = 24;

        content = content.substring(length);
        String type = content.substring(0, 2);
        // hzcs_too is passed on to every callback undecoded.
        String hzcs_too = content.substring(2, 4);

        // A 4-byte timestamp at characters 4 to 12; every branch below starts its payload at 12.
        long ts = ByteUtils.hexToLong(content.substring(4, 12));

        // The first switch maps the record type to a payload layout so that types sharing a layout
        // share a branch; path stays -1 for any type not listed, the second switch then matches
        // nothing, and no record is reported.
        int path = -1;
        // String cases compare exactly, so "1C", "1A", "9A" and "9B" match only with upper-case
        // letters.
        switch (type) {
            case "12":
                path = 1;
                break;
            case "11":
            case "13":
            case "14":
                path = 2;
                break;
            case "1C":
                path = 3;
                break;
            case "19":
                path = 4;
                break;
            case "1A":
                path = 5;
                break;
            case "16":
                path = 0;
                break;
            case "9A":
                path = 6;
                break;
            case "9B":
                path = 7;
                break;
            case "18":
                path = 8;// 将数据转为自定义格式
                break;
        }


        // Each branch decodes the payload its own way but always ends in onRecordSaved with the
        // type, hzcs_too, the timestamp and a string value.
        switch (path) {
            case 0:
                // One payload byte, passed on as hex text.
                String state = content.substring(12, 14);//1
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, state);
                break;
            case 1:
                // A 5-byte number, reported in decimal.
                long code = ByteUtils.hexToLong(content.substring(12, 22));//5  定位链号
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, String.valueOf(code));
                break;
            case 2:
                // Types 11, 13 and 14 share this branch, and the whole remaining payload is read
                // as GB18030 text.
                String msgText = ByteUtils.hexToStringWithCharset(content.substring(12), "GB18030");
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, msgText);
                break;
            case 3:
                // A 4-byte count, reported in decimal.
                long count = ByteUtils.hexToLong(content.substring(12, 20));//4
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, String.valueOf(count));
                break;
            case 4:
            case 5:
                // Types 19 and 1A both report one raw payload byte.
                String businessType = content.substring(12, 14);//1
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, businessType);
                break;
            case 6:
            case 7:
                // Types 9A and 9B both report one raw payload byte.
                String emergencyAction = content.substring(12, 14);//1
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, emergencyAction);
                break;
            case 8:
                // This one builds a WeatherInfo from the text and keeps it, then reports the
                // record like the other branches (the weather screen reloads its list on "18").
                String weatherJson = ByteUtils.hexToStringWithCharset(content.substring(12), "GB18030");// 将数据转为自定义格式
                // The create time is the current time, not the record's ts, and the mode is Other;
                // the save through WeatherInfoDao happens here, before the callback, while the
                // weather-service parsers below hand their records to onWeatherInfo instead.
                WeatherInfo info0 = new WeatherInfo();
                info0.setIoType(IOType.IN.str());
                info0.setJsonInfo(weatherJson);
                info0.setWeatherMode(WeatherModeType.Other.getValue());
                info0.setCreateTime(TimeUtils.getCurrentTime());
                WeatherInfoDao.getInstance().save(info0);
                BeidouManager.getInstance().onRecordSaved(type, hzcs_too, ts, weatherJson);
                break;
        }
    }


    /**
     * 解析 数据上报 消息 : 查询联系人结果
     */
    public void parseContactList(CardMessageDto msg) {
        String content = msg.getContent();
        // The count byte is at characters 12 to 14, and the entries start at 14.
        int totalCount = ByteUtils.hexToInt(content.substring(12, 14));

        List<ContactDto> list = new ArrayList<>();
        content = content.substring(14);//得到去除 数据类型和总条数 字段以外的中文姓名列表,和号码列表
        int nameLen = 24;//中文姓名列表的长度,单位:byte,
        int phoneLen = 10;//号码列表的长度
        // Each entry is 34 characters: a 24-character GB18030 name, then a 10-character phone.
        // Entry 2 reads its name from 68 to 92 and its phone from 92 to 102.
        int boardSize = nameLen + phoneLen;
        for (int i = 0; i < totalCount; i++) {
            ContactDto contactDto = new ContactDto();
            String name = ByteUtils.hexToStringWithCharset(content.substring(i * boardSize, nameLen + i * boardSize), "GB18030");
            // The literal 10 is the phone width and has to change together with phoneLen.
            long pho = ByteUtils.hexToLong(content.substring(nameLen + i * boardSize, 10 + nameLen + i * boardSize));
            contactDto.setName(name);
            contactDto.setPhone(String.valueOf(pho));
            list.add(contactDto);
        }
        // The result goes to notifyContacts, while parseContacts calls syncContacts.
        BeidouManager.getInstance().notifyContacts(list);
    }


    /*//////////////////////////////////////////////////
    // 气象服务
    //////////////////////////////////////////////////*/

    /**
     * 解析 气象服务 消息 : 实时天气信息
     */
    public void parseRealTimeWeather(CardMessageDto msg) {
        // Skips 2 characters. Widths in bytes: weather 1, place 2, wind direction 1, wind power 2,
        // temperature 2, humidity 1, rainfall 2, pressure 2, ultraviolet 1 and visibility 2, with
        // the additional text filling the rest.
        String content = msg.getContent().substring(2);
        int weather = ByteUtils.hexToInt(content.substring(0, 2));
        int place = ByteUtils.hexToInt(content.substring(2, 6));
        int downward_wind_direction = ByteUtils.hexToInt(content.substring(6, 8));
        int downward_wind_power = ByteUtils.hexToInt(content.substring(8, 12));
        // Values stay raw integers; no scaling or sign handling happens here.
        int temperature = ByteUtils.hexToInt(content.substring(12, 16));
        int humidity = ByteUtils.hexToInt(content.substring(16, 18));
        int rainfall = ByteUtils.hexToInt(content.substring(18, 22));
        int pressure = ByteUtils.hexToInt(content.substring(22, 26));
        int ultraviolet = ByteUtils.hexToInt(content.substring(26, 28));
        int visibility = ByteUtils.hexToInt(content.substring(28, 32));
        String addition_info = ByteUtils.hexToStringWithCharset(content.substring(32), "GB18030");

        // The arguments are positional, so their order must match the RealTimeWeather constructor.
        RealTimeWeather rt = new RealTimeWeather(weather, place, downward_wind_direction, downward_wind_power, temperature, humidity, rainfall, pressure, ultraviolet, visibility, addition_info);
        // Gson turns the object into the JSON string that the WeatherInfo carries.
        String weatherJson = new Gson().toJson(rt);

        WeatherInfo info1 = new WeatherInfo();
        info1.setIoType(IOType.IN.str());
        info1.setJsonInfo(weatherJson);
        info1.setWeatherMode(WeatherModeType.RealTime.getValue());
        info1.setCreateTime(TimeUtils.getCurrentTime());

        // Not saved here; onWeatherInfo receives the record.
        BeidouManager.getInstance().onWeatherInfo(info1);
    }

    /**
     * 解析 气象服务 消息 : 天气预报信息
     */
    public void parseForecast(CardMessageDto msg) {
        List<WeatherForecast> list = new ArrayList<>();
        String content = msg.getContent().substring(2);
        // Reads 42-character (21-byte) blocks while at least one whole block remains, and a
        // shorter tail is dropped, so 90 characters give two forecasts and 6 ignored characters.
        while (content.length() >= 42) {
            String temp = content.substring(0, 42);
            WeatherForecast forecast = parseForecastItem(temp);
            content = content.substring(42);
            list.add(forecast);
        }
        // With no full block the list is empty and Gson writes "[]".
        String weatherJson = new Gson().toJson(list);

        WeatherInfo info2 = new WeatherInfo();
        info2.setIoType(IOType.IN.str());
        info2.setJsonInfo(weatherJson);
        info2.setWeatherMode(WeatherModeType.Forecast.getValue());
        info2.setCreateTime(TimeUtils.getCurrentTime());
        BeidouManager.getInstance().onWeatherInfo(info2);
    }

    /**
     * Decodes one 42-character block with field widths of 2, 1, 1, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1
     * and 1 bytes, read in the same order the constructor takes them.
     */
    private WeatherForecast parseForecastItem(String hexString) {
        int forecastWeather = ByteUtils.hexToInt(hexString.substring(0, 4));
        int forecastTemperature = ByteUtils.hexToInt(hexString.substring(4, 6));
        int forecastRainfa = ByteUtils.hexToInt(hexString.substring(6, 8));
        int forecastMaxTemperature = ByteUtils.hexToInt(hexString.substring(8, 12));
        int forecastMinTemperature = ByteUtils.hexToInt(hexString.substring(12, 16));
        int forecastUltraviolet = ByteUtils.hexToInt(hexString.substring(16, 18));
        int forecastWindDirection = ByteUtils.hexToInt(hexString.substring(18, 22));
        int forecastWindPower = ByteUtils.hexToInt(hexString.substring(22, 26));
        int forecastVisibility = ByteUtils.hexToInt(hexString.substring(26, 28));
        int forecastPressure = ByteUtils.hexToInt(hexString.substring(28, 32));
        int nightForecastWeather = ByteUtils.hexToInt(hexString.substring(32, 34));
        int nightForecastWindDirection = ByteUtils.hexToInt(hexString.substring(34, 38));
        int nightForecastWindPower = ByteUtils.hexToInt(hexString.substring(38, 40));
        int totalDays = ByteUtils.hexToInt(hexString.substring(40, 42));

        // Positional arguments; reordering fields here or in WeatherForecast changes which value
        // lands where.
        return new WeatherForecast(forecastWeather, forecastTemperature, forecastRainfa, forecastMaxTemperature, forecastMinTemperature, forecastUltraviolet, forecastWindDirection, forecastWindPower, forecastVisibility, forecastPressure, nightForecastWeather, nightForecastWindDirection, nightForecastWindPower, totalDays);
    }

    /**
     * 解析 气象服务 消息 : 天气预警信息
     */
    public void parseWarning(CardMessageDto msg) {
        // Skips 2 characters; the warn byte comes first, then a 10-byte GB18030 title at 2 to 22,
        // one tips byte, and the description to the end.
        String content = msg.getContent().substring(2);
        int warn = ByteUtils.hexToInt(content.substring(0, 2));
        String title = ByteUtils.hexToStringWithCharset(content.substring(2, 22), "GB18030");
        int tips = ByteUtils.hexToInt(content.substring(22, 24));
        String description = ByteUtils.hexToStringWithCharset(content.substring(24), "GB18030");

        DisasterEarlyWarning warnInfo = new DisasterEarlyWarning(warn, title, tips, description);
        String weatherJson = new Gson().toJson(warnInfo);

        WeatherInfo info3 = new WeatherInfo();
        info3.setIoType(IOType.IN.str());
        info3.setJsonInfo(weatherJson);
        info3.setWeatherMode(WeatherModeType.Warning.getValue());
        info3.setCreateTime(TimeUtils.getCurrentTime());
        BeidouManager.getInstance().onWeatherInfo(info3);
    }


    /**
     * 解析 通信服务 消息 : 卡间通信短消息
     */
    public void parseCardMessage(CardMessageDto msg) {
        // Skips a 12-character header; the sender is taken from the DTO's from-card number, not
        // from the payload.
        String content = msg.getContent().substring(12);
        // A 4-byte time, then GB18030 text to the end.
        long time = ByteUtils.hexToLong(content.substring(0, 8));
        String t = ByteUtils.hexToStringWithCharset(content.substring(8), "GB18030");
        UserMessage message = new UserMessage();
        message.setFromNumber(msg.getFromCardNumber());
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自北斗网");
        message.setIsRead(false);

        // saveAndNotifyMessage is the path shared by this and every later message parser.
        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }

    /**
     * 解析 通信服务 消息 : 卡间通信定位消息
     */
    public void parseCardLocationMessage(CardMessageDto msg) {
        // Same header as parseCardMessage: a 4-byte time, 4-byte longitude and latitude, a 2-byte
        // altitude at 24 to 28, and text from 28.
        String content = msg.getContent().substring(12);
        long time = ByteUtils.hexToLong(content.substring(0, 8));
        long lon = ByteUtils.hexToLong(content.substring(8, 16));
        long lat = ByteUtils.hexToLong(content.substring(16, 24));
        long alt = ByteUtils.hexToLong(content.substring(24, 28));
        String t = ByteUtils.hexToStringWithCharset(content.substring(28), "GB18030");
        UserMessage message = new UserMessage();
        message.setFromNumber(msg.getFromCardNumber());
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        // This places the decimal point as the offline location parser does: 6 fraction digits.
        message.setLongitude(toDegrees(lon));
        message.setLatitude(toDegrees(lat));
        message.setAltitude(String.valueOf(alt));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自北斗网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }


    /**
     * 解析 通信服务 消息 : 公网号文字消息,公网号功能发布者推送消息
     */
    public void parsePublicMessage(CardMessageDto msg) {
        // Skips 2 characters; a 5-byte sender number, a 4-byte time and text from 18. The layout
        // matches parseBeidouMessage, and only the message type label differs.
        String content = msg.getContent().substring(2);

        long p = ByteUtils.hexToLong(content.substring(0, 10));
        long time = ByteUtils.hexToLong(content.substring(10, 18));
        String t = ByteUtils.hexToStringWithCharset(content.substring(18), "GB18030");

        UserMessage message = new UserMessage();
        message.setFromNumber(String.valueOf(p));
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自公网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }

    /**
     * 解析 通信服务 消息 : 公网号定位消息,公网号功能发布者推送消息
     */
    public void parsePublicLocationMessage(CardMessageDto msg) {
        // The layout matches parseBeidouLocationMessage: number, time, 4-byte longitude and
        // latitude, a 2-byte altitude, and text from 38.
        String content = msg.getContent().substring(2);

        long p = ByteUtils.hexToLong(content.substring(0, 10));
        long time = ByteUtils.hexToLong(content.substring(10, 18));
        long lon = ByteUtils.hexToLong(content.substring(18, 26));
        long lat = ByteUtils.hexToLong(content.substring(26, 34));
        long alt = ByteUtils.hexToLong(content.substring(34, 38));
        String t = ByteUtils.hexToStringWithCharset(content.substring(38), "GB18030");

        UserMessage message = new UserMessage();
        message.setFromNumber(String.valueOf(p));
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        message.setLongitude(toDegrees(lon));
        message.setLatitude(toDegrees(lat));
        message.setAltitude(String.valueOf(alt));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自公网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }


    /**
     * 解析 通信服务 消息 : 北斗网文字短消息
     */
    public void parseBeidouMessage(CardMessageDto msg) {
        // The sender here comes from the payload's 5-byte number, unlike parseCardMessage, which
        // takes it from the DTO.
        String content = msg.getContent().substring(2);

        long p = ByteUtils.hexToLong(content.substring(0, 10));
        long time = ByteUtils.hexToLong(content.substring(10, 18));
        String t = ByteUtils.hexToStringWithCharset(content.substring(18), "GB18030");

        UserMessage message = new UserMessage();
        message.setFromNumber(String.valueOf(p));
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自北斗网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }

    /**
     * 解析 通信服务 消息 : 北斗网定位短消息
     */
    public void parseBeidouLocationMessage(CardMessageDto msg) {
        String content = msg.getContent().substring(2);

        long p = ByteUtils.hexToLong(content.substring(0, 10));
        long time = ByteUtils.hexToLong(content.substring(10, 18));
        long lon = ByteUtils.hexToLong(content.substring(18, 26));
        long lat = ByteUtils.hexToLong(content.substring(26, 34));
        // The altitude is 2 bytes, at characters 34 to 38 of the trimmed content.
        long alt = ByteUtils.hexToLong(content.substring(34, 38));
        String t = ByteUtils.hexToStringWithCharset(content.substring(38), "GB18030");

        UserMessage message = new UserMessage();
        message.setFromNumber(String.valueOf(p));
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        message.setLongitude(toDegrees(lon));
        message.setLatitude(toDegrees(lat));
        message.setAltitude(String.valueOf(alt));
        message.setContent(t);
        message.setCreatedTime(TimeUtils.parseTimestamp(String.valueOf(time), null));
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自北斗网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }

    /**
     * 解析 通信服务 消息 : 北斗网简单文字短消息
     */
    public void parseBeidouSimpleMessage(CardMessageDto msg) {
        // The payload holds no timestamp, so the current time is used, and the sender comes from
        // the DTO.
        UserMessage message = new UserMessage();
        message.setFromNumber(msg.getFromCardNumber());
        message.setSendNumber(BeidouBoxParams.userCardNumber);
        // Everything after the first 2 characters is text.
        message.setContent(ByteUtils.hexToStringWithCharset(msg.getContent().substring(2), "GB18030"));
        message.setCreatedTime(TimeUtils.getCurrentTime());
        message.setIoType(IOType.IN);
        message.setMessageType("消息来自北斗网");
        message.setIsRead(false);

        BeidouManager.getInstance().saveAndNotifyMessage(message);
    }

    /**
     * Treats value as an unscaled number with 6 fraction digits, and toPlainString keeps the
     * result in decimal form, so 5 becomes "0.000005" and 0 becomes "0.000000".
     */
    static String toDegrees(long value) {
        return BigDecimal.valueOf(value, 6).toPlainString();
    }

}
