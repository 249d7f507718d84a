/*
 * Static helpers for the parsers: byte-array to number conversion in either byte order, decoding
 * of zero-terminated names, stream skipping, file checks and elapsed-time formatting.
 */
package com.tencent.bugly.machparser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public class Util {
	public static final int INT_BYTES_NUMBER = 4;
	public static final int SHORT_BYTES_NUMBER = 2;
	public static final int LONG_BYTES_NUMBER = 8;
	/**
	 * Also the -1 result the converters return for null or oversized arrays.
	 */
	public static final int INT_FIX = -1;
	public static final int SHORT_FIX = 0xffff;
	public static final int BYTE_FIX = 0xff;
	public static final String CHARSET = "utf-8";
	public static final String SPLIT_LINE = "-----------------------------------------------------------------------------";

	/**
	 * Picks the largest unit the value strictly exceeds and truncates: 1,500,000,000 ns gives 1
	 * second, while exactly 1,000,000,000 ns is not above SEC and gives 1000 milliseconds.
	 */
	public static String getUsedTimeString(long ns) {
		String usedTimeString = "";
		long SEC = 1000000000;
		long MSEC = 1000000;
		long USEC = 1000;
		if (ns > SEC) {
			long sec = ns / SEC;
			usedTimeString = String.valueOf(sec) + "秒";
			return usedTimeString;
		}
		if (ns > MSEC) {
			long msec = ns / MSEC;
			usedTimeString = String.valueOf(msec) + "毫秒";
			return usedTimeString;
		}
		if (ns > USEC) {
			long usec = ns / USEC;
			usedTimeString = String.valueOf(usec) + "微秒";
			return usedTimeString;
		}
		usedTimeString = String.valueOf(ns) + "纳秒";
		return usedTimeString;
	}

	/**
	 * skip may move fewer bytes than asked, so it loops; when skip returns 0 a one-byte read
	 * checks for end of file, which returns false.
	 */
	public static boolean skipBufferedInputStream(
			BufferedInputStream bufferedInputStream, long len) {
		if (bufferedInputStream == null) {
			return false;
		}
		// A zero or negative len moves nothing and returns true.
		while (len > 0) {
			try {
				long skipLen = bufferedInputStream.skip(len);
				if (skipLen <= 0) {
					if (bufferedInputStream.read() == -1) {
						return false;
					}
					skipLen = 1;
				}
				len -= skipLen;
			} catch (IOException e) {
				System.err.println("[Util]移动文件指针出错：" + e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first zero byte, so a 16-byte name field holding __TEXT and ten zero bytes
	 * yields __TEXT; a field with no zero yields all of its bytes, each cast to one char.
	 */
	public static String byteArraytoString(byte[] by) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < by.length; i++) {
			if (by[i] != 0) {
				stringBuilder.append((char) by[i]);

			} else {
				break;
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Arrays of different length are unequal; otherwise the first differing byte returns false.
	 */
	public static boolean byteArrayCompare(byte[] by1, byte[] by2) {
		boolean isEqual = false;
		if (by1.length == by2.length) {
			try {
				for (int i = 0; i < by1.length; i++) {
					if (by1[i] == by2[i]) {
						continue;
					} else
						return isEqual;
				}
			} catch (Exception e) {
				System.err.println("[Util]compare错误，请检查！");
				e.printStackTrace();
			}
			isEqual = true;
		}
		return isEqual;
	}
	
	public static short byteArrayToShort(byte[] by, boolean isLittleEndian) {
		return isLittleEndian ? byteArrayToShortLE(by) : byteArrayToShortBE(by);
	}

	public static int byteArrayToInt(byte[] by, boolean isLittleEndian) {
		return isLittleEndian ? byteArrayToIntLE(by) : byteArrayToIntBE(by);
	}

	public static long byteArrayToLong(byte[] by, boolean isLittleEndian) {
		return isLittleEndian ? byteArrayToLongLE(by) : byteArrayToLongBE(by);
	}

	private static short byteArrayToShortLE(byte[] by) {
		if (by == null || by.length > SHORT_BYTES_NUMBER) {
			return INT_FIX;
		}
		return (short) byteArrayToIntLE(by);
	}

	/**
	 * Narrowing the long keeps the low 32 bits, so four 0xff bytes give -1.
	 */
	private static int byteArrayToIntLE(byte[] by) {
		if (by == null || by.length > INT_BYTES_NUMBER) {
			return INT_FIX;
		}
		return (int) byteArrayToLongLE(by);
	}

	/**
	 * Walks from the last byte to the first so byte 0 ends up lowest: {0x78,0x56,0x34,0x12} gives
	 * 0x12345678. An empty array gives 0; more than 8 bytes gives -1.
	 */
	private static long byteArrayToLongLE(byte[] by) {
		if (by == null || by.length > LONG_BYTES_NUMBER) {
			return INT_FIX;
		}
		long value = 0;
		try {
			for (int i = by.length - 1; i >= 0; i--) {
				value <<= 8;
				value |= (0xff & by[i]);
			}
		} catch (Exception e) {
			System.err.println("[Util]byte数组转整型出错：" + e.getMessage());
			value = INT_FIX;
		}
		return value;
	}

	private static short byteArrayToShortBE(byte[] by) {
		if (by == null || by.length > SHORT_BYTES_NUMBER) {
			return INT_FIX;
		}
		return (short) byteArrayToIntBE(by);
	}

	private static int byteArrayToIntBE(byte[] by) {
		if (by == null || by.length > INT_BYTES_NUMBER) {
			return INT_FIX;
		}
		return (int) byteArrayToLongBE(by);
	}

	/**
	 * Walks from the first byte so that byte ends up highest: {0x12,0x34,0x56,0x78} gives
	 * 0x12345678.
	 */
	private static long byteArrayToLongBE(byte[] by) {
		if (by == null || by.length > LONG_BYTES_NUMBER) {
			return INT_FIX;
		}
		long value = 0;
		try {
			for (int i = 0; i < by.length; i++) {
				value <<= 8;
				value |= (0xff & by[i]);
			}
		} catch (Exception e) {
			System.err.println("[Util]byte数组转整型出错：" + e.getMessage());

			value = INT_FIX;
		}
		return value;
	}

	/**
	 * Overloads without a byte-order flag read little-endian.
	 */
	public static short byteArrayToShort(byte[] by) {
		return byteArrayToShortLE(by);
	}

	public static int byteArrayToInt(byte[] by) {
		return byteArrayToIntLE(by);
	}

	public static long byteArrayToLong(byte[] by) {
		return byteArrayToLongLE(by);
	}

	/**
	 * Returns false for a null name, a missing file or one without read permission, and prints
	 * which case applies except for null.
	 */
	public static boolean checkFileReadable(String fileName) {
		boolean isFileReadable = false;
		if (fileName != null) {
			File file = new File(fileName);
			if (!file.exists()) {
				System.err.println("[Util]文件不存在：" + fileName);
			} else if (!file.canRead()) {
				System.err.println("[Util]不具有文件读取权限：" + fileName);
			} else {
				isFileReadable = true;
			}
		}
		return isFileReadable;
	}
}
