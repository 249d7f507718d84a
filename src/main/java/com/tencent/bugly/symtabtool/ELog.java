/*
 * info, warn and error all go through log, which hands the message and its level to the one static
 * printer. The boolean result tells the caller whether a printer received it.
 */
package com.tencent.bugly.symtabtool;

/**
 * Static log used by the symbol tools. Messages go to the printer set with
 * {@link #setPrinter}; while none is set they are dropped.
 */
public class ELog {

    /**
     * Shared by every caller. setPrinter(null) turns logging off again.
     */
    private static ELogPrinter printer = null;

    public static void setPrinter(ELogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static boolean info(String format, Object... args) {
        return log("INFO", format, args);
    }

    public static boolean warn(String format, Object... args) {
        return log("WARN", format, args);
    }

    public static boolean error(String format, Object... args) {
        return log("ERROR", format, args);
    }

    /**
     * Logs the throwable's class and message. Returns false when no printer is set, so callers
     * can fall back to printStackTrace.
     */
    public static boolean error(Throwable t) {
        // The throwable is passed as the argument, so its toString text fills the %s.
        return log("ERROR", "%s", t);
    }

    /**
     * The message is formatted only when arguments are given, so a plain message may hold a '%'.
     */
    private static boolean log(String level, String format, Object... args) {
        if (printer == null) {
            return false;
        }
        // Example: info("50%") prints unchanged, while info("%d%%", 50) prints "50%".
        printer.print(level, args.length == 0 ? format : String.format(format, args));
        return true;
    }
}
