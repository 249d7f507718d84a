/*
 * Holds the shared state and helpers for decoding one unit of a DWARF .debug_line section.
 * Subclasses supply parseFile and the header and table printers. This class reads fixed-width and
 * LEB128 values, builds the directory and file-name tables, and keeps the state-machine registers
 * that a line-number program updates. Each fixed-width and name-byte read subtracts its width from
 * restLength, which initRestLength sets to the program size. addToLineInfoTable resolves file and
 * directory names as soon as it adds a row, so both tables must be filled first;
 * printLineInfoTable then prints the rows grouped by file.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Abstract base for a .debug_line unit decoder. All the byte readers, the tables and the registers
 * are instance state, so one instance handles one stream at a time.
 */
public abstract class ElfDebugLineInfoEntry {

    /**
     * A banner line made of horizontal rule characters around a title. It starts with a newline so
     * the banner begins on a fresh line.
     */
    protected final String PREFIX = "\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 Debug Line Info \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    /**
     * As an int this constant equals -1, so it matches a 4-byte initial length read by
     * readIntFromFile whose bytes are all 0xff, which DWARF uses to mark the 64-bit format.
     */
    protected static final int IDENTIFICATION_OF_64BIT = 0xffffffff;

    /**
     * ANDing a sign-extended value with 0xff, 0xffff or 0xffffffff keeps only its low 8, 16 or 32
     * bits, giving the unsigned value; for example, (byte)0xf0 & FIX_UBYTE gives 240 rather than
     * -16.
     */
    protected static final long FIX_UBYTE = 0x000000ff;
    protected static final long FIX_USHORT = 0x0000ffff;
    protected static final long FIX_UINT = 0xffffffffL;
    /**
     * Keeps the 7 payload bits of a LEB128 byte and drops the continuation bit 0x80.
     */
    protected static final long FIX_LEB128 = 0x0000007f;

    /**
     * Scratch buffers reused by the read helpers, so each call overwrites the bytes from the
     * previous one.
     */
    protected byte[] shortByteArray = new byte[2];
    protected byte[] intByteArray = new byte[4];
    protected byte[] longByteArray = new byte[8];

    /**
     * Bytes left in the line-number program. Every read helper subtracts its width before it
     * reads, so the count drops even when the read fails.
     */
    protected long   restLength= 0L;

    //是否为32位
    protected boolean is32Bit = true;
    /**
     * A flag kept apart from is32Bit; initRestLength consults only is32Bit.
     */
    protected boolean is32 = true;

    //是否小端模式
    protected boolean isLittleEndian = true;

    //对于unit_length占用字节的数量
    protected int unitLengthByteNumber = 0;

    //行号表
    public Vector<ElfLineInfoEntry> lineInfoTable = new Vector<ElfLineInfoEntry>();

    //-------------------------------------------------------------

    //Length of Debug Line Info (initial length)
    protected long unitLength = 0L;

    //version (uhalf)
    protected short version = 2;

    //Length of the Prologue Followed (4/8)
    protected long headerLength = 0L;

    //Min Instruction Length (ubyte)
    protected int minInstructionLength = 0;

    //默认为1，若VLIW形式，则为具体的表示
    protected int maxInstructionLength = 0;

    //Initial value of 'is_stmt' (ubyte)
    protected int defaultIsStmt = 0;

    //Line Base (ubyte,带符号)
    protected byte lineBase = 0;

    //Line Range (ubyte)
    protected int lineRange = 0;

    //Opcode Base (ubyte)
    protected int opcodeBase = 0;

    //Standard Opcodes (ubyte * (opcodeBase - 1))
    protected byte[] standardOpcodeLengths = null;

    //Include Directories (string, terminated by null byte)
    protected Vector<StringBuffer> dirTable = new Vector<StringBuffer>();

    //File Names Entry Parameters
    protected Vector<FileNameEntry> fileNameTable = new Vector<FileNameEntry>();

