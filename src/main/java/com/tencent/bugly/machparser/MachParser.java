/*
 * First reads one header per architecture slice. Then, for each slice, it runs three parsers in
 * order (load commands, symbol table, debug lines), each using sections the previous one located.
 * Results are stored under the slice's arch name, and getMachInfoByCpuType reads them back.
 * isMach, is32, archTable and the map are never reset, so a second parseFile call on the same
 * instance adds to the earlier results. A failure partway through keeps whatever was stored before
 * it.
 */
package com.tencent.bugly.machparser;

import com.tencent.bugly.machparser.debugline.MachDebugLineInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads a thin or fat Mach-O file: for every architecture slice its load commands, function
 * symbols and __debug_line rows.
 */
public class MachParser {
    private static final int FAT_MAGIC = 0xCAFEBABE;
    private static final int MH_MAGIC = 0xFEEDFACE;
    /**
     * The CIGAM values are the magics read big-endian from a file whose header is little-endian,
     * so they are the byte-swapped forms.
     */
    private static final int MH_CIGAM = 0xCEFAEDFE;
    private static final int MH_MAGIC_64 = 0xFEEDFACF;
    private static final int MH_CIGAM_64 = 0xCFFAEDFE;
    private static final long MH_DSYM = 10;
    private static final int FAT_ARCH_SIZE = 20;
    private static final int CPU_TYPE_X86 = 7;
    private static final int CPU_TYPE_ARM = 12;
    /**
     * This flag is set in cputype for 64-bit CPUs. For example, arm64 is 12 | 0x01000000.
     */
    private static final int CPU_ARCH_ABI64 = 0x01000000;

    /** True once the file's magic was recognised. */
    public boolean isMach = false;
    /** True when every slice is 32-bit. */
    public boolean is32 = true;
    /** Arch names of the slices read, in file order; the keys of getMachInfoByCpuType. */
    public Vector<String> archTable = new Vector<String>();
    private Map<String, MachInfo> machInfoTable = new HashMap<String, MachInfo>();

    /**
     * Arch name as Apple's tools print it, e.g. "armv7" or "arm64"; AnalysisIosUUID keys its
     * UUIDs with the same names.
     */
    public static String getArchName(int cpuType, int cpuSubType) {
        // The top byte of cpusubtype holds capability flags, so only the low 24 bits choose the
        // name. Example: cputype 12 with subtype 9 gives "armv7". An unknown cputype 18 gives
        // "cpu18".
        int subType = cpuSubType & 0x00FFFFFF;
        if (cpuType == CPU_TYPE_ARM) {
            return subType == 6 ? "armv6" : subType == 9 ? "armv7" : subType == 11 ? "armv7s" : "arm";
        } else if (cpuType == (CPU_TYPE_ARM | CPU_ARCH_ABI64)) {
            return subType == 2 ? "arm64e" : "arm64";
        } else if (cpuType == CPU_TYPE_X86) {
            return "i386";
        } else if (cpuType == (CPU_TYPE_X86 | CPU_ARCH_ABI64)) {
            return "x86_64";
        }
        return "cpu" + cpuType;
    }

    /**
     * Returns true only when every slice has a symbol table and debug info and all of it parsed.
     * A slice is added to archTable once it parsed.
     */
    public boolean parseFile(String fileName) {
        Vector<MachHeader> headers = readHeaders(fileName);
        if (headers == null) {
            return false;
        }
        for (MachHeader header : headers) {
            // A single 64-bit slice makes is32 false for good.
            is32 &= header.is32;
            MachSymtabInfoReader reader = new MachSymtabInfoReader();
            MachSymtabParser symtab = new MachSymtabParser();
            MachDebugLineInfo lines = new MachDebugLineInfo();
            // The short-circuit order matters. The symbol and line parsers use the symtabCommand,
            // sectionTable and debugLineSection that the reader found, so they run only after the
            // reader has succeeded.
            if (!reader.parseFile(fileName, header)
                    || !symtab.parseFile(reader.symtabCommand, reader.sectionTable, fileName)
                    || !lines.parseFile(reader.debugLineSection, fileName)) {
                // Returns at the first slice that fails. Slices parsed before it stay in archTable
                // and machInfoTable.
                return false;
            }
            MachInfo info = new MachInfo();
            info.symtabInfoReader = reader;
            info.symbolTable = symtab.symbolTable;
            info.lineInfoTable = lines.lineInfoTable;
            info.isDSYM = header.fileType == MH_DSYM;
            String arch = getArchName(header.cpuType, header.cpuSubType);
            archTable.add(arch);
            // If two slices share an arch name, the later one replaces the map entry while
            // archTable lists the name twice.
            machInfoTable.put(arch, info);
        }
        return true;
    }

