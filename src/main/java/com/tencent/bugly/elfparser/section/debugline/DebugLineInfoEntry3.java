/*
 * Parses a DWARF version 3 line-number program from an ELF file and prints its header. parseFile
 * opens the file, skips to the unit offset and reads the header fields in on-disk order into
 * inherited fields. It then fills the directory and file name tables and runs the opcode stream
 * through parseOpcode. parseOpcode sorts each opcode byte by type and sends it to the special,
 * standard or extended handler; these update the shared state-machine registers (address, line,
 * file, column and flags) and append rows through addToLineInfoTable. The print methods read the
 * header fields, so they show meaningful values only after parseFile has run.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Handles only units whose version field is 3; the header layout and the opcode set read here
 * follow that version.
 */
public class DebugLineInfoEntry3 extends DebugLineInfoEntry {

    /**
     * Version number the parsed header must carry; parseFile rejects any other value, and
     * printHeader then refuses to print the fields.
     */
    public static final short VERSION = 3;

    /**
     * Returns true only when the header was read, the version matched and the opcode program was
     * parsed without a failing opcode. A null path, any I/O error or any other exception yields
     * false, and the stream is closed in every case once opened.
     */
    @Override
    public boolean parseFile(String file, long offset) {
        boolean result = false;
        if (null != file) {
            BufferedInputStream bufferedInputStream = null;
            try {
                File rawFile = new File(file);
                bufferedInputStream = new BufferedInputStream(new FileInputStream(rawFile));
                //读取 .debug_line 头部
                Util.skipBufferedInputStream(bufferedInputStream, offset);

                //读取长度
                bufferedInputStream.read(intByteArray);
                // Masking with 0xFFFFFFFFL keeps the 32-bit length unsigned inside a long, so a
                // value with the top bit set does not turn negative.
                unitLength = Util.byteArrayToInt(intByteArray) & 0xFFFFFFFFL;
                unitLengthByteNumber = 4;//4个字节
                //判断长度属于32位还是64位
                if (0xFFFFFFFFL == unitLength) {
                    // The 0xFFFFFFFF escape marks the 64-bit DWARF format: the real length follows
                    // in 8 bytes, so the length field takes 4 + 8 = 12 bytes, and headerLength
                    // below is also read as 8 bytes.
                    is32Bit = false;
                    bufferedInputStream.read(longByteArray);
                    unitLength = Util.byteArrayToLong(longByteArray);
                    unitLengthByteNumber += 8;//8个字节
                }

                //读取版本号
                bufferedInputStream.read(shortByteArray);
                version = Util.byteArrayToShort(shortByteArray);
                // Checked before the rest of the header is read, so a unit of another version
                // stops here and the outer catch turns it into a false result.
                if (VERSION != version) {
                    throw new Exception("行号调试信息的DWARF版本错误，请检查！");
                }

                //读取通用头部信息
                if (!is32Bit) {
                    // The width of header_length follows the format chosen by the unit length: 8
                    // bytes in 64-bit DWARF, 4 bytes otherwise.
                    bufferedInputStream.read(longByteArray);
                    headerLength = Util.byteArrayToLong(longByteArray);
                } else {
                    bufferedInputStream.read(intByteArray);
                    headerLength = Util.byteArrayToInt(intByteArray) & 0xFFFFFFFFL;
                }
                // Each one-byte field is masked to 0..255, except lineBase, which is cast to byte
                // so that a negative line base such as -5 keeps its sign and special opcodes can
                // move the line backwards.
                minInstructionLength = (int) (bufferedInputStream.read() & 0x00FF);
                defaultIsStmt = (int) (bufferedInputStream.read() & 0x00FF);
                lineBase = (byte) bufferedInputStream.read();
                lineRange = (int) (bufferedInputStream.read() & 0x00FF);
                opcodeBase = (int) (bufferedInputStream.read() & 0x00FF);
                // Opcodes 1 through opcodeBase - 1 are standard, so the table holds one operand
                // count per standard opcode; with opcodeBase 13 it has 12 entries. These reads
                // must stay in header order because each consumes the next bytes of the stream.
                standardOpcodeLengths = new byte[opcodeBase - 1];
                bufferedInputStream.read(standardOpcodeLengths);

                //读取DirTable
                fillDirTable(bufferedInputStream);
                //读取FileNameTable
                fillFileNameTable(bufferedInputStream);

                //初始化行号信息的指令部分剩余长度值
                initRestLength();

                //解析指令部分
                result = parseOpcode(bufferedInputStream);
            } catch (IOException e) {
                System.out.println("文件错误，请检查！");
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("行号头部信息解析错误，请检查！");
                e.printStackTrace();
            } finally {
                if (null != bufferedInputStream) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        System.out.println("文件关闭失败，请检查！");
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs the opcode loop until restLength is no longer positive or a handler reports failure; an
     * empty program (restLength 0) counts as success. A failure becomes an exception that is
     * caught and printed here, so the caller only sees false.
     */
    private boolean parseOpcode(BufferedInputStream bufferedInputStream) {
        boolean result = false;
        if(null != bufferedInputStream) {
            if(0 == restLength) {
                result = true;
            } else {
                try {
                    byte readByte = 0;
                    do {
                        // Checked before every read, so once the remaining length is used up the
                        // loop exits with the last opcode's successful result.
                        if(restLength <= 0) {
                            return result;
                        }
                        readByte = readByteFromFile(bufferedInputStream);
                        //获取类型
                        OpcodeType opcodeType = getOpcodeType(readByte);
                        switch (opcodeType) {
                            case SPECIAL_OPCODE:
                                result = parseSpecialOpcode(readByte);
                                break;
                            case STANDARD_OPCODE:
                                result = parseStandardOpcode(readByte, bufferedInputStream);
                                break;
                            case EXTENDED_OPCODE:
                                result = parseExtendedOpcode(bufferedInputStream);
                                break;
                        }
                        if(!result) {
                            break;
                        }
                    } while (true);

                    if(!result) {
                        throw new Exception("行号信息操作码解析错误:" + readByte);
                    }
                } catch (Exception e) {
                    System.out.println("行号信息操作码解析错误，请检查！");
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * A special opcode advances both line and address in one byte and then appends a row. Example
     * with opcodeBase 13, lineBase -5, lineRange 14 and minInstructionLength 1: byte 75 gives
     * operation 62, a line increment of -5 + 62 % 14 = 1 and an address increment of (62 / 14) * 1
     * = 4.
     */
    private boolean parseSpecialOpcode(byte readByte) {
        boolean result = false;
        long operation = (readByte & 0xFF);
        // Bytes below opcodeBase are not special, so they return false here and the opcode loop
        // stops.
        if(operation >= (opcodeBase & 0xFF)) {
            operation -= opcodeBase;
            long lineIncrement = lineBase + operation % lineRange;
            long addressIncrement = (operation / lineRange) * minInstructionLength;
            line += lineIncrement;
            address += addressIncrement;
            basicBlock = false;
            prologueEnd = false;
            epilogue_begin = false;
            addToLineInfoTable();
            result = true;
        }
        return result;
    }

    /**
     * Accepts only bytes below opcodeBase. Codes 1 to 12 are handled; any other code in that range
     * throws and is reported as false.
     */
    private boolean parseStandardOpcode(byte readByte, BufferedInputStream bufferedInputStream) {
        boolean result = false;
        if((readByte & 0xFF) < (opcodeBase & 0xFF) && null != bufferedInputStream) {
            result = true;
            try {
                switch (readByte) {
                    case 1: // DW_LNS_copy
                        addToLineInfoTable();
                        basicBlock = false;
                        prologueEnd = false;
                        epilogue_begin = false;
                        break;
                    case 2: // DW_LNS_advance_pc
                        // LEB128 operands are read straight from the stream, so each case must
                        // consume exactly its own operand bytes for the next opcode to line up.
                        ULEB128 advance_pc = new ULEB128(bufferedInputStream);
                        // The unsigned operand counts instructions, so it is scaled by
                        // minInstructionLength; operand 3 with a minimum length of 4 moves the
                        // address by 12.
                        address += advance_pc.result * minInstructionLength;
                        break;
                    case 3: // DW_LNS_advance_line
                        SLEB128 advance_line = new SLEB128(bufferedInputStream);
                        // The operand is signed, which lets the line move backwards.
                        line += advance_line.result;
                        break;
                    case 4: // DW_LNS_set_file
                        ULEB128 set_file = new ULEB128(bufferedInputStream);
                        fileIndex = set_file.result;
                        break;
                    case 5: // DW_LNS_set_column
                        ULEB128 set_column = new ULEB128(bufferedInputStream);
                        column = set_column.result;
                        break;
                    case 6: // DW_LNS_negate_stmt
                        isStmt = !isStmt;
                        break;
                    case 7: // DW_LNS_set_basic_block
                        basicBlock = true;
                        break;
                    case 8: // DW_LNS_const_add_pc
                        // Adds the address step of special opcode 255 without changing the line or
                        // emitting a row; with opcodeBase 13 and lineRange 14 that is 242 / 14 =
                        // 17 instruction lengths.
                        long adjustOpcode = 255 - opcodeBase;
                        address += (adjustOpcode / lineRange) * minInstructionLength;
                        break;
                    case 9: // DW_LNS_fixed_advance_pc
                        // The 2-byte operand is masked to 0..65535 and added without scaling by
                        // minInstructionLength.
                        address += readShortFromFile(bufferedInputStream) & 0xFFFF;
                        break;
                    case 10: // DW_LNS_set_prologue_end
                        prologueEnd = true;
                        break;
                    case 11: // DW_LNS_set_epilogue_begin
                        epilogue_begin = true;
                        break;
                    case 12: // DW_LNS_set_isa
                        ULEB128 set_isa = new ULEB128(bufferedInputStream);
                        isa = set_isa.result;
                        break;
                    default:
                        throw new Exception("存在未实现的规则:" + readByte);
                }
            } catch (Exception e) {
                System.out.println("行号信息扩展操作码解析错误，请检查！");
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * The leading ULEB128 gives the length of the operation byte plus its operands, and only
     * set_address consults it. Returns true for the four handled operations; any other operation
     * is printed and yields false.
     */
    private boolean parseExtendedOpcode(BufferedInputStream bufferedInputStream) {
        boolean result = false;
        if(null != bufferedInputStream) {
            try {
                ULEB128 length = new ULEB128(bufferedInputStream);
                byte operation = readByteFromFile(bufferedInputStream);
                switch (operation) {
                    case 1: // DW_LNE_end_sequence
                        // end_sequence closes the current sequence and hands over to initRegisters
                        // before the next sequence begins.
                        initRegisters();
                        break;
                    case 2: // DW_LNE_set_address
                        if(length.result - 1 == 4) {
                            // The address width is the opcode length minus the operation byte.
                            // Masking keeps a 4-byte address unsigned.
                            address = readIntFromFile(bufferedInputStream) & 0xFFFFFFFFL;
                        } else {
                            address = readLongFromFile(bufferedInputStream);
                        }
                        break;
                    case 3: // DW_LNE_define_file
                        FileNameEntry define_file = new FileNameEntry(bufferedInputStream);
                        // define_file appends to the same table that was filled from the header,
                        // so later set_file indexes can refer to the new entry.
                        fileNameTable.add(define_file);
                        break;
                    case 4: // DW_LNE_set_discriminator
                        ULEB128 set_discriminator = new ULEB128(bufferedInputStream);
                        discriminator = set_discriminator.result;
                        break;
                    default:
                        throw new Exception("存在未实现的规则:" + operation);
                }
                result = true;
            } catch (Exception e) {
                System.out.println("行号信息扩展操作码解析错误，请检查！");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Prints the header fields read by parseFile, followed by both tables. If the stored version
     * is not 3, for instance because parseFile failed before reading it, only the error line
     * appears.
     */
    @Override
    public void printHeader() {
        System.out.println("\n───────────────── Debug Line Info ──────────────────");
        if(VERSION != version) {
            System.out.println("行号调试信息的DWARF版本错误，请检查！");
        } else {
            System.out.printf("版本：%d.0\n", version);
            String format = is32Bit ? "32位" : "64位";
            System.out.println("文件格式为：" + format);
            System.out.printf("行号信息长度： %d字节\n", unitLength);
            System.out.printf("行号信息头部长度： %d字节\n", headerLength);
            System.out.printf("最短指令长度： %d字节\n", minInstructionLength);
            System.out.printf("is_smst的默认值： %d\n", defaultIsStmt);
            System.out.printf("lineBase： %d\n", lineBase);
            System.out.printf("lineRange： %d\n", lineRange);
            System.out.printf("opcodeBase： %d\n", opcodeBase);
            printDirTable();
            printFileNameTable();
        }
    }

    @Override
    public void printDirTable() {
        System.out.printf("┌─────────┐\n", opcodeBase);
        System.out.printf("│  目录列表     │\n", opcodeBase);
        System.out.printf("└─────────┘\n", opcodeBase);

        for(int i = 0; i < dirTable.size(); i++) {
            // Numbering starts at 1 because in DWARF 3 directory index 0 denotes the compilation
            // directory, so the printed numbers match the indexes that file entries use.
            System.out.println(" " + (i + 1) + ". " + dirTable.elementAt(i));
        }
    }

    @Override
    public void printFileNameTable() {
        System.out.printf("┌─────────┐\n", opcodeBase);
        System.out.printf("│ 文件名列表    │\n", opcodeBase);
        System.out.printf("└─────────┘\n", opcodeBase);

        for(int i = 0; i < fileNameTable.size(); i++) {
            // File entries are numbered from 1 as well, the way set_file refers to them.
            System.out.println(" " + (i + 1) + ". " + fileNameTable.elementAt(i).fileName);
        }
    }

}
