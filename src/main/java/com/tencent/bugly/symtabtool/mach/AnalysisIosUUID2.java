/*
 * Extracts the build UUID of every architecture in a 32-bit Mach-O stream, fat or thin, as
 * lowercase 32-character hex strings. getIosUuid reads the magic to choose the fat or thin path.
 * It counts consumed bytes in pointer so it can skip forward to each arch offset, and pulls each
 * arch's load-command block through readBytes. getUuidFromLoadCommands then walks that block,
 * using byteArrayToInt in the byte order the magic chose and byteArrayToHexString for the UUID
 * bytes. The stream is read forward in a single pass.
 */
package com.tencent.bugly.symtabtool.mach;

import com.tencent.bugly.symtabtool.ELog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AnalysisIosUUID2 {

    /**
     * Magics are compared as the uppercase hex of the first four bytes in file order, so each
     * constant has one form per byte order and a match also fixes the byte order of the ints that
     * follow.
     */
    private static String FAT_HEADER_MAGIC_BIG_ENDIAN = "CAFEBABE";
    private static String FAT_HEADER_MAGIC_LITTLE_ENDIAN = "BEBAFECA";
    private static String MAGIC_HEADER_BIG_ENDIAN = "FEEDFACE";
    private static String MAGIC_HEADER_LITTLE_ENDIAN = "CEFAEDFE";

    /**
     * Bytes per arch entry after the fat header; the arch offset sits at bytes 8 to 11 of each
     * entry.
     */
    private static int FAT_HEADER_ARCH_SIZE = 20;

    private static int ARCH_HEADER_SIZE = 28;

    /**
     * Only a command that matches both UUID_COMMAND and this length is read as a UUID, taking the
     * 16 bytes after its 8-byte command and size prefix.
     */
    private static int UUID_COMMAND_LENGTH = 24;
    private static int UUID_COMMAND = 27;

    /**
     * Assembles four bytes into an int, masking each with 0xFF so negative bytes do not
     * sign-extend. For example, 00 00 00 1B read big-endian uses shifts 24, 16, 8 and 0 and gives
     * 27, while 1B 00 00 00 read little-endian also gives 27. Values with the top bit set come out
     * negative, which callers check for.
     */
    private int byteArrayToInt(byte[] b, boolean bigEndian) {
        int value = 0;

        for (int i = 0; i < 4; i++) {
            int shift = (bigEndian ? (4 - 1 - i) : i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }

        return value;
    }

    /**
     * Each byte becomes two zero-padded hex digits, so 0x0A gives "0A" and the result is twice as
     * long as the array.
     */
    private String byteArrayToHexString(byte[] b) {
        StringBuffer stringbuffer = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int part = b[i] & 0xff;
            if (part < 16) {
                stringbuffer.append('0');
            }
            stringbuffer.append(Integer.toHexString(part));
        }
        return stringbuffer.toString().toUpperCase();
    }

    /**
     * Reads up to length bytes in chunks of at most 4096 and stops early at end of stream, so the
     * array can be shorter than requested. It returns null only when length is positive and
     * nothing was read, and a length of zero gives an empty array. Callers pass only non-negative
     * lengths.
     */
    private byte[] readBytes(InputStream input, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] buffer = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int readLength = input.read(buffer, 0, Math.min(buffer.length, remaining));
            if (readLength == -1) {
                break;
            }
            out.write(buffer, 0, readLength);
            remaining -= readLength;
        }
        if (length > 0 && out.size() == 0) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Walks the block as a chain of records, each starting with a command int and a size int, and
     * advances offset by the size. It returns the first UUID record as lowercase hex. It returns
     * empty when the block is empty, a size is non-positive, the chain runs past the block, or no
     * UUID record exists. Example: a record with command 1 and size 56 moves offset to 56, where a
     * record with command 27 and size 24 yields bytes 64 to 79.
     */
    private String getUuidFromLoadCommands(byte[] loadCommands, boolean bigEndian) {
        if (loadCommands == null || loadCommands.length < 1) {
            return "";
        }
        String uuid = "";
        boolean noError = true;
        int offset = 0;
        int tmpCommand = 0;
        int tmpNumber = 0;
        byte[] header = new byte[4];
        byte[] uuidByte = new byte[16];

        while (noError) {
            if (loadCommands.length - offset < 8) {
                break;
            }
            System.arraycopy(loadCommands, offset, header, 0, 4);
            tmpCommand = byteArrayToInt(header, bigEndian);
            System.arraycopy(loadCommands, offset + 4, header, 0, 4);
            tmpNumber = byteArrayToInt(header, bigEndian);
            // A non-positive size would never advance offset, so the walk stops without a UUID.
            if (tmpNumber <= 0) {
                return "";
            }
            if (tmpCommand == UUID_COMMAND && tmpNumber == UUID_COMMAND_LENGTH) {
                // Guards the 16-byte copy at offset + 8 when a record claims 24 bytes but the
                // block is cut short.
                if (loadCommands.length - offset < UUID_COMMAND_LENGTH) {
                    break;
                }
                System.arraycopy(loadCommands, offset + 8, uuidByte, 0, 16);
                uuid = byteArrayToHexString(uuidByte);
                noError = false;
            } else if (tmpNumber >= loadCommands.length - offset) {
                noError = false;
            } else {
                offset += tmpNumber;
            }
            if (offset >= loadCommands.length) {
                noError = false;
            }
        }
        return uuid.toLowerCase();
    }

    /**
     * Splits a 32-character hex UUID into the 8-4-4-4-12 dashed form, so
     * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef"; an empty
     * input gives an empty result.
     */
    private String formatUUID(String uuid) {
        String ret = "";
        if (uuid.length() < 1) {
            return ret;
        }
        String p0 = uuid.substring(0, 8);
        String p1 = uuid.substring(8, 12);
        String p2 = uuid.substring(12, 16);
        String p3 = uuid.substring(16, 20);
        String p4 = uuid.substring(20);
        return String.format("%s-%s-%s-%s-%s", p0,p1,p2,p3,p4);

    }

    /**
     * Reads the UUIDs of all archs of a fat or thin 32-bit Mach-O stream; the stream is closed afterwards.
     */
    public List<String> getIosUuid(InputStream input) throws IOException {
        List<String> uuidList = new ArrayList<String>();
        if (input == null) {
            ELog.warn("input is null");
            return uuidList;
        }

        try {
            // magic number
            byte[] magic = new byte[4];
            // read magic number and hex
            int magicLength = input.read(magic, 0, 4);
            if (magicLength == -1) {
                ELog.warn("can't get magic");
                return uuidList;
            }

            // pointer counts the bytes consumed so far, starting at 4 for the magic, so that each
            // arch can be reached by skipping archOffsets[i] - pointer bytes.
            int pointer = 4;
            String magicHex = byteArrayToHexString(magic);
            // fat header
            if (magicHex.equals(FAT_HEADER_MAGIC_BIG_ENDIAN) || magicHex.equals(FAT_HEADER_MAGIC_LITTLE_ENDIAN)) {
                boolean bigEndian = false;
                if (magicHex.equals(FAT_HEADER_MAGIC_BIG_ENDIAN)) {
                    bigEndian = true;
                } else if (magicHex.equals(FAT_HEADER_MAGIC_LITTLE_ENDIAN)) {
                    bigEndian = false;
                }
                // read number of arch
                int archNum = -1;
                // construct all archs
                int[] archOffsets;
                // fat header arch
                byte[] fatHeaderArchStruct;
                // read number of arch then read arch struct
                int numLength = input.read(magic, 0, 4);
                // The magic buffer is reused for the arch count; at end of stream archNum stays -1
                // and the check below returns.
                if (numLength != -1) {
                    pointer += 4;
                    archNum = byteArrayToInt(magic, bigEndian);
                }
                // if archNum <= 0
                if (archNum <= 0) {
                    ELog.warn("archNum is <= 0");
                    return uuidList;
                }
                // Keeps FAT_HEADER_ARCH_SIZE * archNum from overflowing int; with archNum 2 the
                // read below takes 40 bytes and pointer becomes 48.
                if (archNum > Integer.MAX_VALUE / FAT_HEADER_ARCH_SIZE) {
                    ELog.warn("archNum is illegal : " + archNum);
                    return uuidList;
                }
                fatHeaderArchStruct = readBytes(input, FAT_HEADER_ARCH_SIZE * archNum);
                // fail
                if (fatHeaderArchStruct == null || fatHeaderArchStruct.length < FAT_HEADER_ARCH_SIZE * archNum) {
                    ELog.warn("can't get fat header arch");
                    return uuidList;
                }
                // construct arch offset
                archOffsets = new int[archNum];
                pointer += FAT_HEADER_ARCH_SIZE * archNum;

                int tmpPoint = 8;
                byte[] tmpByte = new byte[4];
                for (int i = 0; i < archNum; i++) {
                    System.arraycopy(fatHeaderArchStruct, tmpPoint, tmpByte, 0, 4);
                    archOffsets[i] = byteArrayToInt(tmpByte, bigEndian);
                    tmpPoint += FAT_HEADER_ARCH_SIZE;
                }

                // get all uuid
                for (int i = 0; i < archNum; i++) {
                    // need to skip some bytes
                    long needSkipLength = archOffsets[i] - pointer;
                    // The distance is measured from pointer, so each arch offset is treated as a
                    // position from the start of the stream. A short skip is retried once for the
                    // remainder, and a second shortfall throws, while the finally block still
                    // closes the stream.
                    long skipSize = input.skip(needSkipLength);
                    // if skip size < needSkipSize , maually skip it
                    if (skipSize < needSkipLength) {
                        skipSize = needSkipLength - skipSize;
                        if (input.skip(skipSize) < skipSize) {
                            ELog.error("can't skip enough bytes");
                            throw new IOException("can't skip enough bytes");
                        }
                    }

                    pointer = archOffsets[i];

                    // read arch header
                    byte[] archHeader = new byte[ARCH_HEADER_SIZE];
                    int archHeaderLength = input.read(archHeader, 0, ARCH_HEADER_SIZE);
                    if (archHeaderLength == -1) {
                        ELog.warn("can't get arch header");
                        return uuidList;
                    }

                    pointer += ARCH_HEADER_SIZE;

                    // Each arch has its own magic, so its byte order comes from its own header and
                    // not from the fat header.
                    boolean archBigEndian = true;
                    // read magic
                    System.arraycopy(archHeader, 0, magic, 0, 4);
                    magicHex = byteArrayToHexString(magic);
                    if (magicHex.equals(MAGIC_HEADER_BIG_ENDIAN)) {
                        archBigEndian = true;
                    } else if (magicHex.equals(MAGIC_HEADER_LITTLE_ENDIAN)) {
                        archBigEndian = false;
                    } else {
                        ELog.warn("archMagic is illegal : " + magicHex);
                        return uuidList;
                    }

                    // read size of load commands
                    System.arraycopy(archHeader, 20, magic, 0, 4);
                    // Bytes 20 to 23 of the arch header hold the size of the load commands, read
                    // in the arch's own byte order.
                    int lcNum = byteArrayToInt(magic, archBigEndian);
                    if (lcNum < 0) {
                        ELog.warn("size of load commands is illegal : " + lcNum);
                        return uuidList;
                    }
                    // get uuid
                    byte[] loadCommands = readBytes(input, lcNum);
                    // fail
                    if (loadCommands == null) {
                        ELog.warn("can't get load commands");
                        return uuidList;
                    }
                    // pointer now sits just past this arch's load commands, which is where the
                    // skip to the next arch is measured from.
                    pointer += lcNum;
                    String uuid = getUuidFromLoadCommands(loadCommands, archBigEndian);
                    // Archs without a UUID record are left out, so list positions need not match
                    // arch positions.
                    if (uuid.length() > 0) {
                        uuidList.add(uuid);
                    }
                }
            }
            // thin file
            else if (magicHex.equals(MAGIC_HEADER_BIG_ENDIAN) ||
                    magicHex.equals(MAGIC_HEADER_LITTLE_ENDIAN)) {
                // read arch header
                byte[] archHeader = new byte[ARCH_HEADER_SIZE - 4];
                // The magic has already been consumed, so only the remaining 24 header bytes are
                // read, and the size of the load commands sits at index 16 here instead of 20.
                int archHeaderLen = input.read(archHeader, 0, ARCH_HEADER_SIZE - 4);
                if (archHeaderLen == -1) {
                    ELog.warn("can't get arch header");
                    return uuidList;
                }

                pointer += ARCH_HEADER_SIZE;
                pointer -= 4;

                boolean bigEndian = false;
                if (magicHex.equals(MAGIC_HEADER_BIG_ENDIAN)) {
                    bigEndian = true;
                } else if (magicHex.equals(MAGIC_HEADER_LITTLE_ENDIAN)) {
                    bigEndian = false;
                }

                // read size of load commands
                System.arraycopy(archHeader, 16, magic, 0, 4);
                int loadCommandsNum = byteArrayToInt(magic, bigEndian);
                if (loadCommandsNum < 0) {
                    ELog.warn("size of load commands is illegal : " + loadCommandsNum);
                    return uuidList;
                }

                // get load commands
                byte[] loadCommands = readBytes(input, loadCommandsNum);
                if (loadCommands == null) {
                    ELog.warn("can't get load commands");
                    return uuidList;
                }
                pointer += loadCommandsNum;
                // read command
                String uuid = getUuidFromLoadCommands(loadCommands, bigEndian);
                if (uuid.length() > 0) {
                    uuidList.add(uuid);
                }
            } else {
                ELog.warn("magic is illegal : " + magicHex);
                return uuidList;
            }
        } finally {
            input.close();
        }
        return uuidList;
    }

    public static void main(String[] args) throws IOException {
        // Takes the file path from the first argument, falling back to a built-in path, and prints
        // one UUID per line.
        InputStream in = new FileInputStream(args.length > 0 ? args[0] : "E:\\user\\Symbol_Tools\\RqdApp");
        List<String> allUUid = new AnalysisIosUUID2().getIosUuid(in);
        for (String uuid : allUUid) {
            System.out.println(uuid);
        }
    }
}
