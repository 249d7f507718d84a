/*
 * Holds one address range with its source position and renders it as one tab-separated line.
 */
package com.tencent.bugly.symtabtool;

/**
 * One row of a .symbol file: an address range relative to the image base, its function, and the
 * source file and line(s) when known.
 */
public class SymtabEntry {
    public long startAddress = 0;
    public long endAddress = 0;
    public String function = null;
    public String sourceFile = null;
    public long lineNumber = 0;
    public long endLineNumber = 0;

    /**
     * "start\tend\tfunction[\tfile:line[-line]]\n", addresses in hex. The one caller passes
     * isZip = false; the text does not depend on it.
     */
    public String getString(boolean isZip) {
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(startAddress)).append('\t').append(Long.toHexString(endAddress));
        // A null function is appended as the text "null".
        sb.append('\t').append(function);
        // Without a source file, the line numbers are left out entirely.
        if (sourceFile != null) {
            // endLineNumber 0 means a single line. Example: lineNumber 12 with endLineNumber 9
            // gives "file:9-12". lineNumber 7 with end 0 or 7 gives "file:7".
            long last = endLineNumber == 0 ? lineNumber : endLineNumber;
            sb.append('\t').append(sourceFile).append(':').append(Math.min(lineNumber, last));
            if (last != lineNumber) {
                sb.append('-').append(Math.max(lineNumber, last));
            }
        }
        return sb.append('\n').toString();
    }
}
