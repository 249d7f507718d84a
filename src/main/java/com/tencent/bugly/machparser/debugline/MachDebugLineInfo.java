/*
 * Parses a Mach-O __debug_line section into one list of line rows sorted by address. The
 * constructor or a direct parseFile call takes the section record (offset, size, byte order, word
 * size) and a file path. checkDebugLineInfoHeader first walks the section to count the line-number
 * units and read the version. parseFile then builds one version-specific entry parser per unit at
 * successive offsets, merges their rows into lineInfoTable and sorts that list by start address.
 * The print methods only read these results.
 */
package com.tencent.bugly.machparser.debugline;

import com.tencent.bugly.machparser.MachSymtabInfoReader;
import com.tencent.bugly.machparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * 用来解析并保存MachO文件中__debug_line节区内容的类
 * 
 */
public class MachDebugLineInfo 
{
	/** FIXED VALUES */
	protected static final long FIX_UBYTE = 0xFF;			// 一个字节无符号整数
	protected static final long FIX_USHORT = 0xFFFF;		// 二个字节无符号整数
	protected static final long FIX_UINT = 0xFFFFFFFFL;		// 四个字节无符号整数
	protected static final long FIX_LEB128 = 0x7f;			// Leb128类型数据
	
	/**
	 * Scratch buffers reused by each header read; the length of each array sets how many bytes a
	 * read takes.
	 */
	private byte[]	shortByteArray = new byte[2];
	private byte[]	intByteArray = new byte[4];
	private byte[]	longByteArray = new byte[8];
	/**
	 * Set from the section record in parseFile and copied into every entry parser before it reads.
	 */
	private boolean	isLittleEndian = true;				// 是否是小端
	private boolean is32 = true;						// 是否是32位

	/** LINE TABLE ENTRY */
	public int					index = -1;							// 顺序编号
	public long					tableOffset = 0;					// 文件偏移
	public long					tableSize = 0;						// 行号信息节区大小
	/**
	 * Counted by checkDebugLineInfoHeader; parseFile creates exactly this many entry parsers.
	 */
	public int					debugLineInfoEntryNumber = 0;		// line info entry 的个数
	/**
	 * Running total of the rows that the entry parsers produced, summed over all units.
	 */
	public int					symtabEntryNumber = 0;				// 行号调试信息的个数
	public Vector<MachDebugLineInfoEntry.MachLineInfoEntry> lineInfoTable = 
			new Vector<MachDebugLineInfoEntry.MachLineInfoEntry>();	// 行号信息	
	/**
	 * Read from the first unit's header only and used to choose the parser class for every unit; 0
	 * means it has not been read yet.
	 */
	public short                version = 0;

	private static final short VERSION_2 = 2;
	private static final short VERSION_3 = 3;
	
	private static final short VERSION_4 = 4;
	
	/**
	 * 构造函数
	 */
	public MachDebugLineInfo()
	{
	}
	
	/**
	 * 构造函数
	 * 
	 * @param sectionDebugLine MachSymtabInfoReader的查找记录
	 * @param filePath 文件路径
	 */
	public MachDebugLineInfo(MachSymtabInfoReader.Section sectionDebugLine, String filePath)
	{
		parseFile(sectionDebugLine, filePath);
	}

