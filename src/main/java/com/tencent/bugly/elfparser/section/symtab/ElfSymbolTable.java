/*
 * Locates the .symtab section among already named section headers, reads its fixed-size entries
 * from the ELF file, and collects the entries flagged as functions into functionTable, sorted by
 * start address. parseFile depends on ElfSectionHeaderTable having run nameSectionTable first,
 * because the section is found by name. nameSymbolTable then replaces each entry's placeholder
 * name using a parsed .strtab, and printSymbolTable prints either every entry or only the
 * functions. sectionHeader stays null and index stays -1 when no symbol table is found.
 */
package com.tencent.bugly.elfparser.section.symtab;

import com.tencent.bugly.elfparser.section.ElfStringTable;
import com.tencent.bugly.elfparser.section.header.ElfSectionHeader;
import com.tencent.bugly.elfparser.section.header.ElfSectionHeaderTable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * <p>符号表使用一个符号表头部节点来标识，其存储在一个节区头部表的结构体中。
 * <p>符号表由{@link ElfSymtabEntry}组成，一个表条目定义一个符号。
 */
public class ElfSymbolTable {
    private static final String PREFIX = "\n" + "─────" + "─────" + "─────" + "────" + " Symbol Table "
            + "─────" + "─────" + "─────" + "────";
    private static final String SYMBOL_TABLE_NAME = ".symtab";  // 符号表名

    public ElfSectionHeader sectionHeader = null;   //符号表节区头部表项

    public long tableOffset = 0;               // 符号表在文件中的偏移
    public long tableSize = 0;                 // 符号表的大小
    public int entryNumber = 0;                 // 符号表条目数量
    public long entrySize = 0;                   //符号表条目的长度

    public int functionNumber = 0;              // 函数表的函数数量

    public ElfSymtabEntry[] symbolTable = null;   // 符号表
    /**
     * Holds references to the same entry objects as symbolTable, not copies, so naming an entry
     * there also names it here.
     */
    public Vector<ElfSymtabEntry> functionTable
            = new Vector<ElfSymtabEntry>();      // 函数地址表

    public int index = -1;      //符号表在节区头部表中的索引


    public ElfSymbolTable() { }

    public ElfSymbolTable(ElfSectionHeaderTable sht, String filePath) {
        parseFile(sht, filePath);
    }

    /**
     * 通过节区头部表解析符号表。
     * @param sht 节区头部表
     * @param filePath 文件路径
     */
    public boolean parseFile(ElfSectionHeaderTable sht, String filePath) {
        if (sht == null || filePath == null) {
            return false;
        }
        boolean isSuccess = false;
        BufferedInputStream elf = null;
        try {
            // Returning here still runs the finally block, but no stream is open yet.
            // sectionHeader stays null, so printSymbolTable reports the table as missing.
            if (!findSymbolTableSection(sht)) {
                return false;
            }
            // 取出字段
            tableOffset = sectionHeader.sectionOffset;
            tableSize = sectionHeader.sectionSize;
            entrySize = sectionHeader.entryFixSize;
            // 符号表条目数目 = 整个节区的大小 / 固定的每个条目的大小
            entryNumber = (int)(tableSize / entrySize);
            symbolTable = new ElfSymtabEntry[entryNumber];

            // 跳转到制定位置并读取字节
            File elfFile = new File(filePath);
            elf = new BufferedInputStream(new FileInputStream(elfFile));
            // Positions the stream at the section start so the loop below reads entries in
            // sequence, each parse continuing where the previous one stopped.
            elf.skip(sectionHeader.sectionOffset);
            // 循环生成条目，并保存每个函数的开始地址和结束地址
            for (int i = 0; i < entryNumber; ++i) {
                symbolTable[i] = new ElfSymtabEntry();
                symbolTable[i].isLittleEndian
                        = sectionHeader.isLittleEndian;
                symbolTable[i].parseFile(elf, i);
                //保存在函数表中
                if (symbolTable[i].isFunction) {
                    functionTable.add(symbolTable[i]);
                }
            }

            // 将函数表中的函数按照开始地址从小到大排序
            Collections.sort(functionTable, new Comparator<ElfSymtabEntry>() {
                @Override
                public int compare(ElfSymtabEntry arg0, ElfSymtabEntry arg1) {
                    return arg0.startAddress - arg1.startAddress;
                }
            });

            functionNumber = functionTable.size();
            isSuccess = true;
        } catch (IOException e) {
            System.out.println("文件错误，请检查！");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("符号表节区解析错误，请检查！");
            e.printStackTrace();
        } finally {
            if (elf != null) {
                try {
                    elf.close();
                } catch (IOException e) {
                    System.out.println("文件关闭失败，请检查！");
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 查找符号表。
     * @param sht 节区头部表
     * @return 节区头部表中是否存在符号表
     */
    private boolean findSymbolTableSection(ElfSectionHeaderTable sht) {
        if (sht == null) {
            return false;
        }
        for (int i = 0; i < sht.entryNumber; ++i) {
            // Only the first section named .symtab is taken. The names come from nameSectionTable,
            // so that must have run on sht beforehand.
            if (sht.sectionHeaderTable[i].sectionName.equals(SYMBOL_TABLE_NAME)) {
                sectionHeader = sht.sectionHeaderTable[i];
                index = i;
                return true;
            }
        }
        return false;
    }

    /**
     * 通过{@link ElfStringTable}为符号表命名。
     * @param elfStringTable .strtab由{@link ElfStringTable}解析
     * @return 是否成功
     */
    public boolean nameSymbolTable(ElfStringTable elfStringTable) {
        if (elfStringTable == null) {
            return false;
        }
        boolean isSuccess = false;
        String symbolName = "";
        try {
            for (int i = 0; i < entryNumber; ++i) {
                // nameIndex is an offset into .strtab; a null or empty result makes setSymbolName
                // keep the numeric index as the name. An exception stops the loop, leaving earlier
                // entries already renamed.
                symbolName = elfStringTable.getName(symbolTable[i].nameIndex);
                symbolTable[i].setSymbolName(symbolName);
            }
            isSuccess = true;
        } catch (Exception e) {
            System.out.println("命名节区名错误，请检查！");
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 打印符号表。
     * @param onlyFunction 是否只打印符号表中的函数
     */
    public void printSymbolTable(boolean onlyFunction) {
        if (sectionHeader == null) {
            System.out.println("该ELF文件中不包含符号表！");
            return;
        }
        System.out.println(PREFIX);
        if (onlyFunction) { /* 只打印符号表中的函数 */
            for (int i = 0; i < functionTable.size(); ++i) {
                functionTable.elementAt(i).printSymbolInfo();
            }
        }
        else {  /* 打印整个符号表 */
            for (int i = 0; i < entryNumber; ++i) {
                symbolTable[i].printSymbolInfo();
            }
        }
        // The function count is printed in both modes and reflects the last parseFile run.
        System.out.printf("\n其中有 %d 个有效函数\n", functionNumber);

    }

}
