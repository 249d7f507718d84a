/*
 * Base class for the per-unit DWARF line-number parsers. It holds the program header fields, the
 * line state-machine registers and the row list that subclasses fill from parseFile. It supplies
 * the pieces a subclass combines: byte, short, int and long readers that follow isLittleEndian and
 * lower restLength, LEB128 decoders, the directory and file-name table readers, opcode
 * classification, and addToLineInfoTable, which turns the current register state into a
 * MachLineInfoEntry. The readers share the restLength counter and the scratch byte arrays, so the
 * order of calls decides how much of the unit is left. Read errors are printed and leave default
 * values.
 */
package com.tencent.bugly.machparser.debugline;

import com.tencent.bugly.machparser.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 保存MachO文件中__debug_line节区中Line Info Entry内容的父类。
 * Line Summary Entry包含头部信息和每个跳转地址信息对应的路径-行号信息；每个Line Summary Entry代表了一个源文件函数；
 * 包含了多次这种Line Summary Entry。
 * 
 */
public abstract class MachDebugLineInfoEntry 
{
	/** FIXED VALUES */
	protected static final long FIX_UBYTE = 0xFF;			// 一个字节无符号整数
	protected static final long FIX_USHORT = 0xFFFF;		// 二个字节无符号整数
	protected static final long FIX_UINT = 0xFFFFFFFFL;		// 四个字节无符号整数
	protected static final long FIX_LEB128 = 0x7f;			// Leb128类型数据

	/** COMMON VALUES */
	protected static final int IDENTIFICATION_OF_64BIT = -1;				// 作为表示64bits标识的值
	protected final String PREFIX = "\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 Debug Line Info \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";
	
	/** data stream */
	protected byte[] 	shortByteArray = new byte[2];	// Short数据bytes
	protected byte[]	intByteArray = new byte[4];		// Int数据bytes
	protected byte[] 	longByteArray = new byte[8];	// Long数据bytes
	/**
	 * Bytes of the unit not yet read by the counting readers; readByteFromFile, readShortFromFile,
	 * readIntFromFile and readLongFromFile lower it, while readCharOrZero does not.
	 */
	protected long		restLength = 0;					// 剩余的字节长度
	
	/** 独立的变量标识 */
	protected boolean is32Bit = true;		// 是否是32位
	protected boolean is32 = true;			// 是否是32位
	protected boolean isLittleEndian = true;// 是否是小端模式
	
	// 数据结构的地址
	protected int					unitLengthByteNumber = 0;		// unit_length 所占有的字节个数
	/**
	 * Rows produced by this unit; addToLineInfoTable folds consecutive rows that share a start
	 * address into one entry.
	 */
	public Vector<MachLineInfoEntry> lineInfoTable = new Vector<MachLineInfoEntry>();	// 行号信息表		
	
	// Line Number Program Header
	protected long			unitLength = 0;							// 该行号信息块的总长度
	public short			version = 2;							// 版本号
	protected long			headerLength = 0;						// 头部长度
	protected int			minInstructionLength = 0;				// 指令块最小长度
	protected int			maxInstructionLength = 0;				// 指令块最大长度
	protected int			defaultIsStmt = 0;						// 默认为新语句
	protected byte			lineBase = 0;							// 行号增量基准
	protected int			lineRange = 0;							// 行号增量范围
	protected int			opcodeBase = 0;							// 特殊Opcode编号的基准
	protected byte[]		standardOpcodeLengths = null;			// 记录标准Opcode的长度
	protected Vector<String> dirTable = new Vector<String>();		// 该文件包含文件夹路径信息
	protected Vector<FileNameEntry> fileNameTable = new Vector<FileNameEntry>();// 文件名信息列表
		