    //--------------------------------------------------------------
    // 初始化状态寄存器
    //--------------------------------------------------------------
    // address寄存器保存操作内存地址指针，初始数值为0
    protected long address = 0L;
    // fileIndex寄存器保存操作文件名位于文件名表中的索引号,其初始值为1
    protected long fileIndex = 1L;
    // line寄存器保存源文件中的行号,初始值为1
    protected long line = 1L;
    // column寄存器保存源文件中的列号,初始值为0
    protected long column = 0L;
    // opIndex寄存器在多操作指令编码中表示索引,对于单操作指令编码，该值为0
    protected long opIndex = 0L;
    // isStmt寄存器表述当前指令是否属于一个语句的开始,该寄存器的初始值依赖于程序头中的default_is_stmt
    protected boolean isStmt = false;
    // basicBlock寄存器表示当前指令是否属于基本块的开始
    protected boolean basicBlock = false;
    // endEquence寄存器表明当前指令指定的地址是否是一串连续地址中
    // （如该指令未限制地址的顶部地址）的下一个字节之后。若指令说明的是一个函数的结束，
    // 则其后面的一条指令认为是新的函数的开始。通过该标志，由于意味着其后的一条指令返回到该函数，
    // 因此需要重置所有相关寄存器。必须说明的是，这是一个很少使用的程序标志。
    protected boolean endEquence = false;
    // prologueEnd寄存器表明当前指令的地址是否是一个函数入口点之后，推荐将函数内部的第一条指令
    // 认为是函数入口点以便于调试。
    protected boolean prologueEnd = false;
    // epilogue_begin寄存器表明当前指令地址是否是一个函数入口点预先,推荐将函数内部的最后一条
    // 指令认为是函数出口点以便于调试。
    protected boolean epilogue_begin = false;
    // isa寄存器表明当前指令的体系结构。该寄存器的值表明系统结构中可用的指令。
    protected long isa = 0L;
    // discriminator寄存器标识一个指令属于某个块的指定标识。
    protected long discriminator = 0L;

    //--------------------------------------------------------------
    // 构造函数
    //--------------------------------------------------------------
    public ElfDebugLineInfoEntry() {

    }

    //--------------------------------------------------------------
    // 读取基本类型部分
    //--------------------------------------------------------------
    // 初始化寄存器
    protected void initRegisters() {
        // address寄存器保存操作内存地址指针，初始数值为0
        this.address = 0L;
        // fileIndex寄存器保存操作文件名位于文件名表中的索引号,其初始值为1
        this.fileIndex = 1L;
        // line寄存器保存源文件中的行号,初始值为1
        this.line = 1L;
        // column寄存器保存源文件中的列号,初始值为0
        this.column = 0L;
        // opIndex寄存器在多操作指令编码中表示索引,对于单操作指令编码，该值为0
        this.opIndex = 0L;
        // isStmt寄存器表述当前指令是否属于一个语句的开始,
        // 该寄存器的初始值依赖于程序头中的default_is_stmt
        this.isStmt = false;
        // basicBlock寄存器表示当前指令是否属于基本块的开始
        this.basicBlock = false;
        // endEquence寄存器表明当前指令指定的地址是否是一串连续地址中（如该指令未限制地址的顶部地址）的下一个字节之后。
        // 若指令说明的是一个函数的结束，则其后面的一条指令认为是新的函数的开始。
        // 通过该标志，由于意味着其后的一条指令返回到该函数，因此需要重置所有相关寄存器。
        // 必须说明的是，这是一个很少使用的程序标志。
        this.endEquence = false;
        // prologueEnd寄存器表明当前指令的地址是否是一个函数入口点之后，
        // 推荐将函数内部的第一条指令认为是函数入口点以便于调试。
        this.prologueEnd = false;
        // epilogue_begin寄存器表明当前指令地址是否是一个函数入口点预先,
        // 推荐将函数内部的最后一条指令认为是函数出口点以便于调试。
        this.epilogue_begin = false;
        // isa寄存器表明当前指令的体系结构。该寄存器的值表明系统结构中可用的指令。
        this.isa = 0L;
        // discriminator寄存器标识一个指令属于某个块的指定标识。
        this.discriminator = 0L;
    }

    // 初始化Program剩余长度
    protected void initRestLength() {
        // 剩余长度为总长度（unitLength）减去头部（headerLength）
        this.restLength = unitLength - headerLength;
        // 再减去version 的2个字节
        this.restLength -= 2;

        // 再减去headerLength的字节，因为已经被当做头部的部分字节计数了
        if(is32Bit) {
            // Example: unitLength 80 and headerLength 32 in 32-bit form give 80 - 32 - 2 - 4 = 42
            // bytes of program.
            this.restLength -= 4;
        } else {
            // In 64-bit DWARF the header_length field is 8 bytes wide.
            this.restLength -= 8;
        }
    }

