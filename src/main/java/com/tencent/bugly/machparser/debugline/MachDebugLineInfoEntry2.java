package com.tencent.bugly.machparser.debugline;

import com.tencent.bugly.machparser.Util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Parses one DWARF version 2 unit of __debug_line: the header, the directory and file tables,
 * then the line program. MachDebugLineInfoEntry4 reuses it with the version 4 differences.
 */
public class MachDebugLineInfoEntry2 extends MachDebugLineInfoEntry
{
    public static final short VERSION = 2;

    protected short expectedVersion()
    {
        return VERSION;
    }

    /**
     * Version 4 reads maximum_operations_per_instruction here; version 2 has no such field, so
     * every operation is a whole instruction.
     */
    protected void readMaxOperations(BufferedInputStream input) throws IOException
    {
        maxInstructionLength = 1;
    }

    /**
     * Moves the address by operationAdvance instructions (DW_LNS_advance_pc, DW_LNS_const_add_pc
     * and special opcodes).
     */
    protected void advanceAddress(long operationAdvance)
    {
        address += minInstructionLength * operationAdvance;
    }

    /**
     * Appends a row and clears the registers that describe a single row.
     */
    protected void emitRow()
    {
        addToLineInfoTable();
        basicBlock = false;
        prologueEnd = false;
        epilogue_begin = false;
    }

