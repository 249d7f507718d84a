/*
 * Bundles the reader, symbol table and line table of one slice. MachParser assigns all four fields
 * together, and only after every parser for that slice has succeeded.
 */
package com.tencent.bugly.machparser;

import com.tencent.bugly.machparser.debugline.MachDebugLineInfoEntry;

import java.util.Vector;

/**
 * What MachParser read from one architecture slice.
 */
public class MachInfo {
    public MachSymtabInfoReader symtabInfoReader = null;
    /** Function symbols sorted by start address. */
    public Vector<MachSymtabParser.MachSymtabEntry> symbolTable = null;
    /** Line rows of __debug_line sorted by address. */
    public Vector<MachDebugLineInfoEntry.MachLineInfoEntry> lineInfoTable = null;
    /** True when the slice's filetype is MH_DSYM. */
    public boolean isDSYM = false;
}
