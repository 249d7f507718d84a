/*
 * parseFile loads the LC_SYMTAB string area into memory once. getString then serves names from
 * that copy by byte offset. Before a successful parse the table is empty, so every lookup returns
 * "".
 */
package com.tencent.bugly.machparser;

import java.io.RandomAccessFile;

/**
 * The string table of LC_SYMTAB: the names that symbol entries point at by byte index.
 */
public class MachStringTable {
    private byte[] table = new byte[0];

    public boolean parseFile(MachSymtabInfoReader.SymtabCommand stcb, String fileName) {
        if (stcb == null || fileName == null) {
            return false;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fileName, "r");
            if (stcb.strOff + stcb.strSize > file.length()) {
                System.err.println("[MachStringTable]字符串表超出文件范围！");
                return false;
            }
            table = new byte[(int) stcb.strSize];
            file.seek(stcb.strOff);
            file.readFully(table);
            return true;
        } catch (Exception e) {
            System.err.println("[MachStringTable]字符串表解析失败！");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The zero-terminated string at index, or "" when index lies outside the table.
     */
    public String getString(long index) {
        // Covers negative offsets, offsets past the end, and every lookup after a failed parse.
        if (index < 0 || index >= table.length) {
            return "";
        }
        int end = (int) index;
        // Stops at the NUL or at the end of the table, so a final string without a terminator is
        // still returned. Example: for the table "a\0bc", index 2 gives "bc".
        while (end < table.length && table[end] != 0) {
            end++;
        }
        try {
            // A decoding failure gives "" instead of throwing.
            return new String(table, (int) index, end - (int) index, Util.CHARSET);
        } catch (Exception e) {
            return "";
        }
    }
}
