/*
 * Builds outgoing hex sentences for the card and parses incoming ones into DTOs. The three
 * SentenceBuilder methods, which FrameSender calls, share one layout. A content block of card
 * type, type code, serial number and payload is preceded by a total length, a width-3 field built
 * from "0", PREFIX_46, the own card number, the content size in bits and "00", with the checksum
 * appended last. The static parsers cut fixed character ranges out of a received string and
 * convert them with DataConverter. They therefore need a sentence long enough for every range they
 * read.
 */
package com.valledex.command;

import android.util.Log;

import com.valledex.dto.CardFkxxDto;
import com.valledex.dto.CardGlzkDto;
import com.valledex.dto.CardInfoDto;
import com.valledex.dto.CardLocationDto;
import com.valledex.dto.CardMessageDto;
import com.valledex.status.CardLevel;
import com.valledex.status.SendResult;
import com.valledex.util.DataConverter;
import com.valledex.util.GeoTimeUtils;
import com.valledex.util.SafeParser;
import com.valledex.util.ZeroPadder;

import java.util.Calendar;

public class FrameBuilder implements SentenceBuilder {

	protected static final String PREFIX_46 = "46";
	protected static final String PREFIX_44 = "44";
	private static final String LOCATION_HEAD = "";
	private static final String SEPARATOR = "";
	private static final String NEGATIVE_SIGN = "";
	private static final String MESSAGE_HEAD = "";
	private static FrameBuilder instance;

	/**
	 * Created on the first call and reused afterwards. No constructor is declared, so new
	 * FrameBuilder() can still create further instances.
	 */
	public static FrameBuilder getInstance() {
		if (null == instance) {
			instance = new FrameBuilder();
		}
		return instance;
	}

	@Override
	public String buildSentenceType11(String myCardNo, String cardType, String serialNum, String text) {
		String sb = null;
		String content = DataConverter.padLeftHex(cardType, 1) + "11" + DataConverter.padLeftHex(serialNum, 5)
				+ (DataConverter.textToHex(text));
		// Halving the hex length gives the byte count. For a 20-character content, contentLen is
		// 10, the length field is 28 (10 + 9 + 9) and the bit count is 80.
		int contentLen = content.length() / 2;
		sb = (DataConverter.padLeftHex(String.valueOf((contentLen + 9 + 9)), 2))
				+ (DataConverter.padLeftHex("0" + "", 3)) + (PREFIX_46) + (DataConverter.padLeftHex(myCardNo, 3))
				+ (DataConverter.padLeftHex(String.valueOf(contentLen * 8), 2)) + ("00") + content;
		return DataConverter.appendXorChecksum(sb);

	}

	@Override
	public String buildSentenceType14(String myCardNo, String cardType, String serialNum, double latitude,
			double longitude, double height, float speed, float direction) {
		String sb = null;
		// The location fields arrive already encoded from GeoTimeUtils and take the place the text
		// has in type 11.
		String dataPacket = GeoTimeUtils.buildLocationPacket(latitude, longitude, height, speed, direction);
		String content = DataConverter.padLeftHex(cardType, 1) + "14" + DataConverter.padLeftHex(serialNum, 5)
				+ (dataPacket);
		int contentLen = content.length() / 2;
		sb = (DataConverter.padLeftHex(String.valueOf((contentLen + 9 + 9)), 2))
				+ (DataConverter.padLeftHex("0" + "", 3)) + (PREFIX_46) + (DataConverter.padLeftHex(myCardNo, 3))
				+ (DataConverter.padLeftHex(String.valueOf(contentLen * 8), 2)) + ("00")
				+ content;
		return DataConverter.appendXorChecksum(sb);
	}
	
	@Override
	public String buildSentenceType14Ext(String myCardNo, String cardType, String serialNum, String userData, double latitude,
			double longitude, double height, float speed, float direction) {
		String sb = null;
		String dataPacket = GeoTimeUtils.buildLocationPacket(latitude, longitude, height, speed, direction);
		String content = DataConverter.padLeftHex(cardType, 1) + "14" + DataConverter.padLeftHex(serialNum, 5)
				+ (userData)+(dataPacket);
		int contentLen = content.length() / 2;
		sb = (DataConverter.padLeftHex(String.valueOf((contentLen + 9 + 9)), 2))
				+ (DataConverter.padLeftHex("0" + "", 3)) + (PREFIX_46) + (DataConverter.padLeftHex(myCardNo, 3))
				+ (DataConverter.padLeftHex(String.valueOf(contentLen * 8), 2)) + ("00")
				+ content;
		return DataConverter.appendXorChecksum(sb);
	}

	public static CardMessageDto parseMessage(String sectence) throws Exception {
		// Reads the first ten characters as the head and characters 14 to 20 as a card number, and
		// returns null for any other head. That number becomes the recipient in parseMessageData,
		// which reads the sender from 22 to 28.
		String sentenceType = sectence.substring(0, 10);
		String fromCardNo = DataConverter.hexToDecimal(sectence.substring(14, 20));

		if (sentenceType.equals(MESSAGE_HEAD)) {
			return parseMessageData(sectence, fromCardNo);
		}

		return null;
	}

