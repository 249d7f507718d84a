/*
 * Prefixes each message with its bracketed level, for example "[WARN] text". Any level other than
 * INFO goes to standard error.
 */
package com.tencent.bugly.symtabtool;

/**
 * Writes ELog messages to the console: INFO to standard output, WARN and ERROR to standard error.
 */
public class ELogPrinter {

    public void print(String level, String message) {
        (level.equals("INFO") ? System.out : System.err).println("[" + level + "] " + message);
    }
}
