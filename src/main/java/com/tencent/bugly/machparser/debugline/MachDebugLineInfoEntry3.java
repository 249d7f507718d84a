/*
 * Parses one DWARF version 3 line-number unit (.debug_line) that starts at a given offset in a
 * file, and prints its header. parseFile reads the fixed header fields in their on-disk order,
 * then the inherited directory and file tables, and then parseOpcode runs the line-number state
 * machine. Each opcode is sent to the special, standard or extended handler, and these update
 * shared registers such as address, line, fileIndex and isStmt, appending rows through
 * addToLineInfoTable. The version check, the field after the minimum instruction length and
 * address stepping go through three protected hooks, which change the layout without touching the
 * parsing loop. printHeader only gives full output after parseFile has stored a matching version.
 */
package com.tencent.bugly.machparser.debugline;

import com.tencent.bugly.machparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *@ClassName MachDebugLineInfoEntry3
 *@Description:dwarf的.debug_line段解析(以Mach-O 64位为例)———version=3.0版本——(一个行号信息头部+序列1+序列N...,用来解析dwarf的.debug_line段中的某个组)
 */
public class MachDebugLineInfoEntry3 extends MachDebugLineInfoEntry
{
    //版本
    public static final short VERSION = 3;

    /**
     * 本类接受的行号头部版本号，子类（版本2、4）覆盖
     */
    protected short expectedVersion()
    {
        // parseFile rejects a header whose version differs from this value, and printHeader stops
        // early on the same comparison.
        return VERSION;
    }

    /**
     * 读取最短指令长度之后的头部字段：版本3没有，版本4在此读取maximum_operations_per_instruction
     * @param input:文件输入流
     */
    protected void readMaxOperations(BufferedInputStream input) throws IOException
    {
    }

    /**
     * 地址前进operationAdvance个操作（特殊操作码、DW_LNS_advance_pc、DW_LNS_const_add_pc）
     * @param operationAdvance:操作数量
     */
    protected void advanceAddress(long operationAdvance)
    {
        // Version 3 has no operation index, so an advance is simply scaled by the instruction
        // length: with minInstructionLength 4 and an advance of 3, the address grows by 12.
        address += minInstructionLength * operationAdvance;
    }

