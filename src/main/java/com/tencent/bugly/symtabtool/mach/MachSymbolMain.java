/*
 * Command-line entry that turns "-i <input> [-o <output>]" into a symbol zip. main installs the
 * log printer, parseArgs turns the flags into a map, and validate checks and rewrites that map in
 * place: it stores the canonical input path, resolves a dSYM bundle to its DWARF binary and fills
 * in a default zip path when -o is absent. MachSymbolCreator is given the two paths only if
 * validate returns true. Any failure in parsing or validation ends with the help text instead of a
 * run.
 */
package com.tencent.bugly.symtabtool.mach;

import com.tencent.bugly.symtabtool.ELog;
import com.tencent.bugly.symtabtool.ELogPrinter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Mach-O Symbol Extractor , to extract symbols from Mach-O file (*.dsym).
 * <br>
 * This extractor will produce a *.zip file which contains the extracted symbols,
 * which can be uploaded to Bugly for retrace iOS crash call stack.
 * </p>
 * Bugly , bugly.qq.com
 *
 */
public class MachSymbolMain {

    public static final String APPID = "com.tencent.bugly.symboltool";

    public static final String APPVER = "1.0";

    // 这些是输入参数
    public static final String ARGS_SYMBOL_NAME = "symbol";
    /**
     * Map keys shared by parseArgs, validate and main; validate replaces the values under these
     * keys with canonical or default paths.
     */
    public static final String ARGS_OUT_ZIP = "outZip";
    public static final String ARGS_Mach_PATH = "mach";

    private static void printHelp() {

        System.out.println("------------------------------------------------------------------------------");
        System.out.println("<Usage> "
                + "通过本工具可以提取出Mach-O文件(即dSYM文件)中的符号信息，"
                + "用于Bugly(bugly.qq.com)还原iOS的Crash堆栈!\n"
                + " --This help to get symbols from Mach-O file(.dSYM file) , "
                + "Bugly(bugly.qq.com) use this symbols to retrace iOS crash stack!\n");
        System.out.println("java -jar SymbolExtractor.jar -i <input> [-o <output>]\n");
        System.out.println("\nargs:\n");
        System.out.println("<input>\t 指定Mach-O文件-- Mach-O file path which contain debug info\n");
        System.out.println("<output>\t 输出的符号表zip文件的路径, "
                + "必须是zip文件。--The output symbol.zip file path , it must to be named *.zip\n");
        System.out.println("------------------------------------------------------------------------------");
    }

    /**
     * Pairs each flag with the token after it, so {"-i","a.dSYM","-o","b.zip"} yields mach=a.dSYM
     * and outZip=b.zip. A null or empty array returns null, and so does any token that is neither
     * a flag nor a flag's value. A repeated flag keeps its last value. A trailing "-i" with no
     * value leaves the key unset, which validate later rejects.
     */
    private static Map<String, String> parseArgs(String[] args) {
        if (null == args || args.length == 0)
            return null;
        Map<String, String> map = new HashMap<String, String>();
        boolean inputMarked = false, outputMarked = false;

        for (String arg : args) {
            if (arg.equals("-i")) {
                inputMarked = true;
                continue;
            } else if (inputMarked) {
                map.put(ARGS_Mach_PATH, arg);
                inputMarked = false;
                continue;
            }

            if (arg.equals("-o")) {
                outputMarked = true;
                continue;
            } else if (outputMarked) {
                map.put(ARGS_OUT_ZIP, arg);
                outputMarked = false;
                continue;
            }

            ELog.error("unknown args \"%s\" in: %s", arg, args);
            return null;
        }

        return map;
    }

