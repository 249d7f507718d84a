/*
 * Decodes hex-encoded frames from a card device and routes each one to a typed callback on a
 * CardEventListener, and also sends commands to the device. dispatchMessage handles frames whose
 * payload is comma-separated text: it cuts out the payload, decodes it to text, splits the fields,
 * reports the raw frame, and then calls the callback for the first tag that matches. parseCardData
 * handles frames with a fixed binary layout. It reads values at fixed hex offsets into DTOs,
 * either through FrameBuilder or inline, and reports any parse failure through onError. The build
 * methods encode a frame with commandEncoder and pass the bytes to the writeBytes method that a
 * subclass supplies, so commandEncoder must be assigned before they are called.
 */
package com.valledex.core;

import android.util.Log;

import com.valledex.SdkConfig;
import com.valledex.callback.CardEventListener;
import com.valledex.command.FrameBuilder;
import com.valledex.command.FrameSender;
import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.dto.CardZdxxDto;
import com.valledex.dto.CardZdxxDto2;
import com.valledex.status.ChargeState;
import com.valledex.status.SendResult;
import com.valledex.util.DataConverter;
import com.valledex.util.DebugLog;

import java.util.Calendar;

/**
 * Subclasses provide the transport by implementing the two write methods and may override onReset.
 * Every decoded result and status goes to the single listener passed to the constructor.
 */
public abstract class BaseMessageHandler {
    private static final String tag = BaseMessageHandler.class.getSimpleName();
    /**
     * Each build method calls this field without a null check, so it has to be assigned before any
     * build call, or that call throws a NullPointerException.
     */
    public FrameSender commandEncoder;
    protected boolean ready = false;
    /**
     * parseCardData replaces this with a fresh instance at the start of each call, so it holds the
     * time of the most recent parse attempt.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * The constructor does not check this for null, and every notification method calls it
     * directly.
     */
    protected CardEventListener listener;

