/*
 * Abstract base for one line number program unit of a ".debug_line" section, holding the state
 * that the version-specific subclasses fill in. A subclass parseFile reads the unit header fields
 * and then fills dirTable and fillFileNameTable from a shared input stream. It resets the state
 * machine registers with initRegisters and sets restLength with initRestLength. It then decodes
 * opcodes, classified by getOpcodeType, through the read helpers and the ULEB128/SLEB128 decoders,
 * each of which lowers restLength. addToLineInfoTable turns the current registers into
 * LineInfoEntry rows, which resolve their names through the two tables, so both tables must be
 * filled before any row is added.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public abstract class DebugLineInfoEntry {
    // standard opcode
    protected class StandardOpcode {
        public final static byte DW_LNS_copy = 1;
        public final static byte DW_LNS_advance_pc = 2;
        public final static byte DW_LNS_advance_line = 3;
        public final static byte DW_LNS_set_file = 4;
        public final static byte DW_LNS_set_column = 5;
        public final static byte DW_LNS_negate_stmt = 6;
        public final static byte DW_LNS_set_basic_block = 7;
        public final static byte DW_LNS_const_add_pc = 8;
        public final static byte DW_LNS_fixed_advance_pc = 9;
        public final static byte DW_LNS_set_prologue_end = 10;
        public final static byte DW_LNS_set_epilogue_begin = 11;
        public final static byte DW_LNS_set_isa = 12;
    }

    // extended opcode
    protected class ExtendedOpcode {
        public final static byte DW_LNE_end_sequence = 1;
        public final static byte DW_LNE_set_address = 2;
        public final static byte DW_LNE_define_file = 3;
        public final static byte DW_LNE_set_discriminator = 4;
        public final static byte DW_LNE_lo_user = (byte) 128; // 0x80
        public final static byte DW_LNE_hi_user = (byte) 255; // 0xff
    }

    // begin common message
    protected final String PREFIX = "\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 Debug Line Info \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    // type of opcode
    protected enum OpcodeType {
        SPECIAL_OPCODE, STANDARD_OPCODE, EXTENDED_OPCODE
    }

    /**
     * Masks used to take unsigned bits from signed bytes; FIX_LEB128 keeps the 7 payload bits of a
     * LEB128 byte.
     */
    protected static final long FIX_LEB128 = 0x0000007fL;
    protected static final long FIX_UBYTE = 0x000000ffL;
    protected static final long FIX_USHORT = 0x0000ffffL;
    protected static final long FIX_UINT = 0xffffffffL;

    // every file's identification of 64bit (Generally),
    public final static int IDENTIFICATION_OF_64BIT = (int) 0xffffffff;

    protected byte[] shortByteArray = new byte[2];
    protected byte[] intByteArray = new byte[4];
    protected byte[] longByteArray = new byte[8];

    /**
     * Bytes of the current unit's program still unread, set by initRestLength and lowered by every
     * read helper that touches the unit.
     */
    protected long restLength = 0;

    /**
     * One file_names record: a NUL-terminated name followed by three ULEB128 values.
     */
    protected class FileNameEntry { // 文件名信息
        // file name only
        public StringBuffer fileName = new StringBuffer();
        public long indexOfDirTable = 0;
        public long lastModTime = 0;
        public long fileLength = 0;

        public FileNameEntry() {

        }

        public FileNameEntry(BufferedInputStream dateInputSteam) {
            parseFile(dateInputSteam);
        }

        public FileNameEntry(StringBuffer fileName) {
            this.fileName = fileName;
        }

        public boolean parseFile(BufferedInputStream dateInputSteam) { // 内容依次为文件名，目录索引、最后修改时间和文件大小
            boolean result = false;
            try {
                // The name ends at the first zero byte; reaching end of stream throws
                // EOFException, which makes parseFile return false.
                char b = (char) readByteUntilEnd(dateInputSteam);
                while (b != '\0') {
                    fileName.append(b);
                    b = (char) readByteUntilEnd(dateInputSteam);
                }
                // Directory index, modification time and length are read in this fixed order, each
                // as a ULEB128.
                indexOfDirTable = (new DebugLineInfoEntry.ULEB128(dateInputSteam)).result;
                lastModTime = (new DebugLineInfoEntry.ULEB128(dateInputSteam)).result;
                fileLength = (new DebugLineInfoEntry.ULEB128(dateInputSteam)).result;
                result = true;
            } catch (Exception e) {
                System.out.println("文件名信息解析错误，请检查！");
                e.printStackTrace();
            }
            return result;
        }
    }

    // other lineInfo each struct node in file
    public class LineInfoEntry { // 行号信息
        public String pathName = "";
        public String fileName = "";

        // this data from file_names entry, to fill the LineInfoEntry
        public long indexOfFileNameTable = 0;

        // line number
        public long lineNumber = 0;
        public long endLineNumber = 0;

        // start address
        public long startAddress = 0;

        /**
         * Looks up fileNameTable at the file index and dirTable at that entry's directory index.
         * For example, file index 1 with directory index 2 yields the path dirTable[2] + "/" +
         * name. An index past either table throws.
         */
        public LineInfoEntry(long indexOfFileNameTable, long lineNumber, long startAddress) {
            this.indexOfFileNameTable = indexOfFileNameTable;
            this.fileName = fileNameTable.elementAt((int) this.indexOfFileNameTable).fileName.toString();
            this.pathName = dirTable.get((int) fileNameTable.elementAt((int) this.indexOfFileNameTable).indexOfDirTable)
                    + "/" + this.fileName;
            this.lineNumber = lineNumber;
            this.startAddress = startAddress;
        }

        public String getString() {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(Long.toHexString(startAddress));
            strBuilder.append("\t");
            strBuilder.append(fileName);
            strBuilder.append(":");
            if (0 == endLineNumber) {
                strBuilder.append(lineNumber);
            } else if (endLineNumber == lineNumber) {
                strBuilder.append(lineNumber);
            } else if (endLineNumber > lineNumber) {
                strBuilder.append(lineNumber);
                strBuilder.append("-");
                strBuilder.append(endLineNumber);
            } else {
                strBuilder.append(endLineNumber);
                strBuilder.append("-");
                strBuilder.append(lineNumber);
            }
            strBuilder.append("\n");

            return strBuilder.toString();
        }

        public void printLineInfo() {
            System.out.printf("%-50s%-15d0x%08x\n", fileName, lineNumber, startAddress);
        }

        public void printPathName() {
            System.out.println("");
            System.out.println(pathName);
            System.out.printf("%-46s%-17s%8s\n", "File Name", "Line Number", "Start Address");
        }
    }

    /**
     * Size in bytes of this unit's length field; DebugLineInfo adds it to unitLength to find the
     * next unit.
     */
    public int unitLengthByteNumber = 0;
    public Vector<LineInfoEntry> lineInfoTable = new Vector<LineInfoEntry>();

    // length of this line number program unit
    public long unitLength = 0;

    // version of generation line info
    public short version = 2;

    public boolean is32Bit = true;

    // begin header field of line info
    public long headerLength = 0;
    /**
     * Unit header fields read by the subclass; opcodeBase decides the standard/special split in
     * getOpcodeType, and standardOpcodeLengths holds the argument counts given in the header.
     */
    public int minInstructionLength = 0;
    public int maxInstructionLength = 0;
    public int defaultIsStmt = 0;
    public byte lineBase = 0;
    public int lineRange = 0;
    public int opcodeBase = 0;
    public byte[] standardOpcodeLengths = null;

    /**
     * Index 0 of each table is a "." placeholder added by the fill methods, so the file and
     * directory indices read from the program index them directly.
     */
    public Vector<StringBuffer> dirTable = new Vector<StringBuffer>();
    public Vector<FileNameEntry> fileNameTable = new Vector<FileNameEntry>();

    // begin machine registers of line info
    protected long address = 0;
    protected long fileIndex = 1;
    protected long line = 1;
    protected long column = 0;
    protected long opIndex = 0;
    protected boolean isStmt = false;
    protected boolean basicBlock = false;
    protected boolean endEquence = false;
    protected boolean prologueEnd = false;
    protected boolean epilogue_begin = false;
    protected long isa = 0;
    protected long discriminator = 0;

    public DebugLineInfoEntry() {
        dirTable = new Vector<StringBuffer>();
        fileNameTable = new Vector<FileNameEntry>();
        lineInfoTable = new Vector<LineInfoEntry>();
    }

    /**
     * Restores the register defaults used at the start of a sequence, with the file and line
     * registers at 1 and all others cleared.
     */
    protected void initRegisters() {
        address = 0;
        fileIndex = 1;
        line = 1;
        column = 0;
        opIndex = 0;
        isStmt = false;
        basicBlock = false;
        endEquence = false;
        prologueEnd = false;
        epilogue_begin = false;
        isa = 0;
        discriminator = 0;
    }

    /**
     * Program bytes equal the unit length minus the header length, the 2-byte version and the
     * header_length field (4 or 8 bytes). For example, unitLength 100 and headerLength 30 in a
     * 32-bit unit leave 100 - 30 - 2 - 4 = 64.
     */
    protected void initRestLength() {
        restLength = unitLength - headerLength;
        restLength -= 2;

        if (is32Bit) {
            restLength -= 4;
        } else {
            restLength -= 8;
        }
    }

    /**
     * Zero is extended, 1 through opcodeBase - 1 is standard, and everything else is special.
     * Because byte is signed, opcodes of 0x80 and above arrive negative and fall to special; with
     * opcodeBase 13, opcode 10 is standard and 13 is special.
     */
    protected OpcodeType getOpcodeType(byte opcode) {
        OpcodeType result = OpcodeType.SPECIAL_OPCODE;
        if (opcode == 0) {
            result = OpcodeType.EXTENDED_OPCODE;
        } else if (opcode > 0 && opcode < opcodeBase) {
            result = OpcodeType.STANDARD_OPCODE;
        }
        return result;
    }

    /**
     * Subclasses parse one unit starting at startOffset of the file at path and must leave
     * unitLength and unitLengthByteNumber set for the caller's offset step.
     */
    abstract public boolean parseFile(String path, long startOffset);

    abstract public void printHeader();

    abstract public void printDirTable();

    abstract public void printFileNameTable();

    /**
     * Prints a path header only when the file index changes from the previous row, so consecutive
     * rows of one file share a header.
     */
    public void printLineInfoTable() {
        long fileNameEntryIndex = -1;

        for (int i = 0; i < lineInfoTable.size(); ++i) {
            if (lineInfoTable.elementAt(i).indexOfFileNameTable != fileNameEntryIndex) {
                lineInfoTable.elementAt(i).printPathName();
                fileNameEntryIndex = lineInfoTable.elementAt(i).indexOfFileNameTable;
            }
            lineInfoTable.elementAt(i).printLineInfo();
        }
    }

    /**
     * Lowers restLength before reading, whether or not the read succeeds; at end of stream read()
     * returns -1, which becomes (byte)-1 here instead of an exception.
     */
    protected byte readByteFromFile(BufferedInputStream dateInputSteam) {
        byte result = 0;

        --restLength;
        try {
            result = (byte) dateInputSteam.read();
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Like readByteFromFile but throws EOFException at end of stream, so string and LEB128 loops
     * cannot spin past the end.
     */
    private byte readByteUntilEnd(BufferedInputStream dateInputSteam) throws IOException {
        --restLength;
        int value = dateInputSteam.read();
        if (value < 0) {
            throw new EOFException();
        }
        return (byte) value;
    }

    /**
     * Throws at end of stream like readByteUntilEnd but leaves restLength unchanged; the byte is
     * sign-extended through the (byte) cast.
     */
    private static char readCharUntilEnd(BufferedInputStream dateInputSteam) throws IOException {
        int value = dateInputSteam.read();
        if (value < 0) {
            throw new EOFException();
        }
        return (char) (byte) value;
    }

    /**
     * The fixed-size readers fill the reused buffers and convert them with Util, lowering
     * restLength by 2, 4 or 8 first.
     */
    protected short readShortFromFile(BufferedInputStream dateInputSteam) {
        short result = 0;

        restLength -= 2;
        try {
            dateInputSteam.read(shortByteArray);
            result = Util.byteArrayToShort(shortByteArray);
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return result;
    }

    protected int readIntFromFile(BufferedInputStream dateInputSteam) {
        int result = 0;

        restLength -= 4;
        try {
            dateInputSteam.read(intByteArray);
            result = Util.byteArrayToInt(intByteArray);
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return result;
    }

    protected long readLongFromFile(BufferedInputStream dateInputSteam) {
        long result = 0;

        restLength -= 8;
        try {
            dateInputSteam.read(longByteArray);
            result = Util.byteArrayToLong(longByteArray);
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the include_directories list: NUL-terminated strings ended by an empty string, that
     * is, a zero byte where a new string would begin.
     */
    protected boolean fillDirTable(BufferedInputStream dateInputSteam) {
        boolean result = false;

        if (null != dateInputSteam) {
            try {
                // The placeholder at index 0 stands for directory index 0.
                dirTable.add(new StringBuffer("."));

                char b = readCharUntilEnd(dateInputSteam);
                while (b != '\0') {
                    StringBuffer strBuffer = new StringBuffer();
                    while (b != '\0') {
                        strBuffer.append(b);

                        b = readCharUntilEnd(dateInputSteam);
                    }
                    dirTable.add(strBuffer);

                    b = readCharUntilEnd(dateInputSteam);
                }
                result = true;
            } catch (Exception e) {
                System.out.println("目录信息解析错误，请检查！");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads file_names records until a zero byte appears where the next record would start. To
     * detect that, one byte is read after each record. A nonzero byte is the first character of
     * the next name and is put back at the front of that name.
     */
    protected boolean fillFileNameTable(BufferedInputStream dateInputSteam) {
        boolean result = false;

        if (null != dateInputSteam) {
            try {
                FileNameEntry fileNameEntry;
                char lastFileNameChar = 0;

                // Placeholder at index 0 so that DWARF's 1-based file numbers index the table
                // directly.
                fileNameTable.add(new FileNameEntry(new StringBuffer(".")));

                do {
                    fileNameEntry = new FileNameEntry(dateInputSteam);
                    if (lastFileNameChar != 0) {
                        fileNameEntry.fileName.insert(0, lastFileNameChar);
                    }
                    fileNameTable.add(fileNameEntry);

                    lastFileNameChar = readCharUntilEnd(dateInputSteam);
                } while (lastFileNameChar != '\0');
                result = true;
            } catch (Exception e) {
                System.out.println("文件名信息解析错误，请检查！");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the address register plus one as the row key. A row with the same key as the last row
     * does not add a new row; it only sets the last row's endLineNumber to the current line,
     * turning it into a line range.
     */
    protected void addToLineInfoTable() {
        long address = this.address + 1;
        if (!lineInfoTable.isEmpty() && (address == lineInfoTable.lastElement().startAddress)) {
            lineInfoTable.lastElement().endLineNumber = line;
        } else {
            LineInfoEntry lineInfoEntry = new LineInfoEntry(fileIndex, line, address);
            lineInfoTable.add(lineInfoEntry);
        }
    }

    /**
     * Unsigned LEB128 decoder that reads its value as soon as it is constructed; result holds the
     * value and stays partial if the stream ends early.
     */
    protected class ULEB128 {
        public long result = 0;
        public int byteNumber = 1;

        public ULEB128(BufferedInputStream dateInputSteam) {
            parseFile(dateInputSteam);
        }

        public boolean parseFile(BufferedInputStream dateInputSteam) {
            boolean result = false;

            if (null != dateInputSteam) {
                byte b;
                long shift = 0;
                try {
                    while (true) {
                        b = readByteUntilEnd(dateInputSteam); // 读出一个byte，byte最高位为0表示结束，最高位为1表示后面byte使用相同方式解析，直到最后一个最高位为0
                        byteNumber++;

                        // Each byte adds its low 7 bits at the next multiple of 7, and a clear
                        // high bit ends the value. For example, 0xE5 0x8E 0x26 gives 0x65 + (0x0E
                        // << 7) + (0x26 << 14) = 624485.
                        this.result += ((b & FIX_LEB128) << shift);
                        shift += 7;
                        if ((b & (0x80)) == 0) {
                            break;
                        }
                    }

                    result = true;
                } catch (Exception e) {
                    System.out.println("ULEB128解析错误，请检查！");
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    /**
     * Signed LEB128 decoder; the value is accumulated as unsigned and then sign-corrected from bit
     * 6 of the last byte.
     */
    protected class SLEB128 {
        public long result = 0;
        public int byteNumber = 1;

        public SLEB128(BufferedInputStream dateInputSteam) {
            parseFile(dateInputSteam);
        }

        public boolean parseFile(BufferedInputStream dateInputSteam) {
            boolean result = false;

            if (null != dateInputSteam) {
                boolean  negate = false;
                byte b;
                long shift = 0;
                result = true;
                try {
                    while (true) {
                        b = readByteUntilEnd(dateInputSteam);
                        byteNumber++;

                        this.result += ((b & FIX_LEB128) << shift);
                        shift += 7;

                        // Overwritten on every byte, so only the last byte's bit 0x40 decides the
                        // sign.
                        negate = ((b & 0x40) != 0);

                        if ((b & (0x80)) == 0) {
                            break;
                        }
                    }
                    // Subtracting 2^shift sign-extends the value; the single byte 0x7F gives 127 -
                    // 128 = -1.
                    if (negate) {
                        this.result -= 1 << (int) shift;
                    }
                } catch (Exception e) {
                    System.out.println("SLEB128解析错误，请检查！");
                    e.printStackTrace();
                    result = false;
                }
            }

            return result;
        }
    }
}
