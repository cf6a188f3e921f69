// Stand-in for net.model3.logging.LogHelper (not served by any registry): hands out Log instances over log4j 1.2.
package net.model3.logging;

public class LogHelper {
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/** Log named after the calling class. */
	public static Log getLog() {
		return getLog(WALKER.getCallerClass());
	}

	public static Log getLog(Class<?> type) {
		return getLog(type.getName());
	}

	public static Log getLog(String name) {
		return new Log(org.apache.log4j.Logger.getLogger(name));
	}
}
