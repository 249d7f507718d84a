/*
 * Parses one DWARF version 4 line-number unit from a file at a given byte offset. It reads the
 * unit length in its 32-bit or 64-bit form, then the version, the header fields, the standard
 * opcode length table, and the directory and file name tables. It then runs the line-number state
 * machine over the opcode program, sending each opcode byte to the standard, extended or special
 * handler. Those handlers update the inherited registers and append rows through
 * addToLineInfoTable. Failures are printed and come back as a false result, and the print methods
 * show the header after parsing.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DebugLineInfoEntry4 extends DebugLineInfoEntry
{
	final public static short VERSION = 4;

	/**
	 * Returns false for a null path, an I/O error, a wrong version or a failed opcode program, and
	 * true only when parseOpcode succeeds; the stream is closed in finally on every path.
	 */
	public boolean parseFile(String inputFile, long offset)
	{
		boolean isSuccessful = false;
		if( null == inputFile ){
			return isSuccessful;
		}
		BufferedInputStream bis = null;
		try{
			File file = new File(inputFile);
			bis = new BufferedInputStream(new FileInputStream(file));
			
			// Moves to the start of the unit so that every following read is relative to that
			// unit.
			Util.skipBufferedInputStream(bis, offset);

			//读取16进制表示的0x000000xx或者0xffffffff
			bis.read(intByteArray);
			// Masking keeps a 32-bit length such as 0xFFFFFFF0 positive as a long; the value
			// 0xFFFFFFFF is the escape that marks the 64-bit format.
			unitLength = (long)(Util.byteArrayToInt(intByteArray) & 0xFFFFFFFFl);
			// Counts the bytes of the length field itself: 4 in the 32-bit format, or 4 + 8 = 12
			// after the 64-bit branch below.
			unitLengthByteNumber = 4;
			
			//如果是64位的
			if(0xFFFFFFFFl == unitLength){
				is32Bit = false;
				// 读取64位的行号信息长度
				bis.read(longByteArray);
				unitLength = Util.byteArrayToLong(longByteArray);
				unitLengthByteNumber += 8;
			}
			
			// 读取行号信息的DWARF版本
			bis.read(shortByteArray);
			version = Util.byteArrayToShort(shortByteArray);
			// Any version other than 4 throws here; the general catch reports it and the method
			// returns false.
			if( VERSION != version ){
				throw new Exception("行号调试信息的DWARF版本错误，请检查！");
			}
			
			// 读取行号信息头部长度
			//64位
			if(!is32Bit){
				// The width of the header length follows the unit format: 8 bytes for 64-bit and 4
				// bytes for 32-bit.
				bis.read(longByteArray);
				headerLength = Util.byteArrayToLong(longByteArray);
			}
			else{
				bis.read(intByteArray);
				headerLength = ((long)Util.byteArrayToInt(intByteArray) & 0xFFFFFFFFl);
			}
			
			// 读取最小指令长度
			minInstructionLength = (int)(bis.read() & 0xFFl);
			
			// 读取最大指令长度
			maxInstructionLength = (int)(bis.read() & 0xFFl);
			
			// 读取is_stmt的默认值
			defaultIsStmt = (int)(bis.read() & 0xFFl);
			
			// 读取lineBase
			lineBase = (byte)bis.read();
			
			// 读取lineRange
			lineRange = (int)(bis.read() & 0xFFl);
			
			// 读取opcodeBase
			opcodeBase = (int)(bis.read() & 0xFFl);

			// 填充标准操作码长度表
			standardOpcodeLengths = new byte[opcodeBase - 1];
			// Only opcodes 1 to opcodeBase - 1 are standard, so an opcodeBase of 13 gives 12
			// entries here.
			bis.read(standardOpcodeLengths);
			
			// 填充目录表
			fillDirTable(bis);

			// 填充文件名表
			fillFileNameTable(bis);
			
			// Must run after the header and tables are read and before parseOpcode, whose loop is
			// bounded by restLength.
			initRestLength();
			
			// 开始进行Opcode解析
			isSuccessful = parseOpcode(bis);
		}
		catch(IOException e){
			// Errors from opening or reading the file end up here, and the result stays false.
			System.out.println("文件错误，请检查！");
			e.printStackTrace();
		}
		catch(Exception e){
			System.out.println("行号头部信息解析错误，请检查！");
			e.printStackTrace();
		}
		finally{
			// bis stays null if opening the file failed, so there is nothing to close then.
			if( null != bis ){
				try{
					bis.close();
				}
				catch(IOException e){
					System.out.println("文件关闭失败，请检查！");
					e.printStackTrace();
				}
			}
		}
		
		return isSuccessful;
	}
	
	/**
	 * Reads one opcode byte per pass, classifies it and dispatches it, looping while the handler
	 * returns true. If a type matches no case, the previous pass's result is kept.
	 */
	private boolean parseOpcode(BufferedInputStream bis)
	{
		// 解析完成标志
		boolean isSuccessful = false;
		if( null == bis ){
			return isSuccessful;
		}
		
		// An empty opcode program counts as success.
		if( 0 == restLength ){
			isSuccessful = true;
			return isSuccessful;
		}
		
		try{
			byte oc;
			OpcodeType opcodeType;
			do{
				// Normal exit: the program is used up, and isSuccessful still holds the last
				// handler's true.
				if( restLength <= 0 ){
					return isSuccessful;
				}
				
				// 读取操作码
				oc = readByteFromFile(bis);
				
				// 解析操作码
				opcodeType = getOpcodeType(oc);
				switch(opcodeType){
					// 标准操作码
					case STANDARD_OPCODE:
						isSuccessful = parseStandardOpcode(oc, bis);
						break;
					// 扩展操作码
					case EXTENDED_OPCODE:
						// 有可能会读到0x00，因此(0x00 == oc)不能作为结束的标志
						isSuccessful = parseExtendedOpcode(bis);
						break;
					case SPECIAL_OPCODE:
						isSuccessful = parseSpecialOpcode(oc);
						break;
					default: 
						break;
				}
			}while(isSuccessful);

			// Reached only when a handler returned false; the failing opcode byte goes into the
			// message.
			throw new Exception("行号信息操作码解析错误:" + oc);
		}
		catch(Exception e){
			System.out.println("行号信息操作码解析错误，请检查！");
			e.printStackTrace();
		}
		
		return isSuccessful;
	}

	// 解析特殊操作码
	private boolean parseSpecialOpcode(byte opcode)
	{
		boolean isSuccessful = false;
		// The mask treats the opcode as unsigned, so 0x80 to 0xFF count as 128 to 255 and not as
		// negative bytes.
		long oc = (long)opcode & 0xFF;
		// Opcodes below opcodeBase are not special and return false, which ends the opcode loop.
		if( oc >= ((long)opcodeBase & 0xFF) ){
			// Example: with opcodeBase 13, lineRange 14 and lineBase -5, opcode 75 gives an
			// adjusted value of 62, an operation advance of 62 / 14 = 4, and a line change of -5 +
			// 62 % 14 = +1.
			long operationAdvance =( oc - (long)opcodeBase) / lineRange;
			long temp = (long)lineBase + ((oc - (long)opcodeBase) % lineRange);
			// Continuing the example with minInstructionLength 4, maxInstructionLength 1 and
			// opIndex 0, the address grows by 4 * 4 = 16.
			long addressIncrement = minInstructionLength * 
			((opIndex + operationAdvance) / maxInstructionLength);
			
			line += temp;
			address += addressIncrement;
			opIndex += (opIndex + operationAdvance) % maxInstructionLength;
			basicBlock = false;
			prologueEnd = false;
			epilogue_begin = false;
			discriminator = 0;
			
			// Appends a row built from the registers as updated above.
			addToLineInfoTable();
			isSuccessful = true;
		}
		
		return isSuccessful;
	}
	
	/**
	 * Returns false if the opcode is not below opcodeBase, the stream is null, the code is not
	 * handled, or reading an operand fails.
	 */
	private boolean parseStandardOpcode(byte opcode, BufferedInputStream bis)
	{
		boolean isSuccessful = true;
		if( ((long)opcode & 0xFF) >= ((long)opcodeBase & 0xFF) ){
			return false;
		}
		
		if (null == bis) {
			return false;
		}
		
		try{
			// Switches on the signed byte, so only values 1 to 12 match; any other value reaches
			// default.
			switch(opcode){
				case 1:{ // DW_LNS_copy
					// DW_LNS_copy appends a row from the current registers and then clears the
					// per-row flags.
					addToLineInfoTable();
					basicBlock = false;
					prologueEnd = false;
					epilogue_begin = false;
					discriminator = 0;
					break;
				}
				case 2: { // DW_LNS_advance_pc
					// The operand is an unsigned LEB128 value read straight from the stream.
					ULEB128 uleb128 = new ULEB128(bis);
					long operationAdvance = uleb128.result;
					long addressIncrement = minInstructionLength * 
					((opIndex + operationAdvance) / maxInstructionLength);
					
					address += addressIncrement;
					opIndex += (opIndex + operationAdvance) % maxInstructionLength;
					break;
				}
				case 3: { // DW_LNS_advance_line
					// The line change is a signed LEB128, so the line can go down as well as up.
					SLEB128 sleb128 = new SLEB128(bis);
					long temp = sleb128.result;
					
					line += temp;
					break;
				}
				case 4: { // DW_LNS_set_file
					ULEB128 uleb128 = new ULEB128(bis);
					fileIndex = uleb128.result;
					break;
				}
				case 5: { // DW_LNS_set_column
					ULEB128 uleb128 = new ULEB128(bis);
					column = uleb128.result;
					break;
				}
				case 6:{ // DW_LNS_negate_stmt
					isStmt = !isStmt;
					break;
				}
				case 7: { // DW_LNS_set_basic_block
					basicBlock = true;
					break;
				}
				case 8: { // DW_LNS_const_add_pc
					// Advances as special opcode 255 would but adds no row; with opcodeBase 13 and
					// lineRange 14, the advance is 242 / 14 = 17.
					long adjustedOpcode = 255 - opcodeBase;
					long operationAdvance = adjustedOpcode / lineRange;
					long addressIncrement = minInstructionLength * 
					((opIndex + operationAdvance) / maxInstructionLength);
					
					address += addressIncrement;
					opIndex += (opIndex + operationAdvance) % maxInstructionLength;
					break;
				}
				case 9: { // DW_LNS_fixed_advance_pc
					// 操作数为2字节无符号数
					long operand = ((long)readShortFromFile(bis) & 0xFFFF);
					address += operand;
					opIndex = 0;

					break;
				}
				case 10: { // DW_LNS_set_prologue_end
					prologueEnd = true;
					break;
				}
				case 11: { // DW_LNS_set_epilogue_begin
					epilogue_begin = true;
					break;
				}
				case 12: { // DW_LNS_set_isa
					ULEB128 uleb128 = new ULEB128(bis);
					isa = uleb128.result;
					break;
				}
				default:
					// An unhandled code throws; the catch below prints it and makes the result
					// false.
					throw new Exception("存在未实现的规则:" + opcode);
			}
		}
		catch(Exception e){
			System.out.println("行号信息扩展操作码解析错误，请检查！");
			e.printStackTrace();
			isSuccessful = false;
		}
		
		return isSuccessful;
	}
	
	/**
	 * Reads a ULEB128 length and then the sub-opcode byte; the length counts the sub-opcode byte
	 * plus its operand bytes.
	 */
	private boolean parseExtendedOpcode(BufferedInputStream bis)
	{
		boolean isSuccessful = false;
		if (null == bis) {
			return isSuccessful;
		}
		
		try{
			// 读取扩展操作码的长度
			ULEB128 length = new ULEB128(bis);
			byte opcode = readByteFromFile(bis);
			switch(opcode){
				case 1: { // DW_LNE_end_sequence
					// End of sequence resets the state machine registers so the next sequence
					// starts fresh.
					initRegisters();
					break;
				}
				case 2: { // DW_LNE_set_address
					// The address width is the extended opcode length minus the opcode byte,
					// not the unit's 32 or 64 bit format.
					if(5 == length.result){
						address = ((long)readIntFromFile(bis) & 0xFFFFFFFFl);
					}
					else{
						address = readLongFromFile(bis);
					}
					break;
				}
				case 3: { // DW_LNE_define_file
					// The new entry is appended to fileNameTable so that later file indices can
					// refer to it.
					FileNameEntry fileName = new FileNameEntry(bis);
					fileNameTable.add(fileName);
					break;
				}
				case 4: { // DW_LNE_set_discriminator
					ULEB128 temp = new ULEB128(bis);
					discriminator = temp.result;
					break;
				}
				default: {
					// An unknown sub-opcode throws, so parsing stops and the method returns false.
					throw new Exception("存在未实现的规则:" + opcode);
				}
			}
			isSuccessful = true;
		}
		catch(Exception e){
			System.out.println("行号信息扩展操作码解析错误，请检查！");
			e.printStackTrace();
		}
		
		return isSuccessful;
	}

	/**
	 * Prints the header fields and both tables only when the parsed version is 4; otherwise it
	 * prints only the version error.
	 */
	public void printHeader()
	{
		System.out.println("\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 Debug Line Info \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
		if( VERSION != version ){
			System.out.println("行号调试信息的DWARF版本错误，请检查！");
		}
		else{
			// The version is printed as a whole number followed by ".0", for example 4.0.
			System.out.printf("版本：%d.0\n", version);
			String format = is32Bit ?"32位":"64位";
			System.out.println("文件格式为：" + format);
			System.out.printf("行号信息长度： %d字节\n", unitLength);
			
			System.out.printf("行号信息头部长度： %d字节\n", headerLength);
			System.out.printf("最短指令长度： %d字节\n", 
					minInstructionLength);
			System.out.printf("最长指令长度： %d字节\n", 
					maxInstructionLength);
			System.out.printf("is_smst的默认值： %d\n", defaultIsStmt);
			System.out.printf("lineBase： %d\n", lineBase);
			System.out.printf("lineRange： %d\n", lineRange);
			System.out.printf("opcodeBase： %d\n", opcodeBase);
			
			printDirTable();
			printFileNameTable();
			
		}
	}
	
	/**
	 * Prints a boxed heading, then each directory entry numbered from 1.
	 */
	public void printDirTable()
	{
		System.out.printf("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n", opcodeBase);
		System.out.printf("\u2502  \u76ee\u5f55\u5217\u8868     \u2502\n", opcodeBase);
		System.out.printf("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n", opcodeBase);
		for(int i = 0; i < dirTable.size(); i++){
			System.out.println(" " + (i+1) + ". " + dirTable.elementAt(i));
		}
	}
	
	/**
	 * Prints a boxed heading, then only the fileName of each entry, numbered from 1.
	 */
	public void printFileNameTable()
	{
		System.out.printf("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n", opcodeBase);
		System.out.printf("\u2502 \u6587\u4ef6\u540d\u5217\u8868    \u2502\n", opcodeBase);
		System.out.printf("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n", opcodeBase);
		for(int i = 0; i < fileNameTable.size(); i++){
			System.out.println(" " + (i+1) + ". " + 
		fileNameTable.elementAt(i).fileName);
		}
	}
}
