/*
 * Its one override makes the inherited version check accept 2. Entry4 then inherits these reading
 * steps and changes the accepted version again.
 */
package com.tencent.bugly.machparser.debugline;

/**
 * Parses one DWARF version 2 unit of __debug_line. Version 2 line headers and programs have the
 * layout of version 3, so MachDebugLineInfoEntry3 reads them; only the accepted version differs.
 * MachDebugLineInfoEntry4 extends it with the version 4 differences.
 */
public class MachDebugLineInfoEntry2 extends MachDebugLineInfoEntry3
{
    public static final short VERSION = 2;

    @Override
    protected short expectedVersion()
    {
        return VERSION;
    }
}