	// Line Number Statement Program
	/** Line Number Program中算法的寄存器 */
	protected long	address = 0;				// 程序计数器中的地址
	/**
	 * Index into fileNameTable; slot 0 holds the placeholder '.', so the default value 1 names the
	 * first file read.
	 */
	protected long	fileIndex = 1;				// fileName section中该地址对应的filename的索引，表示哪个文件里的这行代码 该index是DirAndFileEntryBlock中的index
	protected long	line = 1;					// 表明该代码目前对应的行号或想要配置的新的行号
	protected long	column = 0;					// 表明该代码目前对应的column number或为0。用于区分同一行里面的不同expressions
	protected long	opIndex = 0;				// VLIW arch.
	protected boolean isStmt = false;			// 标识该地址是否为可中断位置
	protected boolean	basicBlock = false;		// 标明该地址是可中断地址
	protected boolean   endEquence = false;		// 标明这个地址是由text section中的一系列连续字节码转换而来
	protected boolean	prologueEnd = false;	// 标记该地址是一个函数entry point 之后的正确断点位置
	protected boolean	epilogue_begin = false;	// 标记该地址是一个函数结尾之前的正确断点位置
	protected long  	isa = 0;				// 与指令集结构相关，如THUMB
	protected long		discriminator = 0;		//  分辨出同一文件同一行里的源码块？
	
	/**
	 * @brief 构造函数
	 */
	public MachDebugLineInfoEntry()
	{
		// do nothing
	}
			
