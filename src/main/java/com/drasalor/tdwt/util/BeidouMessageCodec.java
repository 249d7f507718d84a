/*
 * Converts between app-level messages and the hex-string payloads that CardMessageDto carries over
 * the Beidou link. Each encoder writes fields into a 1024-byte scratch buffer: a leading function
 * byte, fixed zero or reserved bytes, five-byte addresses, a location block from GeoTimeUtils,
 * one-byte counts and four-byte times. It then keeps only the bytes written, hex-joins them and
 * returns a DTO stamped with the current time. Each decoder reads one such layout back by fixed
 * byte offsets and builds an incoming, unread UserMessage with a type label. The offline path
 * shares state through GlobalParams: buildOfflineNewsRequest resets a map entry, and
 * handleOfflineNews gathers frames per packet id and, on the last frame, splits them into records
 * for saveIncomingMessage, which hands each one to BeidouManager.
 */
package com.drasalor.tdwt.util;

import android.text.TextUtils;

import com.valledex.dto.CardMessageDto;
import com.valledex.util.DataConverter;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.BeiDouOfflineNews;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.UserMessage;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state between calls; every method builds its result from its arguments, and only the
 * offline-news methods also read or write GlobalParams.
 */
public class BeidouMessageCodec {
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static BeidouMessageCodec instance;

    public static BeidouMessageCodec getInstance() {
        // The first call also asks the app database to make sure the UserMessage table exists;
        // later calls skip this and return the cached object.
        if (instance == null) {
            instance = new BeidouMessageCodec();
            //确保表存在
            MainApp.getInstance().getDb().checkTableExist(UserMessage.class);
        }
        return instance;
    }

