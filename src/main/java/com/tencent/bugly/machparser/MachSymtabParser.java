/*
 * Reads the symbol table of one Mach-O image into a list of address ranges. parseFile first loads
 * the string table so each entry can resolve its name while it is read. It then reads symNum
 * fixed-size entries starting at symOff and keeps those whose type marks a section symbol. Finally
 * it sorts them by start address and gives each entry an end address taken from its successor or
 * from its section's bounds.
 */
package com.tencent.bugly.machparser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class MachSymtabParser {
	private MachStringTable stringTable = new MachStringTable();
	/**
	 * Copied from the symtab command in parseFile before any entry is read; entries read them
	 * through the enclosing instance.
	 */
	private boolean is32 = true;
	private boolean isLittleEndian = true;

	/**
	 * Count of entries left after type filtering and the section address check.
	 */
	public long functionNum = 0;
	public Vector<MachSymtabEntry> symbolTable = new Vector<MachSymtabEntry>();

	/**
	 * One symbol entry: 4-byte string index, 1-byte type, 1-byte section number, 2-byte
	 * description and a 4- or 8-byte value, 12 or 16 bytes in all.
	 */
	public class MachSymtabEntry {
		public static final long SIZE_32 = 12;
		public static final long SIZE_64 = 16;
		public static final long TYPE_MASK = 0x0e;
		public static final long TYPE_ABS = 0x02;
		public static final long TYPE_SEC = 0x0e;
		public String symbolName = null;
		public long indexOfStrtab = 0x000000;
		public int type = 0x00;
		public int indexOfsection = 0x00;
		public int additionalInfo = 0x0000;
		public long startAddress = 0x00000000;
		public long endAddress = 0x00;

		/**
		 * Keeps types whose bits 1 to 3 equal 0x0e: 0x0f masks to 0x0e and passes, while 0x01
		 * masks to 0x00 and fails.
		 */
		private boolean checkType() {
			return (TYPE_SEC == (type & TYPE_MASK));
		}

		/**
		 * Reads the whole entry even when checkType rejects it, so the stream stays aligned on the
		 * next entry.
		 */
		private boolean parseFile(BufferedInputStream bufferedInputStream) {
			if (bufferedInputStream == null) {
				return false;
			}
			try {
				byte[] intBuf = new byte[4];
				byte[] shortBuf = new byte[2];
				byte[] longBuf = new byte[8];
				bufferedInputStream.read(intBuf);
				indexOfStrtab = Util.byteArrayToInt(intBuf, isLittleEndian)
						& (long) Util.INT_FIX;
				symbolName = stringTable.getString(indexOfStrtab);
				type = bufferedInputStream.read() & Util.BYTE_FIX;
				indexOfsection = bufferedInputStream.read() & Util.BYTE_FIX;
				bufferedInputStream.read(shortBuf);
				additionalInfo = Util.byteArrayToShort(shortBuf, isLittleEndian)
						& Util.SHORT_FIX;
				if (is32) {
					bufferedInputStream.read(intBuf);
					startAddress = Util.byteArrayToInt(intBuf, isLittleEndian)
							& (long) Util.INT_FIX;
				} else {
					bufferedInputStream.read(longBuf);
					startAddress = Util.byteArrayToLong(longBuf, isLittleEndian);
				}
				return checkType();
			} catch (Exception e) {
				System.err.println("[SymtabEntry]符号解析失败!");
				e.printStackTrace();
			}
			return false;
		}
	}

	public boolean parseFile(MachSymtabInfoReader.SymtabCommand stcb,
			Vector<MachSymtabInfoReader.Section> secTable, String fileName) {
		if (stcb == null || fileName == null) {
			return false;
		}
		try {
			is32 = stcb.is32;
			isLittleEndian = stcb.isLittleEndian;
			if (!stringTable.parseFile(stcb, fileName)) {
				return false;
			}
			BufferedInputStream bufferedInputStream = null;
			try {
				bufferedInputStream = new BufferedInputStream(
						new FileInputStream(fileName));
				Util.skipBufferedInputStream(bufferedInputStream, stcb.symOff);
				// Entries that return false are dropped rather than treated as errors.
				for (int i = 0; i < stcb.symNum; i++) {
					MachSymtabEntry entry = new MachSymtabEntry();
					if (entry.parseFile(bufferedInputStream)) {
						symbolTable.add(entry);
					}
				}
				// Sorting must come before fillSymtab, which takes each end address from the next
				// entry.
				Collections.sort(symbolTable, new Comparator<MachSymtabEntry>() {
					public int compare(MachSymtabEntry e1, MachSymtabEntry e2) {
						return Long.compare(e1.startAddress, e2.startAddress);
					}
				});
				fillSymtab(secTable);
				functionNum = symbolTable.size();
			} catch (Exception e) {
				System.err.println("[MachSymtabParser]文件打开失败!");
				e.printStackTrace();
				return false;
			}
			bufferedInputStream.close();
		} catch (Exception e) {
			System.err.println("[MachSymtabParser]符号表解析失败!");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * sections is indexed by the 1-based section number minus one. Within a section an entry ends
	 * where the next begins, e.g. starts at 0x1000 and 0x1040 give the first an end of 0x1040; an
	 * entry followed by one in another section ends at addr + size of its own section.
	 */
	private void fillSymtab(Vector<MachSymtabInfoReader.Section> sections) {
		MachSymtabInfoReader.Section section = null;
		for (int i = 0; i < symbolTable.size() - 1; i++) {
			section = sections.get(symbolTable.get(i).indexOfsection - 1);
			if (symbolTable.get(i).startAddress < section.addr) {
				// An entry starting before its section's address is removed, and i is stepped back
				// so the entry that moves into slot i is checked.
				symbolTable.remove(i--);
				continue;
			}
			if (symbolTable.get(i).indexOfsection != symbolTable.get(i + 1).indexOfsection) {
				symbolTable.get(i).endAddress = section.addr + section.size;
			} else {
				symbolTable.get(i).endAddress = symbolTable.get(i + 1).startAddress;
			}
		}
		// The last entry has no successor, so it ends at addr + size of the section left in the
		// loop variable.
		MachSymtabEntry em = symbolTable.lastElement();
		em.endAddress = section.addr + section.size;
	}

	/**
	 * Tab-separated dump of start, end, type, section number and name, then the total count.
	 */
	public void print() {
		for (int i = 0; i < symbolTable.size(); i++) {
			System.out.printf("0x%08x", symbolTable.get(i).startAddress);
			System.out.printf("\t0x%08x", symbolTable.get(i).endAddress);
			System.out.printf("\t0x%02x", symbolTable.get(i).type);
			System.out.print("\t" + symbolTable.get(i).indexOfsection);
			System.out.println("\t" + symbolTable.get(i).symbolName);
		}
		System.out.printf("[MachSymtabParser]共有%d个符号\n", symbolTable.size());
	}
}
