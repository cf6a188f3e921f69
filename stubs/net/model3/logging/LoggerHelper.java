// Stand-in for net.model3.logging.LoggerHelper (not served by any registry): hands out Logger instances over log4j 1.2.
package net.model3.logging;

public class LoggerHelper {
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/** Logger named after the calling class. */
	public static Logger getLogger() {
		return getLogger(WALKER.getCallerClass());
	}

	public static Logger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}

	public static Logger getLogger(String name) {
		return new Logger(org.apache.log4j.Logger.getLogger(name));
	}

	public static Logger getRootLogger() {
		return new Logger(org.apache.log4j.Logger.getRootLogger());
	}
}