	/**
	 * @brief 初始化注册器的值
	 */
	protected void initRegisters()
	{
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
	 * @brief 用来初始化restlength的
	 * @notice
	 * 1. 注意 version所占的是2个字节
	 * 2. 六个标识占一个字节。
	 */
	protected void initRestLength(){
		// Leaves the bytes that follow the header. unit_length counts from after its own field, so
		// the version (2 bytes), header_length (4 or 8 bytes) and the header itself are taken off;
		// e.g. unitLength 0x50, headerLength 0x20 and 32-bit give 0x50 - 0x20 - 2 - 4 = 0x2A.
		restLength = unitLength - headerLength;		
		restLength -= 2;	// version表示所需要的byte
		if(true == is32Bit)
			restLength -= 4;	// 32字节
		else
			restLength -= 8;	// 64字节
	}
	
	/**
	 * 获取一个Byte数据里面包含着的操作码的类型
	 * @see OpcodeType
	 * @param b 一个byte单位的数据
	 * @return OpcodeType 操作码的类型
	 */
	protected OpcodeType getOpcodeType(byte b){
		OpcodeType retType = null;
		// Bytes are signed, so 0x80 to 0xFF are negative and fall into the special case together
		// with values from opcodeBase upward; e.g. with opcodeBase 13, 0x00 is extended, 0x05 is
		// standard, and 0x0D and 0xF0 are special.
		if(b ==  0){
			retType = OpcodeType.EXTENDED_OPCODE;
		}
		else if(b > 0 && b < opcodeBase){
			retType = OpcodeType.STANDARD_OPCODE;
		}
		else
		{
			retType = OpcodeType.SPECIAL_OPCODE;
		}
		return retType;
	}
		
	/**
	 * 从文件中读取1个字节长度的数据
	 * @param file 已经打开的文件流
	 * @return byte 类型的数据
	 */
	protected byte readByteFromFile(BufferedInputStream file)
	{
		byte bRet = 0;
		
		// restLength drops by one on each call, even when the read fails.
		restLength -= 1;
		try {
			// At end of stream read() returns -1, which is read as 0 so that names and LEB128
			// values end.
			int iRead = file.read();
			bRet = (byte) (iRead == -1 ? 0 : iRead);
		} catch (IOException e) {
			System.out.println("文件读取失败，请检查！");
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 读取一个字符，流结束时返回0
	 */
	private char readCharOrZero(BufferedInputStream file) throws IOException
	{
		// Unlike readByteFromFile, this leaves restLength untouched, so names read through it are
		// not counted against the unit.
		int iRead = file.read();
		return (char) (iRead == -1 ? 0 : iRead);
	}
	
	/**
	 * 从文件中读取2个字节长度的数据
	 * @param file 已经打开的文件流
	 * @return short 类型的数据
	 */
	protected short readShortFromFile(BufferedInputStream file)
	{
		short sRet = 0;
		
		// The fixed-size readers take their width from the scratch array and lower restLength by
		// that width whether or not the read fills it.
		restLength -=2;
		try
		{
			file.read(shortByteArray);
			sRet = Util.byteArrayToShort(shortByteArray, this.isLittleEndian);
		}
		catch(IOException e)
		{
			System.out.println("文件读取失败，请检查！");
			e.printStackTrace();
		}
		
		return sRet;
	}
	
	/**
	 * 从文件中读取4个字节长度的数据
	 * @param file 已经打开的文件流
	 * @return int 类型的数据
	 */
	protected int readIntFromFile(BufferedInputStream file)
	{
		int iRet = 0;
		restLength -= 4;
		
		try 
		{
			file.read(this.intByteArray);
			iRet = Util.byteArrayToInt(this.intByteArray, this.isLittleEndian);
		}
		catch (IOException e)
		{
			System.out.println("文件读取失败，请检查！");
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * 从文件中读取8个字节长度的数据
	 * @param file 已经打开的文件流
	 * @return long 类型的数据
	 */	
	protected long readLongFromFile(BufferedInputStream file)
	{
		long lRet = 0;
		
		restLength -= 8;
		try
		{
			file.read(longByteArray);
			lRet = Util.byteArrayToLong(longByteArray, this.isLittleEndian);
		}
		catch (IOException e)
		{
			System.out.println("文件读取失败，请检查！");
			e.printStackTrace();
		}
		
		return lRet;
	}
		
	/**
	 * 打印输出dir table
	 */
	public abstract void printDirTable();

	/**
	 * 打印输出该entry的头部信息
	 */
	public abstract void printHeader();
	
	/**
	 * 打印输出file name table
	 */
	public abstract void printFileNameTable();
	
	/**
	 * 将file中的include dir信息填入dirTable.
	 * @param file	已经打开的文件流
	 * @return boolean	是否正常填入
	 */
	protected boolean fillDirTable(BufferedInputStream file)
	{	
		boolean bRet = false;
		
		if(null == file){
			return bRet;
		}
		
		try 
		{					// 获取第一个\0之前的内容
			// Slot 0 holds '.', so the first directory read lands at index 1.
			String fileName = ".";	// 添加当前目录作为第一个搜索目录
			dirTable.add(fileName);
			char cTmp = readCharOrZero(file);
		
			// The table ends at an empty string, which is a zero byte where a name would start;
			// each name ends at its own zero byte, and a zero from end of stream also ends the
			// table.
			while(0 != cTmp)
			{
				StringBuffer sbFileName = new StringBuffer();
				while(0 != cTmp)
				{			
					sbFileName.append(cTmp);
					cTmp = readCharOrZero(file);
				}
					
				// Add file name
				fileName = sbFileName.toString();
				dirTable.add(fileName);
				
				// 继续读取下一行
				cTmp = readCharOrZero(file);
			}
			
			bRet = true;	
		}
		catch (Exception e)
		{
			System.out.println("目录信息解析错误，请检查！");
			e.printStackTrace();
		}
		
		return bRet;	
	}
	
	/**
	 * 将file中的文件名信息填入fileNameTable
	 * @param file	已经打开的文件流
	 * @return boolean	是否正常填入
	 */
	protected boolean fillFileNameTable(BufferedInputStream file)
	{	
		boolean bRet = false;
		if (file == null)
			return bRet;

		try {
			// A placeholder '.' entry takes slot 0, so DWARF file index 1 lands on the first name
			// parsed.
			FileNameEntry FNEntry = new FileNameEntry();
			fileNameTable.add(FNEntry);
			StringBuffer fileName = new StringBuffer();
			char cTmp = 0;
			// 第一个文件名直接解析，之后每次读到的首字符补回到下一个文件名前面
			do {
				FNEntry = new FileNameEntry(file);
				if (cTmp != 0)
					FNEntry.insert(0, cTmp);
				fileNameTable.add(FNEntry);
				// The byte after an entry is either the zero that ends the table or the first
				// character of the next name; because it has already been consumed, it is
				// prepended to the next entry.
				cTmp = readCharOrZero(file);
			} while (0 != cTmp);
			
			bRet = true;
		}
		catch (Exception e)
		{
			System.out.println("文件名信息解析错误，请检查！");
			e.printStackTrace();
		}
		
		return bRet;
	}
	

	/**
	 * 通过file打开已经合法化的Dwarf Line格式bin文件
	 * @param filePath	路径
	 * @param offset	调试信息间隔偏移地址
	 * @return boolean	是否正常填入
	 */
	public abstract boolean parseFile(String filePath, long offset);
	
	/**
	 * 增加一条记录到内存数组
	 */
	protected void addToLineInfoTable()
	{
		long startAddress = this.address + 1; 
		
		if (!this.lineInfoTable.isEmpty() 
				&& startAddress == this.lineInfoTable.lastElement().startAddress)
		{
			this.lineInfoTable.lastElement().endLineNumber = this.line;
		}
		else
		{
			MachLineInfoEntry entry = new MachLineInfoEntry(this.fileIndex, this.line, startAddress);
			// fileIndex picks the name straight from fileNameTable, so index 0 yields the '.'
			// placeholder, and an index past the end of the table throws.
			entry.setFileName(this.fileNameTable.elementAt((int)entry.indexOfFileNameTable).fileName);
			lineInfoTable.add(entry);
		}
	}
	
	/**
	 * 打印输出行号信息表
	 */
	public void printLineInfoTable()
	{
		// Every stored row has passed a fileNameTable lookup, so its index is at least 0 and
		// differs from -1. The first row therefore prints a path header, and later headers print
		// only when the file index changes.
		long initIndexFileNameTable = -1;		// 设置不可能初始值
		long indexFileNameTable = initIndexFileNameTable;
		
		for (int i = 0; i < lineInfoTable.size(); i++)
		{
			// 判断输出文件名称
			if (indexFileNameTable != this.lineInfoTable.elementAt(i).indexOfFileNameTable)
			{
				// 更新索引
				indexFileNameTable = this.lineInfoTable.elementAt(i).indexOfFileNameTable;	
				// 打印标题				
				this.lineInfoTable.elementAt(i).printPathName();
			}
			
			// 打印行号信息
			this.lineInfoTable.elementAt(i).printLineInfo();
		}
	}
	
	/**
	 * 标准操作码
	 */
	protected class StandardOpcode
	{
		/**
		 * Numbers of the DWARF standard opcodes; getOpcodeType classes bytes from 1 up to
		 * opcodeBase - 1 as these.
		 */
		public static final byte DW_LNS_copy			= 0x01;
		public static final byte DW_LNS_advance_pc		= 0x02;
		public static final byte DW_LNS_advance_line	= 0x03;
		public static final byte DW_LNS_set_file		= 0x04;
		public static final byte DW_LNS_set_column		= 0x05;
		public static final byte DW_LNS_negate_stmt		= 0x06;
		public static final byte DW_LNS_set_basic_block	= 0x07;
		public static final byte DW_LNS_const_add_pc	= 0x08;
		public static final byte DW_LNS_fixed_advance_pc= 0x09;
		public static final byte DW_LNS_set_prologue_end= 0x0a;
		public static final byte DW_LNS_set_epilogue_begin = 0x0b;
		public static final byte DW_LNS_set_isa			= 0x0c;
	}
	
	/**
	 * 操作码类型
	 */
	protected enum OpcodeType
	{
		SPECIAL_OPCODE, 	// 特殊操作码
		STANDARD_OPCODE, 	// 标准操作码
		EXTENDED_OPCODE;	// 拓展操作码
	}	
	/**
	 * 拓展类型操作码
	 */
	protected class ExtendedOpcode{
		/**
		 * Sub-opcode numbers that follow the zero byte and the length of an extended opcode;
		 * lo_user to hi_user bounds the vendor range.
		 */
		public static final byte DW_LNE_lo_user			= (byte)0x80;		
		public static final byte DW_LNE_end_sequence	= (byte)0x01;
		public static final byte DW_LNE_set_address		= (byte)0x02;
		public static final byte DW_LNE_define_file		= (byte)0x03;
		public static final byte DW_LNE_set_discriminator=(byte)0x04;
		public static final byte DW_LNE_hi_user			= (byte)0xff;
	}

	/**
	 * 带符号leb128 数据类
	 */
	protected class SLEB128{
		public long result = 0;
		/**
		 * byteNumber starts at 1 and rises once per byte read, so after an n-byte value it holds n
		 * + 1.
		 */
		public int byteNumber = 1;

		/**
		 * @brief 构造函数, 同时也将文件里面的带符号leb128解析
		 */
		public SLEB128(BufferedInputStream file)
		{
			parseFile(file);
		}
		
		/**
		 * 解析文件，读取带符号的leb128信息
		 * @param file 已经打开的文件流
		 * @return boolean	是否正常填入
		 */
		public boolean parseFile(BufferedInputStream file)
		{
			boolean bRet = false;	
			long shift = 0;
			byte cTmp;
			boolean bSign = false;
			
			if (file == null){
				return bRet;
			}
		
			bRet = true;
			try {
				do{
					cTmp = readByteFromFile(file);
					byteNumber++;
					// Each byte adds its low 7 bits at the next 7-bit position, and bit 0x40 of
					// the last byte is the sign. E.g. the single byte 0x7F gives 127 with shift 7
					// and the sign set, so the result is 127 - 128 = -1.
					result += (cTmp & FIX_LEB128)<< shift;
					shift += 7;
					bSign = ( (cTmp & 0x40) != 0);
				}while((cTmp & 0x80) != 0);
				
				if(bSign)
					result += (long) -(1<<shift);
			} catch (Exception e) {
				System.out.println("SLEB128解析错误，请检查！");
				e.printStackTrace();
				bRet = false;
			}
	
			return bRet;
		}
	}
	

	/**
	 * 不带符号leb128类
	 */
	protected class ULEB128{
		public long result = 0;
		public int byteNumber = 1;

		/**
		 * 构造函数，同时将文件里面的无符号leb128解析
		 */
		public ULEB128(BufferedInputStream file){
			parseFile(file);
		}
		
		/**
		 * 解析文本，读取无符号的leb128信息
		 * @param file	文本
		 * @return boolean 是否正确的解析了
		 */
		public boolean parseFile(BufferedInputStream file)
		{
			boolean bRet = false;
			long shift = 0;
			byte cTmp = 0;		
			
			if (file == null){
				return bRet;
			}
		
			try {
				do{
					cTmp = readByteFromFile(file);
					byteNumber++;
					// The high bit of each byte says that another byte follows; e.g. bytes E5 8E
					// 26 give 0x65 + (0x0E << 7) + (0x26 << 14) = 101 + 1792 + 622592 = 624485.
					result += (cTmp & FIX_LEB128)<< shift;
					shift += 7;
				}while((cTmp & 0x80) != 0);
				bRet = true;
			} catch (Exception e) {
				System.out.println("ULEB128解析错误，请检查！");
				e.printStackTrace();
			}
			
			return bRet;
		}
	}
	
	/**
	 * 文件名 类
	 */
	protected class FileNameEntry
	{
		public long	indexOfDirTable = 0;
		public long	lastModTime = 0;
		public long fileLength = 0;
		public String fileName = "";
		/**
		 * @brief 空构造函数
		 */
		public FileNameEntry(){
			// fillFileNameTable uses this form for its slot-0 placeholder.
			fileName = ".";
		}
		
		/**
		 * 构造函数
		 * @param file 已经打开的文本
		 */
		public FileNameEntry(BufferedInputStream file){
			parseFile(file);
		}
		
		/**
		 * 释放开辟的数据空间
		 */
		public void clean(){
		}
		
		/**
		 * 在一个文件名前面插入字符
		 * @param index 想要插入的位置
		 * @param c char字符内容
		 */
		public void insert(int index, char c){	
			// The index argument is not used; c always goes to the front of the name.
			if (fileName != null){
				fileName = String.valueOf(c) + fileName;
			}
		}
		/**
		 * 解析文件，读取文件名信息
		 * @param file 已经打开的文件流
		 * @return boolean	是否正常填入
		 */
		public boolean parseFile(BufferedInputStream file)
		{
			boolean bRet = false;
		
			try {
				// These bytes go through readByteFromFile, so unlike the readCharOrZero reads they
				// lower restLength.
				char cTmp = (char)readByteFromFile(file);
				StringBuffer fileName = new StringBuffer();

				while(0 != cTmp)
				{				
					fileName.append(cTmp);
					cTmp = (char)readByteFromFile(file);
				}
				
				String s = fileName.toString();
				this.fileName += s;
					
				// After the name come three ULEB128 values, in this order: directory index,
				// modification time and file length.
				this.indexOfDirTable = new ULEB128(file).result;
				this.lastModTime = new ULEB128(file).result;
				this.fileLength = new ULEB128(file).result;
				
				bRet = true;
			} catch (Exception e) {
				System.out.println("文件名信息解析错误，请检查！");
				e.printStackTrace();
			}
			
			return bRet;
		}
	}
	
	/**
	 * 保存每个文件信息的内存结构
	 */
	public class MachLineInfoEntry
	{
		public String pathName = "";		// 路径名
		public String fileName = "";		// 文件名
		public long indexOfFileNameTable = 0;		// 文件名索引
		public long lineNumber = 0;			// 行号
		public long endLineNumber = 0;		// 终止行号
		public long startAddress = 0;		// 地址
		
		/**
		 * 构造函数
		 * @param indexOfFileNameTable 文件名索引
		 * @param line 行号
		 * @param address 地址
		 */
		public MachLineInfoEntry (long indexOfFileNameTable, long line, long address)
		{
			this.indexOfFileNameTable = indexOfFileNameTable;
			// pathName takes fileName's value at this point, which is still the empty initial
			// string; setFileName later changes only fileName.
			this.pathName = this.fileName;
			this.lineNumber = line;
			this.startAddress = address;
		}

		/**
		 * 设置文件名称
		 * @param fileNameString 文件名
		 */
		public void setFileName(String fileNameString)
		{
			this.fileName = fileNameString;
		}
		
		/**
		 * 转换对象信息为字符串
		 * @return String
		 */
		public String toString()
		{
			String format = "0x%s \t %s:%s";
			String result = String.format(format, 
					Long.toHexString(startAddress),
					fileName, 
					0 == endLineNumber ? lineNumber :
						lineNumber == endLineNumber ? lineNumber :
							endLineNumber > lineNumber ? lineNumber + "-" + endLineNumber :
								endLineNumber + "-" + lineNumber
			);
			return result;
		}
		
		/**
		 * 转换对象信息为字符串
		 * @return String
		 */
		public String getString()
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(Long.toHexString(startAddress));
			stringBuilder.append("\t");
			stringBuilder.append(fileName);
			stringBuilder.append(":");
			
			// Applies the same line rule as toString, but without the 0x prefix and with a
			// trailing newline.
			if (0 == endLineNumber)
				stringBuilder.append(lineNumber);
			else if (endLineNumber == lineNumber)
				stringBuilder.append(lineNumber);
			else if (endLineNumber > lineNumber)
			{
				stringBuilder.append(lineNumber);
				stringBuilder.append("-");
				stringBuilder.append(endLineNumber);
			}
			else
			{
				stringBuilder.append(endLineNumber);
				stringBuilder.append("-");
				stringBuilder.append(lineNumber);
			}
			
			stringBuilder.append("\n");
			return stringBuilder.toString();
		}
		
		/**
		 * 打印输出行号信息
		 */
		public void printLineInfo()
		{
			// Fixed columns: the name is padded to 50, the line to 15, and the address is printed
			// as at least eight hex digits.
			System.out.printf("%-50s%-15d0x%08x\n", this.fileName, this.lineNumber, this.startAddress);
		}
		
		/**
		 * 打印输出路径信息
		 */	
		public void printPathName()
		{
			System.out.println("");
			System.out.println(pathName);		
			System.out.printf("%-46s%-17s%8s\n", "File Name", "Line Number", "Start Address");
		}
	}
}
