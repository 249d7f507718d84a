/*
 * Locates the .debug_line section through an ELF section header table, scans it once to count its
 * line-number units and read their version, then parses each unit with a version-specific entry
 * parser. All rows are merged into one table sorted by start address. parseFile drives the work:
 * findDebugLineSection sets sectionHeader and index, checkDebugLineInfoHeader sets tableOffset,
 * tableSize, version and debugLineInfoEntryNumber, and a loop then walks the units by file offset.
 * The print methods only read these fields, so they show meaningful data only after parseFile has
 * run.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;
import com.tencent.bugly.elfparser.section.header.ElfSectionHeader;
import com.tencent.bugly.elfparser.section.header.ElfSectionHeaderTable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * ELF文件中行号调试信息节区的抽象。
 */
public class ElfDebugLineInfo {
    
    /** 行号调试信息节区的名称。 */
    private static final String DEBUG_LINE_NAME = ".debug_line";
    
    /** LEB128编码单字节有效位的掩码，即127。 */
    protected static final long FIX_LEB128 = 0b01111111L;
    
    /** 无符号8位整数的掩码，即255。 */
    protected static final long FIX_UBYTE = 0b11111111L;
    
    /** 无符号16位整数的掩码，即65535。 */
    protected static final long FIX_USHORT = 0b1111111111111111L;
    
    /** 无符号32位整数的掩码，即4294967295。 */
    protected static final long FIX_UINT = 0b11111111111111111111111111111111L;
    
    /** ELF行号调试节区的版本号2。 */
    private static final short VERSION_2 = 2;
    
    /** ELF行号调试节区的版本号3。 */
    private static final short VERSION_3 = 3;
    
    /** ELF行号调试节区的版本号4。 */
    private static final short VERSION_4 = 4;
    
    /** 用于存放一个16位类型的字节（2字节）。 */
    private byte[] shortByteArray = new byte[2];
    
    /** 用于存放一个32位类型的字节（4字节）。 */
    private byte[] intByteArray = new byte[4];
    
    /** 用于存放一个64位类型的字节（8字节）。 */
    private byte[] longByteArray = new byte[8];
    
    /** 文件数据是否为小端字节序。 */
    public boolean isLittleEndian = true;
    
    /** 是否为32位ELF文件。 */
    public boolean is32 = true;
    
    /** 该节区在节区表中的索引号。 */
    public int index = -1;
    
    /** 该节区的节区头部。 */
    public ElfSectionHeader sectionHeader = null;
    
    /** 行号调试信息节区在文件中的偏移。 */
    public long tableOffset = 0L;
    
    /** 行号调试信息节区的大小。 */
    public long tableSize = 0L;
    
    /** 行号信息块的个数。 */
    public int debugLineInfoEntryNumber = 0;
    
    /** 所有行号信息块中行号条目个数总和。 */
    public int symtabEntryNumber = 0;
    
    /**
     * Rows gathered from every unit; once parseFile succeeds they are in ascending startAddress
     * order.
     */
    public Vector<ElfDebugLineInfoEntry.ElfLineInfoEntry> lineInfoTable = new Vector<>();
    
    /**
     * Taken from the first unit only, with 0 meaning not yet read; this one value picks the parser
     * class for every unit.
     */
    public short version = 0;
    
    public ElfDebugLineInfo() {
        
    }
    
    public ElfDebugLineInfo(ElfSectionHeaderTable elfSectionHeaderTable, String filePath) {
        parseFile(elfSectionHeaderTable, filePath);
    }
    
