/*
 * Exercises four command-line mains of the symbol tool end to end. A class-level setup compiles a
 * tiny C program for each of three architectures, links it with an object that has no debug info,
 * and extracts DWARF with dsymutil. It then merges the results into one fat file laid out inside
 * Hello.app.dSYM; every test reads that file, the per-arch executables or files made from them in
 * the shared temporary folder. Each main's console output is captured by swapping System.out and
 * System.err. Expected UUIDs and addresses come from LLVM tools run on the same inputs, not from
 * fixed values.
 */
package com.tencent.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.machparser.Main;
import com.tencent.bugly.symtabtool.mach.AnalysisIosUUID2;
import com.tencent.bugly.symtabtool.mach.MachSymbolMain;
import com.tencent.bugly.symtabtool.mach.SysSymTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the symbol tool's entry points on Mach-O files built at test time with clang, ld64.lld-14,
 * dsymutil and llvm-lipo-14, and checks them against llvm-dwarfdump, llvm-nm and llvm-objdump.
 */
public class MachSymbolToolTest {
    private static final String SOURCE = "int add(int a, int b)\n{\n    return a + b;\n}\n\n"
            + "int main(void)\n{\n    return add(1, 2);\n}\n";
    /**
     * Gives a function placed after every line row, for the last check of the first test.
     */
    private static final String TAIL = "int tail(int x)\n{\n    return x * 5;\n}\n"; // linked last, built without -g
    /**
     * a[0] is also the base name of every per-arch file, e.g. arm64.o, arm64-tail.o, the
     * executable arm64 and arm64.dSYM. -marm makes the 32-bit targets emit ARM rather than Thumb
     * code.
     */
    private static final String[][] ARCHS = { // arch, clang flags (one line table version each)
            {"armv7", "-target armv7-apple-ios9.0 -marm -gdwarf-2"},
            {"armv7s", "-target armv7s-apple-ios9.0 -marm -gdwarf-3"},
            {"arm64", "-target arm64-apple-ios9.0 -gdwarf-4"}};

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Working directory of every tool run, so relative paths in commands resolve here.
     */
    private static File dir;
    private static File dwarf; // the fat DWARF file inside Hello.app.dSYM

