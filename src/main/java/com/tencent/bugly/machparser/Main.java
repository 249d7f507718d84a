/*
 * Command-line driver that times one parse of a Mach-O file. For each entry in the parser's
 * architecture table, it prints the virtual address of the __TEXT segment recorded by that
 * architecture's symtab reader.
 */
package com.tencent.bugly.machparser;

public class Main {
	private static final String startString = "================================ Mach Parser ================================";
	private static final String finishString = "================================ Mach Parser ================================";

	private static void printStartString() {
		System.out.println(startString);
	}

	private static void printfinishedString() {
		System.out.println(finishString);
	}

	public static void main(String[] args) {
		printStartString();
		long startNS = System.nanoTime();
		MachParser parser = new MachParser();
		// The input path is the first argument; without one the fixed sample path is used.
		parser.parseFile(args.length > 0 ? args[0] : "E:\\JavaPrj\\Symbol_Tools\\RqdApp");

		for(String arch : parser.archTable){
			MachInfo info = parser.getMachInfoByCpuType(arch);

	    	System.out.println(arch+":  "+info.symtabInfoReader.textInfoCommand.vmAddr);
		}

		// The elapsed time is shown in the largest unit it exceeds, through
		// Util.getUsedTimeString.
		long endNS = System.nanoTime();
		System.out.println("Used: " + Util.getUsedTimeString(endNS - startNS));

		printfinishedString();
	}
}