	/**
	 * 读取文件中段的内容
	 * 
	 * @param sectionDebugLine MachSymtabInfoReader的查找记录
	 * @param filePath 文件路径
	 * @return boolean 是否正确的解析了
	 */
	public boolean parseFile(MachSymtabInfoReader.Section sectionDebugLine, String filePath)
	{
		boolean bResult = false;
		
		try 
		{
			if (sectionDebugLine == null || filePath == null) return bResult;
			isLittleEndian = sectionDebugLine.isLittleEndian;
			is32 = sectionDebugLine.is32;
			tableOffset = sectionDebugLine.offset;
			tableSize = sectionDebugLine.size;
			
			// 遍历查找行号调试信息条目
			bResult = checkDebugLineInfoHeader(sectionDebugLine, filePath);
			if (bResult)
			{
				long offset = tableOffset;
				MachDebugLineInfoEntry line = null;
				
				// 分析文件
				for (int i = 0; i < debugLineInfoEntryNumber; i++)
				{
					// Versions 2, 3 and 4 get their own parser; any other value falls back to the
					// version 2 parser through the null check below.
					switch(version)
					{
						case VERSION_2:
							line = new MachDebugLineInfoEntry2();
                            break;
						case VERSION_3:
							line = new MachDebugLineInfoEntry3();
							break;
						case VERSION_4:
							line = new MachDebugLineInfoEntry4();
							break;
						default:
							break;
					}
					
					if(null == line)
						line = new MachDebugLineInfoEntry2();

					// Byte order and word size must be set before parseFile, because the entry
					// reads its multi-byte values with them.
					line.isLittleEndian = this.isLittleEndian;
					line.is32 = this.is32;
					
					line.parseFile(filePath, offset);
					lineInfoTable.addAll(line.lineInfoTable);
					// The next unit starts after this unit's length field plus the unit_length it
					// declares; e.g. a 32-bit unit at 0x1000 with unit_length 0x7C is followed by
					// one at 0x1000 + 4 + 0x7C = 0x1080. unitLengthByteNumber comes from the
					// entry's own parse.
					offset = offset + line.unitLength + line.unitLengthByteNumber;

					if (!bResult)
						return bResult;
					
					symtabEntryNumber += line.lineInfoTable.size();
				}
				
				// 排序
				Collections.sort(lineInfoTable, new Comparator<MachDebugLineInfoEntry.MachLineInfoEntry>(){
				   	 public int compare(MachDebugLineInfoEntry.MachLineInfoEntry entry1, MachDebugLineInfoEntry.MachLineInfoEntry entry2) {				   	 
				   		    return (int)(entry1.startAddress - entry2.startAddress);
				   	 }
			   	});
			   	 
			}
		}
		catch (Exception e)
		{
			System.out.println("行号调试信息节区解析错误，请检查！");
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * 遍历节区头部，统计行号信息块的个数并读取版本号
	 * 
	 * @param sectionDebugLine MachSymtabInfoReader的查找记录
	 * @param filePath 文件路径
	 * @return boolean 是否检查通过
	 */
	private boolean checkDebugLineInfoHeader(MachSymtabInfoReader.Section sectionDebugLine, String filePath)
	{
		boolean bResult = false;
		if (sectionDebugLine == null || filePath == null) return bResult;
		
		BufferedInputStream file = null;
		
		try 
		{
			File infile = new File(filePath);
			file = new BufferedInputStream(new FileInputStream(infile));
			Util.skipBufferedInputStream(file, tableOffset);
		
			long unitLength = 0;
			// Masks the size to an unsigned 32-bit value, so the loop counts down a non-negative
			// byte budget.
			long restLength = tableSize & FIX_UINT;
			
			// 遍历查找
			while (restLength > 0)
			{
				long extraLength = 0;
				
				// unit_length 4字节
				file.read(this.intByteArray);
				// The mask reads the four bytes as unsigned, so ff ff ff ff becomes 0xFFFFFFFF
				// rather than -1, which the check below needs.
				unitLength = Util.byteArrayToInt(this.intByteArray, this.isLittleEndian) & FIX_UINT;
				restLength -= 4;
				
				// 如果为0xFFFFFFFF, 则表示64位的unit_length
				if (FIX_UINT == unitLength)
				{
					file.read(this.longByteArray);
					unitLength = Util.byteArrayToLong(this.longByteArray, this.isLittleEndian);
					restLength -= 8;
				}
				
				// Only the first unit's version is read; later units skip straight past their
				// whole body.
				if (this.version == 0)
				{
					// version 2字节
					file.read(this.shortByteArray);
					this.version = Util.byteArrayToShort(this.shortByteArray, this.isLittleEndian);
					extraLength += 2;
				}
				
				// 跳过
				debugLineInfoEntryNumber++;
				// E.g. a size of 0x100 holding two 32-bit units with unit_length 0x7C: each pass
				// takes 4 + 0x7C = 0x80, so the loop ends after two passes with a count of 2.
				restLength -= unitLength;
				// Skips the rest of the unit; extraLength is subtracted so that the version bytes
				// already read are not skipped twice.
				Util.skipBufferedInputStream(file, unitLength - extraLength);
			}
			
			bResult = true;
		}
		catch (IOException e)
		{
			System.out.println("文件错误，请检查！");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("行号头部信息解析错误，请检查！");
			e.printStackTrace();
		}
		finally 
		{
			// close
			if (file != null)
			{
				try {
					file.close();
				} catch (IOException e) {
					System.out.println("文件关闭失败，请检查！");
					e.printStackTrace();
				}
			}
		}
		
		return bResult;
	}

	/**
	 * 打印输出段的内容
	 */
	public void printSection()
	{
		// An empty table means parsing found no rows or was never run; only a message is printed
		// in that case.
		if (this.lineInfoTable.size() == 0)
		{
			System.out.println("该ELF文件中不包含行号信息！");
		}
		else
		{
			printHeader();
			printLineInfoTable();
		}
	}
	
	/**
	 * 打印输出行号调试段的头信息
	 */
	public void printHeader()
	{
		System.out.println("行号调试节区 .debug_line 相关信息如下：");
		System.out.println("行号调试节区的大小为：" + tableSize + "字节");
		System.out.printf("行号调试节区起始地址为：0x%08x\n", tableOffset);
		System.out.printf("行号调试节区结束地址为：0x%08x\n", tableOffset + tableSize);
		System.out.printf("行号调试节区一共有：%d个行号信息块\n", debugLineInfoEntryNumber);
	}
	
	/**
	 * 打印行号调试板块的行号信息表
	 */
	public void printLineInfoTable()
	{
		System.out.println("行号调试节区 .debug_line 的行号信息如下：");
		for (int i = 0; i < lineInfoTable.size(); i++)
		{
			lineInfoTable.get(i).printPathName();
			lineInfoTable.get(i).printLineInfo();
		}
	}
}