    /**
     * Returns true only when the input exists and, if -o is given, that path names a .zip; on
     * success the map holds the canonical input path and an absolute output path. An input
     * directory must end in ".app.dsym" in any letter case, e.g. "Demo.app.dSYM", and is replaced
     * by the file Contents/Resources/DWARF/Demo inside it.
     */
    private static boolean validate(Map<String, String> map) {
        if (null == map) {
            return false;
        }

        String machPath = map.get(ARGS_Mach_PATH);
        if (null == machPath)
            return false;
        File dsymFile = new File(machPath);
        if (dsymFile == null || !dsymFile.exists()) {
            ELog.error("arg \"-i\" Mach-O file %s is not avail!", machPath);
            return false;
        }

        if (dsymFile.isDirectory()) {
            // input a dSYM directory
            String dSYMFileName = dsymFile.getName();
            if (!dSYMFileName.toLowerCase().endsWith(".app.dsym")) {
                ELog.error("arg \"-i\" Mach-O file %s is not avail!", machPath);
                return false;
            }
            // Keeps the name up to its first dot, so "Demo.app.dSYM" gives "Demo", the file name
            // looked up inside DWARF.
            dSYMFileName = dSYMFileName.substring(0, dSYMFileName.indexOf("."));
            dsymFile = new File(dsymFile, "Contents" + File.separator + "Resources"
                    + File.separator + "DWARF" + File.separator + dSYMFileName);
            if (!dsymFile.exists() || !dsymFile.isFile()) {
                ELog.error("arg \"-i\" Mach-O file %s is not avail!", machPath);
                return false;
            }
        }

        // The input is made canonical before the default output is derived, so the upward walk
        // below starts from the resolved binary rather than from a relative path.
        try {
            machPath = dsymFile.getCanonicalPath();
            map.put(ARGS_Mach_PATH, machPath);
        } catch (IOException e1) {
            ELog.error("get canonical path fail! %s", machPath);
            if (!ELog.error(e1))
                e1.printStackTrace();
            return false;
        }
        String zipPath = map.get(ARGS_OUT_ZIP);
        if (null != zipPath) {
            File f = new File(zipPath);
            // Only the last path element is tested, and the test is case-sensitive, so "out.ZIP"
            // is rejected.
            if (!f.getName().endsWith(".zip")) {
                ELog.error("\"-o\" value %s should be a \".zip\" File!", zipPath);
                return false;
            }

            try {
                zipPath = f.getCanonicalPath();
                map.put(ARGS_OUT_ZIP, zipPath);
            } catch (IOException e1) {
                ELog.error("get canonical path fail! %s", machPath);
                if (!ELog.error(e1))
                    e1.printStackTrace();
                return false;
            }
        }

        machPath = map.get(ARGS_Mach_PATH);

        // 输出路径缺省机制
        if (null == map.get(ARGS_OUT_ZIP)) {
            File f = new File(machPath);
            String fileName = f.getName();
            try {
                fileName = "buglySymbol&" + URLEncoder.encode(fileName, "utf-8") + ".zip";
            } catch (UnsupportedEncodingException e) {
                ELog.error("not support utf-8 encode");
                e.printStackTrace();
                return false;
            }

            // walk up at most three levels looking for the ".app.dSYM" directory
            File parent = f.getParentFile();
            // Stops at the first ancestor ending in ".app.dsym" or after three steps up. For
            // ".../X.app.dSYM/Contents/Resources/DWARF/X" that is three steps, and the zip then
            // lands beside the bundle. With no match, the zip lands four levels above the file.
            // The walk also stops at the root, and the zip then lands in the root.
            int p = 1;
            while (!parent.getName().toLowerCase().endsWith(".app.dsym") && p < 4
                    && parent.getParentFile() != null) {
                parent = parent.getParentFile();
                p++;
            }

            // get parent
            if (parent.getParentFile() != null)
                parent = parent.getParentFile();
            f = new File(parent, fileName);
            map.put(ARGS_OUT_ZIP, f.getAbsolutePath());
        }

        ELog.info("input so file:%s", map.get(ARGS_Mach_PATH));
        ELog.info("output zip file:%s", map.get(ARGS_OUT_ZIP));
        return true;
    }

    public static void main(String[] args) {

        // The printer is set before parsing, so errors from parseArgs and validate go through it.
        ELog.setPrinter(new ELogPrinter());

        Map<String, String> map = parseArgs(args);

        if (!validate(map)) {
            printHelp();
            return;
        }

        // Both paths come from the map that validate has rewritten, so the creator sees the
        // canonical input and the final zip path.
        MachSymbolCreator creator = new MachSymbolCreator(map.get(ARGS_Mach_PATH), map.get(ARGS_OUT_ZIP));
        if (creator.process(false)) {
            ELog.info("create symbol file success! %s", map.get(ARGS_OUT_ZIP));
        } else {
            ELog.error("create symbol file fail!");
        }
    }

}