	public static CardLocationDto parseLocation(String sectence) throws Exception {
		// Same head check as parseMessage, against LOCATION_HEAD.
		String head = sectence.substring(0, 10);
		String fromCardNo = DataConverter.hexToDecimal(sectence.substring(14, 20));

		if (head.equals(LOCATION_HEAD)) {
			return parseLocationData(sectence, fromCardNo);
		}

		return null;
	}

	public static String buildInfoMessage(CardMessageDto msg) throws Exception {
		// The content is hex, so half its length is the byte count. For 12 content characters,
		// word2Len is 6, the length field is 24 and the bit field is 48. Sender and recipient both
		// come from msg.
		int word2Len = msg.getContent().length() / 2;
		String message = (DataConverter.padLeftHex(String.valueOf((word2Len + 9 + 9)), 2))
				+ (DataConverter.padLeftHex(msg.getFromCardNumber(), 3)) + (PREFIX_46)
				+ (DataConverter.padLeftHex(msg.getToCardNumber(), 3))
				+ (DataConverter.padLeftHex(String.valueOf(word2Len * 8), 2)) + ("00") + msg.getContent();
		message = DataConverter.appendXorChecksum(message);
		Log.i("InfoMessage", message);
		return message;
	}

	@SuppressWarnings("unused")
	private static CardLocationDto parseLocationData(String sentence, String fromCardNo) throws Exception {
		String svr = sentence.substring(28, 36);
		String jd = sentence.substring(36, 44);
		String wd = sentence.substring(44, 52);
		String qz_hb = sentence.substring(52, 54);
		String qz_z = sentence.substring(54, 56);
		String dz_hb = sentence.substring(56, 58);
		String dz_z = sentence.substring(58, 60);

		// Characters 36 to 44 feed the longitude and 44 to 52 the latitude. The pairs at 52 to 56
		// and 56 to 60 are a sign byte and a value byte, where a sign of 01 makes the value
		// negative.
		String j = DataConverter.bcdToDegrees(jd);
		String w = DataConverter.bcdToDegrees(wd);
		String height;
		String direction;

		if (qz_hb.equals("01")) {
			height = "-" + DataConverter.hexToDecimal(qz_z);
		} else {
			height = DataConverter.hexToDecimal(qz_z);
		}

		if (dz_hb.equals("01")) {
			direction = "-" + DataConverter.hexToDecimal(dz_z);
		} else {
			direction = DataConverter.hexToDecimal(dz_z);
		}

		height = String.valueOf(Integer.parseInt(height) + Integer.parseInt(direction));

		String sp = "0000".substring(0, 4);
		sp = DataConverter.hexToDecimal(sp);
		String nx = "0000".substring(0, 4);
		nx = DataConverter.hexToDecimal(nx);

		CardLocationDto location = new CardLocationDto();
		location.setAltitude(Double.valueOf(height));
		location.setCreatedTime(Calendar.getInstance());
		location.setFromCardNumber(fromCardNo);
		double dh = Double.valueOf(w);
		location.setLatitude(dh);
		dh = Double.valueOf(j);
		location.setLongitude(dh);
		location.setSpeed(Double.valueOf(sp));
		location.setDirection(Double.valueOf(nx));
		// The DTO is returned only when isShortLength accepts the sender number. Otherwise the
		// exception carries the number and the whole sentence.
		if (DataConverter.isShortLength(location.getFromCardNumber())) {
			return location;
		} else {
			throw new Exception("遇到错误的北斗卡号：" + location.getFromCardNumber() + SEPARATOR + sentence);
		}
	}

	public static String encodeLocation(String lat, String lon, String height, String cardNumber) {
		// Any height above zero takes SEPARATOR as its sign. Zero and negative heights take
		// NEGATIVE_SIGN and are made positive, so "-25" becomes 25 and binary 11001 before
		// ZeroPadder is given width 14.
		int nt = SafeParser.valueOfIntOrZero(height);
		String sign = null;
		if (nt > 0) {
			sign = SEPARATOR;
		} else {
			sign = NEGATIVE_SIGN;
			nt = -nt;
		}

		String binaryHeight = Integer.toBinaryString(nt);
		binaryHeight = ZeroPadder.padToLength(binaryHeight, 14);

		// Fields are appended in this order: head, card number at width 3, separator, current time
		// digits, latitude, longitude, signed height converted from binary to hex, four zero
		// characters, then the checksum.
		String tr = LOCATION_HEAD;
		tr += (DataConverter.padLeftHex(cardNumber, 3));
		tr += SEPARATOR;

		String dt = GeoTimeUtils.currentTimeDigits();
		tr += dt;

		tr += GeoTimeUtils.toCoordinateDigits(Double.valueOf(lat));

		tr += GeoTimeUtils.toCoordinateDigits(Double.valueOf(lon));

		tr += DataConverter.binaryStringToHex(sign + binaryHeight);

		tr += "0000";

		return DataConverter.appendXorChecksum(tr);
	}

