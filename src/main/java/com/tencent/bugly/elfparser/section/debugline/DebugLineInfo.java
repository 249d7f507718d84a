/*
 * Locates the ".debug_line" section in an ELF file's section header table and turns every line
 * number program unit in it into address-to-source-line rows. parseFile drives the work in a fixed
 * order. findDebugLineSection picks the section, checkDebugLineInfoHeader pre-scans the unit
 * length chain to count units and read the shared version, and then one version-specific
 * DebugLineInfoEntry is built per unit, each parsing at a running file offset. The rows of all
 * units are merged into lineInfoTable and sorted by start address, and the print methods read that
 * state afterwards.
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

public class DebugLineInfo {
    private static final String DEBUG_LINE_NAME = ".debug_line";

    /**
     * Masks that turn the signed values read from the file into unsigned quantities; FIX_UINT also
     * serves as the 0xffffffff initial-length marker tested during the pre-scan.
     */
    protected static final long FIX_LEB128 = 0x0000007fL;
    protected static final long FIX_UBYTE = 0x000000ffL;
    protected static final long FIX_USHORT = 0x0000ffffL;
    protected static final long FIX_UINT = 0xffffffffL;

    private static final short VERSION_2 = 2;
    private static final short VERSION_3 = 3;
    private static final short VERSION_4 = 4;

    private byte[] shortByteArray = new byte[2];
    private byte[] intByteArray = new byte[4];
    private byte[] longByteArray = new byte[8];

    /**
     * Set to false as soon as any unit in the pre-scan uses the 64-bit length escape, and never
     * set back to true.
     */
    public boolean is32Bit = true;

    /**
     * Position of the matched header in the section header table; it stays -1 when no
     * ".debug_line" section exists.
     */
    public int index = -1;
    public ElfSectionHeader sectionHeader = null;
    public long tableOffset = 0;
    public long tableSize = 0;

    /**
     * debugLineInfoEntryNumber is the unit count from the pre-scan and bounds the parse loop;
     * symtabEntryNumber sums the rows contributed by each unit.
     */
    public int debugLineInfoEntryNumber = 0;
    public int symtabEntryNumber = 0;

    public Vector<DebugLineInfoEntry.LineInfoEntry> lineInfoTable = new Vector<DebugLineInfoEntry.LineInfoEntry>();

    /**
     * Zero means not read yet; checkDebugLineInfoHeader fills it from the first unit only.
     */
    public short version = 0;

    public DebugLineInfo() {

    }

    /**
     * The boolean result of parseFile is dropped here, so callers of this constructor can test
     * whether sectionHeader is non-null to learn whether the section was found.
     */
    public DebugLineInfo(ElfSectionHeaderTable sectionHeaderTable, String filePath) {
        this.parseFile(sectionHeaderTable, filePath);
    }

    /**
     * Returns false when either argument is null, when the section is absent, when the pre-scan
     * fails, or when any exception escapes unit parsing. A version other than 2, 3 or 4 leaves
     * debugLineInfoEntry null on the first pass, and the resulting exception is caught here.
     */
    public boolean parseFile(ElfSectionHeaderTable sectionHeaderTable, String filePath) {
        boolean result = false;

        if (null == sectionHeaderTable || null == filePath) {
            return result;
        }
        try {
            result = findDebugLineSection(sectionHeaderTable);
            if (!result) {
                return result;
            }
            tableOffset = this.sectionHeader.sectionOffset;
            tableSize = this.sectionHeader.sectionSize;
            result = checkDebugLineInfoHeader(sectionHeader, filePath);
            if (!result) {
                return result;
            }
            DebugLineInfoEntry debugLineInfoEntry = null;
            // File offset of the current unit, starting at the section start and advanced past
            // each parsed unit.
            long startOffset = tableOffset;

            for (int i = 0; i < debugLineInfoEntryNumber; ++i) {
                switch (version) {
                case VERSION_2:
                    debugLineInfoEntry = new DebugLineInfoEntry2();
                    break;
                case VERSION_3:
                    debugLineInfoEntry = new DebugLineInfoEntry3();
                    break;
                case VERSION_4:
                    debugLineInfoEntry = new DebugLineInfoEntry4();
                    break;
                }
                debugLineInfoEntry.parseFile(filePath, startOffset);
                lineInfoTable.addAll(debugLineInfoEntry.lineInfoTable);
                // Steps past the whole unit by adding its length field to the size of that field
                // as recorded by the entry. For example, a 32-bit unit with unitLength 0x100 and a
                // 4-byte length field moves the offset by 0x104.
                startOffset += debugLineInfoEntry.unitLength + debugLineInfoEntry.unitLengthByteNumber;
                if (!result) {
                    return result;
                }

                symtabEntryNumber += debugLineInfoEntry.lineInfoTable.size();
            }
            // Orders the merged rows of all units by ascending start address.
            Collections.sort(lineInfoTable, new Comparator<DebugLineInfoEntry.LineInfoEntry>() {

                @Override
                public int compare(DebugLineInfoEntry.LineInfoEntry lhs, DebugLineInfoEntry.LineInfoEntry rhs) {
                    return (int) (lhs.startAddress - rhs.startAddress);
                }

            });
            result = true;
        } catch (Exception e) {
            System.out.println("行号调试信息节区解析错误，请检查！");
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Pre-scan that walks the unit length chain without decoding any program. It counts the units
     * and reads the 2-byte version that follows the length of the first unit. It returns true once
     * the whole section size has been consumed.
     */
    private boolean checkDebugLineInfoHeader(ElfSectionHeader sectionHeader, String filePath) {
        BufferedInputStream dateInputSteam = null;
        boolean result = false;

        if (null == sectionHeader || null == filePath) {
            return result;
        }

        try {
            File sectionFile = new File(filePath);
            dateInputSteam = new BufferedInputStream(new FileInputStream(sectionFile));

            Util.skipBufferedInputStream(dateInputSteam, tableOffset);
            // restLen counts the bytes of the section still to walk, and each unit subtracts its
            // length field plus its stated length.
            long restLen = tableSize & FIX_UINT;
            long skipLen = 0;

            while (restLen > 0) {
                skipLen = 0;
                dateInputSteam.read(intByteArray);
                long unitLen = Util.byteArrayToInt(intByteArray) & FIX_UINT;
                restLen -= 4;

                // A 4-byte length of 0xffffffff marks a 64-bit unit, whose real length follows in
                // the next 8 bytes.
                if (FIX_UINT == unitLen) {
                    is32Bit = false;
                    dateInputSteam.read(longByteArray);
                    unitLen = Util.byteArrayToLong(longByteArray);
                    restLen -= 8;
                }
                if (version == 0) { // only read one time, all line info has same version
                    dateInputSteam.read(shortByteArray);
                    version = Util.byteArrayToShort(shortByteArray);

                    // The version bytes lie inside unitLen, so they are subtracted from the skip
                    // distance; unitLen itself is subtracted from restLen whole.
                    skipLen += 2;
                }
                debugLineInfoEntryNumber++;

                restLen -= unitLen;
                // For a 32-bit unit of length 0x40, the first pass reads 2 version bytes and skips
                // 0x3E, landing on the next unit's length field.
                Util.skipBufferedInputStream(dateInputSteam, unitLen - skipLen);
            }
            result = true;
        } catch (IOException e) {
            System.out.println("文件错误，请检查！");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("行号头部信息解析错误，请检查！");
            e.printStackTrace();
        } finally {
            if (null != dateInputSteam) {
                try {
                    dateInputSteam.close();
                } catch (IOException e) {
                    System.out.println("文件关闭失败，请检查！");
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Takes the first header whose name is exactly ".debug_line" and records it in sectionHeader
     * and index.
     */
    private boolean findDebugLineSection(ElfSectionHeaderTable sectionHeaderTable) {
        boolean isFind = false;

        if (null == sectionHeaderTable) {
            return isFind;
        }

        for (int i = 0; i < sectionHeaderTable.entryNumber; ++i) {
            if (sectionHeaderTable.sectionHeaderTable[i].sectionName.equals(DEBUG_LINE_NAME)) {
                this.sectionHeader = sectionHeaderTable.sectionHeaderTable[i];
                index = i;
                isFind = true;
                break;
            }
        }

        return isFind;
    }

    /**
     * A null sectionHeader means parseFile never found the section, so only a notice is printed.
     */
    public void printSection() {
        if (null == sectionHeader) {
            System.out.println("该ELF文件中不包含行号信息！");
        } else {
            printHeader();
            printLineInfoTable();
        }
    }

    public void printHeader() {
        System.out.println("行号调试节区 " + DEBUG_LINE_NAME + " 相关信息如下：");
        System.out.println("行号调试节区的大小为：" + tableSize + "字节");
        System.out.printf("行号调试节区起始地址为：0x%08x\n", tableOffset);
        System.out.printf("行号调试节区结束地址为：0x%08x\n", tableOffset + tableSize);
        System.out.printf("行号调试节区一共有：%d个行号信息块\n", debugLineInfoEntryNumber);
    }

    public void printLineInfoTable() {
        System.out.println("行号调试节区 " + DEBUG_LINE_NAME + " 的行号信息如下：");
        for (int i = 0; i < lineInfoTable.size(); ++i) {
            lineInfoTable.get(i).printPathName();
            lineInfoTable.get(i).printLineInfo();
        }
    }
}