    /**
     * 从指定的文件中，解析相应的行号信息内容 -- 实现父类的方法
     * @param fileName : 源文件
     * @param offset   : 源文件中行号信息的偏移量
     */
    @Override
    public boolean parseFile(String fileName, long offset)
    {
        // The result stays false unless opcode parsing succeeds. A null name, an I/O error or a
        // wrong version all return false.
        boolean parseResult = false;

        if (null == fileName)
        {
            return parseResult;
        }

        BufferedInputStream input = null;
        try
        {
            File file = new File(fileName);
            //文件读取实例
            input = new BufferedInputStream(new FileInputStream(file));

            //跳过前面的偏移量字段
            Util.skipBufferedInputStream(input, offset);

            //1.解析头部信息 1.1 unit_length：
            input.read(intByteArray);
            // The mask keeps the 32-bit field unsigned inside a long, so four 0xFF bytes give
            // 4294967295 rather than -1, which the escape check below needs.
            unitLength = 0xFFFFFFFFL & Util.byteArrayToInt(intByteArray, isLittleEndian);
            unitLengthByteNumber = 4;
            // The value 0xFFFFFFFF marks the 64-bit DWARF format: the real length follows in 8
            // bytes, and unitLengthByteNumber becomes 12 to count both fields.
            if (0xFFFFFFFFL == unitLength)
            {
                is32Bit = false; //不是32位
                input.read(longByteArray);
                unitLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
                unitLengthByteNumber += 8;
            }

            //1.2 版本号：
            input.read(shortByteArray);
            // The two-byte version is read right after the length field or fields, so the stream
            // position must match the format that was just detected.
            version = Util.byteArrayToShort(shortByteArray, isLittleEndian);
            // Only expectedVersion() headers are accepted (3 here, 2 or 4 in the subclasses). Any
            // other version throws, is caught below, and the method returns false without reading
            // the tables.
            if (expectedVersion() != version)
            {
                throw new Exception("行号调试信息的DWARF版本错误，请检查！");
            }

            //1.3 头部长度：sizeof(header_length) 的和
            if (!is32Bit) //64位
            {
                // In the 64-bit format header_length is 8 bytes wide. Only the 0xFFFFFFFF escape
                // above clears is32Bit.
                input.read(longByteArray);
                headerLength = Util.byteArrayToLong(longByteArray, isLittleEndian);
            }
            else //32位
            {
                // In the 32-bit format header_length is 4 bytes, masked to stay unsigned like
                // unit_length.
                input.read(intByteArray);
                headerLength = 0xFFFFFFFFL & Util.byteArrayToInt(intByteArray, isLittleEndian);
            }

            //1.4 最短指令长度：
            minInstructionLength = (0xFF & input.read());
            // For version 3 this hook reads nothing, so the next byte read is default_is_stmt. It
            // must run here, because each later field is read by position.
            readMaxOperations(input);

            //1.5 初始值 is_stmt 寄存器的设置值
            defaultIsStmt = (0xFF & (input.read()));

            //1.6 Line_base ：在特殊操作码中的作用，注意是有符号的
            lineBase = (byte)input.read();

            //1.7 Line_range：在特殊操作码中的作用
            lineRange = (0xFF & (input.read()));

            //1.8 Opcode_base：－－定义标准操作码的数值
            opcodeBase = (0xFF & (input.read()));

            //1.9 标准操作码的系数数量表：standard_opcode_lengths[]
            // 下标为操作码代码－1的数组，值为该标准操作码需要的 ULEB128 系数数量
            standardOpcodeLengths = new byte[opcodeBase - 1];
            // Standard opcodes run from 1 to opcodeBase - 1, so for example an opcodeBase of 13
            // gives 12 length bytes. An opcodeBase of 0 makes the allocation throw, and the
            // generic catch turns that into false.
            input.read(standardOpcodeLengths);

            //2.目录表
            fillDirTable(input);
            //3.文件表
            fillFileNameTable(input);

            //4.序列信息表
            initRestLength(); //初始化剩余数据的长度
            // The directory and file tables must be read first so that the stream stands at the
            // first opcode. initRestLength sets the budget that parseOpcode's loop counts down
            // against.
            parseResult = parseOpcode(input);
        }
        catch (IOException e)
        {
            // An I/O failure is only logged, and the method still returns false.
            System.out.println("文件错误，请检查！");
        	e.printStackTrace();
        }
        catch (Exception e)
        {
            // Any other exception, including the version mismatch and runtime errors from the
            // header fields, is logged here and leaves the result false.
            System.out.println("行号头部信息解析错误，请检查！");
        	e.printStackTrace();

        }
        finally
        {
            // The stream is closed whether parsing succeeded or not. A failure to close is logged
            // but does not change the result.
            if (null != input)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    System.out.println("文件关闭失败，请检查！");
                    e.printStackTrace();
                }
            }
        }

        return parseResult;
    }

    /**
     * 解析行号信息的操作码 -- 序列信息的实际操作码
     * @param input:文件输入流
     * @return:true－解析完成；false－解析错误
     */
    private boolean parseOpcode(BufferedInputStream input)
    {
        //输入流为空，解析失败
        if (null == input)
        {
            return false;
        }

        //当解析完成后，就会true；默认为未解析完成false
        boolean parseResult = false;
        // An empty opcode program counts as successfully parsed.
        if (0 == restLength)
        {
            return true;
        }

        try
        {
            //由操作码来决定执行对应的内容
            while (restLength > 0)
            {
                // Each pass reads one opcode byte and classifies it. The loop ends when restLength
                // is no longer positive or when a handler reports failure.
                byte opcode = readByteFromFile(input);
                OpcodeType opcodeType = getOpcodeType(opcode);
                switch (opcodeType)
                {
                    //--1.执行特殊操作码
                    case SPECIAL_OPCODE:
                    {
                        parseResult = parseSpecialOpcode(opcode);
                        break;
                    }
                    //--2.执行标准操作码
                    case STANDARD_OPCODE:
                    {
                        parseResult = parseStandardOpcode(opcode, input);
                        break;
                    }
                    //--3.执行扩展操作码
                    case EXTENDED_OPCODE:
                    {
                        parseResult = parseExtendedOpcode(input);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                //此操作码解析错误，直接退出
                if (!parseResult)
                {
                    // The thrown exception is caught just below, so a single bad opcode ends
                    // parsing with false.
                    throw new Exception("行号信息操作码解析错误:" + opcode);
                }    
            }
        }
        catch (Exception e)
        {
        	System.out.println("行号信息操作码解析错误，请检查！");
            e.printStackTrace();
        }
        
        // True only when the loop ran until restLength was used up and the last handler succeeded.
        return parseResult;
    }

    /**
     * 解析特殊操作码,处理line、address的函数
     * @param opcode：特殊操作码
     * @return: true－执行成功; false－执行失败
     */
    private boolean parseSpecialOpcode(byte opcode)
    {
        //类型：unsigned_value()
        long oc = 0xFF & opcode;

        //小于opcodeBase的不是特殊操作码
        if (oc < (0xFF&opcodeBase))
        {
            // Codes below opcodeBase belong to the standard or extended handlers.
            return false;
        }

        //--执行special-opcode的相关操作
        //解析出operation_advance
        long adjustOpCode = (oc - opcodeBase);

        // Example with opcodeBase 13, lineBase -5 and lineRange 14, for opcode 75: the adjusted
        // value is 62, the line changes by -5 + 62 % 14 = 1, and the advance is 62 / 14 = 4
        // operations. A lineRange of 0 throws ArithmeticException, which parseOpcode catches.
        long lineIncrement = lineBase + (adjustOpCode % lineRange);
        long operationAdvance = adjustOpCode / lineRange;

        //处理line、address：
        line += lineIncrement;
        advanceAddress(operationAdvance);

        //复位基本块、序言结束、尾声开始寄存器
        basicBlock = false;
        prologueEnd = false;
        epilogue_begin = false;
        //信息追加到矩阵的一行
        addToLineInfoTable();

        // Every code at or above opcodeBase succeeds here.
        return true;
    }

    /**
     * 解析标准操作码
     * @param opcode：标准操作码
     * @param input: 文件输入流
     * @return: true－执行成功; false－执行失败
     */
    private boolean parseStandardOpcode(byte opcode, BufferedInputStream input)
    {
        //不小于opcodeBase的不是标准操作码
        if ((0xFF & opcode) >= (0xFF & (this.opcodeBase)))
        {
            return false;
        }

        //输入流为空，解析失败
        if (input == null)
        {
            return false;
        }

        try
        {
            // Cases 1 to 12 are the standard opcodes. Other values below opcodeBase fall to the
            // default case and fail.
            switch(opcode)
            {
                //1.0 DW_LNS_copy：
                case 0x01:
                {
                    //dwarf内置机器的相关寄存器的处理：
                    addToLineInfoTable();//信息追加到矩阵的一行
                    //下面的寄存器，初始化为：false
                    basicBlock = false; //discriminator寄存器不用复位
                    prologueEnd = false;
                    epilogue_begin = false;
                    break;
                }
                //2.0  DW_LNS_advance_pc:
                case 0x02:
                {
                    // The operand is a count of operations, not bytes, so advanceAddress scales it
                    // by minInstructionLength.
                    ULEB128 adjustPcCode = new ULEB128(input);
                    //addressIncrement ＝ minimum_instruction_length*adjust_opcode
                    //new address = address + addressIncrement (advanceAddress)
                    advanceAddress(adjustPcCode.result);
                    break;
                }
                //3.0 DW_LNS_advance_line：
                case 0x03:
                {
                    SLEB128 intAdvance = new SLEB128(input);
                    // The signed operand lets the line move backwards.
                    line += intAdvance.result;
                    break;
                }
                //4.0 DW_LNS_set_file:
                case 0x04:
                {
                    ULEB128 unFileNum = new ULEB128(input);
                    // Later rows record this index into the file name table.
                    fileIndex = unFileNum.result;
                    break;
                }
                //5.0 DW_LNS_set_column:
                case 0x05:
                {
                    ULEB128 unColumn = new ULEB128(input);
                    column = unColumn.result; //不用复位
                    break;
                }
                //6.0 DW_LNS_negate_stmt:
                case 0x06:
                {
                    // The flag toggles rather than being set, so two of these opcodes cancel out.
                    isStmt = !isStmt;
                    break;
                }
                //7.0 DW_LNS_set_basic_block:
                case 0x07:
                {
                    basicBlock = true;
                    break;
                }
                //8.0 DW_LNS_const_add_pc:
                case 0x08:
                {
                    //adjustment operation advance = minimum_instruction_length*(255－opcodeBase)/line_range
                    long specialOpcode = 255 - opcodeBase;
                    // This is the advance of special opcode 255 without emitting a row: with
                    // opcodeBase 13 and lineRange 14 it is (255 - 13) / 14 = 17 operations.
                    long operationAdvance = specialOpcode / lineRange;
                    advanceAddress(operationAdvance);
                    break;
                }
                //9.0 DW_LNS_fixed_advance_pc:
                case 0x09:
                {
                    //short 长度的地址增量操作数（按无符号数解析）
                    short addressDelta = readShortFromFile(input);
                    // The two-byte operand is masked to be unsigned, so 0xFFFF adds 65535 rather
                    // than subtracting 1. Unlike the other advances it is added as bytes, without
                    // scaling.
                    address += (addressDelta & 0xFFFF);
                    break;
                }
                //10.0 DW_LNS_set_prologue_end:
                case 0x0a:
                {
                    prologueEnd = true;
                    break;
                }
                //11.0 DW_LNS_set_epilogue_begin:
                case 0x0b:
                {
                    epilogue_begin = true;
                    break;
                }
                //12.0 DW_LNS_set_isa:
                case 0x0c:
                {
                    //unsigned integer, 没有解析过程
                    ULEB128 is = new ULEB128(input);
                    isa = is.result;
                    break;
                }
                default:
                {
                    // The exception is caught below, and the method returns false.
                    throw new Exception("存在未实现的规则:" + opcode);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("行号信息扩展操作码解析错误，请检查！");
            e.printStackTrace();
            // Any exception, including a failed operand read, turns into false for parseOpcode to
            // act on.
            return false;
        }

        return true;
    }

    /**
     * 解析扩展操作码
     *
     * @param input:文件输入流
     * @return : true － 执行成功; false － 执行失败
     */
    private boolean parseExtendedOpcode(BufferedInputStream input)
    {
        if (input != null)
        {
            try
            {
                //先读取扩展操作码的长度
                //再读取子操作码
                ULEB128 length = new ULEB128(input);
                byte subOpcode = readByteFromFile(input);

                switch(subOpcode)
                {
                    //1.0 DW_LNE_end_sequence:
                    case 0x01:
                    {
                        //set行寄存器为初始值
                        initRegisters();
                        break;
                    }
                    //2.0 DW_LNE_set_adress
                    case 0x02:
                    {
                        //根据格式，选择解析的字段
                        if (is32)
                        {
                            // The is32 field sets the operand width: a 4-byte address is masked to
                            // stay unsigned, otherwise 8 bytes are read.
                            address = ((0xFFFFFFFFL)&(readIntFromFile(input)));
                        }
                        else //64位
                        {
                            address = readLongFromFile(input);
                        }
                        break;
                    }
                    //3.0 DW_LNE_define_file
                    case 0x03:
                    {
                        FileNameEntry fileNameEntry = new FileNameEntry(input);
                        // The new entry is appended after the header's entries, so later
                        // DW_LNS_set_file operands can refer to it.
                        fileNameTable.add(fileNameEntry);
                        break;
                    }
                    //4.0 DW_LNE_set_discriminator:
                    case 0x04:
                    {
                        //unsigned的LEB值解析
                        ULEB128 dis = new ULEB128(input);
                        discriminator = dis.result;
                        break;
                    }
                    default:
                        // An unknown sub-opcode is caught below and returns false, which stops the
                        // opcode loop.
                        throw new Exception("存在未实现的规则:" + subOpcode);
                }

                //四种情况统一处理 complete = true
                return true;
            }
            catch (Exception e)
            {
                System.out.println("行号信息扩展操作码解析错误，请检查！");
                e.printStackTrace();
            }
        }

        //默认解析失败
        return false;
    }

    /**
     * 打印解析的内容- - - 实现父类的方法
     */
    @Override
    public void printHeader() {

        System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 Debug Line Info \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        //版本
        if (expectedVersion() != version)
        {
            System.out.println("行号调试信息的DWARF版本错误，请检查！");
            return;
        }

        System.out.printf("版本：%d.0\n", version);

        // The format shown follows is32Bit, which only the 0xFFFFFFFF length escape clears.
        String formatString = is32Bit?"32位":"64位";
        System.out.println("文件格式为：" + formatString);

        System.out.printf("行号信息长度： %d字节\n", unitLength);
        System.out.printf("行号信息头部长度： %d字节\n", headerLength);
        System.out.printf("最短指令长度： %d字节\n", minInstructionLength);
        System.out.printf("is_smst的默认值： %d\n", defaultIsStmt);
        System.out.printf("lineBase： %d\n", lineBase);
        System.out.printf("lineRange： %d\n", lineRange);
        System.out.printf("opcodeBase： %d\n", opcodeBase);

        //目录表＋文件表：打印
        printDirTable();
        printFileNameTable();
    }

    /**
     * 打印解析的目录表的内容 - - - 实现父类的方法
     */
    @Override
    public void printDirTable()
    {
        System.out.printf("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n", opcodeBase);
        System.out.printf("│  目录列表     │\n", opcodeBase);
        System.out.printf("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n", opcodeBase);
        for (int i = 0; i < dirTable.size(); i++)
        {
            // Directories are printed numbered from 1 in the order they were stored.
            System.out.println(" " + (i+1) + ". " + dirTable.elementAt(i));
        }
    }

    /**
     * 打印解析的目录名表的内容 - - - 实现父类的方法
     */
    @Override
    public void printFileNameTable()
    {
        System.out.printf("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n", opcodeBase);
        System.out.printf("│ 文件名列表    │\n", opcodeBase);
        System.out.printf("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n", opcodeBase);
        for (int i = 0; i < fileNameTable.size(); i++)
        {
        }
    }
}