    @BeforeClass
    public static void buildInputs() throws Exception {
        dir = tmp.getRoot();
        Files.write(new File(dir, "hello.c").toPath(), SOURCE.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "tail.c").toPath(), TAIL.getBytes(StandardCharsets.UTF_8));
        List<String> lipo = new ArrayList<String>(Arrays.asList("llvm-lipo-14", "-create"));
        for (String[] a : ARCHS) {
            // Splitting on single spaces works only because no flag or path here contains one.
            run(("clang " + a[1] + " -c hello.c -o " + a[0] + ".o").split(" "));
            // Dropping the -gdwarf-N flag is what leaves tail.c without DWARF. The target flags
            // stay so the object links with the arch's hello object.
            run(("clang " + a[1].replaceAll(" -gdwarf-\\d", "") + " -c tail.c -o " + a[0] + "-tail.o").split(" "));
            // hello.o is given before tail.o, placing _tail after hello.c's functions. The output,
            // named after the arch, is the executable later tests read directly.
            run("ld64.lld-14", "-arch", a[0], "-platform_version", "ios", "9.0", "9.0",
                    "-o", a[0], a[0] + ".o", a[0] + "-tail.o");
            // Writes <arch>.dSYM beside the executable; its DWARF file is the one handed to lipo.
            run("dsymutil", a[0]);
            lipo.add(a[0] + ".dSYM/Contents/Resources/DWARF/" + a[0]);
        }
        dwarf = new File(dir, "Hello.app.dSYM/Contents/Resources/DWARF/Hello");
        // mkdirs gives false when the folders already exist, so this also asserts they were new.
        assertTrue(dwarf.getParentFile().mkdirs());
        lipo.addAll(Arrays.asList("-output", dwarf.getPath()));
        // Merges the three single-arch DWARF files into the fat file the tests read.
        run(lipo.toArray(new String[0]));
    }

    /** Runs a tool in the temp folder, fails unless it exits 0, and returns its output. */
    private static String run(String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        // ZERO_AR_DATE=1 makes tools that honour it write zero timestamps.
        pb.environment().put("ZERO_AR_DATE", "1");
        Process p = pb.start();
        // Output is read fully before waitFor, so a chatty tool cannot block on a full pipe.
        // Merging stderr means one stream is enough.
        String out = read(p.getInputStream());
        // The message carries the command and its output, so a failing tool shows why.
        assertEquals(String.join(" ", cmd) + "\n" + out, 0, p.waitFor());
        return out;
    }

    private static String read(InputStream in) {
        // The \A delimiter makes next() return the whole stream as one token. An empty stream has
        // no token, hence the check.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static Map<String, String> uuids(File f) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // The map goes from arch to UUID, lower-cased with dashes kept. The symbol file names and
        // AnalysisIosUUID2's output are compared in that form.
        Matcher m = Pattern.compile("UUID: (\\S+) \\((\\w+)\\)").matcher(run("llvm-dwarfdump", "--uuid", f.getPath()));
        while (m.find()) {
            map.put(m.group(2), m.group(1).toLowerCase());
        }
        return map;
    }

    private static long find(String regex, String... cmd) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(run(cmd));
        // Fails with the regex as message when nothing matches. Group 1 is read as hex: for
        // example, 100003f90 gives 4294983568.
        assertTrue(regex, m.find());
        return Long.parseLong(m.group(1), 16);
    }

    private static long textVmAddr(String arch) throws Exception {
        // The vmaddr of the __TEXT segment in the slice for arch: the base that symbol file
        // offsets are taken from.
        return find("segname __TEXT\\s+vmaddr 0x(\\w+)",
                "llvm-objdump", "--macho", "--private-headers", "--arch=" + arch, dwarf.getPath());
    }

    /** Runs a main with System.out and System.err captured, and returns both. */
    private static String capture(ThrowingRunnable r) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, so nothing stays in the PrintStream buffer when buf is read.
        PrintStream ps = new PrintStream(buf, true, "UTF-8");
        System.setOut(ps);
        System.setErr(ps);
        try {
            r.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString("UTF-8");
    }

    /**
     * Unlike Runnable, lets the mains' checked exceptions through to capture.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void machSymbolMainWritesOneSymbolFilePerArch() throws Exception {
        File zip = new File(dir, "out.zip");
        String bundle = new File(dir, "Hello.app.dSYM").getPath();
        // Output is captured only to keep the console quiet; the checks are on the zip.
        capture(() -> MachSymbolMain.main(new String[]{"-i", bundle, "-o", zip.getPath()}));
        Map<String, String> uuids = uuids(dwarf);
        // Three UUIDs show that lipo wrote one slice per arch.
        assertEquals(3, uuids.size());
        try (ZipFile zf = new ZipFile(zip)) {
            assertEquals(3, zf.size());
            for (String[] a : ARCHS) {
                // Parts are joined with '&', and the UUID keeps its dashes. A missing name makes
                // getEntry give null, and reading from it then throws.
                ZipEntry e = zf.getEntry("buglySymbol&Hello&" + a[0] + "&" + uuids.get(a[0]) + ".symbol");
                String text = read(zf.getInputStream(e));
                // nm addresses are made relative to this base below: for example, _add at
                // 0x100007f90 with base 0x100000000 gives 7f90, plus one gives 7f91.
                long base = textVmAddr(a[0]);
                long add = find("(\\w+) T _add", "llvm-nm", "--arch=" + a[0], dwarf.getPath());
                long main = find("(\\w+) T _main", "llvm-nm", "--arch=" + a[0], dwarf.getPath());
                // line rows start one byte past their address; _add's rows are lines 2 ('{') and 3
                assertTrue(a[0] + "\n" + text, text.contains("Arch:" + a[0] + "\n"));
                // The first column must be _add's offset plus one, in lower-case hex without 0x,
                // as toHexString writes it. The second column may be anything.
                assertTrue(text, Pattern.compile("(?m)^" + Long.toHexString(add - base + 1)
                        + "\t\\w+\t_add\thello.c:2$").matcher(text).find());
                // _add's line-3 row must have _main's offset plus one as its second column, so
                // that row reaches to where _main starts.
                assertTrue(text, Pattern.compile("(?m)^\\w+\t" + Long.toHexString(main - base + 1)
                        + "\t_add\thello.c:3$").matcher(text).find());
                // _main's line-8 row is matched by its tail only, since its addresses are not
                // computed here.
                assertTrue(text, text.contains("\t_main\thello.c:8\n"));
                // a function after the last line row is kept, without a line
                assertTrue(text, Pattern.compile("(?m)^\\w+\t\\w+\t_tail$").matcher(text).find());
            }
        }
    }

    @Test
    public void analysisIosUuid2PrintsTheUuidsOfA32BitFatFile() throws Exception {
        // Only the two 32-bit slices, so the tool sees a fat file without arm64.
        File fat32 = new File(dir, "fat32");
        run("llvm-lipo-14", "-create", "armv7.dSYM/Contents/Resources/DWARF/armv7",
                "armv7s.dSYM/Contents/Resources/DWARF/armv7s", "-output", fat32.getPath());
        String out = capture(() -> AnalysisIosUUID2.main(new String[]{fat32.getPath()}));
        Map<String, String> uuids = uuids(fat32);
        // Expected: each UUID without dashes, one per line, armv7 then armv7s. Because uuids
        // lower-cases them, the tool must print lower case too. Removing \r keeps Windows line
        // ends from mattering.
        assertEquals(uuids.get("armv7").replace("-", "") + "\n" + uuids.get("armv7s").replace("-", "") + "\n",
                out.replace("\r", ""));
    }

    @Test
    public void machParserMainPrintsEachArchTextVmAddr() throws Exception {
        String out = capture(() -> Main.main(new String[]{dwarf.getPath()}));
        for (String[] a : ARCHS) {
            // textVmAddr returns a long, and concatenation prints it in decimal. So the expected
            // line is the arch, a colon, two spaces and the address in base 10.
            assertTrue(out, out.contains(a[0] + ":  " + textVmAddr(a[0]) + "\n"));
        }
    }

    @Test
    public void sysSymToolWritesASymFileFromADump() throws Exception {
        String exe = new File(dir, "arm64").getPath();
        // The two lines put before objdump's disassembly carry the arch and the base address
        // against which the offsets below are taken.
        String dump = "arm64:\n   vmaddr 0x100000000\n" + run("llvm-objdump", "--macho", "-d",
                "--full-leading-addr", "--no-show-raw-insn", exe);
        Files.write(new File(dir, "Hello.txt").toPath(), dump.getBytes(StandardCharsets.UTF_8));
        File outDir = new File(dir, "sym");
        capture(() -> SysSymTool.main(new String[]{"-path", new File(dir, "Hello.txt").getPath(),
                "-o", outDir.getPath()}));
        // The output is named from the input's base name, Hello, then '_' and the arch.
        String sym = new String(Files.readAllBytes(new File(outDir, "Hello_arm64.sym").toPath()), "UTF-8");
        // Relative to the 0x100000000 written into the dump, so the expected line starts with
        // _add's hex offset and a tab.
        long add = find("(\\w+) T _add", "llvm-nm", exe) - 0x100000000L;
        // The header must name the file and the arch, and give a count of three symbols: add, main
        // and tail.
        assertTrue(sym, sym.startsWith("File:Hello\nArch:arm64\nSymbols:3\n"));
        assertTrue(sym, sym.contains("\n" + Long.toHexString(add) + "\t"));
    }

    @Test
    public void bundleNotNamedAppDsymIsRejected() throws Exception {
        // Named Hello.dSYM rather than Hello.app.dSYM. The DWARF folder is in place but holds no
        // file.
        File bundle = new File(dir, "Hello.dSYM");
        assertTrue(new File(bundle, "Contents/Resources/DWARF").mkdirs());
        File zip = new File(dir, "bad-name.zip");
        String out = capture(() -> MachSymbolMain.main(new String[]{"-i", bundle.getPath(), "-o", zip.getPath()}));
        // capture returned, so the main ended without throwing. The rejection shows only in the
        // log and in no zip being written.
        assertTrue(out, out.contains("is not avail"));
        assertFalse(zip.exists());
    }

    @Test
    public void outputNotEndingInZipIsRejected() throws Exception {
        File out = new File(dir, "out.jar");
        // The input is the fat DWARF file itself; only the output extension is wrong.
        String log = capture(() -> MachSymbolMain.main(new String[]{"-i", dwarf.getPath(), "-o", out.getPath()}));
        assertTrue(log, log.contains("should be a \".zip\" File"));
        assertFalse(out.exists());
    }

    @Test
    public void linkedExecutableWithoutDwarfIsRejected() throws Exception {
        File zip = new File(dir, "exe.zip");
        // The linked executable carries no DWARF of its own, so both failure messages are
        // expected.
        String exe = new File(dir, "arm64").getPath();
        String out = capture(() -> MachSymbolMain.main(new String[]{"-i", exe, "-o", zip.getPath()}));
        assertTrue(out, out.contains("not a mach file") && out.contains("create symbol file fail"));
        assertFalse(zip.exists());
    }
}