    /**
     * Returns false if either argument is null, no .debug_line section exists, the header scan
     * fails, the version is not 2, 3 or 4, a unit fails to parse, or an exception is thrown.
     * Fields are added to rather than reset, so a second call on the same object appends to the
     * table and counters.
     */
    public boolean parseFile(ElfSectionHeaderTable elfSectionHeaderTable, String filePath) {
        boolean result = false;
        if ((elfSectionHeaderTable != null) && (filePath != null)) {
            try {
                if (!findDebugLineSection(elfSectionHeaderTable)) {
                    return result;
                }
                isLittleEndian = sectionHeader.isLittleEndian;
                is32 = sectionHeader.is32;
                result = checkDebugLineInfoHeader(sectionHeader, filePath);
                if (result) {
                    ElfDebugLineInfoEntry lineInfoEntry = null;
                    // Units lie back to back, starting at the section's own file offset.
                    long entryOffset = tableOffset;
                    for (int i = 0; i < debugLineInfoEntryNumber; i++) {
                        switch (version) {
                            case VERSION_2:
                                lineInfoEntry = new ElfDebugLineInfoEntry2();
                                break;
                            case VERSION_3:
                                lineInfoEntry = new ElfDebugLineInfoEntry3();
                                break;
                            case VERSION_4:
                                lineInfoEntry = new ElfDebugLineInfoEntry4();
                                break;
                            default:
                                // The version is the same on every pass, so this exits on the
                                // first iteration, before any row is added.
                                return false;
                            
                        }
                        lineInfoEntry.isLittleEndian = sectionHeader.isLittleEndian;
                        lineInfoEntry.is32 = is32;
                        result = lineInfoEntry.parseFile(filePath, entryOffset);
                        // Rows are appended before result is checked, so a failing unit's rows
                        // stay in the table even though symtabEntryNumber does not count them.
                        lineInfoTable.addAll(lineInfoEntry.lineInfoTable);
                        // The next unit starts after the unit length plus the size of its own
                        // length field. For example, a 32-bit unit with length 0x40 puts the next
                        // unit 0x44 bytes further on.
                        entryOffset += (lineInfoEntry.unitLength + lineInfoEntry.unitLengthByteNumber);
                        if (!result) {
                            return result;
                        } else {
                            symtabEntryNumber += lineInfoEntry.lineInfoTable.size();
                        }
                    }
                    // Sorting by start address lets the merged table be read in address order
                    // regardless of which unit a row came from.
                    Collections.sort(lineInfoTable, new Comparator<ElfDebugLineInfoEntry.ElfLineInfoEntry>() {
                        @Override
                        public int compare(ElfDebugLineInfoEntry.ElfLineInfoEntry o1,
                                ElfDebugLineInfoEntry.ElfLineInfoEntry o2) {
                            return (int) (o1.startAddress - o2.startAddress);
                        }
                    });
                }
            } catch (Exception e) {
                System.out.println("行号调试信息节区解析错误，请检查！");
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Reads only each unit's length field, plus the first unit's version, to count units before
     * any full parse. It returns true only if the whole scan runs without an exception.
     */
    private boolean checkDebugLineInfoHeader(ElfSectionHeader sectionHeader, String filePath) {
        boolean checkResult = false;
        if ((sectionHeader != null) && (filePath != null)) {
            BufferedInputStream bis = null;
            try {
                tableOffset = sectionHeader.sectionOffset;
                tableSize = sectionHeader.sectionSize;
                File file = new File(filePath);
                bis = new BufferedInputStream(new FileInputStream(file));
                Util.skipBufferedInputStream(bis, tableOffset);
                // The remaining byte count starts as the section size limited to 32 bits and
                // shrinks per unit until it reaches zero or below.
                long totalLengthTemp = tableSize & FIX_UINT;
                while (totalLengthTemp > 0) {
                    // 本条目中长度字段之后已读取的字节数，跳过时需扣除
                    long overflowSize = 0;
                    bis.read(intByteArray);
                    long entryLength = Util.byteArrayToInt(intByteArray) & FIX_UINT;
                    totalLengthTemp -= 4L;
                    // A 32-bit length of 0xffffffff is the DWARF escape for the 64-bit format,
                    // where the real length follows in the next eight bytes.
                    if (FIX_UINT == entryLength) {
                        bis.read(longByteArray);
                        entryLength = Util.byteArrayToLong(longByteArray);
                        totalLengthTemp -= 8L;
                    }
                    // Only the first unit's version is read, and overflowSize records the two
                    // bytes consumed. With a length of 0x40, the skip is then 0x3E, which lands
                    // exactly on the next unit.
                    if (version == 0) {
                        bis.read(shortByteArray);
                        version = Util.byteArrayToShort(shortByteArray);
                        overflowSize += 2L;
                    }
                    debugLineInfoEntryNumber++;
                    // With a section size of 0x88 and two 32-bit units of length 0x40, the count
                    // goes 0x88−4−0x40 = 0x44, then 0x44−4−0x40 = 0, ending after two units.
                    totalLengthTemp -= entryLength;
                    Util.skipBufferedInputStream(bis, entryLength - overflowSize);
                }
                checkResult = true;
            } catch (IOException e) {
                System.out.println("文件错误，请检查！");
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("行号头部信息解析错误，请检查！");
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        System.out.println("文件关闭失败，请检查！");
                        e.printStackTrace();
                    }
                }
            }
        }
        return checkResult;
    }
    
    /**
     * Takes the first header whose name matches and records both it and its position, which the
     * print methods and parseFile then rely on.
     */
    private boolean findDebugLineSection(ElfSectionHeaderTable elfSectionHeaderTable) {
        if (elfSectionHeaderTable != null) {
            for (int index = 0; index < elfSectionHeaderTable.entryNumber; index++) {
                if (elfSectionHeaderTable.sectionHeaderTable[index].sectionName.equals(DEBUG_LINE_NAME)) {
                    sectionHeader = elfSectionHeaderTable.sectionHeaderTable[index];
                    this.index = index;
                    return true;
                }
            }
        }
        return false;
    }
    
    public void printSection() {
        // A null header means either that no .debug_line section was found or that parseFile was
        // never called.
        if (sectionHeader == null) {
            System.out.println("该ELF文件中不包含行号信息！");
        } else {
            printHeader();
            printLineInfoTable();
        }
    }
    
    public void printHeader() {
        System.out.println("行号调试节区 .debug_line 相关信息如下：");
        System.out.println("行号调试节区的大小为：" + tableSize + "字节");
        System.out.printf("行号调试节区起始地址为：0x%08x\n", tableOffset);
        // The end is computed as start offset plus size, both printed as file offsets in hex.
        System.out.printf("行号调试节区结束地址为：0x%08x\n", tableOffset + tableSize);
        System.out.printf("行号调试节区一共有：%d个行号信息块\n", debugLineInfoEntryNumber);
    }
    
    /**
     * Walks the merged table in its sorted order; each row prints its path name before its line
     * data.
     */
    public void printLineInfoTable() {
        System.out.println("行号调试节区 .debug_line 的行号信息如下：");
        ElfDebugLineInfoEntry.ElfLineInfoEntry lineInfoEntry;
        for (int i = 0; i < lineInfoTable.size(); i++) {
            lineInfoEntry = lineInfoTable.get(i);
            lineInfoEntry.printPathName();
            lineInfoEntry.printLineInfo();
        }
    }
    
}
