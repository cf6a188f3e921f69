// Stand-in for net.model3.logging.SimpleLoggingConfigurator (not served by any registry): programmatic log4j 1.2
// setup (console/file appenders, System.out/err redirection, uncaught exception logging).
package net.model3.logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

public class SimpleLoggingConfigurator {
	static final String PATTERN = "%d{ISO8601} %-5p [%t] %c - %m%n";
	/** The streams as they were before any redirection, so appenders never write into the logging streams. */
	static final PrintStream ORIGINAL_OUT = System.out;
	static final PrintStream ORIGINAL_ERR = System.err;

	public SimpleLoggingConfigurator addConsoleAppender() {
		// log4j closes the appender's stream when it is reset (each bootstrap does that): the console stays open
		WriterAppender appender = new WriterAppender(new PatternLayout(PATTERN), new FilterOutputStream(ORIGINAL_OUT) {
			@Override public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override public void close() throws IOException {
				flush();
			}
		});
		appender.setName("console");
		addToRoot(appender);
		return this;
	}

	/** Appends to the file; when rollDaily, the file is rolled over daily to file.yyyy-MM-dd. */
	SimpleLoggingConfigurator addFileAppender(File file, boolean rollDaily) {
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			FileAppender appender = rollDaily
					? new DailyRollingFileAppender(new PatternLayout(PATTERN), file.getPath(), "'.'yyyy-MM-dd")
					: new FileAppender(new PatternLayout(PATTERN), file.getPath(), true);
			appender.setName("file:" + file.getAbsolutePath());
			addToRoot(appender);
		} catch (IOException e) {
			throw new RuntimeException("unable to log to " + file, e);
		}
		return this;
	}

	private static void addToRoot(Appender appender) {
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		if (root.getAppender(appender.getName()) == null)
			root.addAppender(appender);
		else
			appender.close();
	}

	/** Sends everything printed to System.out (INFO) and System.err (ERROR) to the log, line by line. */
	public void overrideSystemErrAndOut() {
		if (!(System.out instanceof LogPrintStream))
			System.setOut(new LogPrintStream(LogHelper.getLog("System.out"), Level.INFO, ORIGINAL_OUT));
		if (!(System.err instanceof LogPrintStream))
			System.setErr(new LogPrintStream(LogHelper.getLog("System.err"), Level.ERROR, ORIGINAL_ERR));
	}

	public void addUncaughtExceptionHandler() {
		final Log log = LogHelper.getLog("uncaught");
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> log.error("uncaught exception in thread {}", thread.getName(), e));
	}

	private static final class LogPrintStream extends PrintStream {
		LogPrintStream(Log log, Level level, PrintStream fallback) {
			super(new LineLogger(log, level, fallback), true);
		}
	}

	private static final class LineLogger extends OutputStream {
		private static final ThreadLocal<Boolean> LOGGING = ThreadLocal.withInitial(() -> false);
		private final Log _log;
		private final Level _level;
		private final PrintStream _fallback;
		private final ByteArrayOutputStream _line = new ByteArrayOutputStream();

		LineLogger(Log log, Level level, PrintStream fallback) {
			_log = log;
			_level = level;
			_fallback = fallback;
		}

		@Override public synchronized void write(int b) {
			if (LOGGING.get()) {
				// an appender writing to System.out while logging: bypass to avoid a loop
				_fallback.write(b);
				return;
			}
			if (b == '\n')
				flushLine();
			else
				_line.write(b);
		}

		private void flushLine() {
			String text = _line.toString();
			_line.reset();
			if (text.endsWith("\r"))
				text = text.substring(0, text.length() - 1);
			LOGGING.set(true);
			try {
				_log.log(_level, text);
			} finally {
				LOGGING.set(false);
			}
		}
	}
}
