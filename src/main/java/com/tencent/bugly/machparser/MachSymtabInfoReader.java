/*
 * Walks the load commands of one Mach-O image, whose header was already parsed into a MachHeader,
 * and records the symtab command, the __TEXT and __DWARF segments and every section header.
 * parseFile skips to the header's commandOffset and copies the count, width and byte order from
 * the header. readCommand then loops over the commands, passing segments to parseSegment (which
 * calls parseSection once per section) and the symtab command to readSymtabInfo, and skipping all
 * others. All of them share one stream read strictly in sequence, so each handler must consume
 * exactly its command's bytes. Results stay in the public fields, in the shapes
 * MachSymtabParser.parseFile takes.
 */
package com.tencent.bugly.machparser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Vector;

public class MachSymtabInfoReader {
	private static final String TEXT = "__TEXT";
	private static final String DWARF = "__DWARF";
	private static final String DEBUG_LINE = "__debug_line";
	private static final int SEGMENT_COMMAND = 1;
	private static final int SYMTAB_COMMAND = 2;
	private static final int SEGMENT_64_COMMAND = 25;

	/**
	 * Command count and total command size copied from the header; readCommand refuses to run
	 * while either is zero, and the count bounds its loop.
	 */
	private long machCmdNum = 0;
	private long machCmdSize = 0;
	/**
	 * Field width and byte order for every read below; both default to true and are replaced by
	 * getInfoFromHeader before any command is read.
	 */
	public boolean is32 = true;
	public boolean isLittleEndian = true;

	public SymtabCommand symtabCommand = new SymtabCommand();
	/**
	 * Starts as an empty placeholder and is replaced by the __DWARF segment object once one is
	 * parsed.
	 */
	private SegmentCommand debugInfoCommand = new SegmentCommand();
	public SegmentCommand textInfoCommand = new SegmentCommand();
	/**
	 * Holds the last section named __debug_line; stays an empty Section if none appears.
	 */
	public Section debugLineSection = new Section();
	/**
	 * Every section of every segment in file order, whatever its name.
	 */
	public Vector<Section> sectionTable = new Vector<Section>();

	/**
	 * readCommand succeeds only when both are set: a symtab command was read, and some section
	 * either sits in __DWARF or is named __debug_line.
	 */
	private boolean hasSymtab = false;
	private boolean hasDebugInfo = false;

	private boolean hasEnoughInfo() {
		return hasSymtab & hasDebugInfo;
	}

	/**
	 * Fields of the symtab load command that follow the 8-byte cmd and cmdsize; SIZE equals the
	 * four 4-byte fields readSymtabInfo reads. symOff and strOff hold offsets from the start of
	 * the file once the header offset is added.
	 */
	public class SymtabCommand {
		public static final long SIZE = 16;
		public boolean is32 = true;
		public boolean isLittleEndian = true;
		public LoadCommand loadCommand = null;
		public long symOff = 0;
		public long symNum = 0;
	    public long strOff = 0;
	    public long strSize = 0;
	}

	/**
	 * Section header: the reader consumes 68 bytes for 32-bit (two 16-byte names, 4-byte addr and
	 * size, seven 4-byte fields) and 80 bytes for 64-bit (8-byte addr and size plus one extra
	 * skipped 4-byte field).
	 */
	public class Section {
		public static final long SIZE_32 = 68;
		public static final long SIZE_64 = 76;
		public static final long NAME_SIZE = 16;
		public byte[] sectionName = new byte[(int) NAME_SIZE];
		public byte[] segmentName = new byte[(int) NAME_SIZE];
		public long addr = 0;
		public long size = 0;
		public long offset = 0;
		public long align = 0;
		public long reloff = 0;
		public long nreloc = 0;
		public long flags = 0;
		public long reserved1 = 0;
		public long reserved2 = 0;

		public boolean isLittleEndian = true;
		public boolean is32 = true;