    public MachInfo getMachInfoByCpuType(String cpuType) {
        return machInfoTable.get(cpuType);
    }

    /**
     * One header per slice, or null if the file is not a Mach-O or a slice lies outside it.
     */
    private Vector<MachHeader> readHeaders(String fileName) {
        Vector<MachHeader> headers = new Vector<MachHeader>();
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fileName, "r");
            // The fat header and its fat_arch table are always big-endian.
            if (file.readInt() == FAT_MAGIC) {
                isMach = true;
                // nfat_arch is unsigned, so it is masked into a long to keep a large count from
                // turning negative.
                long archNum = file.readInt() & 0xFFFFFFFFL;
                for (long i = 0; i < archNum; i++) {
                    // Each fat_arch is 20 bytes long and follows the 8-byte fat header. Its offset
                    // field sits 8 bytes in, after cputype and cpusubtype. Example: slice 1's
                    // offset is read at 8 + 20 + 8 = 36.
                    file.seek(8 + FAT_ARCH_SIZE * i + 8);
                    headers.add(readHeader(file, file.readInt() & 0xFFFFFFFFL));
                }
            } else {
                // For a thin file, readHeader checks the magic again at offset 0 and throws for
                // anything that is not Mach-O.
                headers.add(readHeader(file, 0));
                // Set only after readHeader returns, so a thin non-Mach-O file leaves isMach
                // false. In the fat branch it is set before any slice is checked.
                isMach = true;
            }
            return headers;
        } catch (IOException e) {
            System.err.println("[MachParser]不是有效的Mach-O文件：" + fileName + " " + e.getMessage());
            // A read error, a bad magic and load commands that run past the end all end here, so
            // the caller sees null in every case.
            return null;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private MachHeader readHeader(RandomAccessFile file, long offset) throws IOException {
        MachHeader header = new MachHeader();
        file.seek(offset);
        int magic = file.readInt();
        if (magic != MH_MAGIC && magic != MH_CIGAM && magic != MH_MAGIC_64 && magic != MH_CIGAM_64) {
            throw new IOException(String.format("magic %08X at %d", magic, offset));
        }
        // Example: a little-endian 64-bit file starts with CF FA ED FE. readInt reads these
        // big-endian as MH_CIGAM_64, giving is32 false and isLittleEndian true.
        header.is32 = magic == MH_MAGIC || magic == MH_CIGAM;
        header.isLittleEndian = magic == MH_CIGAM || magic == MH_CIGAM_64;
        header.offset = offset;
        // Example: a 64-bit slice at 0x4000 has its first load command at 0x4020.
        header.commandOffset = offset + (header.is32 ? MachHeader.SIZE_32 : MachHeader.SIZE_64);
        // Reading continues right after the magic. Every later field is decoded in the slice's own
        // byte order.
        header.cpuType = readInt(file, header.isLittleEndian);
        header.cpuSubType = readInt(file, header.isLittleEndian);
        // Unsigned fields are masked into long. cpuType and cpuSubType stay int because
        // getArchName compares them as ints.
        header.fileType = readInt(file, header.isLittleEndian) & 0xFFFFFFFFL;
        header.cmdNum = readInt(file, header.isLittleEndian) & 0xFFFFFFFFL;
        header.cmdSize = readInt(file, header.isLittleEndian) & 0xFFFFFFFFL;
        // The reader skips forward to the load commands and would never return past the end.
        if (header.commandOffset + header.cmdSize > file.length()) {
            throw new IOException("load commands past end of file at " + offset);
        }
        return header;
    }

    /**
     * Reads exactly four bytes and hands them to Util.byteArrayToInt with the slice's byte order.
     */
    private static int readInt(RandomAccessFile file, boolean isLittleEndian) throws IOException {
        byte[] buf = new byte[4];
        file.readFully(buf);
        return Util.byteArrayToInt(buf, isLittleEndian);
    }
}
