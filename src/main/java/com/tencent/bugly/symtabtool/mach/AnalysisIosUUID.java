/*
 * Walks the file through one forward-only stream. For a fat file it reads the whole fat_arch table
 * first, then skips ahead slice by slice, tracking its position in pointer. readSlice reads a
 * slice's header and load-command block and returns how many bytes it used, which tells the walk
 * how far it still has to skip to reach the next slice. Only the first LC_UUID of each slice is
 * kept.
 */
package com.tencent.bugly.symtabtool.mach;

import com.tencent.bugly.machparser.MachParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the LC_UUID of every slice of a thin or fat Mach-O, 32-bit or 64-bit. Unlike
 * AnalysisIosUUID2 it keys each UUID by its arch name, as MachParser names the slices.
 */
public class AnalysisIosUUID {
    private static final int FAT_MAGIC = 0xCAFEBABE;
    private static final int FAT_ARCH_SIZE = 20;
    private static final int LC_UUID = 0x1B;

    /**
     * Maps arch name to UUID in "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" lower-case form; a slice
     * without LC_UUID has no entry. The stream is read forward only and closed afterwards.
     */
    public Map<String, String> getIosUuid(InputStream input) throws IOException {
        Map<String, String> uuids = new HashMap<String, String>();
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        try {
            // Any magic that is not fat is treated as a thin file. readSlice then throws
            // IOException if it is not a Mach-O magic.
            int magic = in.readInt();
            if (magic != FAT_MAGIC) {
                readSlice(in, magic, uuids);
                return uuids;
            }
            // nfat_arch is read as a signed int. A negative count yields no slices instead of a
            // negative array size.
            int archNum = in.readInt();
            long[] offsets = new long[Math.max(archNum, 0)];
            for (int i = 0; i < offsets.length; i++) {
                in.readInt(); // cputype
                in.readInt(); // cpusubtype
                // Only the slice offset is kept. The slice sizes are never checked against the
                // stream.
                offsets[i] = in.readInt() & 0xFFFFFFFFL;
                in.readInt(); // size
                in.readInt(); // align
            }
            // Bytes consumed so far: the 8-byte fat header plus 20 bytes per fat_arch. Example: 2
            // slices give 48.
            long pointer = 8 + (long) FAT_ARCH_SIZE * offsets.length;
            for (long offset : offsets) {
                // The stream cannot move backwards, so slices must appear in ascending order
                // without overlapping.
                if (offset < pointer) {
                    throw new IOException("fat slices overlap or are out of order at " + offset);
                }
                skipFully(in, offset - pointer);
                // pointer moves to the end of the slice's load commands, not to the end of the
                // slice; the next skip covers the rest. Example: a 64-bit slice at 0x4000 with
                // cmdSize 0x800 leaves pointer at 0x4000 + 32 + 0x800 = 0x4820.
                pointer = offset + readSlice(in, in.readInt(), uuids);
            }
        } finally {
            // Closes the caller's stream on every path, including when an exception is thrown.
            input.close();
        }
        return uuids;
    }

    /**
     * Reads one slice's header and load commands after its magic; returns the bytes consumed,
     * magic included.
     */
    private long readSlice(DataInputStream in, int magic, Map<String, String> uuids) throws IOException {
        // These literals are the same magics as MachParser's MH_ constants. A byte-swapped magic
        // means the slice's fields are little-endian.
        boolean is64 = magic == 0xFEEDFACF || magic == 0xCFFAEDFE;
        if (!is64 && magic != 0xFEEDFACE && magic != 0xCEFAEDFE) {
            throw new IOException(String.format("magic is illegal : %08X", magic));
        }
        boolean littleEndian = magic == 0xCEFAEDFE || magic == 0xCFFAEDFE;
        int cpuType = readInt(in, littleEndian);
        int cpuSubType = readInt(in, littleEndian);
        readInt(in, littleEndian); // filetype
        int cmdNum = readInt(in, littleEndian);
        int cmdSize = readInt(in, littleEndian);
        readInt(in, littleEndian); // flags
        if (is64) {
            readInt(in, littleEndian); // reserved
        }
        // cmdSize is read as a signed int. A value too large for an int comes out negative and is
        // rejected before any allocation.
        if (cmdSize < 0) {
            throw new IOException("size of load commands is illegal : " + cmdSize);
        }
        byte[] commands = new byte[cmdSize];
        in.readFully(commands);
        // pos + 24 <= cmdSize keeps the 8-byte command header and the 16 UUID bytes after it
        // inside the buffer before they are read.
        for (int i = 0, pos = 0; i < cmdNum && pos + 24 <= cmdSize; i++) {
            int cmd = getInt(commands, pos, littleEndian);
            if (cmd == LC_UUID) {
                StringBuilder hex = new StringBuilder();
                for (int j = 0; j < 16; j++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping. %x formats
                    // a negative byte as its unsigned two-digit value.
                    hex.append(String.format(j == 4 || j == 6 || j == 8 || j == 10 ? "-%02x" : "%02x",
                            commands[pos + 8 + j]));
                }
                uuids.put(MachParser.getArchName(cpuType, cpuSubType), hex.toString());
                break;
            }
            int size = getInt(commands, pos + 4, littleEndian);
            // A cmdsize below 8 would not move past the command header, and 0 would never advance
            // at all, so the scan stops.
            if (size < 8) {
                break;
            }
            pos += size;
        }
        // 28 header bytes for 32-bit or 32 for 64-bit, magic included, plus the load-command
        // block.
        return (is64 ? 32 : 28) + (long) cmdSize;
    }

    private static int readInt(DataInputStream in, boolean littleEndian) throws IOException {
        int value = in.readInt();
        // DataInputStream reads big-endian, so reversing the bytes gives the little-endian value.
        return littleEndian ? Integer.reverseBytes(value) : value;
    }

    private static int getInt(byte[] buf, int pos, boolean littleEndian) {
        int value = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
        return littleEndian ? Integer.reverseBytes(value) : value;
    }

    private static void skipFully(InputStream in, long length) throws IOException {
        while (length > 0) {
            long skipped = in.skip(length);
            // skip can return 0 at the end of the stream. That case ends the walk with IOException
            // instead of looping.
            if (skipped <= 0) {
                throw new IOException("can't skip enough bytes");
            }
            length -= skipped;
        }
    }
}