    public BaseMessageHandler(CardEventListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is returned. Results go only to listener callbacks, and any exception thrown while
     * slicing or routing is caught below, so the caller never sees a failure.
     */
    public void dispatchMessage(String string) {
        try {
            // Both markers are found in the raw hex string by character offset. If "0D0A" is
            // missing, end is -1 and the substring call throws, so the frame reaches only the
            // catch block.
            int top = string.indexOf("24");
            int end = string.indexOf("0D0A");
            // The payload starts two characters after the first "24" and stops four hex digits
            // before "0D0A". For example, with "24" at 0 and "0D0A" at 30, data is characters 2 to
            // 26.
            String data = string.substring(top + 2, end - 4);
            String s = DataConverter.hexToText(data);
            // fields are the comma-separated text before '*'
            int dofIndex = s.indexOf("*");
            // When the text has no '*', parts stays a 4-slot array of nulls and the typed
            // callbacks receive those nulls. Otherwise the split limit of -1 keeps empty fields,
            // so "A,B,,C" gives four entries with an empty third one, and "A,B," gives three
            // entries ending in an empty one.
            String[] parts = new String[4];
            if (dofIndex != -1) {
                parts = s.substring(0, dofIndex).split(",", -1);
            }
            // This fires for every frame that survives slicing and always before the typed
            // callback, so a listener sees the raw frame even when the frame is not recognised.
            listener.onFrameReceived(string);
            // Each contains test scans the whole raw hex string, payload included, and the first
            // matching branch wins. A frame that holds two of these tags therefore goes only to
            // the earlier branch, so changing the order changes the routing.
            if (string.contains("244244424953")) {
                listener.onFrame244244424953(string, parts);
            } else if (string.contains("244244445752")) {
                listener.onFrame244244445752(string, parts);
            } else if (string.contains("244244464B49")) {
                listener.onFrame244244464B49(string, parts);
            } else if (string.contains("244244545852")) {
                listener.onFrame244244545852(string, parts);
            } else if (string.contains("244244504F53")) {
                listener.onFrame244244504F53(string, parts);
            } else if (string.contains("244343545841")) {
                // This branch needs at least five fields and reads the fifth as one packed string.
                // A length of 50 means 2+2+12+8+8+4+4+2+8 characters, ending with serverIP. A
                // length of 42 is the same layout without serverIP. Any other length makes no
                // callback.
                String params = parts[4];
                if (params.length() == 50) {
                    String cardType = params.substring(0, 2);
                    String netType = params.substring(2, 4);
                    String cardNumber = params.substring(4, 16);
                    String createDate = params.substring(16, 24);
                    String createTime = params.substring(24, 32);
                    String state = params.substring(32, 36);
                    String machineState = params.substring(36, 40);
                    String isPass = params.substring(40, 42);
                    String serverIP = params.substring(42, 50);
                    Log.d(tag, "on21MessageReceived: initData" + machineState);
                    // The callback gets eleven entries: the first two fields of the frame followed
                    // by the nine slices of params in order.
                    String[] parts1 = new String[]{parts[0], parts[1], cardType, netType, cardNumber, createDate, createTime, state, machineState, isPass, serverIP};
                    listener.onFrame244343545841(string, parts1);
                } else if (params.length() == 42) {
                    String cardType = params.substring(0, 2);
                    String netType = params.substring(2, 4);
                    String cardNumber = params.substring(4, 16);
                    String createDate = params.substring(16, 24);
                    String createTime = params.substring(24, 32);
                    String state = params.substring(32, 36);
                    String machineState = params.substring(36, 40);
                    String isPass = params.substring(40, 42);
                    Log.d(tag, "on21MessageReceived: initData" + machineState);
                    // serverIP is filled with an empty string so both lengths deliver an
                    // eleven-entry array with the same slot positions.
                    String[] parts2 = new String[]{parts[0], parts[1], cardType, netType, cardNumber, createDate, createTime, state, machineState, isPass, ""};
                    listener.onFrame244343545841(string, parts2);
                }
            } else if (string.contains("2442444D4458")) {
                listener.onFrame2442444D4458(string, parts);
            } else if (string.contains("244244505258")) {
                listener.onFrame244244505258(string, parts);
            } else if (string.contains("244244565258")) {
                listener.onFrame244244565258(string, parts);
            } else if (string.contains("2442445A5458")) {
                listener.onFrame2442445A5458(string, parts);
            } else if (string.contains("244244484D58")) {
                listener.onFrame244244484D58(string, parts);
            } else if (string.contains("244244514458")) {
                listener.onFrame244244514458(string, parts);
            } else if (string.contains("2442444D5358")) {
                listener.onFrame2442444D5358(string, parts);
            } else if (string.contains("2442444E5753")) {
                listener.onFrame2442444E5753(string, parts);
            } else if (string.contains("244244465258")) {
                listener.onFrame244244465258(string, parts);
            } else if (string.contains("2442445A4458")) {
                listener.onFrame2442445A4458(string, parts);
            } else if (string.contains("244244444C58")) {
                listener.onFrame244244444C58(string, parts);
            } else if (string.contains("244244444C43")) {
                listener.onFrame244244444C43(string, parts);
            } else if (string.contains("244244494458")) {
                listener.onFrame244244494458(string, parts);
            } else if (string.contains("244244525358")) {
                // Only the raw frame is passed here. The split fields are not delivered for this
                // tag.
                listener.onFrame244244525358(string);
            } else if (string.contains("244244524E58")) {
                listener.onFrame244244524E58(string, parts);
            } else if (string.contains("2442445A5A58")) {
                listener.onFrame2442445A5A58(string, parts);
            } else if (string.contains("244244505758")) {
                listener.onFrame244244505758(string, parts);
            } else if (string.contains("244244464E58")) {
                listener.onFrame244244464E58(string, parts);
            } else if (string.contains("2442444D5348")) {
                listener.onFrame2442444D5348(string, parts);
            } else if (string.contains("2442444F4B58")) {
                listener.onFrame2442444F4B58(string, parts);
            } else if (string.contains("244244515A58")) {
                listener.onFrame244244515A58(string, parts);
            } else if (string.contains("244244494349")) {
                listener.onFrame244244494349(string, parts);
            } else if (string.contains("244244464D58")) {
                listener.onFrame244244464D58(string, parts);
            } else if (string.contains("2442444C4354")) {
                listener.onFrame2442444C4354(string, parts);
            } else if (string.contains("2443434A444354")) {
                listener.onFrame2443434A444354(string, parts);
            } else if (string.contains("244244514B58")) {
                listener.onFrame244244514B58(string, parts);
            } else if (string.contains("244750474741") || string.contains("244244474741") || string.contains("24474E474741")) {
                listener.onFrame244750474741(string, parts);
            } else if (string.contains("244750474C4C") || string.contains("244244474C4C") || string.contains("24474E474C4C")) {
                listener.onFrame244750474C4C(string, parts);
            } else if (string.contains("244750475341") || string.contains("244244475341") || string.contains("24474E475341")) {
                listener.onFrame244750475341(string, parts);
            } else if (string.contains("244750475356") || string.contains("244244475356")) {
                listener.onFrame244750475356(string, parts);
            } else if (string.contains("244750524D43") || string.contains("244244524D43") || string.contains("24474E524D43")) {
                listener.onFrame244750524D43(string, parts);
            } else if (string.contains("2447505A4441") || string.contains("2442445A4441") || string.contains("24474E5A4441")) {
                listener.onFrame2447505A4441(string, parts);
            } else if (string.contains("24456E74657220426F6F746C6F61646572")) {
                listener.onFrame24456E74657220426F6F746C6F61646572(string);
            } else if (string.contains("24464C4153485F4150505F616464725F73746F7020") && string.contains("2D2D")) {
                // This overwrites slot 0 of parts with text decoded from the hex after the last
                // "2D2D" up to the "0D0A" marker. The remaining slots keep whatever the split
                // produced.
                parts[0] = DataConverter.hexToText(string.substring(string.lastIndexOf("2D2D") + 4, end));
                listener.onFrame24464C4153485F4150505F616464725F73746F7020(string, parts);
            } else if (string.contains("2452656365697665204572726F72")) {
                listener.onFrame2452656365697665204572726F72(string);
            } else {
                // A frame with none of the tags still produced onFrameReceived above, so listeners
                // get two calls for it.
                listener.onUnhandledFrame(string);
            }
        } catch (Exception e) {
            // Failures are printed, and the frame is logged only when SdkConfig.debugMode is set.
            // No listener callback reports the error, unlike parseCardData, which calls onError.
            e.printStackTrace();
            if (SdkConfig.debugMode) {
                Log.d(tag, "异常指令: " + string);
            }
        }
    }

    /**
     * Binary frames are recognised by a five-byte tag found anywhere in the hex string. Each
     * layout is read at fixed character offsets counted from the tag, and each hexadecimal field
     * is converted through DataConverter.hexToDecimal and, where needed, Integer.valueOf. A short
     * frame or an unknown charge state throws, and the catch at the end turns that into an onError
     * call carrying the raw frame.
     */
    public void parseCardData(String string) {
        try {
            calendar = Calendar.getInstance();
            // Each branch cuts the string at its tag, so every offset used afterwards is relative
            // to the tag. Any bytes before the tag are ignored.
            if (string.indexOf("2449435858") != -1) {
                CardInfoDto cardInfoDTO = FrameBuilder.parseCardInfo(string.substring(string.indexOf("2449435858")));
                listener.onCardInfo(cardInfoDTO);
            } else if (string.indexOf("24474C5A4B") != -1) {
                String substring = string.substring(string.indexOf("24474C5A4B"));
                CardGlzkDto CardGlzkDTO = FrameBuilder.parseCardGlzk(substring);
                listener.onCardGlzk(CardGlzkDTO);
            } else {
                if (string.indexOf("245A445858") != -1) {
                    String substring = string.substring(string.indexOf("245A445858"));
                    // The four hex digits just after the ten-character tag select the layout. Only
                    // 23, 25 and 26 are decoded here, and each of those returns. Any other value
                    // drops through to the tag checks that follow.
                    int type = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(10, 14)));
                    if (type == 23) {
                        String number = DataConverter.hexToDecimal(substring.substring(14, 20));
                        // The bits are read from the end of the string: tx1 comes from character 7
                        // and tx7 from character 1, and character 0 is never read. For example,
                        // "00000101" gives tx1 and tx3 false, tx2, tx4, tx6 and tx7 true, and tx5
                        // equal to 0.
                        String bsbq = DataConverter.hexToBitString(substring.substring(20, 22));
                        Boolean tx1 = Integer.valueOf(bsbq.substring(7, 8)) == 0;
                        Boolean tx2 = Integer.valueOf(bsbq.substring(6, 7)) == 0;
                        Boolean tx3 = Integer.valueOf(bsbq.substring(5, 6)) == 0;
                        Boolean tx4 = Integer.valueOf(bsbq.substring(4, 5)) == 0;
                        // Unlike its neighbours, tx5 keeps the raw digit (0 or 1) instead of
                        // becoming a Boolean.
                        Integer tx5 = Integer.valueOf(bsbq.substring(3, 4));
                        Boolean tx6 = Integer.valueOf(bsbq.substring(2, 3)) == 0;
                        Boolean tx7 = Integer.valueOf(bsbq.substring(1, 2)) == 0;
                        String glqb1 = DataConverter.hexToBitString(substring.substring(22, 24));
                        Boolean glqb1Tx1 = Integer.valueOf(glqb1.substring(7, 8)) == 0;
                        Boolean glqb1Tx2 = Integer.valueOf(glqb1.substring(6, 7)) == 0;
                        Boolean glqb1Tx3 = Integer.valueOf(glqb1.substring(5, 6)) == 0;
                        // This is a full byte converted to a number, not a single bit.
                        Integer glqb1Tx4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(24, 26)));

                        String glqb2 = DataConverter.hexToBitString(substring.substring(26, 28));
                        // The sense is reversed from the other flags: glqb2Tx1 is true when its
                        // bit is 1.
                        Boolean glqb2Tx1 = Integer.valueOf(glqb2.substring(7, 8)) != 0;
                        Boolean glqb2Tx2 = Integer.valueOf(glqb2.substring(6, 7)) == 0;
                        // Six consecutive single bytes fill Bs1 to Bs6 of the CardGlzkDto built
                        // below. Types 25 and 26 fill the same six values from their own offsets.
                        Integer clyz1 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(28, 30)));
                        Integer clyz2 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(30, 32)));
                        Integer clyz3 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(32, 34)));
                        Integer clyz4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(34, 36)));
                        Integer clyz5 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(36, 38)));
                        Integer clyz6 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(38, 40)));
                        CardGlzkDto CardGlzkDTO = new CardGlzkDto();
                        CardGlzkDTO.setCardNumber(number);
                        CardGlzkDTO.setBs1(clyz1);
                        CardGlzkDTO.setBs2(clyz2);
                        CardGlzkDTO.setBs3(clyz3);
                        CardGlzkDTO.setBs4(clyz4);
                        CardGlzkDTO.setBs5(clyz5);
                        CardGlzkDTO.setBs6(clyz6);
                        String dyzt = substring.substring(40, 42);
                        // The two-digit code must map to a ChargeState. A null result makes the
                        // method throw, so the whole frame is reported through onError and
                        // onCardZdxx is never called.
                        ChargeState bdz = ChargeState.fromCode(Integer.valueOf(DataConverter.hexToDecimal(dyzt)));
                        if (bdz == null) {
                            throw new Exception("读取电源状态参数失败，电源状态参数断：" + dyzt + ",完整数据段：" + substring);
                        }
                        // These two flags are true only when the byte equals exactly 1. Any other
                        // value, such as 2, gives false.
                        Boolean dmqzt = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(42, 44))) == 1;
                        Boolean bxxzt = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(44, 46))) == 1;
                        // The constructor takes glqb2Tx2 before glqb2Tx1. Keep this argument order
                        // when editing, because both values are Booleans and the compiler cannot
                        // catch a swap.
                        CardZdxxDto zdxxDTO = new CardZdxxDto(number, tx1, tx2, tx3, tx4, tx5, tx6, tx7, glqb1Tx1, glqb1Tx2, glqb1Tx3, glqb2Tx2, glqb2Tx1, glqb1Tx4
                                , CardGlzkDTO, bdz, dmqzt, bxxzt);
                        listener.onCardZdxx(zdxxDTO);
                        // Returning here stops the generic tag checks below from also firing for
                        // this frame.
                        return;
                    } else if (type == 25) {
                        // Type 25 puts two extra values, jyje (one byte) and dhbb (two bytes), and
                        // the charge-state code before the flag bytes. Every later field therefore
                        // sits 8 characters further on than in type 23, for example Bs1 at 36
                        // instead of 28.
                        String number = DataConverter.hexToDecimal(substring.substring(14, 20));
                        Integer jyje = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(20, 22)));
                        String dhbb = DataConverter.hexToDecimal(substring.substring(22, 26));
                        String dyzt = substring.substring(26, 28);
                        ChargeState bdz = ChargeState.fromCode(Integer.valueOf(DataConverter.hexToDecimal(dyzt)));
                        if (bdz == null) {
                            throw new Exception("读取电源状态参数失败，电源状态参数断：" + dyzt + ",完整数据段：" + substring);
                        }
                        String bsbq = DataConverter.hexToBitString(substring.substring(28, 30));
                        Boolean tx1 = Integer.valueOf(bsbq.substring(7, 8)) == 0;
                        Boolean tx2 = Integer.valueOf(bsbq.substring(6, 7)) == 0;
                        Boolean tx3 = Integer.valueOf(bsbq.substring(5, 6)) == 0;
                        Boolean tx4 = Integer.valueOf(bsbq.substring(4, 5)) == 0;
                        Integer tx5 = Integer.valueOf(bsbq.substring(3, 4));
                        Boolean tx6 = Integer.valueOf(bsbq.substring(2, 3)) == 0;
                        Boolean tx7 = Integer.valueOf(bsbq.substring(1, 2)) == 0;
                        String glqb1 = DataConverter.hexToBitString(substring.substring(30, 32));
                        Boolean glqb1Tx1 = Integer.valueOf(glqb1.substring(7, 8)) == 0;
                        Boolean glqb1Tx2 = Integer.valueOf(glqb1.substring(6, 7)) == 0;
                        Boolean glqb1Tx3 = Integer.valueOf(glqb1.substring(5, 6)) == 0;
                        Integer glqb1Tx4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(32, 34)));

                        String glqb2 = DataConverter.hexToBitString(substring.substring(34, 36));
                        Boolean glqb2Tx1 = Integer.valueOf(glqb2.substring(7, 8)) != 0;
                        Boolean glqb2Tx2 = Integer.valueOf(glqb2.substring(6, 7)) == 0;

                        Integer clyz1 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(36, 38)));
                        Integer clyz2 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(38, 40)));
                        Integer clyz3 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(40, 42)));
                        Integer clyz4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(42, 44)));
                        Integer clyz5 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(44, 46)));
                        Integer clyz6 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(46, 48)));
                        CardGlzkDto CardGlzkDTO = new CardGlzkDto();
                        CardGlzkDTO.setCardNumber(number);
                        CardGlzkDTO.setBs1(clyz1);
                        CardGlzkDTO.setBs2(clyz2);
                        CardGlzkDTO.setBs3(clyz3);
                        CardGlzkDTO.setBs4(clyz4);
                        CardGlzkDTO.setBs5(clyz5);
                        CardGlzkDTO.setBs6(clyz6);
                        // This uses the same DTO as type 26. The last two slots hold jyje and dhbb
                        // here, but sgbj and recChargeCount there.
                        CardZdxxDto2 zdxxDTO2 = new CardZdxxDto2(number, tx1, tx2, tx3, tx4, tx5, tx6, tx7, glqb1Tx1, glqb1Tx2, glqb1Tx3, glqb2Tx2, glqb2Tx1, glqb1Tx4
                                , CardGlzkDTO, bdz, jyje, dhbb);
                        listener.onCardZdxx2(zdxxDTO2);
                        return;
                    } else if (type == 26) {
                        // Type 26 shares type 23's offsets up to character 40. After that come a
                        // two-byte value at 40 to 44, an unread byte at 44 to 46, and a two-byte
                        // count at 46 to 50.
                        String number = DataConverter.hexToDecimal(substring.substring(14, 20));
                        String bsbq = DataConverter.hexToBitString(substring.substring(20, 22));
                        Boolean tx1 = Integer.valueOf(bsbq.substring(7, 8)) == 0;
                        Boolean tx2 = Integer.valueOf(bsbq.substring(6, 7)) == 0;
                        Boolean tx3 = Integer.valueOf(bsbq.substring(5, 6)) == 0;
                        Boolean tx4 = Integer.valueOf(bsbq.substring(4, 5)) == 0;
                        Integer tx5 = Integer.valueOf(bsbq.substring(3, 4));
                        Boolean tx6 = Integer.valueOf(bsbq.substring(2, 3)) == 0;
                        Boolean tx7 = Integer.valueOf(bsbq.substring(1, 2)) == 0;
                        String glqb1 = DataConverter.hexToBitString(substring.substring(22, 24));
                        Boolean glqb1Tx1 = Integer.valueOf(glqb1.substring(7, 8)) == 0;
                        Boolean glqb1Tx2 = Integer.valueOf(glqb1.substring(6, 7)) == 0;
                        Boolean glqb1Tx3 = Integer.valueOf(glqb1.substring(5, 6)) == 0;
                        Integer glqb1Tx4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(24, 26)));

                        String glqb2 = DataConverter.hexToBitString(substring.substring(26, 28));
                        Boolean glqb2Tx1 = Integer.valueOf(glqb2.substring(7, 8)) != 0;
                        Boolean glqb2Tx2 = Integer.valueOf(glqb2.substring(6, 7)) == 0;
                        Integer clyz1 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(28, 30)));
                        Integer clyz2 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(30, 32)));
                        Integer clyz3 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(32, 34)));
                        Integer clyz4 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(34, 36)));
                        Integer clyz5 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(36, 38)));
                        Integer clyz6 = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(38, 40)));
                        CardGlzkDto CardGlzkDTO = new CardGlzkDto();
                        CardGlzkDTO.setCardNumber(number);
                        CardGlzkDTO.setBs1(clyz1);
                        CardGlzkDTO.setBs2(clyz2);
                        CardGlzkDTO.setBs3(clyz3);
                        CardGlzkDTO.setBs4(clyz4);
                        CardGlzkDTO.setBs5(clyz5);
                        CardGlzkDTO.setBs6(clyz6);
                        Integer sgbj = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(40, 44)));
                        String recChargeCount = DataConverter.hexToDecimal(substring.substring(46, 50));
                        // The frame carries no charge-state code in this layout, so code 1 is
                        // always used, and the null check only guards against that code being
                        // unmapped.
                        ChargeState bdz = ChargeState.fromCode(Integer.valueOf(1));
                        if (bdz == null) {
                            throw new Exception("读取电源状态参数失败，电源状态参数断：" + ",完整数据段：" + substring);
                        }
                        CardZdxxDto2 zdxxDTO2 = new CardZdxxDto2(number, tx1, tx2, tx3, tx4, tx5, tx6, tx7, glqb1Tx1, glqb1Tx2, glqb1Tx3, glqb2Tx2, glqb2Tx1, glqb1Tx4
                                , CardGlzkDTO, bdz, sgbj, recChargeCount);
                        listener.onCardZdxx2(zdxxDTO2);
                        return;
                    }
                }
                // other types fall through to the checks below
                if (string.indexOf("2454585858") != -1) {
                    // Reached for type values other than 23, 25 and 26, or when the "245A445858"
                    // tag is absent.
                    String substring = string.substring(string.indexOf("2454585858"));
                    CardMessageDto messageDTO = FrameBuilder.parseMessage(substring);
                    listener.onCardMessage(messageDTO);
                } else if (string.indexOf("2444575858") != -1) {
                    String substring = string.substring(string.indexOf("2444575858"));
                    CardLocationDto locationDTO = FrameBuilder.parseLocation(substring);
                    listener.onCardLocation(locationDTO);
                } else {
                    // This check and the next one both run for the same tag, and neither one ends
                    // the chain below. A frame with this tag can therefore produce
                    // onFrame24444C5858Value, then onFrame24444C5858Values, and then
                    // onFrame24444C5858Flag further down if no earlier tag in that chain matches.
                    if (string.indexOf("24444C5858") != -1) {
                        String substring = string.substring(string.indexOf("24444C5858")).substring(20, 22);
                        listener.onFrame24444C5858Value(DataConverter.hexToDecimal(substring));
                    }
                    if (string.indexOf("24444C5858") != -1) {
                        String substring = string.substring(string.indexOf("24444C5858"));
                        Integer value = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(20, 22)));
                        Integer type = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(22, 24)));
                        listener.onFrame24444C5858Values(type, value);
                    }
                    if (string.indexOf("2442545858") != -1) {
                        // Success means the byte at offsets 22 to 24 is zero. Any nonzero status
                        // reports false.
                        boolean isSuccess = Integer.valueOf(DataConverter.hexToDecimal(string.substring(string.indexOf("2442545858")).substring(22, 24))) == 0;
                        listener.onFrame2442545858(isSuccess);
                    } else if (string.indexOf("2449445858") != -1) {
                        // Five bytes (ten hex digits) starting at offset 20 are converted to one
                        // decimal string.
                        String icNumber = string.substring(string.indexOf("2449445858")).substring(20, 30);
                        String s1 = DataConverter.hexToDecimal(icNumber);
                        listener.onFrame2449445858(s1);
                    } else if (string.indexOf("24484D5858") != -1) {
                        String substring = string.substring(string.indexOf("24484D5858"));
                        String s1 = substring.substring(20, 26);
                        String s2 = substring.substring(26, 30);
                        String authPassword = DataConverter.hexToDecimal(s1);
                        String icPassword = DataConverter.hexToDecimal(s2);
                        listener.onFrame24484D5858(authPassword, icPassword);
                    } else if (string.indexOf("2443535858") != -1) {
                        String substring = string.substring(string.indexOf("2443535858"));
                        String s1 = substring.substring(20, 26);
                        String s2 = substring.substring(26, 30);
                        String authPassword = DataConverter.hexToDecimal(s1);
                        String icPassword = DataConverter.hexToDecimal(s2);
                        listener.onFrame24484D5858(authPassword, icPassword);
                    } else if (string.indexOf("24575A4353") != -1) {
                        String substring = string.substring(string.indexOf("24575A4353"));
                        String s1 = substring.substring(20, 26);
                        String s2 = substring.substring(26, 30);
                        String s3 = DataConverter.hexToDecimal(s1);
                        String s4 = DataConverter.hexToDecimal(s2);
                        listener.onFrame24575A4353(s3, s4);
                    } else if (string.indexOf("2451445858") != -1) {
                        // The status byte here is at offsets 20 to 22, one byte earlier than in
                        // the similar check above. Zero reports success.
                        boolean isSuccess = Integer.valueOf(DataConverter.hexToDecimal(string.substring(string.indexOf("2451445858")).substring(20, 22))) == 0;
                        listener.onFrame2451445858(isSuccess);
                    } else if (string.indexOf("245A585A54") != -1) {
                        // Only the presence of the tag is reported. No field is read.
                        listener.onFrame245A585A54(true);
                    } else if (string.indexOf("2456455258") != -1) {
                        String substring = string.substring(string.indexOf("2456455258"));
                        // The two bytes at 10 to 14 give a byte count, and (count - 1) * 2 is used
                        // as the end index. If the count is 20, the text runs from 20 to 38, nine
                        // bytes, and the final byte counted is left out. A count too small for
                        // that range makes substring throw.
                        String s = DataConverter.hexToText(substring.substring(20, (Integer.valueOf(DataConverter.hexToDecimal(substring.substring(10, 14))) - 1) * 2));
                        listener.onFrame2456455258(s);
                    } else if (string.indexOf("24464B5858") != -1) {
                        String substring = string.substring(string.indexOf("24464B5858"));
                        // The count stays as hex here and is converted only when the end index is
                        // computed. The text starts at 22 because the byte at 20 to 22 holds the
                        // state.
                        String count = substring.substring(10, 14);
                        Integer state = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(20, 22)));
                        String text = DataConverter.hexToText(substring.substring(22, (Integer.valueOf(DataConverter.hexToDecimal(count)) - 1) * 2));
                        // The numeric state is mapped directly to a SendResult, with no null
                        // check, before it is stored in the DTO together with the decoded text.
                        SendResult descType = SendResult.fromCode(state);
                        CardFkxxDto descDTO = new CardFkxxDto();
                        descDTO.setDescrition(text);
                        descDTO.setFkxxType(descType);
                        listener.onCardFkxx(descDTO);
                    } else if (string.indexOf("2443575858") != -1) {
                        String substring = string.substring(string.indexOf("2443575858"));
                        // Unlike the text branches above, the content is passed on as raw hex
                        // digits without decoding.
                        String contentStr = substring.substring(20, (Integer.valueOf(DataConverter.hexToDecimal(substring.substring(10, 14))) - 1) * 2);
                        listener.onFrame2443575858(contentStr);
                    } else if (string.indexOf("244C5A5858") != -1) {
                        // Four bytes at offsets 20 to 28 are converted to one decimal string.
                        String substring = string.substring(string.indexOf("244C5A5858")).substring(20, 28);
                        String s1 = DataConverter.hexToDecimal(substring);
                        listener.onFrame244C5A5858(s1);
                    } else if (string.indexOf("24444C5858") != -1) {
                        String substring = string.substring(string.indexOf("24444C5858"));
                        String s1 = DataConverter.hexToBitString(substring.substring(20, 22));
                        boolean autoEnable = Integer.valueOf(s1.substring(7, 8)) == 0;
                        Integer frequency = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(22, 24)));
                        listener.onFrame24444C5858Flag(autoEnable, frequency);
                    } else if (string.indexOf("244A535858") != -1) {
                        String substring = string.substring(string.indexOf("244A535858"));
                        String sosType;
                        String rdssStatus;
                        // Code 1 and code 2 each get their own label. Every other value, including
                        // 0, falls to the third label.
                        switch (Integer.valueOf(DataConverter.hexToDecimal(substring.substring(20, 22)))) {
                            case 1:
                                sosType = "SOS定位";
                                break;
                            case 2:
                                sosType = "SOS上报";
                                break;
                            default:
                                sosType = "SOS休眠";
                        }
                        Integer z = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(22, 26)));
                        Integer machineType = Integer.valueOf(DataConverter.hexToDecimal(substring.substring(26, 28)));
                        // Codes 0 and 1 map to labels. Any other code passes null to onSosStatus,
                        // so listeners must handle a null rdssStatus.
                        switch (Integer.valueOf(DataConverter.hexToDecimal(substring.substring(28, 30)))) {
                            case 0:
                                rdssStatus = "RDSS已经关闭";
                                break;
                            case 1:
                                rdssStatus = "RDSS正在运行";
                                break;
                            default:
                                rdssStatus = null;
                                break;
                        }
                        listener.onSosStatus(sosType, z, machineType, rdssStatus);
                    } else if (string.indexOf("2458485858") != -1) {
                        String substring = string.substring(string.indexOf("2458485858"));
                        // Four bytes at offsets 20 to 28 are converted to a decimal string, with
                        // the same slice as the "244C5A5858" branch.
                        String s1 = DataConverter.hexToDecimal(substring.substring(20, 28));
                        listener.onFrame2458485858(s1);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the method ends here, including index errors on short frames,
            // number-format errors and the charge-state exceptions. The error is logged, and the
            // listener gets the raw frame through onError.
            DebugLog.logErrorMessage("接收到错误协议:" + string);
            DebugLog.logErrorMessage(e.toString());
            listener.onError("收到错误的协议", string);
        }
    }

    /**
     * This empty hook does nothing unless a subclass overrides it.
     */
    public void onReset() {
    }

    /**
     * Two calls are made in this order: the UUID itself first, then a log line that includes it.
     */
    public void onUuidReceived(String uuid) {
        this.listener.onUuid(uuid);
        this.listener.onLogMessage("特征UUID:" + uuid);
    }

    /**
     * This only forwards to the listener and keeps no state.
     */
    public void notifyDone() {
        listener.onDone();
    }

    /**
     * This uses the same onError callback as the parse-failure path, so listeners receive device
     * status and protocol errors through one method.
     */
    public void notifyStatus(String status, String message) {
        listener.onError(status, message);
    }

    /**
     * The encoder returns the frame as a hex string. It is converted to bytes and written before
     * the return, so the caller gets back the exact hex that was sent. If writeBytes throws,
     * nothing is returned.
     */
    public String buildCommand(String cardNumberA, String cardNumberB, String type, String content) {
        String frame = commandEncoder.sendCardFrame(cardNumberA, cardNumberB, type, content);
        writeBytes(DataConverter.hexToBytes(frame));
        return frame;
    }

    /**
     * The coordinates, speed and direction are handed to the encoder unchanged. The
     * write-then-return order is the same as in buildCommand.
     */
    public String buildLocationCommand(String cardNumberA, String cardNumberB, String type, double x, double y, double z, float speed, float direction) {
        String frame = commandEncoder.sendLocationFrame(cardNumberA, cardNumberB, type, x, y, z, speed, direction);
        writeBytes(DataConverter.hexToBytes(frame));
        return frame;
    }

    /**
     * This combines text content with a position in one frame. Encoding, writing and the returned
     * hex follow the same path as the other build methods.
     */
    public String buildLocationTextCommand(String cardNumberA, String cardNumberB, String type, String content, double x, double y, double z, float speed, float direction) {
        String frame = commandEncoder.sendLocationFrameWithText(cardNumberA, cardNumberB, type, content, x, y, z, speed, direction);
        writeBytes(DataConverter.hexToBytes(frame));
        return frame;
    }

    /**
     * Subclasses send the encoded frame bytes over their transport. All three build methods funnel
     * through this method.
     */
    protected abstract void writeBytes(byte[] data);

    /**
     * This is a second abstract write that takes an explicit length. No method here calls it, but
     * every subclass must still implement it.
     */
    protected abstract void writeBytesWithLength(byte[] data, int length);

}