    // 校验指令类型
    protected OpcodeType getOpcodeType(byte opcodetyte) {
        // The byte is signed, so bytes 0x80 to 0xff arrive negative and land in the special
        // branch. With opcodeBase 13, 0x00 is extended, 0x05 is standard, 0x0d is special, and
        // 0xff (-1) is also special.
        if(0 == opcodetyte) {
            // 扩展指令
            return OpcodeType.EXTENDED_OPCODE;
        } else if(0 < opcodetyte && opcodetyte < opcodeBase) {
            // 标准指令
            return OpcodeType.STANDARD_OPCODE;
        } else {
            // 特殊指令
            return OpcodeType.SPECIAL_OPCODE;
        }
    }

    // 从程序中取出一个字节的数据
    protected byte readByteFromFile(BufferedInputStream bufferedInputStream) {
        byte ubyteValue = 0;
        // The count drops before the read, so it also drops at end of stream or on an IOException,
        // when 0 is returned.
        restLength -= 1;
        try {
            // read() gives 0..255, or -1 at end of stream. The cast turns -1 into the same byte as
            // 0xff, so this method cannot tell the end of the stream from data.
            ubyteValue = (byte)(bufferedInputStream.read());
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return ubyteValue;
    }

    // 从程序中取出两个字节的数据
    protected short readShortFromFile(BufferedInputStream bufferedInputStream) {
        short ushortValue = 0;
        restLength -= 2;
        try {
            // The shared two-byte buffer is decoded by Util according to isLittleEndian; 0 is
            // returned on an IOException.
            bufferedInputStream.read(shortByteArray);
            ushortValue = (short) (Util.byteArrayToShort(shortByteArray,isLittleEndian));
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return ushortValue;
    }


    // 从程序中取出四个字节的数据
    protected int readIntFromFile(BufferedInputStream bufferedInputStream) {
        int uintValue = 0;
        restLength -= 4;
        try {
            bufferedInputStream.read(intByteArray);
            // The cast makes unsigned values of 0x80000000 and above negative; AND with FIX_UINT
            // to recover them.
            uintValue = (int) (Util.byteArrayToInt(intByteArray, isLittleEndian));
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return uintValue;
    }

    // 从程序中取出一个八个字节的数据
    protected long readLongFromFile(BufferedInputStream bufferedInputStream) {
        long ulongValue = 0;
        restLength -= 8;
        try {
            // The eight bytes are decoded by Util in the byte order given by isLittleEndian; an
            // IOException leaves the result 0.
            bufferedInputStream.read(longByteArray);
            ulongValue = Util.byteArrayToLong(longByteArray, isLittleEndian);
        } catch (IOException e) {
            System.out.println("文件读取失败，请检查！");
            e.printStackTrace();
        }

        return ulongValue;
    }

    // 从指定偏移处解析文件
    public abstract boolean parseFile(String path, long offset);

    // 读取文件名中的一个字节，流结束时抛出异常
    private byte readNameByte(BufferedInputStream bufferedInputStream) throws IOException {
        // Unlike readByteFromFile, this reader throws EOFException at end of stream, so a
        // truncated name ends the caller's loop instead of yielding 0xff bytes.
        restLength -= 1;
        int value = bufferedInputStream.read();
        if(value < 0) {
            throw new EOFException();
        }
        return (byte) value;
    }

    // 保存目录列表
    // 该方法只能调用一次
    protected boolean fillDirTable(BufferedInputStream bufferedInputStream) {
        boolean result = false;

        if(null != bufferedInputStream) {
            try{
                //添加项目目录地址作为默认代开始
                dirTable.add(new StringBuffer("."));

                // These bytes come straight from the stream, so restLength is left unchanged here.
                // At end of stream, read() returns -1, which casts to char 0xffff, hence the
                // second test.
                char charValue = (char)(bufferedInputStream.read());
                while(charValue != 0x00 && charValue != 0xffff) {
                    StringBuffer dirName = new StringBuffer();
                    while(charValue != 0x00 && charValue != 0xffff){
                        dirName.append(charValue);
                        charValue = (char)(bufferedInputStream.read());
                    }
                    dirTable.add(dirName);

                    // This reads the first byte of the next entry; a lone 0 here is the empty
                    // string that ends the table. Example: "src\0inc\0\0" gives [".", "src",
                    // "inc"].
                    charValue = (char)(bufferedInputStream.read());
                }
                result = true;
            } catch (Exception e){
                System.out.println("目录信息解析错误，请检查！");
                e.printStackTrace();
            }
        }

        return result;
    }

    // 保存文件名信息
    // 该方法只能调用一次
    protected boolean fillFileNameTable(BufferedInputStream bufferedInputStream) {
        boolean result = false;

        if(null != bufferedInputStream) {
            try{
                //保存默认项目文件开始
                fileNameTable.add(new FileNameEntry(new StringBuffer(".")));

                // Each loop test consumes the first byte of the next name, so that byte is put
                // back at the front after the entry parses the rest. Example: after "a.c" and its
                // three ULEB128 fields, 'b' is read, the entry reads ".c", and the insert makes
                // "b.c".
                char charValue = 0x00;
                do{
                    FileNameEntry fileNameEntry = new FileNameEntry(bufferedInputStream);
                    // On the first pass, charValue is still 0, so nothing is inserted.
                    if(0x00 != charValue) {
                        fileNameEntry.fileName.insert(0, charValue);
                    }
                    fileNameTable.add(fileNameEntry);

                    // A 0 byte ends the table, and so does end of stream (0xffff).
                    charValue = (char)(bufferedInputStream.read());
                } while(charValue != 0x00 && charValue != 0xffff);

                result = true;
            } catch (Exception e){
                System.out.println("文件名信息解析错误，请检查！");
                e.printStackTrace();
            }
        }

        return result;
    }

    //--------------------------------------------------------------
    // 添加项目信息
    //--------------------------------------------------------------
    protected void addToLineInfoTable() {
        long startAddress = address + 1;
        if( lineInfoTable.isEmpty() || startAddress != lineInfoTable.lastElement().startAddress){
            // The constructor looks up fileIndex in both tables at once, so they must be filled
            // before the first row is added.
            ElfLineInfoEntry elfLineInfoEntry = new ElfLineInfoEntry(fileIndex, line, startAddress);
            lineInfoTable.add(elfLineInfoEntry);
        } else {
            lineInfoTable.lastElement().endLineNumber = line;
        }
    }

    //--------------------------------------------------------------
    // 输出函数
    //--------------------------------------------------------------
    //输出头部
    public abstract void printHeader();
    //输出目录表
    public abstract void printDirTable();
    //输出文件名表
    public abstract void printFileNameTable();
    //输出项目信息表
    public void printLineInfoTable() {
        // -1 differs from the index of any row that could be built, so the first row always prints
        // a heading.
        long oldIndexOfFileNameTable = -1;
        for(int i=0;i<lineInfoTable.size();i++){
            // A heading is printed only when the file changes from the previous row, so a file
            // that appears again later gets a fresh heading.
            if(lineInfoTable.elementAt(i).indexOfFileNameTable != oldIndexOfFileNameTable){
                lineInfoTable.elementAt(i).printPathName();
                oldIndexOfFileNameTable = lineInfoTable.elementAt(i).indexOfFileNameTable;
            }
            lineInfoTable.elementAt(i).printLineInfo();
        }
    }


    /**
     * A non-static inner class, so its reads go through the outer readNameByte and ULEB128 and
     * draw down the same restLength.
     */
    protected class FileNameEntry {
        //File Name
        public StringBuffer fileName = new StringBuffer();
        //Directory Index
        public long indexOfDirTable = 0;
        //Last Modification Time
        public long lastModTime = 0;
        //File Length
        public long fileLength = 0;

        public FileNameEntry(){}

        /**
         * Parses at once and drops the boolean result, so a failed parse leaves whatever fields
         * were read so far.
         */
        public FileNameEntry(BufferedInputStream bufferedInputStream){
            parseFile(bufferedInputStream);
        }

        public FileNameEntry(StringBuffer fileName) {
            this.fileName = fileName;
        }

        /**
         * Each name byte is counted in restLength. The three
         * ULEB128 fields follow in the order directory index, modification time, length.
         */
        public boolean parseFile(BufferedInputStream bufferedInputStream) {
            boolean result = false;
            try{
                char charValue = (char)(readNameByte(bufferedInputStream));
                while(charValue != 0x00){
                    fileName.append(charValue);
                    charValue = (char)(readNameByte(bufferedInputStream));
                }

                // The directory index points into dirTable, where 0 is the "." placeholder.
                indexOfDirTable = (new ULEB128(bufferedInputStream)).result;
                lastModTime = (new ULEB128(bufferedInputStream)).result;
                fileLength = (new ULEB128(bufferedInputStream)).result;

                result = true;
            } catch (Exception e){
                System.out.println("文件名信息解析错误，请检查！");
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Decodes an unsigned LEB128 value at construction. byteNumber starts at 1 and rises by one
     * for each byte read.
     */
    protected class ULEB128 {
        public long result = 0;
        public int byteNumber = 1;

        public ULEB128(BufferedInputStream bufferedInputStream) {
            parseFile(bufferedInputStream);
        }

        public boolean parseFile(BufferedInputStream bufferedInputStream) {
            boolean parsed = false;

            if(null != bufferedInputStream){
                long shift = 0;
                try {
                    byte byteValue = 0;

                    do{
                        byteValue = readByteFromFile(bufferedInputStream);
                        byteNumber ++;

                        // Each byte adds its low 7 bits at the next multiple of 7. Example: 0xe5
                        // 0x8e 0x26 gives 0x65 + (0x0e << 7) + (0x26 << 14) = 101 + 1792 + 622592
                        // = 624485.
                        result = result + ((byteValue & 0x7fL) << shift);
                        shift = shift + 7;
                    }while((byteValue & 0x80) != 0);

                    // ULEB128 result示例
                    // 0x7f --> 0x7f

                    parsed = true;
                } catch (Exception e){
                    System.out.println("ULEB128解析错误，请检查！");
                    e.printStackTrace();
                }
            }
            return parsed;
        }
    }

    /**
     * Decodes a signed LEB128 value at construction, through the same byte reader as ULEB128.
     */
    protected class SLEB128 {
        public long result = 0;
        public int byteNumber = 1;

        public SLEB128(BufferedInputStream bufferedInputStream) {
            parseFile(bufferedInputStream);
        }

        public boolean parseFile(BufferedInputStream bufferedInputStream) {
            boolean parsed = false;

            if(null != bufferedInputStream) {
                try {
                    long shift = 0;
                    boolean needNeg = false;
                    byte byteValue = 0;

                    do{
                        byteValue = readByteFromFile(bufferedInputStream);
                        byteNumber ++;

                        result = result + (((long)byteValue & 0x7f) << shift);
                        shift = shift + 7;

                        // Overwritten for each byte, so only bit 6 of the last byte decides the
                        // sign.
                        needNeg = ((byteValue & 0x40) != 0);
                    }while((byteValue & 0x80) != 0);

                    // 最后一个字节的符号位为1时做符号扩展
                    if(needNeg){
                        // Subtracting 2^shift sign-extends the value. Example: the single byte
                        // 0x7e gives 126, shift becomes 7, bit 6 is set, and 126 - 128 = -2.
                        int offset = 1<<shift;
                        result = result + ((long)(-offset));
                    }

                    // SLEB128 result 示例
                    //
                    // dwarf结构中的可能值为
                    // 2 --> 02
                    // -2 --> 7e
                    // 128 --> 8001
                    // -128 --> 80fe

                    parsed = true;
                } catch (Exception e){
                    System.out.println("SLEB128解析错误，请检查！");
                    e.printStackTrace();
                }
            }
            return parsed;
        }
    }

    /**
     * The three opcode classes that getOpcodeType assigns from the opcode byte and opcodeBase.
     */
    protected enum OpcodeType{
        SPECIAL_OPCODE, // 特殊指令
        STANDARD_OPCODE, // 标准指令
        EXTENDED_OPCODE // 扩展指令
    }

    /**
     * One row of the decoded line table. It is a non-static inner class, because it resolves its
     * names through the enclosing fileNameTable and dirTable.
     */
    public class ElfLineInfoEntry{
        public String pathName = "";
        public String fileName = "";
        public long indexOfFileNameTable = 0;
        public long lineNumber = 0;
        public long endLineNumber = 0;
        public long startAddress = 0;

        /**
         * The names are resolved here, not when printed. An index past either table makes Vector
         * throw ArrayIndexOutOfBoundsException.
         */
        public ElfLineInfoEntry(long indexOfFileNameTable, long lineNumber, long startAddress) {
            this.indexOfFileNameTable = indexOfFileNameTable;
            this.fileName = fileNameTable.elementAt((int)(this.indexOfFileNameTable)).fileName.toString();
            // Example: file entry "a.c" with directory index 0 gives the path "./a.c".
            this.pathName = dirTable.get((int)(fileNameTable.elementAt((int)(this.indexOfFileNameTable)).indexOfDirTable)) + "/" + this.fileName;
            this.lineNumber = lineNumber;
            this.startAddress = startAddress;
        }

        /**
         * Builds "start-address-in-hex, tab, file:line" with no 0x prefix; for example,
         * "101\ta.c:10\n".
         */
        public String getString(){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Long.toHexString(startAddress));
            stringBuilder.append("\t");
            stringBuilder.append(fileName);
            stringBuilder.append(":");
            // endLineNumber stays 0 until addToLineInfoTable merges a second line into this row.
            if(0 == endLineNumber){
                stringBuilder.append(lineNumber);
            }else {
                if(endLineNumber == lineNumber){
                    stringBuilder.append(lineNumber);
                }else if(endLineNumber > lineNumber){
                    stringBuilder.append(lineNumber);
                    stringBuilder.append("-");
                    stringBuilder.append(endLineNumber);
                }else{
                    stringBuilder.append(endLineNumber);
                    stringBuilder.append("-");
                    stringBuilder.append(lineNumber);

                }
            }
            stringBuilder.append("\n");
            return stringBuilder.toString();
        }

        public void printLineInfo(){
            // Pads the file name to 50 columns and the line to 15, then prints the address as 0x
            // followed by at least eight zero-padded hex digits.
            System.out.printf("%-50s%-15d0x%08x\n",fileName,lineNumber,startAddress);
        }

        /**
         * Prints a blank line, the full path and a column heading before that file's rows.
         */
        public void printPathName(){
            System.out.println("");
            System.out.println(pathName);
            System.out.printf("%-46s%-17s%8s\n","File Name","Line Number","Start Address");
        }
    }

    /**
     * Standard opcode numbers, matching the values DWARF assigns to DW_LNS_*. getOpcodeType
     * classes an opcode byte as standard only when it lies between 1 and opcodeBase - 1.
     */
    protected class StandardOpcode {
        //DW_LNS_copy - 添加一行 的时候需要设置 discriminator 为0 然后重置 discriminator
        public final static byte DW_LNS_copy = 1;
        //DW_LNS_advance_pc - 向address 添加一个无符号整数，该整数 乘以MINIMUM_INSTRUCTION_LENGTH(操作码保留字段)
        public final static byte DW_LNS_advance_pc = 2;
        //DW_LNS_advance_line - 向Line添加一个有符号整数，该整数即为被拉起的有符号LEB128编码。
        public final static byte DW_LNS_advance_line = 3;
        //DW_LNS_set_file - 设置文件寄存器
        public final static byte DW_LNS_set_file = 4;
        //DW_LNS_set_column - 设置一个列
        public final static byte DW_LNS_set_column = 5;
        //DW_LNS_negate_stmt - 将is_stmt取反
        public final static byte DW_LNS_negate_stmt = 6;
        //DW_LNS_set_basic_block - 设置basic_block为true
        public final static byte DW_LNS_set_basic_block = 7;
        /**
         * DW_LNS_const_add_pc takes no operand. It advances the address by the increment that
         * special opcode 255 would give.
         */
        public final static byte DW_LNS_const_add_pc = 8;
        //DW_LNS_fixed_advance_pc - 将address 加上一个无符号的Half参数
        public final static byte DW_LNS_fixed_advance_pc = 9;
        //DW_LNS_set_prologue_end - 设置prologue_end为true
        public final static byte DW_LNS_set_prologue_end = 10;
        //DW_LNS_set_epilogue_begin - 设置epilogue_begin为true
        public final static byte DW_LNS_set_epilogue_begin = 11;
        //DW_LNS_set_isa - 想isa寄存器赋值，操作数是一个无符号的LEB128编码
        public final static byte DW_LNS_set_isa = 12;
    }

    /**
     * Sub-opcodes that follow a 0 opcode byte and a ULEB128 length. The user-range bounds cast 128
     * and 255 to bytes, so they hold -128 and -1 and compare directly against bytes returned by
     * readByteFromFile.
     */
    protected class ExtendedOpcode {
        //end_sequence
        public final static byte DW_LNE_end_sequence = 1;
        //set_address
        public final static byte DW_LNE_set_address = 2;
        //define_file
        public final static byte DW_LNE_define_file = 3;
        //set_discriminator
        public final static byte DW_LNE_set_discriminator = 4;
        //从0x80 开始留给用户自定义
        public final static byte DW_LNE_lo_user = (byte) (128);

        //到255 都留给用户自定义
        public final static byte DW_LNE_hi_user = (byte) 255;
    }
}
