/*
 * Holds the header fields that MachParser reads for one slice. Unsigned 32-bit counts and sizes
 * are widened to long. Until filled in, the defaults describe a 32-bit little-endian slice at
 * offset 0.
 */
package com.tencent.bugly.machparser;

/**
 * The Mach-O header of one architecture slice, as far as the parsers need it.
 */
public class MachHeader {
    /**
     * Header sizes in bytes. The 64-bit header has an extra 4-byte reserved word.
     */
    public static final long SIZE_32 = 28;
    public static final long SIZE_64 = 32;

    /** File offset of the slice: 0 for a thin file, the fat_arch offset otherwise. */
    public long offset = 0;
    /** File offset of the first load command: offset plus the header size. */
    public long commandOffset = 0;
    public long cmdNum = 0;
    public long cmdSize = 0;
    public boolean is32 = true;
    public boolean isLittleEndian = true;
    public int cpuType = 0;
    public int cpuSubType = 0;
    public long fileType = 0;
}