    /**
     * 编码gbk文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeGbkText(final UserMessage userMessage) {
        // Scratch buffer: the header, the text and any suffix together must fit in 1024 bytes, and
        // only the first index bytes are kept below.
        byte[] message = new byte[1024];
        int index = 0;
        // decodeTextMessage checks for this single leading byte and prepends it when it is
        // missing.
        message[index++] = (byte) 0xA4;
        try {
            // If the GBK charset is unavailable, the stack trace is printed and the packet carries
            // only the leading byte and any position suffix.
            byte[] content = userMessage.getContent().getBytes("GBK");
            for (byte b : content) {
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userMessage.getLatitude()) && !TextUtils.isEmpty(userMessage.getLongitude())) {
            try {
                // The suffix is added only when both strings are strictly longer than the cut
                // lengths. For example, longitude "116.3974280" (11 chars) becomes "116.397428"
                // and latitude "39.9086920" (10 chars) becomes "39.908692". A longitude of exactly
                // 10 characters adds nothing.
                if (userMessage.getLongitude().length() > 10 && userMessage.getLatitude().length() > 9) {
                    String o = "(pos:" + userMessage.getLongitude().substring(0, 10) + "," + userMessage.getLatitude().substring(0, 9) + ")";
                    byte[] content = o.getBytes("GBK");
                    for (byte b : content) {
                        message[index++] = b;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Copies just the bytes written, so the hex string has no trailing zeros from the unused
        // part of the buffer.
        byte[] msg = new byte[index];
        System.arraycopy(message, 0, msg, 0, msg.length);
        // content is the hex text of the whole packet, two hex digits per byte.
        String content = DataConverter.joinHexBytes(msg);

        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        // The sender comes from fromNumber and the recipient from sendNumber, the same mapping
        // every UserMessage-based encoder uses.
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码gb18030文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeGb18030Text(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Two-byte header: the function byte, then a zero byte. The gb18030 text follows directly
        // with no length field, so it runs to the end of the packet.
        message[index++] = (byte) 0x12;
        message[index++] = (byte) 0x00;
        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Trims to the bytes written; if the charset is unavailable, only the two header bytes
        // remain.
        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);
        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码带位置信息文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodePositionText(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Same two-byte header shape as the plain gb18030 text, but with its own function byte and
        // a location block placed before the text.
        message[index++] = (byte) 0x22;
        message[index++] = (byte) 0x00;
        // encode the location
        if (userMessage.getLatitude() != null && userMessage.getLongitude() != null) {
            // The location is written only when both latitude and longitude are non-null. Altitude
            // is then trimmed and parsed as well, so it must be non-null and numeric. A
            // non-numeric string makes Double.valueOf throw NumberFormatException.
            byte[] location = GeoTimeUtils.buildShortLocationPacket(Double.valueOf(userMessage.getLongitude().trim()),
                    Double.valueOf(userMessage.getLatitude().trim()), Double.valueOf(userMessage.getAltitude().trim()));
            for (int i = 0; i < location.length; i++) {
                message[index++] = location[i];
            }
        }
        try {
            // The text follows the location with no length or separator. decodePositionMessage
            // reads this same two-byte-header layout with a 4+4+2-byte location before the text.
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);
        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码带目的地址的文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeToWhoText(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Three-byte header: the function byte and two zero bytes. This puts the five-byte
        // destination at offset 3, the offset from which decodePublicMessage and
        // decodeCommandMessage read their source address.
        message[index++] = (byte) 0x13;
        message[index++] = (byte) 0x00;
        message[index++] = (byte) 0x00;
        // encode the destination
        byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(userMessage.getToWho(), 5));
        // The width 5 passed to padLeftHex gives the five-byte address field; toWho feeds it
        // directly without any empty check.
        for (int i = 0; i < destBytes.length; i++) {
            byte b = destBytes[i];
            message[index++] = b;
        }
        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);

        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码携带位置的地址的文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeToWhoPositionText(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Layout is header (3 bytes), destination (5), optional location, then text. When latitude
        // or longitude is null, the location block is left out and the text starts at byte 8.
        message[index++] = (byte) 0x23;
        message[index++] = (byte) 0x00;
        message[index++] = (byte) 0x00;
        // encode the destination
        byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(userMessage.getToWho(), 5));
        for (int i = 0; i < destBytes.length; i++) {
            byte b = destBytes[i];
            message[index++] = b;
        }
        // encode the location
        if (userMessage.getLatitude() != null && userMessage.getLongitude() != null) {
            byte[] location = GeoTimeUtils.buildShortLocationPacket(Double.valueOf(userMessage.getLongitude().trim()),
                    Double.valueOf(userMessage.getLatitude().trim()), Double.valueOf(userMessage.getAltitude().trim()));

            for (int i = 0; i < location.length; i++) {
                message[index++] = location[i];
            }
        }
        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);
        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码带目标地址的短报文
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeToWhoShortText(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Same header-plus-destination layout as encodeToWhoText; only the function byte differs.
        message[index++] = (byte) 0x11;
        message[index++] = (byte) 0x00;
        message[index++] = (byte) 0x00;
        // encode the destination
        byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(userMessage.getToWho(), 5));
        for (int i = 0; i < destBytes.length; i++) {
            byte b = destBytes[i];
            message[index++] = b;
        }
        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);

        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 编码带目标地址和位置信息的短报文
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeToWhoPositionShortText(final UserMessage userMessage) {
        byte[] message = new byte[1024];
        int index = 0;
        // Like encodeToWhoPositionText but with its own function byte. The location block is
        // likewise left out when latitude or longitude is null.
        message[index++] = (byte) 0x21;
        message[index++] = (byte) 0x00;
        message[index++] = (byte) 0x00;
        // encode the destination
        byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(userMessage.getToWho(), 5));
        for (int i = 0; i < destBytes.length; i++) {
            byte b = destBytes[i];
            message[index++] = b;
        }
        if (userMessage.getLatitude() != null && userMessage.getLongitude() != null) {
            // encode the location
            byte[] location = GeoTimeUtils.buildShortLocationPacket(Double.valueOf(userMessage.getLongitude().trim()),
                    Double.valueOf(userMessage.getLatitude().trim()), Double.valueOf(userMessage.getAltitude().trim()));

            for (int i = 0; i < location.length; i++) {
                message[index++] = location[i];
            }
        }

        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);

        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setContent(content);
        dto.setToCardNumber(userMessage.getSendNumber());
        return dto;
    }

    /**
     * 发送获取离线消息请求
     *
     * @param from          申请方卡号
     * @param to            接收方卡号
     * @param dest          目的方用户卡号，为空时填0
     * @param serialNumber  1字节序列包号
     * @param startTime     4字节离线信息包起始时间
     * @param endTime       4字节离线信息包结束时间
     * @param maxOfflineNum 最大接收包总数
     * @param infoId        未使用
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto buildOfflineNewsRequest(String from, String to, String dest, String serialNumber, String startTime, String endTime, final int maxOfflineNum, String infoId) {
        // Fields are written in this order: function byte, reserved (2 bytes), destination (5),
        // serial number (1), start time (4), end time (4) and maximum packet count (1). The widths
        // are the ones passed to padLeftHex.
        byte[] message = new byte[1024];
        int index = 0;
        message[index++] = (byte) 0x16;
        //保留位
        byte[] reserveBytes = DataConverter.hexToBytes(DataConverter.padLeftHex("0",2));
        for (int i = 0; i < reserveBytes.length; i++) {
            byte b = reserveBytes[i];
            message[index++] = b;
        }

        //dest
        if (dest.equals("")) {
            // An empty dest is encoded from "0" padded to five bytes. dest must not be null,
            // because equals is called on it.
            byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex("0", 5));
            for (int i = 0; i < destBytes.length; i++) {
                byte b = destBytes[i];
                message[index++] = b;
            }
        } else {
            byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(dest, 5));
            for (int i = 0; i < destBytes.length; i++) {
                byte b = destBytes[i];
                message[index++] = b;
            }
        }

        //serialNumber
        byte[] serialNumberBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(serialNumber, 1));
        // serialNumber is padded into the packet and also parsed with Integer.parseInt below. A
        // value that does not parse throws NumberFormatException after the earlier bytes are
        // written.
        for (int i = 0; i < serialNumberBytes.length; i++) {
            byte b = serialNumberBytes[i];
            message[index++] = b;
        }

        // Storing null under this key drops any partly assembled packet kept there.
        // handleOfflineNews treats a null entry as absent and only appends to a non-null one.
        GlobalParams.offlineNewsMap.put(Integer.parseInt(serialNumber),null);
        //起止时间及最大包数
        byte[] startTimeBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(startTime, 4));
        for (int i = 0; i < startTimeBytes.length; i++) {
            byte b = startTimeBytes[i];
            message[index++] = b;
        }
        byte[] endTimeBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(endTime, 4));
        for (int i = 0; i < endTimeBytes.length; i++) {
            byte b = endTimeBytes[i];
            message[index++] = b;
        }
        // maxOfflineNum is turned into its decimal string before being padded to one byte.
        byte[] maxOfflineNumBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(String.valueOf(maxOfflineNum), 1));
        for (int i = 0; i < maxOfflineNumBytes.length; i++) {
            byte b = maxOfflineNumBytes[i];
            message[index++] = b;
        }
        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);
        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        // Unlike the text encoders, the card numbers come straight from the from and to arguments,
        // and infoId is never read.
        dto.setFromCardNumber(from);
        dto.setToCardNumber(to);
        dto.setContent(content);
        return dto;
    }

    /**
     * 编码轨迹 点类型
     * 保留位，轨迹点个数，三维位置（经度，纬度，高程），时间戳
     *
     * @throws Exception
     */

