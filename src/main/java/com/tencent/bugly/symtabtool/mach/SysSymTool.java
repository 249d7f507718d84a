/*
 * Turns otool text listings of Mach-O binaries into per-architecture .sym files that map functions
 * to address ranges relative to vmaddr. In file mode (parseSysSymFIle, analyzeResultAndwirte,
 * anaAndwirte) a listing is read twice: parseOutputSymVmAddrs stores the arch and vmaddr in the
 * static fields currArch and currVmAddr, then parseOutputSymTxt groups functions under currArch
 * and writeOutFile writes them. In directory mode, parseSysSyms walks framework and dylib folders
 * and runs otool on each binary into a .tmp file for the same parser. parseOutputSymVmAddrs must
 * run before parseOutputSymTxt on a listing.
 */
package com.tencent.bugly.symtabtool.mach;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysSymTool {

    private static final String archRegex = "^(.+)(\\s)\\(architecture(\\s)(armv6|armv7|armv7s|arm64|x86|x86_64|i386)\\)\\:";
    /**
     * Locations below the -path root that parseSysSyms scans, frameworks first and then the two
     * library folders.
     */
    private static final String frwkPath = "Symbols/System/Library/Frameworks";
    /**
     * Non-arm64 instruction line: a leading word taken as the hex address, a second word, then the
     * rest; only group 1 is used.
     */
    private static final String funcRegex = "^(\\w+)(\\s+)(\\w+)(\\s+)(.+)";
    /**
     * arm64 instruction line: a leading word taken as the hex address, then the rest; only group 1
     * is used.
     */
    private static final String funcRegex2 = "^(\\w+)(\\s+)(.+)";
    private static final String libPath1 = "Symbols/usr/lib/";
    private static final String libPath2 = "Symbols/usr/lib/system";

    /**
     * With no arguments it runs file mode on the sample listing path, resolved against the working
     * directory.
     */
    public static void main(String[] args) {
        String[] arr2 = args.length > 0 ? args : new String[]{"-path", "./sample/UIKit.framework.txt"};

        parseSysSymFIle(arr2);
    }

    /**
     * File mode: -path must name an existing regular file. -o defaults to the absolute working
     * directory, which is what new File("") resolves to.
     */
    public static void parseSysSymFIle(String[] args) {
        if (args == null || args.length == 0) {
            printUsage2();
            return;
        }
        String path = findArg("-path", args);
        if(path != null){
            File pathFile = new File(path);
            if(!pathFile.exists() || pathFile.isDirectory()){
                printUsage2();
                return;
            }
        }

        String output = findArg("-o", args);
        if (output == null) {
            output = new File("").getAbsolutePath();
        }

        System.out.println("SysSymTool -path " + path + " -output " + output);
        analyzeResultAndwirte(path, output);
    }

    /**
     * Directory mode: -path must be an existing directory whose name has the form "name (word)",
     * e.g. "Release (Build1)", and it must contain Symbols/System/Library/Frameworks. A delete of
     * the output is attempted and then mkdirs recreates it, before frameworks, Symbols/usr/lib and
     * Symbols/usr/lib/system are processed in that order.
     */
    public static void parseSysSyms(String[] args) {
        if (args == null || args.length == 0) {
            printUsage();
            return;
        }

        String path = findArg("-path", args);
        if(path != null){
            File pathFile = new File(path);
            if(!pathFile.exists() || !pathFile.isDirectory()){
                printUsage();
                return;
            }
            // check iOS System Name
            Pattern p = Pattern.compile("(.+)(\\s)\\((\\w+)\\)");
            Matcher matcher = p.matcher(pathFile.getName());
            if(!matcher.matches()){
                printUsage();
                return;
            }
        }

        File pathFile1 = new File(path, frwkPath);
        if (!pathFile1.exists() || !pathFile1.isDirectory()) {
            printUsage();
            return;
        }

        String output = findArg("-o", args);
        if (output == null) {
            output = new File("").getAbsolutePath();
        }

        System.out.println("SysSymTool -syspath " + path + " -output " + output);

        File outpath = new File(output);
        if (outpath.exists()) {
            outpath.delete();
        }
        outpath.mkdirs();

        File rootPath = new File(path);
        // 处理framework
        iterateFrameworkPath(rootPath, pathFile1, outpath);

        File pathFile2 = new File(path, libPath1);
        // 处理lib1
        iterateLibPath(pathFile2, outpath);
        // 处理lib2
        File pathFile3 = new File(path, libPath2);
        iterateLibPath(pathFile3, outpath);
    }

    /**
     * Handles only entries ending in ".framework", and in each one only the file named like the
     * framework without that suffix, e.g. UIKit.framework/UIKit. A failure on one framework is
     * printed and the loop goes on.
     */
    private static void iterateFrameworkPath(File rootPath, File targetDir, File outpath) {

        File[] targetFiles = targetDir.listFiles();
        for (File target : targetFiles) {
            String targetName = target.getName();
            if (targetName.endsWith(".framework")) {
                String frwkNmae = targetName.replace(".framework", "").trim();
                File txtFile = new File(target, frwkNmae);
                if (txtFile.exists() && txtFile.isFile()) {
                    try {
                        analyzeAndwirte(txtFile, outpath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Processes only regular files ending in ".dylib" that sit directly in targetDir, without
     * descending; each failure is printed and skipped.
     */
    private static void iterateLibPath(File targetDir, File outpath) {

        File[] targetFiles = targetDir.listFiles();
        for (File txtFile : targetFiles) {
            if (txtFile.getName().endsWith(".dylib") && txtFile.isFile()) {
                try {
                    analyzeAndwirte(txtFile, outpath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * An output path that is an existing regular file is refused with the usage text; a missing
     * output directory is created first.
     */
    public static void analyzeResultAndwirte(String srcfile, String outputpath) {

        File txtFile = new File(srcfile);
        if(txtFile.exists() && txtFile.isFile()){
            File out = new File(outputpath);
            if(out.exists() && out.isFile()){
                printUsage2();
            }else{
                if(!out.exists()){
                    out.mkdirs();
                }
                anaAndwirte(txtFile, out);
            }
        }else{
            printUsage2();
            return;
        }
    }

    private static void anaAndwirte(File srcFile, File outpath){
        try {
            System.out.println("parse File " + srcFile.getAbsolutePath());
            parseOutputSymVmAddrs(srcFile);

            // Both an arch header and a following vmaddr line are needed; without them nothing is
            // parsed or written.
            if(currArch == null || currVmAddr == -1) {
                System.err.println("no arch and vmaddr info");
                return;
            }

            // parseOutputSymTxt puts a single key, currArch, into the map, so this loop writes at
            // most one file.
            Map<String, List<SymTable>> archTables = parseOutputSymTxt(srcFile, outpath);

            Set<String> archs = archTables.keySet();
            Iterator<String> it = archs.iterator();
            while (it.hasNext()) {
                String arch = it.next();
                List<SymTable> tables = archTables.get(arch);
                System.out.println("curr vmaddr: " + currVmAddr);
                if (arch != null && tables != null && tables.size() > 0) {
                    // The output name drops ".txt" and appends the arch, so "UIKit.framework.txt"
                    // with arm64 gives "UIKit.framework_arm64.sym".
                    String resultName = srcFile.getName();
                    if(resultName.endsWith(".txt")){
                        resultName = resultName.replace(".txt", "");
                    }
                    String fileName = resultName + "_" + arch + ".sym";


                    File outFile = new File(outpath, fileName);

                    writeOutFile(outFile, srcFile.getName(), arch, tables, currVmAddr);
                }
            }

            System.out.println("parse File " + srcFile.getAbsolutePath() + " finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State shared between the two passes: parseOutputSymVmAddrs sets it, and parseOutputSymTxt
     * and anaAndwirte read it. Nothing in this file resets it, so a later listing in the same run
     * starts from the previous values; -1 means no vmaddr was found.
     */
    static String currArch = null;
    static long currVmAddr = -1;

    /**
     * Reads lines until the first "vmaddr" line that follows an arch header such as "arm64:",
     * parses its value as hex and stops, so only the first arch and vmaddr pair counts. "x86:" is
     * stored as "i386". Example: "vmaddr 0x0000000100000000" gives 4294967296. A vmaddr line
     * before any header is reported and skipped.
     */
    private static void parseOutputSymVmAddrs(File file) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {

                temp = temp.trim();

                if(temp.trim().equals("armv6:")){
                    currArch = "armv6";
                }else if (temp.trim().equals("armv7:")) {
                    currArch = "armv7";
                }else if (temp.trim().equals("armv7s:")) {
                    currArch = "armv7s";
                }else if (temp.trim().equals("arm64:")) {
                    currArch = "arm64";
                }else if (temp.trim().equals("i386:")) {
                    currArch = "i386";
                }else if (temp.trim().equals("x86_64:")) {
                    currArch = "x86_64";
                }else if (temp.trim().equals("x86:")) {
                    currArch = "i386";
                }else if (temp.trim().startsWith("vmaddr")) {
                    if(currArch != null){
                        temp = temp.trim().replace("vmaddr", "").trim();
                        currVmAddr = getLongValueOfHexString(temp);
                        break;
                    }else{
                        System.err.println("vmaddr no arch");
                        continue;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Directory-mode step: the listing is parsed only if the .tmp file exists. Any exception,
     * including otool failing to start, is printed and the caller moves on to the next binary.
     */
    private static void analyzeAndwirte(File srcFile, File outpath) {
        try {
            System.out.println("parse File " + srcFile.getAbsolutePath());

            String outfilePath = srcFile.getName();
            // The otool listing goes to "<name>.tmp" and is parsed from there. It names no arch
            // and no vmaddr, so its tables fall under currArch, and no .sym file is written here.
            File outputFile = new File(outpath, outfilePath + ".tmp");

            executeExportAtosShellCommand(srcFile, outputFile);

            if(outputFile.exists()){

                Map<String, List<SymTable>> archTables = parseOutputSymTxt(outputFile, outpath);

                Set<String> archs = archTables.keySet();
                Iterator<String> it = archs.iterator();
                while (it.hasNext()) {
                    String arch = it.next();
                    List<SymTable> tables = archTables.get(arch);
                    if (arch != null && tables != null && tables.size() > 0) {
                        String fileName = srcFile.getName() + "_" + arch + ".sym";
                        File outFile = new File(outpath, fileName);
                    }
                }

                System.out.println("parse File " + srcFile.getAbsolutePath() + " finish");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes three header lines (File, Arch and the Symbols count), then one line per table. Each
     * line holds start and end minus vmaddr in lowercase hex, the function name, and " + " with
     * end minus start in decimal. Example: start 0x100001000, end 0x100001040 and vmaddr
     * 0x100000000 give "1000\t1040\tfoo + 64".
     */
    private static void writeOutFile(File outFile, String srcFileName, String arch, List<SymTable> tables, long vmaddr) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(outFile);
            bufferedWriter = new BufferedWriter(fileWriter);
            System.out.println("writing out file " + outFile.getAbsolutePath());

            // Lines end in "\n" on every platform, not in the system line separator.
            String lineSeparator = "\n";

            String logStr = "File:" + srcFileName;
            if(srcFileName.endsWith(".txt")) {
                logStr = "File:" + srcFileName.replace(".txt", "");
            }
            bufferedWriter.write(logStr + lineSeparator);
            bufferedWriter.write("Arch:" + arch + lineSeparator);
            bufferedWriter.write("Symbols:" + tables.size() + lineSeparator);
            for (SymTable table : tables) {
                logStr = getHexStringOfLongValue(table.startAddr - vmaddr)
                        + "\t"
                        + getHexStringOfLongValue(table.endAddr - vmaddr)
                        + "\t" + table.func + " + " + Long.toString(table.endAddr - table.startAddr);
                bufferedWriter.write(logStr + lineSeparator);
            }
            System.out.println("writing out file " + outFile.getAbsolutePath() + " finiash");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects each function listed after the line "(__TEXT,__text) section" into one list stored
     * under the current currArch key, which may be null. A trimmed line ending in ':' starts a new
     * SymTable named without the colon. The first address line after it sets startAddr and each
     * further one overwrites endAddr, so endAddr is the last instruction address seen: addresses
     * 0x1000, 0x1004 and 0x1008 give start 0x1000 and end 0x1008.
     */
    public static Map<String, List<SymTable>> parseOutputSymTxt(File analyzeFile, File outpath) {

        Map<String, List<SymTable>> symbols = new HashMap<String, List<SymTable>>();
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        String startFlag = "(__TEXT,__text) section";
        boolean isStart = false;
        SymTable currTable = null;
        try {
            fileReader = new FileReader(analyzeFile);
            bufferedReader = new BufferedReader(fileReader);
            String temp = null;

            List<SymTable> tables = new ArrayList<SymTable>();
            symbols.put(currArch, tables);

            boolean d = false;
            while ((temp = bufferedReader.readLine()) != null) {

                temp = temp.trim();

                if(startFlag.equals(temp)){
                    isStart = true;
                    continue;
                }

                // 可能是个函数名
                if (temp.endsWith(":")){
                    // Labels before the section marker are skipped, so nothing is collected until
                    // the marker appears.
                    if(isStart){
                        // 进函数名走到这里，说明已经处理完一个temp指令集, 添加endAddr
                        if(currTable != null && currTable.endAddr == 0){
                            currTable.endAddr = currTable.startAddr + 3;
                            if(d){
                                System.out.println("endAddr 0 - " + temp);
                            }

                        }

                        currTable = new SymTable();
                        tables.add(currTable);
                        currTable.func = temp.substring(0, temp.length() - 1);


                        // These three method names turn on trace printing through d for their
                        // lines; the flag does not change the tables.
                        if(currTable.func.contains("[UITableView _userSelectRowAtPendingSelectionIndexPath:]")
                                || currTable.func.contains("[UIViewController view]")
                                || currTable.func.contains("[UITableView _selectRowAtIndexPath:animated:scrollPosition:notifyDelegate:]")
                                ){
                            d = true;
                            System.out.println("------");
                            System.out.println(" Func: " + currTable.func);
                        }else{
                            d = false;
                        }
                    }
                    continue;
                }

                // The arm64 branch and the other branch differ only in the line pattern. When
                // currArch is null neither branch runs, so the tables keep names without
                // addresses.
                if (currArch != null && "arm64".equals(currArch) && temp.matches(funcRegex2)){
                    if (isStart && currTable != null) {
                        Pattern p = Pattern.compile(funcRegex2);
                        Matcher matcher = p.matcher(temp);
                        while (matcher.find()) {
                            String address = matcher.group(1);
                            if (address != null) {
                                try {
                                    // A first word that is not valid hex, or a value above
                                    // Long.MAX_VALUE, throws NumberFormatException, and the empty
                                    // catch skips the line silently.
                                    long addressLong = getLongValueOfHexString(address);
                                    // A startAddr of 0 counts as unset, so the first address goes
                                    // there and continue moves to the next match without touching
                                    // endAddr.
                                    if (currTable.startAddr == 0) {
                                        currTable.startAddr = addressLong;
                                        if(d){
                                            System.out.println("startAddr 1 - " + temp);
                                        }
                                        continue;
                                    }
                                    currTable.endAddr = addressLong;
                                    if(d){
                                        System.out.println("endAddr 1 - " + temp);
                                    }
                                }catch (Exception e){

                                }
                            }
                        }
                    }

                    continue;
                }

                if(currArch != null && !"arm64".equals(currArch) && temp.matches(funcRegex)){
                    if (isStart && currTable != null) {
                        Pattern p = Pattern.compile(funcRegex);
                        Matcher matcher = p.matcher(temp);
                        while (matcher.find()) {
                            String address = matcher.group(1);
                            if (address != null) {
                                try {
                                    long addressLong = getLongValueOfHexString(address);
                                    if (currTable.startAddr == 0) {
                                        currTable.startAddr = addressLong;
                                        if(d){
                                            System.out.println("startAddr 2 - " + temp);
                                        }
                                        continue;
                                    }
                                    currTable.endAddr = addressLong;
                                    if(d){
                                        System.out.println("endAddr 2 - " + temp);
                                    }
                                }catch (Exception e){

                                }
                            }
                        }
                    }
                }
            }

            // close the last function of the file
            if(currTable != null && currTable.endAddr == 0){
                currTable.endAddr = currTable.startAddr + 3;
                if(d){
                    System.out.println("endAddr 3 - " + temp);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                if(bufferedReader != null){
                    bufferedReader.close();
                }
                if(fileReader != null){
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return symbols;
    }

    /**
     * Strips a leading lowercase "0x" only and parses the rest in base 16 as a signed long, so
     * "0x1f" gives 31. An empty remainder or a value above 7fffffffffffffff throws
     * NumberFormatException.
     */
    private static long getLongValueOfHexString(String hexString){
        String value = hexString;
        if(hexString.startsWith("0x")){
            value = hexString.substring(2, hexString.length());
        }
        long longVal = Long.valueOf(value, 16);
        return longVal;
    }

    /**
     * Negative values, as when an address lies below vmaddr, come out as 16 hex digits of two's
     * complement: -1 gives ffffffffffffffff.
     */
    private static String getHexStringOfLongValue(long longValue){
        return Long.toHexString(longValue);
    }

/**
 * Runs "otool -tV <binary>" without a shell and blocks in waitFor until it exits, so the .tmp file
 * is complete before the caller checks that it exists. If otool cannot be started, start throws
 * IOException.
 */
private static void executeExportAtosShellCommand(File inputFile, File outputFile) throws Exception {

        List<String> cmdsList = new ArrayList<String>();
        cmdsList.add("otool");
        cmdsList.add("-tV");
        cmdsList.add(inputFile.getAbsolutePath());

        // No shell is involved, so otool's standard output is redirected to the file directly.
        ProcessBuilder builder = new ProcessBuilder(cmdsList);
        builder.redirectOutput(outputFile);

        Process process = builder.start();
        process.waitFor();
    }

/**
 * Returns the token right after the first occurrence of name: for {"-path","a","-o","b"} and "-o"
 * it gives "b". It returns null when name is absent or is the last token.
 */
public static String findArg(String name, String[] args) {
        boolean isFind = false;
        for (String arg : args) {
        if (isFind)
        return arg;
        if (name.equals(arg)) {
        isFind = true;
        }
        }
        return null;
        }

/**
 * Usage text for directory mode (parseSysSyms).
 */
private static void printUsage() {
        System.out.println("Usage:");
        System.out.println("java -jar SysSymTool.jar -path $sysverfolder [-o $outputpath]");
        }

/**
 * Usage text for file mode (parseSysSymFIle and analyzeResultAndwirte).
 */
private static void printUsage2() {
        System.out.println("Usage:");
        System.out.println("java -jar SysSymTool.jar -path $srcfile [-o $outputpath]");
        }

/**
 * One function entry: func is the label without its trailing colon, and startAddr and endAddr are
 * absolute listing addresses that become relative to vmaddr only when written.
 */
static class SymTable{
    public String func;
    public long startAddr;
    public long endAddr;
}
}