		/**
		 * Multi-line dump with addr, size and flags in hex and the rest in decimal; names stop at
		 * their first zero byte.
		 */
		public String toString() {
			String to_string = "Section\n";
			to_string += String.format("%s %s\n", "sectname",
					Util.byteArraytoString(sectionName));
			to_string += String.format("%s %s\n", "segname",
					Util.byteArraytoString(segmentName));
			to_string += String.format("%s 0x%s\n", "addr", Long.toHexString(addr));
			to_string += String.format("%s 0x%s\n", "size", Long.toHexString(size));
			to_string += String.format("%s %s\n", "offset", offset);
			to_string += String.format("%s %s\n", "align", align);
			to_string += String.format("%s %s\n", "reloff", reloff);
			to_string += String.format("%s %s\n", "nreloc", nreloc);
			to_string += String.format("%s 0x%s\n", "flags", Long.toHexString(flags));
			to_string += String.format("%s %s\n", "reserved1", reserved1);
			to_string += String.format("%s %s\n", "reserved2", reserved2);
			return to_string;
		}
	}

	/**
	 * SIZE_32 and SIZE_64 equal the bytes parseSegment reads after cmd and cmdsize: a 16-byte
	 * name, four address and size fields of 4 or 8 bytes, then four 4-byte fields (16+16+16=48,
	 * 16+32+16=64).
	 */
	public class SegmentCommand {
		public static final long SIZE_32 = 48;
		public static final long SIZE_64 = 64;
		public static final long NAME_SIZE = 16;
		public LoadCommand loadCommand = null;
		public byte[] segmentName = new byte[(int) NAME_SIZE];
		public long vmAddr = 0;
		public long vmSize = 0;
		public long fileOff = 0;
		public long fileSize = 0;
		public int maxProt = 0;
		public int initProt = 0;
		public long sectionNum = 0;
		public long flags = 0;
	}

	/**
	 * SIZE is the 8 bytes of cmd plus cmdsize that readCommand has already consumed; it is
	 * subtracted when skipping a command that has no handler.
	 */
	class LoadCommand {
		private static final long SIZE = 8;
		public long cmd = 0;
		public long cmdSize = 0;

		public LoadCommand() {
		}

		public LoadCommand(long cmd, long cmdSize) {
			this.cmd = cmd;
			this.cmdSize = cmdSize;
		}
	}

	/**
	 * A null header leaves the defaults in place, so readCommand then returns false on the zero
	 * count.
	 */
	private void getInfoFromHeader(MachHeader header) {
		if (header != null) {
			machCmdNum = header.cmdNum;
			machCmdSize = header.cmdSize;
			isLittleEndian = header.isLittleEndian;
			is32 = header.is32;
		}
	}

