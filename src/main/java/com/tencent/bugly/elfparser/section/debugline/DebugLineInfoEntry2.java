/*
 * Parses one DWARF version 2 line-number program unit from a file and runs its opcodes to fill the
 * line table kept by the parent class. parseFile reads the header into inherited fields, has the
 * parent fill the directory and file name tables, then calls parseOpcode, which sends each opcode
 * byte to the special, standard or extended handler. These handlers share the address, line, file,
 * column and flag registers and append rows to the table. Failures are printed and turned into a
 * false result instead of being thrown, and the print methods show the parsed header and tables
 * afterwards.
 */
package com.tencent.bugly.elfparser.section.debugline;

import com.tencent.bugly.elfparser.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DebugLineInfoEntry2
        extends DebugLineInfoEntry
{
  public static final short VERSION = 2;

  /**
   * Returns true only when the header parses and every opcode handler succeeds; a null path
   * returns false before any file is opened, and offset is where the unit starts in the file.
   */
  @Override
  public boolean parseFile(String path, long offset)
  {
    boolean result = false;
    if (path == null) {
      return result;
    }
    BufferedInputStream stream = null;
    try
    {
      File file = new File(path);
      stream = new BufferedInputStream(new FileInputStream(file));
      Util.skipBufferedInputStream(stream, offset);
      stream.read(this.intByteArray);
      // The mask reads the 4 bytes as unsigned, so the marker value compares equal to 0xFFFFFFFFL
      // below instead of becoming -1.
      this.unitLength = Util.byteArrayToInt(this.intByteArray) & 0xFFFFFFFFL;
      this.unitLengthByteNumber = 4;
      // 0xffffffff marks the 64-bit DWARF format, the real length follows as 8 bytes
      if (0xFFFFFFFFL == this.unitLength)
      {
        this.is32Bit = false;
        stream.read(this.longByteArray);
        this.unitLength = Util.byteArrayToLong(this.longByteArray);
        this.unitLengthByteNumber += 8;
      }
      stream.read(this.shortByteArray);
      this.version = Util.byteArrayToShort(this.shortByteArray);
      // The exception thrown here lands in the generic catch, so a unit of any other version makes
      // parseFile return false.
      if (2 != this.version)
      {
        throw new Exception("行号调试信息的DWARF版本错误，请检查！");
      }
      // The width of header_length follows the format picked from the unit length: 8 bytes in the
      // 64-bit format, 4 bytes otherwise.
      if (!this.is32Bit)
      {
        stream.read(this.longByteArray);
        this.headerLength = Util.byteArrayToLong(this.longByteArray);
      }
      else
      {
        stream.read(this.intByteArray);
        this.headerLength = Util.byteArrayToInt(this.intByteArray) & 0xFFFFFFFFL;
      }
      this.minInstructionLength = (stream.read() & 0xFF);
      this.defaultIsStmt = (stream.read() & 0xFF);
      // lineBase is signed, so the byte cast keeps negative values such as -5, while the other
      // single-byte fields are masked to 0..255.
      this.lineBase = ((byte)stream.read());
      this.lineRange = (stream.read() & 0xFF);
      this.opcodeBase = (stream.read() & 0xFF);
      // Standard opcodes run from 1 to opcodeBase-1, one length byte each; an opcodeBase of 0
      // gives a negative array size, which the generic catch turns into false.
      this.standardOpcodeLengths = new byte[this.opcodeBase - 1];
      stream.read(this.standardOpcodeLengths);
      fillDirTable(stream);
      fillFileNameTable(stream);
      // parseOpcode's loop tests restLength, so it must be set up after the tables are read and
      // before the opcodes run.
      initRestLength();
      result = parseOpcode(stream);
    }
    catch (IOException e)
    {
      System.out.println("文件错误，请检查！");
      e.printStackTrace();
    }
    catch (Exception e)
    {
      System.out.println("行号头部信息解析错误，请检查！");
      e.printStackTrace();
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          System.out.println("文件关闭失败，请检查！");
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Returns true at once when no program bytes remain; otherwise it loops while restLength is
   * positive, and a false from any handler is thrown, printed and returned, ending the loop at
   * that opcode.
   */
  private boolean parseOpcode(BufferedInputStream stream)
  {
    boolean result = false;
    if (stream == null) {
      return result;
    }
    if (0L == this.restLength) {
      return true;
    }
    try
    {
      while (this.restLength > 0L)
      {
        byte opcode = readByteFromFile(stream);
        DebugLineInfoEntry.OpcodeType opcodeType = getOpcodeType(opcode);
        switch (opcodeType)
        {
          case SPECIAL_OPCODE:
            result = parseSpecialOpcode(opcode);
            break;
          case STANDARD_OPCODE:
            result = parseStandardOpcode(opcode, stream);
            break;
          case EXTENDED_OPCODE:
            result = parseExtendedOpcode(stream);
            break;
          default:
            break;
        }
        if (!result) {
          throw new Exception("行号信息操作码解析错误:" + (int) opcode);
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("行号信息操作码解析错误，请检查！");
      e.printStackTrace();
    }
    return result;
  }

  private boolean parseExtendedOpcode(BufferedInputStream stream)
  {
    boolean result = false;
    if (stream == null) {
      return result;
    }
    try
    {
      // length of the extended opcode, including the opcode byte
      long length = new DebugLineInfoEntry.ULEB128(stream).result;
      byte opcode = readByteFromFile(stream);
      switch (opcode)
      {
        // Sub-opcode 1 ends a sequence by resetting the registers through initRegisters.
        case 1:
          initRegisters();
          break;
        case 2:
          // The operand is 4 or 8 bytes wide, following the length of this extended opcode.
          if (length != 9) {
            this.address = (readIntFromFile(stream) & 0xFFFFFFFFL);
            break;
          }
          // A length of 9 is the sub-opcode byte plus an 8-byte address; any other length, such as
          // 5, reads a 4-byte address as unsigned.
          this.address = readLongFromFile(stream);
          break;
        case 3:
          // Sub-opcode 3 defines a file inline, adding it to the end of fileNameTable.
          DebugLineInfoEntry.FileNameEntry fileNameEntry = new DebugLineInfoEntry.FileNameEntry(stream);
          this.fileNameTable.add(fileNameEntry);
          break;
        case 4:
          this.discriminator = new DebugLineInfoEntry.ULEB128(stream).result;
          break;
        default:
          // Any other sub-opcode lands in the catch below, so the handler returns false.
          throw new Exception("存在未实现的规则:" + (int) opcode);
      }
      result = true;
    }
    catch (Exception e)
    {
      System.out.println("行号信息扩展操作码解析错误，请检查！");
      e.printStackTrace();
    }
    return result;
  }

  private boolean parseStandardOpcode(byte opcode, BufferedInputStream stream)
  {
    boolean result = false;
    // Only opcodes that are unsigned below opcodeBase are handled; any other opcode returns false
    // without reading from the stream.
    if (((opcode & 0xFF) < (this.opcodeBase & 0xFF)) && (stream != null))
    {
      boolean success = true;
      try
      {
        switch (opcode)
        {
          case 1:
            addToLineInfoTable();
            this.basicBlock = false;
            break;
          case 2:
            // The operand counts instructions, so an operand of 3 with a minimum instruction
            // length of 2 moves the address by 6.
            this.address += new DebugLineInfoEntry.ULEB128(stream).result * this.minInstructionLength;
            break;
          case 3:
            this.line += new DebugLineInfoEntry.SLEB128(stream).result;
            break;
          case 4:
            this.fileIndex = new DebugLineInfoEntry.ULEB128(stream).result;
            break;
          case 5:
            this.column = new DebugLineInfoEntry.ULEB128(stream).result;
            break;
          case 6:
            this.isStmt ^= true;
            break;
          case 7:
            this.basicBlock = true;
            break;
          case 8:
            // With opcodeBase 13, lineRange 14 and minimum length 1, this adds (255-13)/14 = 17,
            // the address step of special opcode 255.
            this.address += (255L - this.opcodeBase) / this.lineRange * this.minInstructionLength;
            break;
          case 9:
            // The operand is an unsigned 16-bit value added as is, without scaling by
            // minInstructionLength.
            this.address += (readShortFromFile(stream) & 0xFFFFL);
            break;
          default:
            // Standard opcodes from 10 up to opcodeBase-1 also reach this case, so the handler
            // returns false for them.
            throw new Exception("存在未实现的规则:" + (int) opcode);
        }
      }
      catch (Exception e)
      {
        System.out.println("行号信息扩展操作码解析错误，请检查！");
        e.printStackTrace();
        success = false;
      }
      result = success;
    }
    return result;
  }

  /**
   * The adjusted value opcode minus opcodeBase gives the line step as lineBase plus its remainder
   * by lineRange, and the address step as its quotient times minInstructionLength. For opcode 75
   * with opcodeBase 13, lineBase -5, lineRange 14 and minimum length 1, the adjusted value is 62,
   * so line rises by -5+6 = 1 and address by 4.
   */
  private boolean parseSpecialOpcode(byte opcode)
  {
    boolean result = false;
    long l1 = opcode & 0xFFL;
    long l2;
    long l3;
    // Opcode values below opcodeBase return false and leave the registers unchanged.
    if (l1 >= (this.opcodeBase & 0xFFL))
    {
      l2 = this.opcodeBase;
      l3 = this.lineBase + (l1 - l2) % this.lineRange;
      l1 = (l1 - this.opcodeBase) / this.lineRange * this.minInstructionLength;
      this.line = (l3 + this.line);
      this.address = (l1 + this.address);
      this.basicBlock = false;
      addToLineInfoTable();
      result = true;
    }
    return result;
  }

  @Override
  public void printDirTable()
  {
    System.out.printf("┌─────────┐\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    System.out.printf("│  目录列表     │\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    System.out.printf("└─────────┘\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    // Entries are numbered from 1 in the printed list.
    for (int i = 0; i < this.dirTable.size(); i++) {
      System.out.println(" " + (i + 1) + ". " + this.dirTable.elementAt(i));
    }
  }

  @Override
  public void printFileNameTable()
  {
    System.out.printf("┌─────────┐\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    System.out.printf("│ 文件名列表    │\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    System.out.printf("└─────────┘\n", new Object[] { Integer.valueOf(this.opcodeBase) });
    for (int i = 0; i < this.fileNameTable.size(); i++) {
      System.out.println(" " + (i + 1) + ". " + ((DebugLineInfoEntry.FileNameEntry)this.fileNameTable.elementAt(i)).fileName);
    }
  }

  @Override
  public void printHeader()
  {
    System.out.println("\n───────────────── Debug Line Info ──────────────────");
    // When the version is not 2, only the error message is printed and no header fields are shown.
    if (2 != this.version)
    {
      System.out.println("行号调试信息的DWARF版本错误，请检查！");
      return;
    }
    System.out.printf("版本：%d.0\n", new Object[] { Short.valueOf(this.version) });
    String str = this.is32Bit ? "32位" : "64位";
    System.out.println("文件格式为：" + str);
    System.out.printf("行号信息长度： %d字节\n", new Object[] { Long.valueOf(this.unitLength) });
    System.out.printf("行号信息头部长度： %d字节\n", new Object[] { Long.valueOf(this.headerLength) });
    System.out.printf("最短指令长度： %d字节\n", new Object[] { Integer.valueOf(this.minInstructionLength) });
    System.out.printf("is_smst的默认值： %d\n", new Object[] { Integer.valueOf(this.defaultIsStmt) });
    System.out.printf("lineBase： %d\n", new Object[] { Byte.valueOf(this.lineBase) });
    System.out.printf("lineRange： %d\n", new Object[] { Integer.valueOf(this.lineRange) });
    System.out.printf("opcodeBase： %d\n", new Object[] { Integer.valueOf(this.opcodeBase) });
  }
}
