// Stand-in for net.model3.lang.SystemX (not served by any registry): JVM and platform helpers written from this project's callers.
package net.model3.lang;

import org.apache.log4j.Logger;

public class SystemX {
	private static final Logger logger = Logger.getLogger(SystemX.class);

	public static void logMemoryUsage() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory(), free = rt.freeMemory();
		logger.info("memory used " + new ByteSize(total - free) + ", free " + new ByteSize(free) + ", total " + new ByteSize(total) + ", max " + new ByteSize(rt.maxMemory()));
	}

	/** Asks for a full garbage collection, with finalization, twice so that finalized objects are collected too. */
	@SuppressWarnings("deprecation")
	public static void gcCycle() {
		for (int i = 0; i < 2; i++) {
			System.gc();
			System.runFinalization();
		}
	}

	public static boolean isMacOsX() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.startsWith("mac os x") || os.startsWith("macos");
	}
}