	/**
	 * Expects the stream positioned at the first load command. Each pass reads cmd and cmdSize,
	 * and the handler must consume exactly the rest so the next pass starts on a command boundary;
	 * other commands are skipped by cmdSize - 8 bytes, e.g. a 24-byte command skips 16.
	 */
	private boolean readCommand(BufferedInputStream bufferdInputStream,
			MachHeader header) {
		if (bufferdInputStream == null || machCmdNum == 0 || machCmdSize == 0) {
			return false;
		}
		try {
			long cmd = 0;
			long cmdSize = 0;
			byte[] intBuf = new byte[4];
			for (int i = 0; i < machCmdNum; i++) {
				bufferdInputStream.read(intBuf);
				cmd = Util.byteArrayToInt(intBuf, isLittleEndian)
						& (long) Util.INT_FIX;
				bufferdInputStream.read(intBuf);
				cmdSize = Util.byteArrayToInt(intBuf, isLittleEndian)
						& (long) Util.INT_FIX;
				// Codes 1, 2 and 25 are the Mach-O segment, symtab and 64-bit segment load
				// commands.
				switch ((int) cmd) {
				case SEGMENT_COMMAND:
				case SEGMENT_64_COMMAND:
					if (!parseSegment(bufferdInputStream, header)) {
						return false;
					}
					// The command header is attached after parsing, to whatever debugInfoCommand
					// holds then: the __DWARF segment if one has been seen, otherwise the
					// placeholder.
					debugInfoCommand.loadCommand = new LoadCommand(cmd,
							cmdSize);
					break;
				case SYMTAB_COMMAND:
					// Set before readSymtabInfo, which returns false while loadCommand is null.
					symtabCommand.loadCommand = new LoadCommand(cmd, cmdSize);
					if (!readSymtabInfo(bufferdInputStream, header)) {
						return false;
					}
					break;
				default:
					Util.skipBufferedInputStream(bufferdInputStream, cmdSize
							- LoadCommand.SIZE);
					break;
				}
			}
			// Reading every command without error is not enough; the result is false unless both
			// the symtab and debug info were found.
			return hasEnoughInfo();
		} catch (Exception e) {
			System.err.println("[MachCommand]指令解析失败！");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads symoff, nsyms, stroff and strsize in that order, and copies width and byte order onto
	 * symtabCommand so the symbol parser can reuse them.
	 */
	private boolean readSymtabInfo(BufferedInputStream bufferdInputStream,
			MachHeader header) {
		if (bufferdInputStream == null || symtabCommand.loadCommand == null) {
			return false;
		}
		try {
			symtabCommand.is32 = this.is32;
			symtabCommand.isLittleEndian = this.isLittleEndian;
			byte[] intBuf = new byte[4];
			bufferdInputStream.read(intBuf);
			symtabCommand.symOff = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			// header.offset is added so the table can be reached by skipping from the start of the
			// file, as MachSymtabParser does.
			symtabCommand.symOff += header.offset;
			bufferdInputStream.read(intBuf);
			symtabCommand.symNum = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			bufferdInputStream.read(intBuf);
			symtabCommand.strOff = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			symtabCommand.strOff += header.offset;
			bufferdInputStream.read(intBuf);
			symtabCommand.strSize = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			hasSymtab = true;
		} catch (Exception e) {
			System.err.println("[MachCommand]符号表指令解析失败！");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads one segment command body and then each of its sectionNum section headers in turn,
	 * since they follow it directly in the stream.
	 */
	private boolean parseSegment(BufferedInputStream bufferedInputStream,
			MachHeader header) {
		if (bufferedInputStream == null) {
			return false;
		}
		try {
			byte[] intBuf = new byte[4];
			byte[] longBuf = new byte[8];
			SegmentCommand segmentCommand = new SegmentCommand();

			// The name is read first; its text, cut at the first zero byte, decides at the end
			// whether the segment is kept.
			bufferedInputStream.read(segmentCommand.segmentName);
			String segmentName = Util
					.byteArraytoString(segmentCommand.segmentName);
			if (is32) {
				bufferedInputStream.read(intBuf);
				segmentCommand.vmAddr = Util.byteArrayToInt(intBuf,
						isLittleEndian) & (long) Util.INT_FIX;
				bufferedInputStream.read(intBuf);
				segmentCommand.vmSize = Util.byteArrayToInt(intBuf,
						isLittleEndian) & (long) Util.INT_FIX;
				bufferedInputStream.read(intBuf);
				segmentCommand.fileOff = Util.byteArrayToInt(intBuf,
						isLittleEndian) & (long) Util.INT_FIX;
				bufferedInputStream.read(intBuf);
				segmentCommand.fileSize = Util.byteArrayToInt(intBuf,
						isLittleEndian) & (long) Util.INT_FIX;
			} else {
				bufferedInputStream.read(longBuf);
				segmentCommand.vmAddr = Util.byteArrayToLong(longBuf,
						isLittleEndian);
				bufferedInputStream.read(longBuf);
				segmentCommand.vmSize = Util.byteArrayToLong(longBuf,
						isLittleEndian);
				bufferedInputStream.read(longBuf);
				segmentCommand.fileOff = Util.byteArrayToLong(longBuf,
						isLittleEndian);
				bufferedInputStream.read(longBuf);
				segmentCommand.fileSize = Util.byteArrayToLong(longBuf,
						isLittleEndian);
			}
			bufferedInputStream.read(intBuf);
			segmentCommand.maxProt = Util.byteArrayToInt(intBuf, isLittleEndian);
			bufferedInputStream.read(intBuf);
			segmentCommand.initProt = Util
					.byteArrayToInt(intBuf, isLittleEndian);
			bufferedInputStream.read(intBuf);
			segmentCommand.sectionNum = Util.byteArrayToInt(intBuf,
					isLittleEndian) & (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			segmentCommand.flags = Util
					.byteArrayToInt(intBuf, isLittleEndian) & (long) Util.INT_FIX;

			// A segment with zero sections reads nothing more; any failing section aborts the
			// whole segment.
			for (int j = 0; j < segmentCommand.sectionNum; j++) {
				if (!parseSection(bufferedInputStream, header)) {
					return false;
				}
			}

			// Only __DWARF and __TEXT segments are kept; a later segment with the same name
			// replaces an earlier one.
			if (segmentName.equals(DWARF)) {
				debugInfoCommand = segmentCommand;
			} else if (segmentName.equals(TEXT)) {
				textInfoCommand = segmentCommand;
			}
		} catch (Exception e) {
			System.err.println("[MachCommand]段指令解析失败！");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean parseSection(BufferedInputStream bufferedInputStream,
			MachHeader header) {
		if (bufferedInputStream == null) {
			return false;
		}
		try {
			byte[] intBuf = new byte[4];
			byte[] longBuf = new byte[8];
			Section section = new Section();
			section.isLittleEndian = isLittleEndian;
			bufferedInputStream.read(section.sectionName);
			String sectionName = Util.byteArraytoString(section.sectionName);
			bufferedInputStream.read(section.segmentName);
			String sectionSegmentName = Util
					.byteArraytoString(section.segmentName);
			// A section belonging to __DWARF marks debug info as present even when no __debug_line
			// section exists.
			if (sectionSegmentName.equals(DWARF)) {
				hasDebugInfo = true;
			}
			if (is32) {
				bufferedInputStream.read(intBuf);
				section.addr = Util.byteArrayToInt(intBuf, isLittleEndian)
						& (long) Util.INT_FIX;
				bufferedInputStream.read(intBuf);
				section.size = Util.byteArrayToInt(intBuf, isLittleEndian)
						& (long) Util.INT_FIX;
			} else {
				bufferedInputStream.read(longBuf);
				section.addr = Util.byteArrayToLong(longBuf, isLittleEndian);
				bufferedInputStream.read(longBuf);
				section.size = Util.byteArrayToLong(longBuf, isLittleEndian);
			}
			bufferedInputStream.read(intBuf);
			section.offset = Util.byteArrayToLong(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			// Turned into an offset from the start of the file, like the symtab offsets.
			section.offset += header.offset;
			bufferedInputStream.read(intBuf);
			section.align = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			section.reloff = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			section.nreloc = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			section.flags = Util
					.byteArrayToInt(intBuf, isLittleEndian) & (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			section.reserved1 = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			bufferedInputStream.read(intBuf);
			section.reserved2 = Util.byteArrayToInt(intBuf, isLittleEndian)
					& (long) Util.INT_FIX;
			// 64-bit sections carry an extra reserved field that is skipped
			if (!is32) {
				bufferedInputStream.read(intBuf);
			}

			if (sectionName.equals(DEBUG_LINE)) {
				hasDebugInfo = true;
				debugLineSection = section;
			}
			section.is32 = is32;
			sectionTable.add(section);
		} catch (Exception e) {
			System.err.println("[MachCommand]段指令解析失败！");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The header must come from an earlier parse of the same file, since its commandOffset,
	 * offset, count and format flags steer every read. Returns false on null input, on any read
	 * error, or when the symtab or debug info is missing.
	 */
	public boolean parseFile(String fileName, MachHeader header) {
		if (fileName == null || header == null) {
			return false;
		}
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					new FileInputStream(fileName));
			// Skips to the load commands first, because readCommand reads from the current stream
			// position.
			Util.skipBufferedInputStream(bufferedInputStream,
					header.commandOffset);
			getInfoFromHeader(header);
			if (!readCommand(bufferedInputStream, header)) {
				System.out.println("[MachCommand]指令解析错误：该Mach-O文件不具有符号表或调试信息！");
				return false;
			}
			bufferedInputStream.close();
			return true;
		} catch (Exception e) {
			System.err.println("[MachCommand]头部解析失败！");
			e.printStackTrace();
		}
		return false;
	}
}
