/*
 * Assembles hex-string command frames for the card. Each builder joins a length field from
 * DataConverter.padLeftHex, optional fixed zero filler and padded payload fields, and finally runs
 * DataConverter.appendXorChecksum over the whole string. The message builders first pass the text
 * through TimeXorScrambler. The empty*Payload methods return either an empty string or a checksum
 * over an empty body. The shortcut methods at the end only forward fixed arguments to the
 * builders. One shared instance comes from getInstance.
 */
package com.valledex.command;

import android.util.Log;

import com.valledex.dto.CardMessageDto;
import com.valledex.util.DataConverter;
import com.valledex.util.TimeXorScrambler;

/**
 * Builds the command frames sent to the card.
 */
public class CommandFrames {

	private static CommandFrames instance;

	/**
	 * Creates the instance on the first call and returns the same object afterwards; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static CommandFrames getInstance() {
		if (null == instance) {
			instance = new CommandFrames();
		}
		return instance;
	}

	private CommandFrames() {
		super();
	}

	public String emptyStatusPayload() {
		String content = "";
		return content;
	}

	public String emptyAckPayload() {
		String content = "";
		return content;
	}

	public String emptyQueryPayload() {
		// Unlike the plain empty payloads, this runs the checksum over an empty body, so the
		// result is whatever appendXorChecksum yields for no content.
		return DataConverter.appendXorChecksum("");
	}

	public String emptyResetPayload() {
		return DataConverter.appendXorChecksum("");
	}

	/**
	 * When i is empty, the frame carries po as hex text with a length derived from it. Otherwise
	 * only a fixed length field of 13 is checksummed and po is ignored.
	 */
	public String buildLoginFrame(String i, String po) {
		String content = "";
		if (i.equals("")) {
			String to = DataConverter.textToHex(po);
			// This is the byte count of the hex text plus a fixed overhead. For po encoding to 8
			// hex characters, 8 / 2 + 6 = 10, and pl below becomes 16.
			int tos = to.getBytes().length / 2 + 6;
			int pl = (tos + 6);
			content = (DataConverter.padLeftHex(String.valueOf(pl), 2));
			content += "00000000";
			content += to;
			content = DataConverter.appendXorChecksum(content);
		} else {
			content = (DataConverter.padLeftHex(String.valueOf(10 + 3), 2));
			content = content + "";
			content = DataConverter.appendXorChecksum(content);
		}
		return content;
	}

	public String emptyConfigPayload() {
		String content = "";
		return content;
	}

	public String buildSetFrame(String i, String time) {
		String content = "";
		if (i.equals("")) {
			int pl = 9 + 3;
			content = (DataConverter.padLeftHex(String.valueOf(pl), 2));
			content += "00000000";
			content = DataConverter.appendXorChecksum(content);
		} else {
			// time is padded to width 5, but the length is fixed at 17 (9 + 3 + 5), so the length
			// field never depends on the time value.
			time = DataConverter.padLeftHex(time, 5);
			int pl = 9 + 3 + 5;
			content = (DataConverter.padLeftHex(String.valueOf(pl), 2));
			content += "";
			content += time;
			content = DataConverter.appendXorChecksum(content);
		}
		return content;
	}

	public String buildHeartbeatFrame() {
		// Produces exactly the same frame as buildPingFrame: a length field of 12, eight zero
		// characters, then the checksum.
		String content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
		content += "00000000";
		return DataConverter.appendXorChecksum(content);
	}

	public String buildPingFrame() {
		String content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
		content += "00000000";
		return DataConverter.appendXorChecksum(content);
	}

	public String buildControlFrame(String to, String or) {
		String content;
		// The length is fixed at 17 whatever to and or hold. They are padded to widths 3 and 2 and
		// appended in that order.
		int pl = 9 + 3 + 5;
		content = (DataConverter.padLeftHex(String.valueOf(pl), 2));
		content += "";
		content += (DataConverter.padLeftHex(to, 3));
		content += (DataConverter.padLeftHex(or, 2));
		content = DataConverter.appendXorChecksum(content);
		return content;
	}

