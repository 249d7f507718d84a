/*
 * Decodes one entry of an ELF symbol table from a stream and turns its raw fields into printable
 * text. parseFile reads the fields in a fixed order: name index, value, size, info, other, section
 * index. It then derives the meaning of the section index, the type and binding names, and whether
 * the entry is a defined function with start and end addresses. Lookups go through three static
 * tables that every instance shares and that are filled once when the class loads. The name stays
 * the numeric index until setSymbolName receives a real one.
 */
package com.tencent.bugly.elfparser.section.symtab;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;

public class ElfSymbolTableEntry {
    /**
     * Matches the FUNC key in symbolTypeTable; setSymbolType compares the low four bits of
     * symbolInfo against it.
     */
    private static final int FUNCTION_TYPE_NUMBER = 2;          //Function类型对应编号

    public static HashMap<Integer, String> symbolTypeTable  = new HashMap<Integer, String>();               //符号类型表
    public static HashMap<Integer, String> symbolBindTypeTable = new HashMap<Integer, String>();            //符号绑定类型表
    public static HashMap<Integer, String> sectionSpecialIndexTable = new HashMap<Integer, String>();   //节区索引表

    public int indexOfTable = -1;               //条目在符号表中的下标

    public int nameIndex = -1;                  //符号名称在.strtab节区的下标

    public String symbolName = "";              //符号名称
    public int symbolValue = 0;                 //符号值
    public int symbolSize = 0;                  //符号大小
    public byte symbolInfo = 0;                 //符号的类型和绑定类型属性
    public String symbolType = null;            //符号类型
    public String symbolBindType = null;        //符号绑定类型
    public byte otherInfo = 0;                  //符号的其他信息
    /**
     * Read as a signed short, so special indices such as 0xfff1 hold negative values and are
     * masked back to unsigned before lookup.
     */
    public short indexOfSectionHeaderTable = 0;   //符号所在节区的在节区头部表的索引
    public String meaningOfIndex = "";          //节区头部表的索引的解释

    /**
     * Scratch buffers reused by every field read of this instance.
     */
    private byte[] shortByteArray = new byte[2];
    private byte[] intByteArray = new byte[4];

    public boolean isFunction = false;          //是否是函数
    public int startAddress = -1;               //起始地址
    public int endAddress = -1;                 //结束地址

    static  {
        symbolTypeTable.put(0, "NOTYPE");
        symbolTypeTable.put(1, "OBJECT");
        symbolTypeTable.put(2, "FUNC");
        symbolTypeTable.put(3, "SECTION");
        symbolTypeTable.put(4, "FILE");
        symbolTypeTable.put(13, "LOPROC");
        symbolTypeTable.put(15, "HIPROC");

        symbolBindTypeTable.put(0, "LOCAL");
        symbolBindTypeTable.put(1, "GLOBAL");
        symbolBindTypeTable.put(2, "WEAK");
        symbolBindTypeTable.put(13, "LOPROC");
        symbolBindTypeTable.put(15, "HIPROC");

        sectionSpecialIndexTable.put(0, "UNDEF");
        sectionSpecialIndexTable.put(0xff00, "LORESERVE");
        // A later put for the same key replaces the earlier one, so index 0xff00 reads as LOPROC.
        sectionSpecialIndexTable.put(0xff00, "LOPROC");
        sectionSpecialIndexTable.put(0xfff1, "ABS");
        sectionSpecialIndexTable.put(0xfff2, "COMMON");
        sectionSpecialIndexTable.put(0xffff, "HIRESERVE");
    }

    public ElfSymbolTableEntry() {  }

    public ElfSymbolTableEntry(BufferedInputStream elf) {
        parseFile(elf);
    }

    public ElfSymbolTableEntry(BufferedInputStream elf, int indexOfTable) {
        this.indexOfTable = indexOfTable;
        parseFile(elf);
    }

    /**
     * 解析文件获取条目信息。
     * @param elf ELF文件流
     */
    public boolean parseFile(BufferedInputStream elf) {
        if (elf == null) {
            return false;
        }
        boolean isSuccess = false;
        try {
            /* 解析ELF文件 */
            elf.read(intByteArray);
            nameIndex = Util.byteArrayToInt(intByteArray);
            elf.read(intByteArray);
            symbolValue = Util.byteArrayToInt(intByteArray);
            elf.read(intByteArray);
            symbolSize = Util.byteArrayToInt(intByteArray);
            symbolInfo = (byte)elf.read();
            otherInfo = (byte)elf.read();
            elf.read(shortByteArray);
            indexOfSectionHeaderTable = Util.byteArrayToShort(shortByteArray);

            /* 处理字段 */
            setSymbolName(null);
            setIndexMeaning();
            setSymbolType();
            setSymbolBindType();
            isSuccess = true;
        } catch (IOException e) {
            System.out.println("文件错误，请检查！");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("符号表解析错误，请检查！");
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 得到节区头部表的索引的意义。
     */
    private void setIndexMeaning() {
        // Masking with 0xffff turns a negative short back into its unsigned value: 0xfff1, stored
        // as -15, becomes 65521 and maps to ABS.
        meaningOfIndex = sectionSpecialIndexTable.get(
                (int)indexOfSectionHeaderTable & 0xffff);
        /* 普通的节区索引为普通整数 */
        if (meaningOfIndex == null) {
            // Ordinary section indices print as their number; for example, 12 becomes "12".
            meaningOfIndex = Integer.toString(indexOfSectionHeaderTable);
        }
    }

    /**
     * 设置符号名。
     * @param  symbolName 符号名
     */
    public void setSymbolName(String symbolName) {
        if (symbolName == null || symbolName.isEmpty()) {
            this.symbolName = String.valueOf(nameIndex);
        }
        else {
            this.symbolName = symbolName;
        }
    }

    /**
     * 获取符号类型。
     */
    private void setSymbolType() {
        // The low four bits hold the type; for info 0x12 this gives 2, which is FUNC.
        int type = (int)symbolInfo & 0x0f;
        symbolType = symbolTypeTable.get(type);
        // Functions in section 0 (UNDEF) are not defined in this file and get no addresses. For
        // example, value 0x1000 with size 0x40 gives start 0x1000 and end 0x1040.
        if (FUNCTION_TYPE_NUMBER == type
                && indexOfSectionHeaderTable != 0) {
            isFunction = true;
            startAddress = symbolValue;
            endAddress = symbolValue + symbolSize;
        }
        if (symbolType == null) {
            symbolType = "ERROR";
        }
    }

    /**
     * 获取符号绑定类型。
     */
    private void setSymbolBindType() {
        // The high four bits hold the binding. The byte is masked first because the cast
        // sign-extends: info 0xd2 would otherwise shift to a negative number, but masked it yields
        // 13, which is LOPROC. Likewise 0x12 yields 1, which is GLOBAL.
        int bindType = ((int)symbolInfo & 0xff) >> 4;
        symbolBindType = symbolBindTypeTable.get(bindType);
        if (symbolBindType == null) {
            symbolBindType = "ERROR";
        }
    }

    /**
     * 打印符号表一条条目的信息。
     */
    public void printSymbolInfo() {
        // Prints one row per entry: the value as eight hex digits, the size, the type and binding
        // left-aligned, the section index right-aligned, then the name.
        System.out.printf("%08x ", symbolValue);
        System.out.printf("%5d ", symbolSize);
        System.out.printf("%-7s ", symbolType);
        System.out.printf("%-8s ", symbolBindType);
        System.out.printf("%6s ", meaningOfIndex);
        System.out.printf("%s \n", symbolName);
    }
}