	private static CardMessageDto parseMessageData(String sentence, String toCardNo) throws Exception {
		String fromCardNo = sentence.substring(22, 28);
		// Characters 32 to 36 hold the content size in bits; dividing by 8 and doubling gives hex
		// characters. So 80 bits reads characters 36 to 56, and the first two content characters
		// give the message id.
		String content = sentence.substring(36, 36 + ((Integer.valueOf(DataConverter.hexToDecimal(sentence.substring(32, 36)))) / 8 * 2));
		fromCardNo = DataConverter.hexToDecimal(fromCardNo);
		CardMessageDto msg = new CardMessageDto();
		msg.setContent(content);
		msg.setCreatedTime(Calendar.getInstance());
		msg.setFromCardNumber(fromCardNo);
		msg.setToCardNumber(toCardNo);
		String msgId = DataConverter.hexToDecimal(content.substring(0, 2));
		msg.setMsgId(Integer.valueOf(msgId));
		// Same card-number check as parseLocationData.
		if (DataConverter.isShortLength(msg.getFromCardNumber())) {
			return msg;
		} else {
			throw new Exception("遇到错误的北斗卡号：" + msg.getFromCardNumber() + SEPARATOR + sentence);
		}
	}

	/**
	 * 卡片信息命令解析
	 */
	public static CardInfoDto parseCardInfo(String laststring) throws Exception {
		// Reads the card number at 14 to 20 and a second number at 22 to 28, stored as the command
		// machine number. The send frequency is at 30 to 34, and the status byte at 34 to 36 is
		// mapped by CardLevel.fromCode to the card type.
		String cardNumber_str = laststring.substring(14, 20);
		String cardNumber = DataConverter.hexToDecimal(cardNumber_str);
		String msgNumber_str = laststring.substring(22, 28);
		String msgNumber = DataConverter.hexToDecimal(msgNumber_str);
		String msgFrequ_str = laststring.substring(30, 34);
		String msgFrequ = DataConverter.hexToDecimal(msgFrequ_str);
		String cardStatus_str = laststring.substring(34, 36);
		String cardStatus = DataConverter.hexToDecimal(cardStatus_str);
		CardInfoDto cardInfo = new CardInfoDto();
		cardInfo.setCardNumber(cardNumber);
		cardInfo.setCommandMachineNumber(msgNumber);
		cardInfo.setSendFreq(Integer.valueOf(msgFrequ));
		cardInfo.setCardType(CardLevel.fromCode(Integer.valueOf(cardStatus)));
		return cardInfo;
	}

	/**
	 * 卡管理状态命令解析
	 */
	public static CardGlzkDto parseCardGlzk(String laststring) throws Exception {
		// Six single-byte values follow the card number at 20 to 32, two characters each, and are
		// stored in order as bs1 to bs6.
		String cardNumber_str = laststring.substring(14, 20);
		String cardNumber = DataConverter.hexToDecimal(cardNumber_str);
		String bs1_str = laststring.substring(20, 22);
		int bs1 = Integer.valueOf(DataConverter.hexToDecimal(bs1_str));
		String bs2_str = laststring.substring(22, 24);
		int bs2 = Integer.valueOf(DataConverter.hexToDecimal(bs2_str));
		String bs3_str = laststring.substring(24, 26);
		int bs3 = Integer.valueOf(DataConverter.hexToDecimal(bs3_str));
		String bs4_str = laststring.substring(26, 28);
		int bs4 = Integer.valueOf(DataConverter.hexToDecimal(bs4_str));
		String bs5_str = laststring.substring(28, 30);
		int bs5 = Integer.valueOf(DataConverter.hexToDecimal(bs5_str));
		String bs6_str = laststring.substring(30, 32);
		int bs6 = Integer.valueOf(DataConverter.hexToDecimal(bs6_str));
		CardGlzkDto glzk = new CardGlzkDto();
		glzk.setCardNumber(cardNumber);
		glzk.setBs1(bs1);
		glzk.setBs2(bs2);
		glzk.setBs3(bs3);
		glzk.setBs4(bs4);
		glzk.setBs5(bs5);
		glzk.setBs6(bs6);
		return glzk;
	}

	/**
	 * 地面反馈信息解析
	 */
	public static CardFkxxDto parseCardFkxx(String laststring) throws Exception {
		String word2 = laststring.substring(10, 14);
		String word3_str = laststring.substring(20, 22);
		int word3 = Integer.valueOf(DataConverter.hexToDecimal(word3_str));
		// The length field at 10 to 14, less one and doubled, is the end index of the text. A
		// value of 20 reads characters 22 to 38; values below 12 put the end before 22 and
		// substring throws.
		int word2len = Integer.valueOf(DataConverter.hexToDecimal(word2)) - 1;
		String message = DataConverter.hexToText(laststring.substring(22, word2len * 2));

		// The byte at 20 to 22 is mapped through SendResult.fromCode to the feedback type.
		SendResult result = SendResult.fromCode(Integer.valueOf(word3));
		CardFkxxDto card = new CardFkxxDto();
		card.setDescrition(message);
		card.setFkxxType(result);
		return card;
	}
}