	public String buildStatusFrame(String i, String to, String or) {
		String content;
		// With i empty this returns the same frame as buildHeartbeatFrame; otherwise it builds the
		// same layout as buildControlFrame.
		if (i.equals("")) {
			content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
			content += "00000000";
			content = DataConverter.appendXorChecksum(content);
		} else {
			int pl = 9 + 3 + 5;
			content = (DataConverter.padLeftHex(String.valueOf(pl), 2));
			content += "";
			content += (DataConverter.padLeftHex(to, 3));
			content += (DataConverter.padLeftHex(or, 2));
			content = DataConverter.appendXorChecksum(content);
		}
		return content;
	}

	public String buildAckFrame(String i) {
		String content;
		// Every branch uses a length field of 12; only the first adds eight zero characters before
		// the checksum.
		if (i.equals("")) {
			content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
			content += "00000000";
			content = DataConverter.appendXorChecksum(content);
		} else if (i.equals("")) {
			content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
			content += "";
			content = DataConverter.appendXorChecksum(content);
		} else {
			content = (DataConverter.padLeftHex(String.valueOf(9 + 3), 2));
			content += "";
			content = DataConverter.appendXorChecksum(content);
		}
		return content;
	}

	public String emptyTimePayload() {
		String content = "";
		return content;
	}

	public String emptyIdPayload() {
		String content = "";
		return content;
	}

	public String emptyDataPayload() {
		String content = "";
		return content;
	}

	public String emptyHeaderPayload() {
		String content = "";
		return content;
	}

	public String emptyTrailerPayload() {
		String content = "";
		return content;
	}

	public String buildInfoMessage(CardMessageDto msg) throws Exception {
		return FrameBuilder.buildInfoMessage(msg);
	}

	public String emptyStatePayload() throws Exception {
		String content = "";
		return content;
	}

	public String buildTextMessage(String text) {
		// Scrambles the text with the time-based XOR, then prefixes a fixed length field of 24 (10
		// + 14) and checksums the result. The scrambled text and the length are written to the
		// Android log with an empty tag.
		String tr = TimeXorScrambler.scrambleWithTime(text);
		Log.i("", tr);
		String msgLen = DataConverter.padLeftHex(String.valueOf((10 + 14)), 2);
		Log.i("", msgLen);
		tr = (msgLen)+ (tr);
		tr = DataConverter.appendXorChecksum(tr);
		return tr;
	}

	public String buildBinaryMessage(String text) {
		String tr;
		tr = TimeXorScrambler.scrambleWithTime(text);
		// Same order as buildTextMessage, but with a fixed length of 23, six zero characters
		// between the length and the scrambled text, and no logging.
		tr = (DataConverter.padLeftHex(String.valueOf((10 + 13)), 2)) + ("000000") + (tr);
		return DataConverter.appendXorChecksum(tr);
	}

	// Shortcuts that pass fixed arguments to the builders above.
	public String getStatusPayload() {
		return emptyStatusPayload();
	}

	public String getAckPayload() {
		return emptyAckPayload();
	}

	public String getQueryPayload() {
		return emptyQueryPayload();
	}

	public String buildLoginFrameFor(String po) {
		return buildLoginFrame("", po);
	}

	public String buildLoginFrameDefault() {
		return buildLoginFrame("", null);
	}

	public String buildSetFrameFor(String time) {
		return buildSetFrame("", time);
	}

	public String buildSetFrameDefault() {
		return buildSetFrame("", null);
	}

	public String getControlPayload() {
		return buildPingFrame();
	}

	public String buildControlFrameFor(String to, String or) {
		return buildControlFrame(to, or);
	}

	public String buildStatusFrameDefault() {
		return buildStatusFrame("", "", "");
	}

	public String buildStatusFrameFor(String to, String or) {
		return buildStatusFrame("", to, or);
	}

	public String buildAckFrameDefault() {
		return buildAckFrame("");
	}

	/**
	 * Returns the same frame as buildAckFrameDefault and buildPingFrameDefault, since all three
	 * call buildAckFrame with an empty argument.
	 */
	public String buildResetFrameDefault() {
		return buildAckFrame("");
	}

	public String buildPingFrameDefault() {
		return buildAckFrame("");
	}

	public String getConfigPayload() {
		return emptyConfigPayload();
	}

	/**
	 * Returns the id payload, not emptyStatePayload.
	 */
	public String getStatePayload() {
		return emptyIdPayload();
	}

	public String getTimePayload() {
		return emptyTimePayload();
	}

}
