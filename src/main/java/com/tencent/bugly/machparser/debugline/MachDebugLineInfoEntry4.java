/*
 * Besides the accepted version, it replaces two inherited hooks: reading the extra header byte,
 * and advancing the address by operation index. Every other step comes from the version 3 reader
 * through Entry2. The count is stored in the field maxInstructionLength.
 */
package com.tencent.bugly.machparser.debugline;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Parses one DWARF version 4 unit of __debug_line. It differs from version 2 by the
 * maximum_operations_per_instruction header field, which makes address advances count operations
 * of VLIW bundles; with the usual value 1 they count instructions as before.
 */
public class MachDebugLineInfoEntry4 extends MachDebugLineInfoEntry2
{
    public static final short VERSION = 4;

    @Override
    protected short expectedVersion()
    {
        return VERSION;
    }

    /**
     * Version 4 has maximum_operations_per_instruction right after minimum_instruction_length.
     */
    @Override
    protected void readMaxOperations(BufferedInputStream input) throws IOException
    {
        // 0 is invalid; it is read as 1 rather than dividing by zero below
        maxInstructionLength = Math.max(1, (int) (FIX_UBYTE & input.read()));
    }

    /**
     * Address advances count operations: whole instructions move the address, the rest stays in
     * opIndex.
     */
    @Override
    protected void advanceAddress(long operationAdvance)
    {
        // Example: 3 operations per instruction, minInstructionLength 4, opIndex 2 and an advance
        // of 5 give (2+5)/3 = 2 instructions, so the address grows by 8.
        address += minInstructionLength * ((opIndex + operationAdvance) / maxInstructionLength);
        // This must come after the address line, because both lines use the old opIndex.
        // Continuing the example, the new opIndex is 7 % 3 = 1.
        opIndex = (opIndex + operationAdvance) % maxInstructionLength;
    }
}
