/*
 * Reads the ELF section header table from a file. parseFile copies the table's offset, entry count
 * and entry size from an already parsed ElfHeader, skips to that offset and builds one
 * ElfSectionHeader per entry from a single shared stream. nameSectionTable then fills in each
 * entry's name from the .shstrtab table, and printHeaderTable prints the entries. Calls must
 * follow that order, because naming and printing index sectionHeaderTable, which only parseFile
 * allocates.
 */
package com.tencent.bugly.elfparser.section.header;

import com.tencent.bugly.elfparser.Util;
import com.tencent.bugly.elfparser.header.ElfHeader;
import com.tencent.bugly.elfparser.section.ElfSectionNameTable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 节区头部表类。
 */
public class ElfSectionHeaderTable {
    private static final String PREFIX = "\n" + "─────" + "─────" + "─────" + " Section Header Table "
            + "─────" + "─────" + "─────";

    public long tableOffset = 0;         // 节区头部表在文件中的偏移
    public int tableSize = 0;            // 节区头部表的大小
    public int entryNumber = 0;          // 节区头部表条目数量
    public int entrySize = 0;            // 节区头部表条目的长度
    public ElfSectionHeader[] sectionHeaderTable = null;   //节区头部表

    public ElfSectionHeaderTable() { }

    public ElfSectionHeaderTable(ElfHeader ehdr, String filePath) {
        parseFile(ehdr, filePath);
    }

    public boolean parseFile(ElfHeader ehdr, String filePath) {
        /* 验证参数 */
        if (ehdr == null || filePath == null) {
            return false;
        }
        boolean isSuccess = false;
        BufferedInputStream elf = null;
        try {
            /* 填充字段 */
            this.tableOffset = ehdr.shtOffset;
            this.entryNumber = ehdr.shtEntryNumber;
            this.entrySize = ehdr.shtEntrySize;
            // The total table size is derived rather than read; for example, 30 entries of 40
            // bytes give 1200 bytes.
            this.tableSize = (this.entryNumber) * (this.entrySize);

            /* 读取文件 */
            File elfFile = new File(filePath);
            elf = new BufferedInputStream(new FileInputStream(elfFile));
            /* 移动到节区头部表位置 */
            Util.skipBufferedInputStream(elf, this.tableOffset);
            /* 初始化节区头部表 */
            this.sectionHeaderTable = new ElfSectionHeader[this.entryNumber];
            // Entries are read back to back from the same stream, so each parseFile call must
            // start where the previous one stopped. The byte order must be set on an entry before
            // it parses.
            for (int i = 0; i < this.entryNumber; ++i) {
                this.sectionHeaderTable[i] = new ElfSectionHeader( );
                this.sectionHeaderTable[i].isLittleEndian
                        = ehdr.isLittleEndian;
                this.sectionHeaderTable[i].parseFile(elf, i);
            }

            // Reached only when every entry has parsed. On any exception the fields set above keep
            // their values and the array may be partly filled, while false is returned.
            isSuccess = true;

        } catch (IOException e) {
            System.out.println("文件错误，请检查！");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("节区头部表解析错误，请检查！");
            e.printStackTrace();
        } finally {
            // The stream is closed on success and on failure alike; it is null here only if
            // opening the file failed.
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
     * 通过.shstrtab节区为每个节区头部表命名。
     * @param sectionNameTable 名所有节区的名域的.shstrtab节区（.shstrtab由{@link ElfSectionNameTable}解析）。
     */
    public void nameSectionTable(ElfSectionNameTable sectionNameTable) {
        if (sectionNameTable == null) {
            return;
        }
        try {
            // Each entry's nameIndex is an offset into .shstrtab. The first failing lookup ends
            // the loop, so earlier entries keep their new names and later ones are left untouched.
            for (int i = 0; i < this.entryNumber; ++i) {
                String name = sectionNameTable.getName(
                        this.sectionHeaderTable[i].nameIndex);
                this.sectionHeaderTable[i].setSectionName(name);
            }
        } catch (Exception e) {
            System.out.println("命名节区名错误，请检查！");
            e.printStackTrace();
        }

    }

    /**
     * 打印节区头部表
     */
    public void printHeaderTable() {
        System.out.println(PREFIX);
        for (int i = 0; i < entryNumber; ++i) {
            sectionHeaderTable[i].printHeader();
        }
    }
}
