/*
 * Turns a dSYM Mach-O file into a zip of symbol tables, one per architecture. process reads each
 * arch's UUID, parses the file with MachParser and records whether it is 32- or 64-bit.
 * createMachSymbolZip then opens the output zip and, for each arch, calls
 * createMachSymtabFileByMachInfo. That method has createSymbolTmpFile write
 * address-to-function-and-line entries into a temporary file and copies it into a zip entry behind
 * a header. process must run first because it fills allUUid and fileFormat, and every arch reuses
 * the same temporary file name, which is rewritten for each arch.
 */
package com.tencent.bugly.symtabtool.mach;

import com.tencent.bugly.machparser.MachInfo;
import com.tencent.bugly.machparser.MachParser;
import com.tencent.bugly.machparser.MachSymtabParser;
import com.tencent.bugly.machparser.debugline.MachDebugLineInfoEntry;
import com.tencent.bugly.symtabtool.ELog;
import com.tencent.bugly.symtabtool.SymtabEntry;
import com.tencent.bugly.symtabtool.SymtabFileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MachSymbolCreator {
	public static final String SYMBOL_NAME_PREFIX = "buglySymbol";
	public static final String SYMBOL_NAME_SUFFIX = ".symbol";
	
	private static final long FILE_MAX_LENGTH = Integer.MAX_VALUE;
	
	private static final String VERSION = "2.0.0";
	private static final String FILE_FORMAT_MACH = "Mach-O";
	private static final String FILE_FORMAT_32 = "32-Bit";
	private static final String FILE_FORMAT_64 = "64-Bit";
	private static final String FILE_FORMAT_ELF = "ELF";
	private static final String FILE_TYPE_MACH = "dSYM";
	private static final String TMP_FILE_SUFFIX = ".tmp";
	
	private String machFilePath;
	private String outZipPath;
	private String symbolPrefix;
	private String tmpFileName;
	private String fileType;
	private String fileFormat;
	/**
	 * UUIDs keyed by the CPU type strings that MachParser lists in archTable; filled by process.
	 */
	private Map<String,String> allUUid;
	
	public MachSymbolCreator(String machFilePath, String outZipPath) {
		this.machFilePath = null;
		this.outZipPath = null;
		this.symbolPrefix = null;
		this.tmpFileName = null;
		this.fileType = null;
		this.fileFormat = null;
		this.allUUid = null;
		
		this.machFilePath = machFilePath;
		this.outZipPath = outZipPath;
		// The tmp name is the zip path with ".zip" replaced; a path without ".zip" gets the tmp
		// suffix appended instead.
		this.tmpFileName = this.outZipPath.contains(".zip") ? this.outZipPath.replace(".zip", ".tmp") : this.outZipPath + TMP_FILE_SUFFIX;
		
		File tmpFile = new File(this.machFilePath);
		String name = tmpFile.getName();
		// A machFilePath of "/x/My App" gives the prefix "buglySymbol&My+App", since URLEncoder
		// turns a space into a plus sign.
		try {
			this.symbolPrefix = SYMBOL_NAME_PREFIX + "&" + URLEncoder.encode(name,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges the symbol table with the line-info table in one forward pass, writing addresses
	 * relative to the text segment's vmAddr. A symbol with no line entries inside it gets a single
	 * entry holding only its range and name. A symbol with line entries gets one entry per
	 * distinct line start, each ending where the next one begins. Returns the number of entries
	 * written, or -1 on any Throwable.
	 */
	private long createSymbolTmpFile(MachInfo machInfo, boolean isZip) {
		ELog.info("collect symbols to %s",this.tmpFileName);
		BufferedWriter bw = null;
		long symbolNumber = 0;
		
		File outputFile = new File(this.tmpFileName);
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),"utf-8"));
			// mach file start address
			long currentToVmAddr = machInfo.symtabInfoReader.textInfoCommand.vmAddr;
			// current symtab entry
			MachSymtabParser.MachSymtabEntry currentSymtabEntry = null, tmpSymtabEntry = null;
			// current symbol entry
			SymtabEntry symtabEntry = null;
			// current line info entry
			MachDebugLineInfoEntry.MachLineInfoEntry currentLineInfoEntry = machInfo.lineInfoTable.isEmpty() ? null : machInfo.lineInfoTable.get(0);
			// line info table pointer
			int lineInfoPoint = 0;
			
			/**
			 *           low address
			 *     
			 *            ^    |----------|
			 *            |    |  line1   |
			 *    symtab  |    |----------|
			 *      |     |    |  line2   |
			 *      v     |    |----------|
			 *            v    |  line3   |
			 *           -------------------------------------------
			 *            ^    |  line4   |
			 *    symtab  |    |----------|
			 *            |    |  line5   |      typical scenes	
			 *            |    |----------|
			 *            v    |  line6   |     
			 *           -------------------------------------------
			 *            ^    |  line7   |
			 *    symtab  |    |  line8   |      empty symtab
			 *            |    |----------| 
			 *            v    |  line9   |     
			 *           -------------------------------------------
			 *            ^    |  line10   |     empty line
			 *    symtab  |    |
			 *            |    |
			 *            v    |
			 *            -------------------------------------------
			 *            ^    |  line11   |      line out of symtab
			 *    symtab  |    |----------|
			 *            |    |  line12  |
			 *            v    |----------|
			 *     high address|  line13  |
			 *                  ----------
			 */
			for(int i=0;i<machInfo.symbolTable.size();i++) {
				tmpSymtabEntry=machInfo.symbolTable.get(i);
				// Skips any symbol that starts before the end of the last symbol that consumed
				// line entries.
				if((currentSymtabEntry!=null)&&(tmpSymtabEntry.startAddress<currentSymtabEntry.endAddress)) {
					continue;
				}
				// This branch runs when the line table is used up or the current line starts at or
				// after this symbol's end. It continues before currentSymtabEntry is updated, so a
				// pending entry is closed at the end of the last symbol that consumed lines, not
				// at this one's end.
				if((currentLineInfoEntry==null)||(tmpSymtabEntry.endAddress<=currentLineInfoEntry.startAddress)) {
					// 当前符号的结束地址不大于当前行号的起始地址, 这个符号没有对应的行号信息
					// 场景  参考7
					if(null!=symtabEntry) {
						symtabEntry.endAddress = currentSymtabEntry.endAddress - currentToVmAddr;
						bw.write(symtabEntry.getString(isZip));
						symbolNumber++;
						symtabEntry = null;
					}
					// 按顺序写入函数起始地址和终止地址，该行号的信息统一置空
					symtabEntry = new SymtabEntry();
					symtabEntry.startAddress = tmpSymtabEntry.startAddress - currentToVmAddr;
					symtabEntry.endAddress = tmpSymtabEntry.endAddress - currentToVmAddr;
					symtabEntry.function = tmpSymtabEntry.symbolName;
					bw.write(symtabEntry.getString(isZip));
					symbolNumber++;
					symtabEntry = null;
					continue;
				}
				// 此处需要将数据写入到文件
				/**对应的场景
				 *          ^   |-----------|                  -------------
				 *    symtab|   |  line1    |                  line: start                           
				 *          |   |-----------|        end.....    ......
     			 *          v   |  line2    |        end   start
     			 *   -----------|-----------|                  ----------
     			 *          ^   |  line3    |
     			 *   symtab |   |-----------|
     			 *          v   |  line4    |
     			 *           -----------------------------------------
     			 * 
				 * 
				 */
				/**
				 * 处理场景：如下场景 参考下面symtab中符号与line的映射关系
				 * 
				 * 字段含义说明如下：
				 *
				 *     S: symtab中符号地址, 与line中字段line_start_addr 是一样的
				 *     L1: line中的函数起始地址
				 *     L2: line中的函数结束地址
				 *
				 *      S --------
				 *                |
				 *                |  line
 				 *      S         |
				 *      -----  L1 --------
				 *      --- L2    |
				 *      -----  L1|
				 *      ---    |line
				 *             |
				 *      S ---  L2
				 *      --- L1
				 *      ---    |line
				 *             |
				 *      S ---  |---
				 *      --- L2-----
				 *          S
				 *   
				 *          S
				 *      
				 *          S
				 *  
				 *  =========================>如上场景 对应的symtab中符号地址见下
				 *          S 
				 *      S  
				 *   S        
				 *        S   
				 */
				// just add this entry
				while((currentLineInfoEntry!=null)&&(currentLineInfoEntry.startAddress<tmpSymtabEntry.endAddress)) {
					// A line whose relative start equals the pending entry's start adds nothing,
					// so repeated line starts collapse into one entry. Example with vmAddr 0x1000
					// and a symbol spanning 0x1100 to 0x1200: lines at 0x1100 and 0x1140 write an
					// entry from 0x100 to 0x140. They also leave an entry starting at 0x140
					// pending until the next line start or a flush sets its end.
					if((null==symtabEntry)||(currentLineInfoEntry.startAddress - currentToVmAddr!=symtabEntry.startAddress)){
						if(currentLineInfoEntry.startAddress>=tmpSymtabEntry.startAddress){
							SymtabEntry newSymtabEntry = new SymtabEntry();
							newSymtabEntry.startAddress = currentLineInfoEntry.startAddress - currentToVmAddr;
							newSymtabEntry.sourceFile = currentLineInfoEntry.fileName;
							newSymtabEntry.lineNumber = currentLineInfoEntry.lineNumber;
							newSymtabEntry.endLineNumber = currentLineInfoEntry.endLineNumber;
							newSymtabEntry.function = tmpSymtabEntry.symbolName;
							if(null!=symtabEntry) {
								symtabEntry.endAddress = newSymtabEntry.startAddress;
								bw.write(symtabEntry.getString(isZip));
								symbolNumber++;
							}
							symtabEntry = newSymtabEntry;
						}else {
							// A line starting before this symbol closes the pending entry at the
							// symbol's end and opens nothing, so that line's data is dropped.
							if(null!=symtabEntry) {
								symtabEntry.endAddress = tmpSymtabEntry.endAddress - currentToVmAddr;
								bw.write(symtabEntry.getString(isZip));
								symbolNumber++;
							}
							symtabEntry=null;
						}
					}
					// reload line info
					lineInfoPoint++;
					// The cursor advances even when no entry was made, so each line entry is
					// examined once.
					if(lineInfoPoint<machInfo.lineInfoTable.size()) {
						currentLineInfoEntry = machInfo.lineInfoTable.get(lineInfoPoint);
					}else {
						currentLineInfoEntry = null;
					}
				}
				currentSymtabEntry = tmpSymtabEntry;
			}
			// The last pending entry is closed at the end of the last symbol in the table; with an
			// empty symbol table nothing is pending.
			if(null!=symtabEntry) {
				symtabEntry.endAddress = tmpSymtabEntry.endAddress - currentToVmAddr;
				bw.write(symtabEntry.getString(isZip));
				symbolNumber++;
			}
			ELog.info("symbol count %d",symbolNumber);
		} catch (Throwable t) {
			// The stack trace is printed only when ELog.error returns true.
			if(ELog.error(t)){
				t.printStackTrace();
			}
			return -1;
		} finally {
			if(bw!=null) {
				try {
					bw.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return symbolNumber;
	}
	
	/**
	 * Builds one arch's header, with app ID and version fixed to "unknown" and the symbol count
	 * taken from createSymbolTmpFile. It then writes a zip entry such as
	 * "buglySymbol&App&arm64&<uuid>.symbol" that holds the header text followed by the temporary
	 * file's bytes. Returns false if the temporary file could not be written or the copy fails.
	 */
	private boolean createMachSymtabFileByMachInfo(MachInfo machInfo, String cpuType, String uuid,ZipOutputStream zos, boolean isZip) {
		boolean isSuccess = false;
		SymtabFileHeader header = new SymtabFileHeader();
		header.fileName = this.machFilePath;
		header.format = this.fileFormat;
		header.appID = "unknown";
		header.appVersion = "unknown";
		header.arch = cpuType;
		header.symbolNumber = "0";
		
		long count = createSymbolTmpFile(machInfo, isZip);
		if(count<0) {
			return isSuccess;
		}
		ELog.info("create symbol tmp success");
		header.symbolNumber = count + "";
		File tmpFile = new File(tmpFileName);
		// create zip entry
		BufferedInputStream inputStream = null;
		String entryName = null;
		
		try{
			// If encoding fails, entryName stays null and creating the ZipEntry below throws,
			// which the following catch reports as a failure.
			entryName = symbolPrefix + "&" + URLEncoder.encode(cpuType,"utf-8") +	"&" + URLEncoder.encode(uuid,"utf-8") + SYMBOL_NAME_SUFFIX;
		} catch(UnsupportedEncodingException e2) {
			if(!ELog.error(e2)){
				e2.printStackTrace();
			}
		}
		
		try {
			inputStream = new BufferedInputStream(new FileInputStream(tmpFile));
			// add zip entry
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(header.getString(isZip).getBytes("utf-8"));
			// write data from tmp file to zip  
			byte[] buffer = new byte[2048];
			while(true) {
				int readLength = inputStream.read(buffer);
				if(readLength == -1){
					break;
				}
				zos.write(buffer,0,readLength);
			}
			zos.closeEntry();
			// remove tmp file
			if(tmpFile!=null&&tmpFile.exists()&&tmpFile.canWrite()) {
				if(!tmpFile.delete()) {
					tmpFile.deleteOnExit();
				}
			}
			ELog.info("create symbol zip success %s , %s",outZipPath,entryName);
			isSuccess = true;
		} catch (Throwable t) {
			ELog.error("symbol file create fail!");
			t.printStackTrace();
		} finally {
			if(inputStream!=null) {
				try {
					inputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * A missing UUID, a missing MachInfo or a non-dSYM arch aborts with false. A failure inside
	 * createMachSymtabFileByMachInfo is only logged and the loop goes on, so true can be returned
	 * with some archs absent. The zip is closed in finally in every case.
	 */
	private boolean createMachSymbolZip(MachParser machParser, boolean isZip) {
		ZipOutputStream zos = null;
		// create zip output stream
		try {
			zos = new ZipOutputStream(new FileOutputStream(outZipPath));
			for(int arch=0;arch<machParser.archTable.size();arch++) {
				// find uuid
				String cpuType = machParser.archTable.get(arch);
				String uuid = allUUid.get(cpuType);
				if(uuid == null) {
					ELog.error("arch %s not found uuid!",cpuType);
					return false;
				}
				MachInfo machInfo = machParser.getMachInfoByCpuType(cpuType);
				if(machInfo==null){
					ELog.error("arch %s , not found mach info",cpuType);
					return false;
				}
				if(!machInfo.isDSYM) {
					ELog.error("arch %s ,Mach-O file is not dSYN file!",cpuType);
					return false;
				}
				if(!createMachSymtabFileByMachInfo(machInfo, cpuType, uuid,zos, isZip)) {
					ELog.error("create symbol arch %s fail",cpuType);
				} else {
					ELog.info("create arch %s success",cpuType);
				}
			}
		} catch (Throwable t) {
			ELog.error("create symbol zip fail!");
			if(!ELog.error(t)){
				t.printStackTrace();
			}
			return false;
		} finally {
			if(zos!=null) {
				try {
					zos.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs the whole conversion and reports whether the zip was built, giving up before parsing
	 * when no UUID was read.
	 */
	public boolean process(boolean isZip) {
		boolean isSuccess = false;
		ELog.info("start to analytic mach file %s",machFilePath);
		try{
			FileInputStream in_media = new FileInputStream(machFilePath);
			AnalysisIosUUID aiuu = new AnalysisIosUUID();
			allUUid = aiuu.getIosUuid(in_media);
		}catch(Exception e){
			ELog.error("read uuids error %s",machFilePath);
			if(!ELog.error(e)){
				e.printStackTrace();
			}
			return isSuccess;
		}
		// check allUuid
		if(allUUid == null || allUUid.size()==0){
			ELog.error("no arch and uuid in this file %s",machFilePath);
			return isSuccess;
		}
		// analyze file
		MachParser machParser = new MachParser();
		if(!machParser.parseFile(machFilePath)||!machParser.isMach){
			ELog.error("not a mach file %s",machFilePath);
			return isSuccess;
		}
		
		this.fileType = FILE_TYPE_MACH;
		
		// fileFormat becomes "Mach-O/32-Bit" or "Mach-O/64-Bit" and is copied into every entry's
		// header.
		this.fileFormat = FILE_FORMAT_MACH+"/";
		if(machParser.is32) {
			this.fileFormat += FILE_FORMAT_32;
		} else {
			this.fileFormat += FILE_FORMAT_64;
		}
		
		// create symbol map
		isSuccess = createMachSymbolZip(machParser, isZip);
		
		return isSuccess;
	}
	
}