    @Override
    public boolean parseFile(String fileName, long offset)
    {
        if (null == fileName)
        {
            return false;
        }
        BufferedInputStream input = null;
        try
        {
            input = new BufferedInputStream(new FileInputStream(fileName));
            Util.skipBufferedInputStream(input, offset);

            // unit_length: 0xFFFFFFFF announces the 64-bit DWARF format with an 8-byte length.
            input.read(intByteArray);
            unitLength = FIX_UINT & Util.byteArrayToInt(intByteArray, isLittleEndian);
            unitLengthByteNumber = 4;
            if (FIX_UINT == unitLength)
            {
                is32Bit = false;
                input.read(longByteArray);
                unitLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
                unitLengthByteNumber += 8;
            }

            input.read(shortByteArray);
            version = Util.byteArrayToShort(shortByteArray, isLittleEndian);
            if (expectedVersion() != version)
            {
                throw new Exception("行号调试信息的DWARF版本错误，请检查！" + version);
            }

            if (is32Bit)
            {
                input.read(intByteArray);
                headerLength = FIX_UINT & Util.byteArrayToInt(intByteArray, isLittleEndian);
            }
            else
            {
                input.read(longByteArray);
                headerLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
            }
            minInstructionLength = (int) (FIX_UBYTE & input.read());
            readMaxOperations(input);
            defaultIsStmt = (int) (FIX_UBYTE & input.read());
            lineBase = (byte) input.read();
            lineRange = (int) (FIX_UBYTE & input.read());
            opcodeBase = (int) (FIX_UBYTE & input.read());
            standardOpcodeLengths = new byte[opcodeBase - 1];
            input.read(standardOpcodeLengths);

            fillDirTable(input);
            fillFileNameTable(input);

            // restLength counts only the line program, so it is set after the tables are read.
            initRestLength();
            return parseOpcode(input);
        }
        catch (Exception e)
        {
            System.out.println("行号头部信息解析错误，请检查！");
            e.printStackTrace();
        }
        finally
        {
            if (null != input)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Runs the line program until restLength is used up; the first opcode that fails stops it
     * and gives false.
     */
    private boolean parseOpcode(BufferedInputStream input) throws Exception
    {
        while (restLength > 0)
        {
            byte opcode = readByteFromFile(input);
            switch (getOpcodeType(opcode))
            {
                case SPECIAL_OPCODE:
                    long adjusted = (FIX_UBYTE & opcode) - opcodeBase;
                    advanceAddress(adjusted / lineRange);
                    line += lineBase + adjusted % lineRange;
                    emitRow();
                    discriminator = 0;
                    break;
                case STANDARD_OPCODE:
                    parseStandardOpcode(opcode, input);
                    break;
                default:
                    parseExtendedOpcode(input);
                    break;
            }
        }
        return true;
    }

    private void parseStandardOpcode(byte opcode, BufferedInputStream input) throws Exception
    {
        switch (opcode)
        {
            case StandardOpcode.DW_LNS_copy:
                emitRow();
                discriminator = 0;
                break;
            case StandardOpcode.DW_LNS_advance_pc:
                advanceAddress(new ULEB128(input).result);
                break;
            case StandardOpcode.DW_LNS_advance_line:
                line += new SLEB128(input).result;
                break;
            case StandardOpcode.DW_LNS_set_file:
                fileIndex = new ULEB128(input).result;
                break;
            case StandardOpcode.DW_LNS_set_column:
                column = new ULEB128(input).result;
                break;
            case StandardOpcode.DW_LNS_negate_stmt:
                isStmt = !isStmt;
                break;
            case StandardOpcode.DW_LNS_set_basic_block:
                basicBlock = true;
                break;
            case StandardOpcode.DW_LNS_const_add_pc:
                // the address advance of special opcode 255, without a row
                advanceAddress((255 - opcodeBase) / lineRange);
                break;
            case StandardOpcode.DW_LNS_fixed_advance_pc:
                // an unscaled 2-byte operand
                address += FIX_USHORT & readShortFromFile(input);
                opIndex = 0;
                break;
            case StandardOpcode.DW_LNS_set_prologue_end:
                prologueEnd = true;
                break;
            case StandardOpcode.DW_LNS_set_epilogue_begin:
                epilogue_begin = true;
                break;
            default:
                // DW_LNS_set_isa and opcodes unknown here: the header gives how many ULEB128
                // operands to skip. Version 2 compilers may emit the version 3 opcodes as well.
                for (int i = 0; i < standardOpcodeLengths[opcode - 1]; i++)
                {
                    new ULEB128(input);
                }
                break;
        }
    }

    private void parseExtendedOpcode(BufferedInputStream input) throws Exception
    {
        long length = new ULEB128(input).result;
        if (length == 0)
        {
            throw new Exception("行号信息扩展操作码长度为0");
        }
        byte subOpcode = readByteFromFile(input);
        switch (subOpcode)
        {
            case ExtendedOpcode.DW_LNE_end_sequence:
                initRegisters();
                break;
            case ExtendedOpcode.DW_LNE_set_address:
                // the operand is as wide as a target address: 4 bytes on armv7, 8 on arm64
                address = length - 1 == 8 ? readLongFromFile(input) : FIX_UINT & readIntFromFile(input);
                opIndex = 0;
                break;
            case ExtendedOpcode.DW_LNE_define_file:
                fileNameTable.add(new FileNameEntry(input));
                break;
            default:
                // DW_LNE_set_discriminator and vendor opcodes are skipped by their length.
                for (long i = 1; i < length; i++)
                {
                    readByteFromFile(input);
                }
                break;
        }
    }

    @Override
    public void printHeader()
    {
        System.out.println(PREFIX);
        System.out.printf("版本：%d.0\n", version);
        System.out.println("文件格式为：" + (is32Bit ? "32位" : "64位"));
        System.out.printf("行号信息长度： %d字节\n", unitLength);
        System.out.printf("行号信息头部长度： %d字节\n", headerLength);
        System.out.printf("最短指令长度： %d字节\n", minInstructionLength);
        System.out.printf("lineBase： %d\n", lineBase);
        System.out.printf("lineRange： %d\n", lineRange);
        System.out.printf("opcodeBase： %d\n", opcodeBase);
        printDirTable();
        printFileNameTable();
    }

    @Override
    public void printDirTable()
    {
        for (int i = 0; i < dirTable.size(); i++)
        {
            System.out.println(" " + (i + 1) + ". " + dirTable.elementAt(i));
        }
    }

    @Override
    public void printFileNameTable()
    {
        for (int i = 0; i < fileNameTable.size(); i++)
        {
            System.out.println(" " + (i + 1) + ". " + fileNameTable.elementAt(i).fileName);
        }
    }
}
