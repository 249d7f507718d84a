/*
 * Parses one DWARF version 3 line-number unit found at a given offset in a file and replays its
 * opcode program into rows of the line table. parseFile reads the unit header into inherited
 * fields and fills the directory and file-name tables. It then passes the same open stream to
 * parseOpcode, which sends each opcode to the special, standard or extended handler. The handlers
 * share the inherited state-machine registers (address, line, column, file, flags) and add rows
 * through addToLineInfoTable. printHeader and the two table printers only read what a parse left
 * behind.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ElfDebugLineInfoEntry3 extends ElfDebugLineInfoEntry {

    /**
     * Only units whose version field equals 3 are accepted; any other value stops the parse.
     */
    public static final short VERSION = 3;

    @Override
    public boolean parseFile(String filePath, long startAddress) {
        boolean ret = false;
        BufferedInputStream file = null;
        if (null == filePath) {
            return ret;
        }

        try {
            //文件操作
            File f = new File(filePath);
            file = new BufferedInputStream(new FileInputStream(f));

            // 读取首部信息
            Util.skipBufferedInputStream(file, startAddress);
            file.read(intByteArray);
            // Reads follow the DWARF 3 header layout field by field, so moving any read shifts
            // every later field. The 4-byte value is masked to unsigned; 0xFFFFFFFF is the escape
            // for 64-bit DWARF, where the real length sits in the next 8 bytes and
            // unitLengthByteNumber becomes 12 instead of 4.
            unitLength = Util.byteArrayToInt(intByteArray, isLittleEndian) & 0xFFFFFFFFL;
            unitLengthByteNumber = 4;
            if (0xFFFFFFFFL == unitLength) {
                is32Bit = false;
                file.read(longByteArray);
                unitLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
                unitLengthByteNumber += 8;
            }

            // DWARF版本
            file.read(shortByteArray);
            version = Util.byteArrayToShort(shortByteArray, isLittleEndian);
            // A mismatch throws into the generic catch below, so parseFile returns false before
            // the tables are read.
            if (VERSION != version) {
                throw new Exception("行号调试信息的DWARF版本错误，请检查！");
            }

            // 头部长度
            if (!is32Bit) {
                // header_length is 8 bytes in the 64-bit format, and 4 bytes masked to unsigned
                // otherwise.
                file.read(longByteArray);
                headerLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
            } else {
                file.read(intByteArray);
                headerLength = Util.byteArrayToInt(intByteArray, isLittleEndian) & 0xFFFFFFFFL;
            }

            // 最小指令长度
            minInstructionLength = (int) (file.read() & 0xFF);

            // is_stmt的默认值：默认为指令生成器设置的该标志位初始值
            defaultIsStmt = (int) (file.read() & 0xFF);

            // line字段在行号程序中的有符号整数的基值
            lineBase = (byte) (file.read());

            // line字段的取值范围
            lineRange = (int) (file.read() & 0xFF);

            // 第一个特殊操作码的值
            opcodeBase = (int) (file.read() & 0xFF);

            // 标准操作码参数数量集合：从1开始，opcode_base-1个元素的数组
            standardOpcodeLengths = new byte[opcodeBase - 1];
            // The byte cast on lineBase above keeps its sign, so 0xFB becomes -5. The array holds
            // one entry per standard opcode: with opcodeBase 13 it has 12 entries, for opcodes 1
            // to 12. An opcodeBase of 0 gives a negative size, which the generic catch turns into
            // false.
            file.read(standardOpcodeLengths);

            // 目录名表
            // 文件名表
            fillDirTable(file);
            // The directory table comes before the file-name table in the stream, so the two fills
            // must run in this order.
            fillFileNameTable(file);

            // Runs only after the whole header has been read, so opcode parsing starts just past
            // the file-name table.
            initRestLength();
            ret = parseOpcode(file);
        } catch (IOException e) {
            System.out.println("文件错误，请检查！");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("行号头部信息解析错误，请检查！");
            e.printStackTrace();
        } finally {
            // 关闭文件
            if (null != file) {
                try {
                    // The close sits in finally, so the stream is released on success and on every
                    // caught failure.
                    file.close();
                } catch (IOException e) {
                    System.out.println("文件关闭失败，请检查！");
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    // 解析操作码
    private boolean parseOpcode(BufferedInputStream file) {
        // Reads one opcode byte per pass while restLength is positive. An empty program, where
        // restLength is 0, succeeds at once. The first handler that returns false triggers a
        // throw, which the catch reports; parsing stops there and the method returns false.
        boolean ret = false;
        if (null == file) {
            return ret;
        }

        if (0 == restLength) {
            ret = true;
            return ret;
        }

        byte opcode;
        try {
            while (restLength > 0) {
                opcode = readByteFromFile(file);

                OpcodeType type = getOpcodeType(opcode);

                switch (type) {
                    case SPECIAL_OPCODE: {
                        ret = parseSpecialOpcode(opcode);
                        break;
                    }
                    case STANDARD_OPCODE: {
                        ret = parseStandardOpcode(opcode, file);
                        break;
                    }
                    case EXTENDED_OPCODE: {
                        ret = parseExtendedOpcode(file);
                        break;
                    }
                    // An unmatched type keeps ret from the previous opcode. On the first opcode
                    // ret is still false, so the check below aborts the loop.
                    default: {
                        break;
                    }
                }

                if (!ret) {
                    throw new Exception("行号信息操作码解析错误:" + opcode);
                }
            }
        } catch (Exception e) {
            System.out.println("行号信息操作码解析错误，请检查！");
            e.printStackTrace();
        }
        return ret;
    }

    // 特殊操作码
    private boolean parseSpecialOpcode(byte opcode) {
        boolean ret = false;
        // Masking reads the byte as unsigned, so a signed byte of -16 becomes 240.
        long op = opcode & 0xFFL;
        if (op < (opcodeBase & 0xFFL)) {
            return ret;
        }
        long opAdvance = op - opcodeBase;
        // Example with opcodeBase 13, lineBase -5, lineRange 14 and minInstructionLength 1. Opcode
        // 75 gives opAdvance 62, so the line changes by -5 + 62 % 14 = +1 and the address by 62 /
        // 14 = 4.
        long advanceLine = lineBase + opAdvance % lineRange;
        long advanceAddress = minInstructionLength * (opAdvance / lineRange);
        line += advanceLine;
        address += advanceAddress;
        // A special opcode moves both registers, clears these flags and then adds a row.
        basicBlock = false;
        prologueEnd = false;
        epilogue_begin = false;
        addToLineInfoTable();
        ret = true;
        return ret;
    }

    // 标准操作码
    private boolean parseStandardOpcode(byte opcode, BufferedInputStream file) {
        boolean ret = true;
        // Opcodes at or above opcodeBase are special, not standard, so they are rejected here.
        if (((opcode & 0xFFL) >= (opcodeBase & 0xFFL)) || (null == file)) {
            return false;
        }
        try {
            switch (opcode) {
                case DW_LNS_COPY: {
                    // The row is added before the flags are cleared, so it keeps any flags set
                    // since the previous row.
                    addToLineInfoTable();
                    basicBlock = false;
                    prologueEnd = false;
                    epilogue_begin = false;
                    break;
                }
                case DW_LNS_ADVANCE_PC: {
                    // 与minInstructionLength相乘
                    ElfDebugLineInfoEntry.ULEB128 uleb128 = new ElfDebugLineInfoEntry.ULEB128(file);
                    // The operand is scaled; for example, 3 with a minimum instruction length of 4
                    // moves the address by 12.
                    address += uleb128.result * minInstructionLength;
                    ret = true;
                    break;
                }
                case DW_LNS_ADVANCE_LINE: {
                    ElfDebugLineInfoEntry.SLEB128 sleb128 = new ElfDebugLineInfoEntry.SLEB128(file);
                    line += sleb128.result;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_FILE: {
                    ElfDebugLineInfoEntry.ULEB128 uleb128 = new ElfDebugLineInfoEntry.ULEB128(file);
                    fileIndex = uleb128.result;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_COLUMN: {
                    ElfDebugLineInfoEntry.ULEB128 uleb128 = new ElfDebugLineInfoEntry.ULEB128(file);
                    column = uleb128.result;
                    ret = true;
                    break;
                }
                case DW_LNS_NEGATE_STMT: {
                    isStmt = !isStmt;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_BASIC_BLOCK: {
                    basicBlock = true;
                    ret = true;
                    break;
                }
                case DW_LNS_CONST_ADD_PC: {
                    // Moves the address as special opcode 255 would, but adds no row. With
                    // opcodeBase 13 and lineRange 14 that is 242 / 14 = 17 times
                    // minInstructionLength.
                    address += ((255 - opcodeBase) / lineRange) * minInstructionLength;
                    ret = true;
                    break;
                }
                case DW_LNS_FIXED_ADVANCE_PC: {
                    // Unlike DW_LNS_ADVANCE_PC, the 2-byte operand is unsigned and not scaled.
                    address += readShortFromFile(file) & 0xFFFFL;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_PROLOGUE_END: {
                    prologueEnd = true;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_EPILOGUE_BEGIN: {
                    epilogue_begin = true;
                    ret = true;
                    break;
                }
                case DW_LNS_SET_ISA: {
                    ElfDebugLineInfoEntry.ULEB128 uleb128 = new ElfDebugLineInfoEntry.ULEB128(file);
                    isa = uleb128.result;
                    ret = true;
                    break;
                }
                default: {
                    // An unknown standard opcode ends in the catch below, which makes the method
                    // return false.
                    throw new Exception("存在未实现的规则:" + opcode);
                }
            }
        } catch (Exception e) {
            System.out.println("行号信息扩展操作码解析错误，请检查！");
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    // 扩展操作码
    private boolean parseExtendedOpcode(BufferedInputStream file) {
        boolean ret = false;
        if (null == file) {
            return ret;
        }

        try {
            // 跳过扩展操作码的长度
            new ElfDebugLineInfoEntry.ULEB128(file);
            byte etoCode = readByteFromFile(file);
            switch (etoCode) {
                case DW_LNE_END_SEQUENCE: {
                    // Ends the current sequence by calling initRegisters.
                    initRegisters();
                    break;
                }
                case DW_LNE_SET_ADDRESS: {
                    // The operand width depends on is32: 4 bytes masked to unsigned, or else 8
                    // bytes.
                    if (is32) {
                        address = 0xFFFFFFFFL & readIntFromFile(file);
                    } else {
                        address = readLongFromFile(file);
                    }
                    break;
                }
                // 定义文件
                case DW_LNE_DEFINE_FILE: {
                    ElfDebugLineInfoEntry.FileNameEntry entry = new ElfDebugLineInfoEntry.FileNameEntry(file);
                    // Entries defined here are added after those read from the header, so they
                    // take the next indices in fileNameTable.
                    fileNameTable.add(entry);
                    break;
                }
                case DW_LNE_SET_DISCRIMINATOR: {
                    ElfDebugLineInfoEntry.ULEB128 discriminatorLeb128 = new ElfDebugLineInfoEntry.ULEB128(file);
                    discriminator = discriminatorLeb128.result;
                    break;
                }
                default: {
                    throw new Exception("存在未实现的规则:" + etoCode);
                }
            }

            // Reached only when no branch threw, so an unknown sub-opcode returns false.
            ret = true;
        } catch (Exception e) {
            System.out.println("行号信息扩展操作码解析错误，请检查！");
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void printHeader() {
        System.out.println("\n───────────────── Debug Line Info ──────────────────");
        // The fields and tables are printed only when the parsed version matched.
        if (VERSION != version) {
            System.out.println("行号调试信息的DWARF版本错误，请检查！");
        } else {
            System.out.printf("版本：%d.0\n", version);
            String temp = is32Bit ? "32位" : "64位";
            System.out.println("文件格式为：" + temp);
            System.out.printf("行号信息长度： %d字节\n", unitLength);
            System.out.printf("行号信息头部长度： %d字节\n", headerLength);
            System.out.printf("最短指令长度： %d字节\n", minInstructionLength);
            System.out.printf("is_smst的默认值： %d\n", defaultIsStmt);
            System.out.printf("lineBase： %d\n", lineBase);
            System.out.printf("lineRange： %d\n", lineRange);
            System.out.printf("opcodeBase： %d\n", opcodeBase);
            // 目录列表和文件名列表
            printDirTable();
            printFileNameTable();
        }
    }

    @Override
    public void printDirTable() {
        System.out.printf("┌─────────┐\n", opcodeBase);
        System.out.printf("│  目录列表     │\n", opcodeBase);
        System.out.printf("└─────────┘\n", opcodeBase);

        // 目录
        for (int i = 0; i < dirTable.size(); i++) {
            // Entries are numbered from 1, matching the 1-based directory indices used by DWARF 3.
            System.out.println(" " + (i + 1) + ". " + dirTable.elementAt(i));
        }
    }

    @Override
    public void printFileNameTable() {
        System.out.printf("┌─────────┐\n", opcodeBase);
        System.out.printf("│ 文件名列表    │\n", opcodeBase);
        System.out.printf("└─────────┘\n", opcodeBase);

        // 文件名
        for (int i = 0; i < fileNameTable.size(); i++) {
            // Numbering from 1 matches the file register values set by DW_LNS_SET_FILE in DWARF 3.
            System.out.println(" " + (i + 1) + ". " + fileNameTable.elementAt(i).fileName);
        }
    }
}
