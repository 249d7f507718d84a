/*
 * Renders six fields as Key:value lines, each ending with a newline. A field that was never set
 * prints as "null", because string concatenation turns null into that text.
 */
package com.tencent.bugly.symtabtool;

/**
 * The lines that open a .symbol file, one "Key:value" per line.
 */
public class SymtabFileHeader {
    public String fileName = null;
    public String format = null;
    public String appID = null;
    public String appVersion = null;
    public String arch = null;
    public String symbolNumber = null;

    /**
     * The one caller passes isZip = false; the text does not depend on it.
     */
    public String getString(boolean isZip) {
        return "File:" + fileName + "\nFormat:" + format + "\nAppID:" + appID + "\nAppVersion:"
                + appVersion + "\nArch:" + arch + "\nSymbols:" + symbolNumber + "\n";
    }
}
