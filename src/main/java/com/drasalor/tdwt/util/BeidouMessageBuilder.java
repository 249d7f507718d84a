/*
 * Builds outgoing BeiDou short-message payloads as hex strings, each wrapped in a CardMessageDto.
 * There is one builder per command code. Each builder starts the hex with its command byte, and
 * the system-protocol builders follow it with a fixed-length header. The builder then appends its
 * fields through ByteUtils in a fixed order and fills the DTO with the content, the sender card
 * number from BeidouBoxParams, a destination and the current time. Builders that take a
 * UserMessage address it to the message's send number. The others address a fixed card number. The
 * builder keeps no per-message state, so one shared instance from getInstance serves all calls.
 */
package com.drasalor.tdwt.util;

import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.entity.ContactDto;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.UserMessage;

import java.util.Calendar;
import java.util.List;

/**
 * @Desc 北斗短报文内容工具类
 */
public class BeidouMessageBuilder {

    /**
     * Shared instance, created lazily by getInstance and never reset afterwards.
     */
    private static BeidouMessageBuilder ins;

    /**
     * Creates the builder on the first call; every later call returns that same object.
     */
    public static BeidouMessageBuilder getInstance() {
        if(ins == null) {
            ins = new BeidouMessageBuilder();
        }
        return ins;
    }

    /************
     * 系统内部协议
     *
     *************/

    /* 位置上报指令(0x10) */
    public CardMessageDto buildLocationReport(String dstId, String content, Position pos) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[13];
        // The first header byte is the command code, and the loop below sets the remaining twelve
        // header bytes to 0x99.
        systemHeads[0] = 0x10;
        for(int i = 1; i < systemHeads.length; i++) {
            systemHeads[i] = (byte) (0x99);
        }

        // bytesToHex turns the 13 header bytes into the opening of the content string, so every
        // later field is appended as hex after them.
        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        // dstId must be a decimal string that fits a long, or parseLong throws. Only the part of
        // longToHex after its first six hex digits is kept, so the low-order digits of the number
        // form the destination field.
        sb.append(ByteUtils.longToHex(Long.parseLong(dstId)).substring(6));

        // content is appended unchanged between the destination field and the version field, so
        // its length directly shifts where the version, heartbeat, battery and position fields
        // start.
        sb.append(content);

        /* 终端的硬件与操作系统版本 */
        String inBoxver;
        // A missing box version is replaced by a fixed placeholder text, so the version field is
        // present even before the version is known.
        if(BeidouBoxParams.boxVersion == null) {
            inBoxver = ByteUtils.gb18030ToHex("unkonw");
        } else {
            inBoxver = ByteUtils.gb18030ToHex(BeidouBoxParams.boxVersion);
        }
        // Left-pads the version hex with '0' characters up to 20 hex digits (10 bytes); for
        // example, a 14-digit encoding gets six zeros in front. A version that encodes to 20 or
        // more digits is appended at its full length, so 20 is a minimum width, not a fixed one.
        if(inBoxver.length() < 20) {
            int offset = 20 - inBoxver.length();
            for(int i = 0; i < offset; i++) {
                inBoxver = "0" + inBoxver;
            }
        }
        sb.append(inBoxver);

        /* 心跳周期 */
        sb.append(ByteUtils.longToHex(0x78).substring(8));
        /* 剩余电量 */
        sb.append(ByteUtils.intToHex(BeidouBoxParams.kwh).substring(6));
        /* 经纬度坐标 */
        sb.append(ByteUtils.encodePosition(pos));