    public CardMessageDto encodePositionTrack(final List<Position> entityList, String fromNumebr, String destNumber) throws Exception {
        // Layout is the function byte, six reserved bytes, a one-byte point count, then for each
        // point its location block followed by a four-byte time, all within the 1024-byte buffer.
        byte[] message = new byte[1024];
        int index = 0;
        message[index++] = (byte) 0x14;//轨迹功能码
        //保留位
        byte[] reserveBytes = DataConverter.hexToBytes(DataConverter.padLeftHex("0",6));
        // The six reserved bytes come from padding "0" to width 6.
        for (int i = 0; i < reserveBytes.length; i++) {
            byte b = reserveBytes[i];
            message[index++] = b;
        }
        //点的个数
        byte[] positionCountBytes = DataConverter.hexToBytes(DataConverter.padLeftHex( String.valueOf(entityList.size()), 1));
        // The point count comes before the points, so a reader knows how many location-and-time
        // pairs follow.
        for (int i = 0; i < positionCountBytes.length; i++) {
            byte b = positionCountBytes[i];
            message[index++] = b;
        }

        // Points are written in list order; an empty list yields only the header and a count of 0.
        for (Position position : entityList) {
            //三维位置
            byte[] location = GeoTimeUtils.buildShortLocationPacket(Double.valueOf(position.getLongitude()),
                    Double.valueOf(position.getLatitude()), Double.valueOf(position.getAltitude()));
            for (int i = 0; i < location.length; i++) {
                message[index++] = location[i];
            }
            // The time is the decimal string of getTime padded to four bytes, the same width
            // saveIncomingMessage reads for a record's timestamp.
            byte[] timeBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(String.valueOf(position.getTime()), 4));
            for (int i = 0; i < timeBytes.length; i++) {
                byte b = timeBytes[i];
                message[index++] = b;
            }
        }
        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);
        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        dto.setFromCardNumber(fromNumebr);
        dto.setToCardNumber(destNumber);
        dto.setContent(content);
        return dto;
    }

    /**
     * 编码带目的地址、位置和频度的文本消息
     *
     * @return 内容为16进制字串的报文
     */
    public CardMessageDto encodeTextWithSender(final UserMessage userMessage, String frequency, String destination) throws Exception {
        byte[] message = new byte[1024];
        int index = 0;
        // Header is the function byte and one zero byte, followed by destination (5), optional
        // location, one-byte frequency and text.
        message[index++] = (byte) 0x15;
        message[index++] = (byte) 0x00;

        //dest
        if (destination == null) {
            // Only null is replaced by "0"; an empty string goes to padLeftHex unchanged. Both
            // branches write the same five-byte field.
            destination = "0";
            byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(destination, 5));
            for (int i = 0; i < destBytes.length; i++) {
                byte b = destBytes[i];
                message[index++] = b;
            }
        } else {
            byte[] destBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(destination, 5));
            for (int i = 0; i < destBytes.length; i++) {
                byte b = destBytes[i];
                message[index++] = b;
            }
        }

        //3维位置信息

        if (userMessage.getLatitude() != null && userMessage.getLongitude() != null) {
            // encode the location
            byte[] location = GeoTimeUtils.buildShortLocationPacket(Double.valueOf(userMessage.getLongitude().trim()),
                    Double.valueOf(userMessage.getLatitude().trim()), Double.valueOf(userMessage.getAltitude().trim()));
            for (int i = 0; i < location.length; i++) {
                message[index++] = location[i];
            }

        }


        //频度
        byte[] frequencyBytes = DataConverter.hexToBytes(DataConverter.padLeftHex(frequency, 1));
        // Frequency sits between the location and the text. When latitude or longitude is null,
        // the location is skipped and frequency moves up to directly after the destination.
        for (int i = 0; i < frequencyBytes.length; i++) {
            byte b = frequencyBytes[i];
            message[index++] = b;
        }
        try {
            byte[] content = userMessage.getContent().getBytes("gb18030");
            for (int i = 0; i < content.length; i++) {
                byte b = content[i];
                message[index++] = b;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] msg = new byte[index];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = message[i];
        }
        String content = DataConverter.joinHexBytes(msg);

        CardMessageDto dto = new CardMessageDto();
        dto.setCreatedTime(Calendar.getInstance());
        // Sender and recipient come from the message, not from the destination argument, which
        // only fills the address field inside the packet.
        dto.setFromCardNumber(userMessage.getFromNumber());
        dto.setToCardNumber(userMessage.getSendNumber());
        dto.setContent(content);
        return dto;
    }

    /**
     * 解码文本消息,转换为用户消息对象
     *
     * @throws Exception
     */
    public UserMessage decodeTextMessage(final CardMessageDto dto) throws Exception {
        // Reads the packets that encodeGbkText builds. The content is a hex string whose first two
        // digits are the leading byte.
        String content = dto.getContent();
        // Packets that arrive without the leading byte get it prepended, so the later substring(2)
        // cuts always drop exactly one byte. Content must be at least two characters long.
        if (!content.substring(0, 2).equals("A4")) {
            content = "A4" + content;
        }
        // These are hex-character offsets into content for two marker sequences, searched after
        // the prefix is settled. Which one is found decides how the trailing position data is
        // parsed; -1 means absent.
        int c28706F73sp = content.indexOf("28706F733A");
        int c2444575858sp = content.indexOf("2444575858");
        byte[] cardMessage = DataConverter.hexToBytes(content);
        String message = "";
        String longitude = "";
        String latitude = "";
        // With no marker, everything after the leading byte is text, and longitude and latitude
        // stay empty strings.
        if (c28706F73sp == -1 && c2444575858sp == -1) {
            String msg = DataConverter.joinHexBytes(cardMessage);
            msg = msg.substring(2);
            message = DataConverter.hexToText(msg);
        } else if (c28706F73sp != -1) {
            // The first marker wins if both occur; the text is the hex between the leading byte
            // and that marker.
            String msg = DataConverter.joinHexBytes(cardMessage);
            msg = msg.substring(2, c28706F73sp);
            message = DataConverter.hexToText(msg);

            String c28 = DataConverter.joinHexBytes(cardMessage);
            String c28a = "";
            try {
                c28a = c28.substring(c28706F73sp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From the marker onward, characters 10 up to the first "2C" pair give the longitude,
            // which skips the five marker bytes. The rest, minus the final byte, gives the
            // latitude. For example, with the marker at content offset 40, the longitude hex
            // starts at offset 50.
            int c2Csp = c28a.indexOf("2C");
            if (!TextUtils.isEmpty(c28a)) {
                String zhi = c28a.substring(10, c2Csp);
                String zhi1 = c28a.substring(c2Csp + 2, c28a.length() - 2);

                longitude = DataConverter.hexToText(zhi);
                latitude = DataConverter.hexToText(zhi1);
            }
        } else if (c2444575858sp != -1) {
            // Second marker: the two coordinates sit at fixed offsets inside the trailing block,
            // hex characters 36–44 and 44–52. These are the four bytes starting at byte 18 and
            // byte 22, counted from the marker.
            String message1 = DataConverter.joinHexBytes(cardMessage);
            String message2 = message1.substring(2, c2444575858sp);
            message = DataConverter.hexToText(message2);


            String c44 = message1.substring(c2444575858sp);

            String c44spdu = c44.substring(36, 44);
            String c44spw = c44.substring(44, 52);

            longitude = GeoTimeUtils.hexToDecimalCoordinate(c44spdu);
            latitude = GeoTimeUtils.hexToDecimalCoordinate(c44spw);

            // The formatted strings are cut to 9 and 8 characters, so hexToDecimalCoordinate must
            // return at least that many.
            longitude = longitude.substring(0, 9);
            latitude = latitude.substring(0, 8);
        }

        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        // The created time is the local receive time, not a time carried in the packet.
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber(dto.getFromCardNumber());
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setLongitude(longitude);
        userMessage.setLatitude(latitude);
        userMessage.setContent(message);
        userMessage.setIoType(IOType.IN);

        // Every message from this decoder gets the same fixed type label and is marked incoming
        // and unread.
        userMessage.setMessageType("消息来自北斗网");
        userMessage.setIsRead(false);
        return userMessage;
    }

    /**
     * 解码普通通信消息,转换为用户消息对象
     */
    public UserMessage decodePlainMessage(final CardMessageDto dto) {

        String content = dto.getContent();
        // Skips the two-byte header (four hex digits) and treats the rest as text, which is the
        // layout encodeGb18030Text writes.
        String msg = content.substring(4);
        String message = DataConverter.hexToText(msg);


        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber(dto.getFromCardNumber());
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setContent(message);
        userMessage.setIoType(IOType.IN);

        userMessage.setMessageType("消息来自北斗网");
        userMessage.setIsRead(false);
        // Besides returning the message, this shows the old-protocol dialog for the sender's card
        // number.
        MainApp.getInstance().showOldProtocolDialog(dto.getFromCardNumber());
        return userMessage;
    }

    /**
     * 解码带位置信息消息,转换为用户消息对象
     */
    public UserMessage decodePositionMessage(final CardMessageDto dto) {

        String content = dto.getContent();

        // Fixed layout after a two-byte header: longitude in bytes 2–5, latitude in 6–9, altitude
        // in 10–11, and text from byte 12. Content must hold at least 12 bytes.
        byte[] cardMessage = DataConverter.hexToBytes(content);
        byte[] cc = new byte[4];
        int index = 2;
        for (int i = 0; i < cc.length; i++) {
            cc[i] = cardMessage[index++];
        }

        // Each coordinate's four bytes are joined into hex, turned into a decimal string, parsed
        // as a long and passed to CardMessageParser.toDegrees for the stored degree string.
        String xs = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc));
        xs = CardMessageParser.toDegrees(Long.parseLong(xs));

        byte[] cc1 = new byte[4];
        for (int i = 0; i < cc1.length; i++) {
            cc1[i] = cardMessage[index++];
        }

        String ys = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc1));
        ys = CardMessageParser.toDegrees(Long.parseLong(ys));

        byte[] cc2 = new byte[2];
        for (int i = 0; i < cc2.length; i++) {
            cc2[i] = cardMessage[index++];
        }

        // Altitude stays the plain decimal value of its two bytes, with no further conversion.
        String zs = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc2));

        // index is 12 here, so the text starts at hex character 24.
        String message = content.substring(index * 2);
        message = DataConverter.hexToText(message);

        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber(dto.getFromCardNumber());
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setLongitude(xs);
        userMessage.setLatitude(ys);
        userMessage.setAltitude(zs);
        userMessage.setContent(message);
        userMessage.setIoType(IOType.IN);

        userMessage.setMessageType("消息来自北斗网");
        userMessage.setIsRead(false);
        MainApp.getInstance().showOldProtocolDialog(dto.getFromCardNumber());
        return userMessage;
    }

    /**
     * 解码带来源地址的消息,转换为用户消息对象
     */
    public UserMessage decodePublicMessage(final CardMessageDto dto) {

        String content = dto.getContent();

        // Skips the three-byte header and reads the five-byte source address at bytes 3–7, the
        // same field the ToWho encoders fill with the destination. The text starts at byte 8, hex
        // character 16.
        byte[] cardMessage = DataConverter.hexToBytes(content);
        int index = 3;
        byte[] cc0 = new byte[5];
        for (int i = 0; i < cc0.length; i++) {
            cc0[i] = cardMessage[index++];
        }

        // The sender number comes from the payload rather than from dto.getFromCardNumber(), which
        // is not used for this message.
        String sourceFrom = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc0));

        String message = content.substring(index * 2);
        message = DataConverter.hexToText(message);

        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber(sourceFrom);
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setContent(message);
        userMessage.setIoType(IOType.IN);

        userMessage.setMessageType("消息来自公网");
        userMessage.setIsRead(false);
        return userMessage;
    }

    /**
     * 解码指挥中心,救援站用户指令
     */
    public UserMessage decodeCommandMessage(final CardMessageDto dto) {

        String content = dto.getContent();

        // Layout: three-byte header, five-byte source (bytes 3–7), longitude (8–11), latitude
        // (12–15), altitude (16–17), and text from byte 18, hex character 36.
        byte[] cardMessage = DataConverter.hexToBytes(content);
        int index = 3;
        byte[] cc0 = new byte[5];
        for (int i = 0; i < cc0.length; i++) {
            cc0[i] = cardMessage[index++];
        }

        String sourceFrom = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc0));

        byte[] cc = new byte[4];
        for (int i = 0; i < cc.length; i++) {
            cc[i] = cardMessage[index++];
        }

        String xs = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc));
        xs = CardMessageParser.toDegrees(Long.parseLong(xs));

        byte[] cc1 = new byte[4];
        for (int i = 0; i < cc1.length; i++) {
            cc1[i] = cardMessage[index++];
        }

        String ys = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc1));
        ys = CardMessageParser.toDegrees(Long.parseLong(ys));
        byte[] cc2 = new byte[2];
        for (int i = 0; i < cc2.length; i++) {
            cc2[i] = cardMessage[index++];
        }

        String zs = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc2));
        String message = content.substring(index * 2);
        message = DataConverter.hexToText(message);
        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber(sourceFrom);
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setLongitude(xs);
        userMessage.setLatitude(ys);
        userMessage.setAltitude(zs);
        userMessage.setContent(message);
        // The label is chosen by an exact match of the decimal source string against two fixed
        // numbers. Any other source gets the public-network label.
        if (sourceFrom.equals("110110110")) {
            userMessage.setMessageType("消息来自指挥中心");
        } else if (sourceFrom.equals("120120120")) {
            userMessage.setMessageType("消息来自救援站");
        } else {
            userMessage.setMessageType("消息来自公网");
        }
        userMessage.setIoType(IOType.IN);
        userMessage.setIsRead(false);
        return userMessage;

    }

    /**
     * 获取离线消息
     */
    public void handleOfflineNews(final CardMessageDto dto) {
        String content = dto.getContent();

        // Header bytes 3–6 hold, in order: packet id, remaining count, frame count (serialNumber)
        // and this frame's number. Content shorter than 7 bytes is ignored.
        byte[] cardMessage = DataConverter.hexToBytes(content);
        int index = 3;
        if (cardMessage.length < index + 4) {
            return;
        }
        byte[] cc0 = new byte[1];
        for (int i = 0; i < cc0.length; i++) {
            cc0[i] = cardMessage[index++];
        }

        int dataIdNum = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc0)));

        byte[] cc1 = new byte[1];
        for (int i = 0; i < cc1.length; i++) {
            cc1[i] = cardMessage[index++];
        }

        int surplusNum = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc1)));

        byte[] cc2 = new byte[1];
        for (int i = 0; i < cc2.length; i++) {
            cc2[i] = cardMessage[index++];
        }

        int serialNumber = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc2)));
        byte[] cc3 = new byte[1];
        for (int i = 0; i < cc3.length; i++) {
            cc3[i] = cardMessage[index++];
        }

        int frameNumber = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc3)));
        // Frame count and frame number both zero is the empty reply. Counters reset, fetching is
        // flagged as finished and BeidouManager is notified.
        if (serialNumber == 0 && frameNumber == 0) {
            MainApp.getInstance().showMsg("没有离线消息");
            GlobalParams.unObtainNewsNum = 0;
            GlobalParams.isGettingOfflineNews = false;
            BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);
        } else {
            // packData is every hex character after byte 7, the payload of this frame.
            String packData = content.substring(index * 2);
            // Frame 1 starts a new assembly under the packet id, replacing whatever was stored
            // there. It also sets expectGetOfflineTime to 10 per frame still to come past
            // realGetOfflineTime; for example, a frame count of 4 gives realGetOfflineTime + 30.
            if (frameNumber == 1) {
                BeiDouOfflineNews beiDouOfflineNews = new BeiDouOfflineNews();
                beiDouOfflineNews.setFrameNum(frameNumber);
                beiDouOfflineNews.setPackData(packData);
                GlobalParams.offlineNewsMap.put(dataIdNum,beiDouOfflineNews);
                GlobalParams.expectGetOfflineTime = GlobalParams.realGetOfflineTime + (serialNumber - frameNumber)*10;
                GlobalParams.unObtainNewsNum = surplusNum;
                BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);

            } else {
                // A later frame is appended only if an assembly exists and this frame is exactly
                // one after the last stored frame. A frame with no assembly is ignored silently. A
                // gap or a repeat shows the failure message and leaves the map unchanged.
                if (GlobalParams.offlineNewsMap.get(dataIdNum) != null) {
                    int mapFrameNum = GlobalParams.offlineNewsMap.get(dataIdNum).getFrameNum();
                    if ((frameNumber - mapFrameNum) == 1) {
                        String mapPackData = GlobalParams.offlineNewsMap.get(dataIdNum).getPackData();
                        BeiDouOfflineNews beiDouOfflineNews = new BeiDouOfflineNews();
                        beiDouOfflineNews.setFrameNum(frameNumber);
                        beiDouOfflineNews.setPackData(mapPackData.concat(packData));
                        GlobalParams.offlineNewsMap.put(dataIdNum,beiDouOfflineNews);
                        // The expected time is recomputed on every appended frame, so it drops by
                        // 10 per frame as the frames still to come run out.
                        GlobalParams.expectGetOfflineTime = GlobalParams.realGetOfflineTime + (serialNumber - frameNumber)*10;
                        BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);
                    }
                    else {
                        MainApp.getInstance().showMsg("获取离线消息失败，请重新获取");
                    }

                }
            }

            // On the last frame, 3 is subtracted from the remaining count, floored at 0: surplus 5
            // leaves 2, surplus 2 leaves 0. This step runs even if this frame was not appended
            // above, and it parses whatever is stored under the id.
            if (frameNumber == serialNumber) {
                if (surplusNum <= 3) {
                    GlobalParams.unObtainNewsNum = 0;
                    GlobalParams.isGettingOfflineNews = false;
                    BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);
                } else {
                    GlobalParams.unObtainNewsNum = surplusNum - 3;
                    GlobalParams.isGettingOfflineNews = false;
                    BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);
                }

                // Splits the assembled hex into records, each a one-byte length L followed by L
                // bytes. For example, "03AABBCC05…" yields the record "AABBCC" and leaves "05…"
                // stored. The loop removes the entry and ends when nothing remains or when a
                // record runs past the end.
                while (GlobalParams.offlineNewsMap.get(dataIdNum) != null) {
                    if (GlobalParams.offlineNewsMap.get(dataIdNum).getPackData().length() == 0) {
                        GlobalParams.offlineNewsMap.remove(dataIdNum);
                        return;
                    }

                    String mapPackData = GlobalParams.offlineNewsMap.get(dataIdNum).getPackData();

                    byte[] messageByte = DataConverter.hexToBytes(mapPackData);
                    byte[] mm = new byte[1];
                    int messageIndex = 0;
                    if (messageByte.length < mm.length) {
                        GlobalParams.offlineNewsMap.remove(dataIdNum);
                        return;
                    }
                    for (int i = 0; i < mm.length; i++) {
                        mm[i] = messageByte[messageIndex++];
                    }

                    // The length byte counts bytes and is doubled here to get hex characters; the
                    // length byte itself is not passed on.
                    int strLength = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(mm))) * 2;

                    if (mapPackData.length() >= messageIndex * 2 + strLength) {
                        String messageData = mapPackData.substring(messageIndex * 2, messageIndex * 2 + strLength);
                        // Each record is parsed and saved before the remainder is written back
                        // under the same id.
                        saveIncomingMessage(messageData);
                        BeiDouOfflineNews beiDouOfflineNews = GlobalParams.offlineNewsMap.get(dataIdNum);
                        beiDouOfflineNews.setPackData(mapPackData.substring(messageIndex * 2 + strLength));
                        GlobalParams.offlineNewsMap.put(dataIdNum,beiDouOfflineNews);
                    } else {
                        GlobalParams.offlineNewsMap.remove(dataIdNum);
                        return;
                    }

                }
            }
            else {
                // Not the last frame: only the remaining count is refreshed, and BeidouManager is
                // told the frame position.
                GlobalParams.unObtainNewsNum = surplusNum;
                BeidouManager.getInstance().notifyCounts(frameNumber, serialNumber);
            }
        }
    }

    /**
     * 解码救援站用户指令
     */
    public UserMessage decodeRescueMessage(final CardMessageDto dto) {
        // Reads the five-byte source at bytes 3–7 like decodePublicMessage, but the stored sender
        // is the fixed number set below. The text starts at byte 8.
        String content = dto.getContent();
        byte[] cardMessage = DataConverter.hexToBytes(content);
        int index = 3;
        byte[] cc = new byte[5];
        for (int i = 0; i < cc.length; i++) {
            cc[i] = cardMessage[index++];
        }
        String sourceFrom = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc));
        String message = content.substring(index * 2);
        message = DataConverter.hexToText(message);
        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        String createTime = GeoTimeUtils.formatCalendar(cal, (String) null);

        userMessage.setCreatedTime(createTime);
        userMessage.setFromNumber("424524");
        userMessage.setSendNumber(dto.getToCardNumber());
        userMessage.setContent(message);
        userMessage.setMessageType("消息来自救援站");
        userMessage.setIoType(IOType.IN);
        userMessage.setIsRead(false);
        return userMessage;
    }

    /**
     * 解析单条离线短信并交由BeidouManager保存
     */

    private void saveIncomingMessage(String packData) {

        // Record layout: four-byte timestamp, five-byte sender, one flag byte, then a 4+4+2-byte
        // location when the flag is 01, then the text.
        byte[] messageData = DataConverter.hexToBytes(packData);

        int index = 0;
        // Both checks must pass before the fixed reads start. At least 22 hex characters
        // guarantees the 10-byte header with its flag byte is present.
        if (messageData.length < 10 || packData.length() < 22) {
            return;
        }
        byte[] kk = new byte[4];
        for (int i = 0; i < kk.length; i++) {
            kk[i] = messageData[index++];
        }

        // The timestamp comes from the record itself and is formatted by TimeUtils. The live
        // decoders stamp the receive time instead.
        String time_Str = DataConverter.hexToDecimal(DataConverter.joinHexBytes(kk));
        String createTime = TimeUtils.formatTimestamp(time_Str, null);

        byte[] pp = new byte[5];
        for (int i = 0; i < pp.length; i++) {
            pp[i] = messageData[index++];
        }

        String from_Str = DataConverter.hexToDecimal(DataConverter.joinHexBytes(pp));
        // The flag is read from hex characters 18–19 (byte 9), and only the exact text "01"
        // selects the location block.
        String fromMessage = packData.substring(index * 2, index * 2 + 2);
        index = index + 1;
        String longitude = "";
        String latitude = "";
        String altitude = "";

        if (fromMessage.equals("01")) {
            // With a location, ten more bytes must be present. The text then starts at byte 20
            // (hex character 40) instead of byte 10.
            if (messageData.length < index + 10) {
                return;
            }
            byte[] cc = new byte[4];
            for (int i = 0; i < cc.length; i++) {
                cc[i] = messageData[index++];
            }

            longitude = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc));
            longitude = CardMessageParser.toDegrees(Long.parseLong(longitude));
            byte[] cc1 = new byte[4];
            for (int i = 0; i < cc1.length; i++) {
                cc1[i] = messageData[index++];
            }

            latitude = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc1));
            latitude = CardMessageParser.toDegrees(Long.parseLong(latitude));


            byte[] cc2 = new byte[2];
            for (int i = 0; i < cc2.length; i++) {
                cc2[i] = messageData[index++];
            }

            altitude = DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc2));
        }


        String message = packData.substring(index * 2);
        message = DataConverter.hexToText(message);
        UserMessage userMessage = new UserMessage();
        userMessage.setCreatedTime(createTime);
        // The sender decides the label. One fixed number maps to a fixed stored sender and the
        // rescue label, an 11-digit decimal number maps to the public-network label, and anything
        // else gets the Beidou label.
        if (from_Str.equals("120120120")) {
            userMessage.setFromNumber("424524");
            userMessage.setMessageType("消息来自救援站");
        } else {
            userMessage.setFromNumber(from_Str);
            if (from_Str.length() == 11) {
                userMessage.setMessageType("消息来自公网");
            } else {
                userMessage.setMessageType("消息来自北斗网");
            }
        }
        // The recipient is always the local card number from BeidouBoxParams, since the record
        // layout carries no recipient.
        userMessage.setSendNumber(BeidouBoxParams.userCardNumber);
        // Location fields are set only when at least one coordinate string was filled, which
        // happens only in the flag-01 branch.
        if (!longitude.equals("") || !latitude.equals("")) {
            userMessage.setLongitude(longitude);
            userMessage.setLatitude(latitude);
            userMessage.setAltitude(altitude);
        }

        userMessage.setContent(message);
        userMessage.setIoType(IOType.IN);
        userMessage.setIsRead(false);
        BeidouManager.getInstance().saveAndNotifyOfflineMessage(userMessage);

    }

    /**
     * 已读消息列表
     */

    public void handleFrameList(final CardMessageDto dto) {
        String content = dto.getContent();

        // Byte 5 holds the entry count. Entries follow from byte 6, each a five-byte sender plus a
        // four-byte message id. Content shorter than 6 bytes is ignored.
        byte[] cardMessage = DataConverter.hexToBytes(content);
        int index = 5;
        if (cardMessage.length < index + 1) {
            return;
        }
        byte[] cc0 = new byte[1];
        for (int i = 0; i < cc0.length; i++) {
            cc0[i] = cardMessage[index++];
        }

        int serialNumber = Integer.parseInt(DataConverter.hexToDecimal(DataConverter.joinHexBytes(cc0)));

        // The entry list starts at hex character 12, right after the count byte.
        String readFrameData = content.substring(index * 2);

        byte[] frameData = DataConverter.hexToBytes(readFrameData);


        int frameIndex = 0;
        // Stops after count entries or when fewer than 9 bytes remain. For example, a count of 2
        // with 14 bytes of entries marks only one message as read.
        for (int i = serialNumber; i > 0 && frameIndex + 9 <= frameData.length; i--) {
            byte[] afromNumber = new byte[5];
            for (int j = 0; j < afromNumber.length; j++) {
                afromNumber[j] = frameData[frameIndex++];
            }

            String fromNumber = DataConverter.hexToDecimal(DataConverter.joinHexBytes(afromNumber));


            byte[] aMessageId = new byte[4];
            for (int j = 0; j < aMessageId.length; j++) {
                aMessageId[j] = frameData[frameIndex++];
            }

            String messageId = DataConverter.hexToDecimal(DataConverter.joinHexBytes(aMessageId));

            // Each entry marks messages from that sender as read through BeidouManager, passing
            // the id parsed as a long.
            BeidouManager.getInstance().markMessagesRead(fromNumber, Long.parseLong(messageId));

        }

    }
}
