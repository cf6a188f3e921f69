// Stand-in for net.model3.util.ProcessManagerHelper (not served by any registry): tells whether this JVM was started by the process manager.
package net.model3.util;

public class ProcessManagerHelper {

	/** True when the launcher marked the JVM with the system property or environment variable "procman". */
	public static boolean isRunningInProcessManager() {
		return System.getProperty("procman") != null || System.getenv("procman") != null;
	}
}