        // The report goes to the fixed card number below whatever dstId is; dstId only travels
        // inside the content.
        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 重启终端指令(0x11) */
    public CardMessageDto buildDeviceStatus(int counter, long time)  {
        /* 内部保留 */
        byte[] systemHeads = new byte[9];
        // Command 0x11, followed by eight zero bytes that complete the 9-byte header.
        systemHeads[0] = 0x11;

        /* 系统数据 */
        for(int i = 1; i < systemHeads.length; i++) {
            systemHeads[i] = (byte) (0x00);
        }

        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        // counter keeps only the intToHex digits after the first six, and time keeps only the
        // longToHex digits after the first eight, so large values are cut to their low-order
        // digits.
        sb.append(ByteUtils.intToHex(counter).substring(6));
        sb.append(ByteUtils.longToHex(time).substring(8));

        CardMessageDto dto =  new CardMessageDto();
        // Upper-casing normalises any lower-case hex letters in the content before it is stored in
        // the DTO.
        dto.setContent(sb.toString().toUpperCase());
        dto.setToCardNumber("424524");
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 对时请求指令(0x12) */
    public CardMessageDto buildTimedRequest(String userNumber, long time, int offset) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[8];
        // Command 0x12 with seven zero bytes, an 8-byte header.
        systemHeads[0] = 0x12;

        /* 系统数据 */
        for(int i = 1; i < systemHeads.length; i++) {
            systemHeads[i] = (byte) (0x00);
        }

        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        // Fields follow in the order user number, time, offset; userNumber must parse as a decimal
        // long, like dstId above.
        sb.append(ByteUtils.longToHex(Long.parseLong(userNumber)).substring(6));
        sb.append(ByteUtils.longToHex(time).substring(8));
        // offset is cut the same way as the counter in buildDeviceStatus, keeping the intToHex
        // digits after the first six.
        sb.append(ByteUtils.intToHex(offset).substring(6));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setToCardNumber("424524");
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 上报轨迹指令(0x13) */
    public CardMessageDto buildTrackReport(String number, Position pos, byte reportType, byte trackCount, int interval) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[2];
        // Only a single zero byte follows command 0x13, giving the shortest header of the system
        // builders.
        systemHeads[0] = 0x13;

        /* 系统数据 */
        for(int i = 1; i < systemHeads.length; i++) {
            systemHeads[i] = (byte) (0x00);
        }
        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        sb.append(ByteUtils.longToHex(Long.parseLong(number)).substring(6));
        // When pos is null the position block is left out rather than zero-filled, so reportType
        // directly follows the number and the content is shorter.
        if(pos != null) {
            sb.append(ByteUtils.encodePosition(pos));
        }
        // reportType and trackCount are each written as one raw byte; interval follows with the
        // first six intToHex digits dropped.
        sb.append(ByteUtils.byteToHex(reportType));
        sb.append(ByteUtils.byteToHex(trackCount));
        sb.append(ByteUtils.intToHex(interval).substring(6));

        CardMessageDto dto =  new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 位置查询指令(0x14) */
    public CardMessageDto buildPositionQuery(String userNumber, Position pos) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[3];
        // Command 0x14 with two zero bytes, a 3-byte header.
        systemHeads[0] = 0x14;

        /* 保留 */
        for(int i = 1; i < systemHeads.length; i++) {
            systemHeads[i] = (byte) (0x00);
        }

        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));
        sb.append(ByteUtils.longToHex(Long.parseLong(userNumber)).substring(6));
        // As in buildTrackReport, a null pos omits the position block entirely, leaving the number
        // as the last field.
        if(pos != null) {
            sb.append(ByteUtils.encodePosition(pos));
        }

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 上报轨迹批量指令(0x15) */
    public CardMessageDto buildTrackBatch(List<Position> posList, int interval) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[6];
        // Command 0x15 plus five zero bytes, a 6-byte header.
        systemHeads[0] = 0x15;

        /* 系统数据 */
        for(int i = 1; i < 6; i++) {
            systemHeads[i] = (byte) 0x00;
        }

        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        sb.append(ByteUtils.intToHex(interval).substring(6));
        // The entry count comes from posList.size() with the first six intToHex digits dropped. An
        // empty list yields a count of zero and no entries, and a null list throws here.
        sb.append(ByteUtils.intToHex(posList.size()).substring(6));

        // Each entry is the encoded position followed at once by that position's own time, cut
        // after eight longToHex digits, so entries keep list order.
        for (int i = 0; i < posList.size(); i++) {
            Position pos = posList.get(i);
            sb.append(ByteUtils.encodePosition(pos));
            sb.append(ByteUtils.longToHex(pos.getTime()).substring(8));
        }

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 通讯录指令(0x16) */
    public CardMessageDto buildContactList(List<ContactDto> list) {
        /* 数据传输协议 */
        byte[] systemHeads = new byte[6];
        // Command 0x16 plus five zero bytes, the same 6-byte header shape as 0x15.
        systemHeads[0] = 0x16;

        /* 系统数据 */
        for(int i = 1; i < 6; i++) {
            systemHeads[i] = (byte) 0x00;
        }

        StringBuilder sb = new StringBuilder(ByteUtils.bytesToHex(systemHeads));

        // A single count field comes first, then each contact contributes one name field and one
        // phone field in list order.
        sb.append(ByteUtils.intToHex(list.size()).substring(6));
        for (int i = 0; i < list.size(); i++) {
            // Names are GB18030-encoded to hex and then left-padded with "20" pairs (space bytes)
            // until they reach 24 hex digits (12 bytes). For example, a name encoding to 8 digits
            // gets eight "20" pairs in front. Names already at or above 24 digits are appended
            // unchanged.
            String name = ByteUtils.gb18030ToHex(list.get(i).getName());
            while(name.length() < 24) {
                name = "20" + name;
            }
            sb.append(name);
            // Each phone must be a decimal string that parses as a long; the field keeps what
            // remains after dropping six longToHex digits.
            sb.append(ByteUtils.longToHex(Long.parseLong(list.get(i).getPhone())).substring(6));
        }

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 心跳报文(0x17) */
    public CardMessageDto buildHeartbeat() {
        // The heartbeat is just the single command byte, with no header and no fields.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x17));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 位置查询应答报文(0x18) */
    public CardMessageDto buildPositionAck(int status, Position pos) {
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x18));
        // status is written from intToHex with six digits dropped, then the optional position. A
        // null pos sends only the code and the status.
        sb.append(ByteUtils.intToHex(status).substring(6));
        if(pos != null) {
            sb.append(ByteUtils.encodePosition(pos));
        }

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber("424524");
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 短消息报文(0x19) */
    public CardMessageDto buildShortMessage(UserMessage msg) {
        // The 0x19 content has no header or address, only the command byte followed directly by
        // the GB18030 text.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x19));
        /* 短消息报文内容按GB18030 码表进行编码 */
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        // The destination is the message's send number rather than the fixed card number used by
        // the builders above.
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带位置的短消息报文(0x1a) */
    public CardMessageDto buildShortMessageWithLocation(UserMessage msg) {
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x1a));

        // The block runs if either coordinate is non-null, and then parses longitude, latitude and
        // altitude alike. All three must therefore hold numeric strings whenever either coordinate
        // is set. With both coordinates null, the text follows the command byte directly.
        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }

        /* 短消息报文内容按GB18030 码表进行编码 */
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));
        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /**************
     * 指挥消息
     *
     ****************/

    /* 普通文本消息(0x90) */
    public CardMessageDto buildMessage(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x90));

        if(msg.getToWho() != null) {
            // toWho is parsed in base 10 and cut like the other number fields, dropping the first
            // six longToHex digits.
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        } else {
            // With no toWho, five zero bytes fill the address slot, so 0x90 content always carries
            // an address field before the time.
            for(int i = 0; i < 5; i++) {
                sb.append(ByteUtils.byteToHex((byte) 0x00));
            }
        }

        // The creation time is formatted by TimeUtils with an empty second argument, parsed as a
        // decimal long and written with the first eight longToHex digits dropped. The formatted
        // text must be all digits or parseLong throws.
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带经纬度普通文本消息(0x91) */
    public CardMessageDto buildMessageWithLocation(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x91));

        // Same address rule as 0x90: a parsed toWho, or five zero bytes when it is null.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        } else {
            for (int i = 0; i < 5; i++) {
                sb.append(ByteUtils.byteToHex((byte) 0x00));
            }
        }
        // Field order for 0x91 is address, time, optional position, then text, so the position
        // sits between the time and the text.
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));

        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 普通转发消息(文本)(0x92) */
    public CardMessageDto buildReplyMessage(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x92));

        // Unlike 0x90 and 0x91, a null toWho here writes nothing, so the time field directly
        // follows the command byte.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }

        // Time and text are written exactly as in buildMessage; the time string must again parse
        // as a long.
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带经纬度普通转发消息(文本)(0x93) */
    public CardMessageDto buildReplyMessageWithLocation(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x93));

        // Same optional address as 0x92; no placeholder bytes are written when toWho is null.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));

        // The position block follows the time and precedes the text, under the same
        // both-or-neither parsing rule as 0x1a.
        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 转发消息(文本)(0x94) */
    public CardMessageDto buildForwardMessage(UserMessage msg)  {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x94));

        // 0x94 shares the 0x92 layout: optional address, time, text.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }

        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带经纬度转发消息(文本)(0x95) */
    public CardMessageDto buildForwardMessageWithLocation(UserMessage msg) {
        // 0x95 mirrors 0x93 with a different command byte: optional address, time, optional
        // position, text.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x95));

        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));

        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 普通通告消息(文本)(0x96) */
    public CardMessageDto buildNotice(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x96));

        // 0x96 uses the same optional-address rule as 0x92, so the layout differs from 0x92 only
        // in the command byte.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }

        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带经纬度普通通告消息(文本)(0x97)*/
    public CardMessageDto buildNoticeWithLocation(UserMessage msg) {

        // 0x97 repeats the 0x93 layout under its own command byte.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x97));

        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }
        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }

        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 普通告警消息(文本)(0x98) */
    public CardMessageDto buildAlert(UserMessage msg) {

        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x98));

        // 0x98 keeps the optional address; with toWho null the time starts right after the command
        // byte.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }

        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带经纬度普通告警消息(文本)(0x99) */
    public CardMessageDto buildAlertWithLocation(UserMessage msg) {

        // 0x99 adds the optional position between the time and the text, as the other location
        // variants do.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x99));

        if (msg.getToWho() != null) {
            sb.append(ByteUtils.longToHex(Long.parseLong(msg.getToWho(), 10)).substring(6));
        }

        sb.append(ByteUtils.longToHex(Long.parseLong(TimeUtils.formatTime(msg.getCreatedTime(), ""))).substring(8));

        // Longitude, latitude and altitude are all parsed once either coordinate is non-null.
        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 文字消息指令(0x9a) */
    public CardMessageDto buildTextMessage(UserMessage msg) {
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x9a));

        if (msg.getToWho() != null) {
            // The recipient is sent as a length byte followed by toWho's GB18030 hex. The length
            // is toWho.length(), a count of Java characters rather than encoded bytes. There is no
            // time field in this command.
            sb.append(ByteUtils.intToHex(msg.getToWho().length()).substring(6));
            sb.append(ByteUtils.gb18030ToHex(msg.getToWho()));
        }

        // The text is appended last, so everything after the optional recipient is message text.
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 带位置的文字消息指令(0x9b) */
    public CardMessageDto buildTextMessageWithLocation(UserMessage msg) {
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0x9b));

        // Same length-prefixed recipient as 0x9a, written only when toWho is non-null.
        if (msg.getToWho() != null) {
            sb.append(ByteUtils.intToHex(msg.getToWho().length()).substring(6));
            sb.append(ByteUtils.gb18030ToHex(msg.getToWho()));
        }

        // For 0x9b the optional position sits between the recipient and the text, with the same
        // parsing rule as the other location variants.
        if(msg.getLongitude() != null || msg.getLatitude() != null) {
            sb.append(ByteUtils.encodePosition(Double.parseDouble(msg.getLongitude()), Double.parseDouble(msg.getLatitude()), Double.parseDouble(msg.getAltitude())));
        }

        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));
        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }

    /* 回执消息(文本)(0xa4) */
    public CardMessageDto buildAckMessage(UserMessage msg) {
        // 0xa4 carries only the command byte and the GB18030 text, with no address, time or
        // position.
        StringBuilder sb = new StringBuilder(ByteUtils.byteToHex((byte) 0xa4));
        sb.append(ByteUtils.gb18030ToHex(msg.getContent()));

        CardMessageDto dto = new CardMessageDto();
        dto.setContent(sb.toString().toUpperCase());
        dto.setFromCardNumber(BeidouBoxParams.userCardNumber);
        // The acknowledgment is addressed to the message's send number, like the other UserMessage
        // builders.
        dto.setToCardNumber(msg.getSendNumber());
        dto.setCreatedTime(Calendar.getInstance());

        return dto;
    }
}
