// Stand-in for net.model3.lang.ThreadX (not served by any registry): thread helpers written from this project's callers.
package net.model3.lang;

public class ThreadX {

	/** Sleeps without a checked exception; an interrupt ends the sleep early and keeps the interrupt flag set. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
