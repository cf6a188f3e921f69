// Stand-in for net.model3.logging.AutoLoggingConfigurator (not served by any registry): resets log4j 1.2 and lets the
// bootstrapper pick the appenders (log directory files, console) for the way the application runs.
package net.model3.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.model3.guice.bootstrap.ApplicationName;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.lang.Function0;

public class AutoLoggingConfigurator {
	@Inject(optional = true) ApplicationName _applicationName;
	@Inject Provider<LogDirectory> _logDirectory;

	/**
	 * Starts from an empty log4j configuration, runs the given setup and falls back to the console when it
	 * added no appender. A -Dlog4j.configuration given to the JVM is left in charge.
	 */
	public void apply(Function0<Void> setup) {
		if (System.getProperty("log4j.configuration") != null)
			return;
		org.apache.log4j.LogManager.resetConfiguration();
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		root.setLevel(org.apache.log4j.Level.toLevel(System.getProperty("log.level"), org.apache.log4j.Level.DEBUG));
		setup.apply();
		if (!root.getAllAppenders().hasMoreElements())
			new SimpleLoggingConfigurator().addConsoleAppender();
	}

	/** The standard file: appName.log in the log directory, rolled daily. */
	public void doStdFile() {
		new SimpleLoggingConfigurator().addFileAppender(new File(logDirectory(), applicationName() + ".log"), true);
	}

	/** Development (IDE) run: log to the console. */
	public void doEclipe() {
		new SimpleLoggingConfigurator().addConsoleAppender();
	}

	/** Run by the process manager: one file per process start, appName.log.yyyyMMdd-HHmmss in the log directory. */
	public void doProcman() {
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		new SimpleLoggingConfigurator().addFileAppender(new File(logDirectory(), applicationName() + ".log." + stamp), false);
	}

	private File logDirectory() {
		return new File(_logDirectory.get().get().getCanonicalPath());
	}

	private String applicationName() {
		return _applicationName != null ? _applicationName.get() : System.getProperty("app.name", "application");
	}
}
