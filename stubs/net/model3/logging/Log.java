// Stand-in for net.model3.logging.Log (not served by any registry): a log4j 1.2 logger with "{}" message
// formatting; a trailing Throwable argument not used by a placeholder is logged as the exception.
package net.model3.logging;

import java.lang.reflect.Array;
import java.util.Arrays;

public class Log {
	private static final String FQCN = Log.class.getName();

	private final org.apache.log4j.Logger _delegate;

	Log(org.apache.log4j.Logger delegate) {
		_delegate = delegate;
	}

	public Object getDelegate() {
		return _delegate;
	}

	public void setLevel(Level level) {
		_delegate.setLevel(level == null ? null : level.toLog4j());
	}

	public boolean isEnabled(Level level) {
		return _delegate.isEnabledFor(level.toLog4j());
	}

	public boolean isTraceEnabled() {
		return isEnabled(Level.TRACE);
	}

	public void trace(Object message, Object... args) {
		log(Level.TRACE, message, args);
	}

	public void debug(Object message, Object... args) {
		log(Level.DEBUG, message, args);
	}

	public void info(Object message, Object... args) {
		log(Level.INFO, message, args);
	}

	public void warn(Object message, Object... args) {
		log(Level.WARN, message, args);
	}

	public void error(Object message, Object... args) {
		log(Level.ERROR, message, args);
	}

	public void fatal(Object message, Object... args) {
		log(Level.FATAL, message, args);
	}

	public void log(Level level, Object message, Object... args) {
		if (!isEnabled(level))
			return;
		Throwable thrown = null;
		String text;
		if (message instanceof Throwable && (args == null || args.length == 0)) {
			thrown = (Throwable) message;
			text = String.valueOf(thrown);
		} else {
			text = String.valueOf(message);
			int used = args == null ? 0 : Math.min(args.length, countPlaceholders(text));
			if (args != null && args.length > used && args[args.length - 1] instanceof Throwable)
				thrown = (Throwable) args[args.length - 1];
			text = format(text, args, used);
		}
		_delegate.log(FQCN, level.toLog4j(), text, thrown);
	}

	static int countPlaceholders(String text) {
		int count = 0;
		for (int i = text.indexOf("{}"); i >= 0; i = text.indexOf("{}", i + 2))
			count++;
		return count;
	}

	/** Replaces the first {@code used} "{}" markers with the arguments in order. */
	static String format(String text, Object[] args, int used) {
		if (used == 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length() + 32);
		int from = 0;
		for (int i = 0; i < used; i++) {
			int at = text.indexOf("{}", from);
			sb.append(text, from, at).append(toText(args[i]));
			from = at + 2;
		}
		return sb.append(text, from, text.length()).toString();
	}

	private static String toText(Object arg) {
		if (arg == null || !arg.getClass().isArray())
			return String.valueOf(arg);
		if (arg instanceof Object[])
			return Arrays.deepToString((Object[]) arg);
		Object[] boxed = new Object[Array.getLength(arg)];
		for (int i = 0; i < boxed.length; i++)
			boxed[i] = Array.get(arg, i);
		return Arrays.toString(boxed);
	}

	@Override public String toString() {
		return "Log[" + _delegate.getName() + "]";
	}
}
