// Stand-in for net.model3.logging.Level (not served by any registry): log levels mapped onto log4j 1.2.
package net.model3.logging;

public enum Level {
	TRACE(org.apache.log4j.Level.TRACE),
	DEBUG(org.apache.log4j.Level.DEBUG),
	INFO(org.apache.log4j.Level.INFO),
	WARN(org.apache.log4j.Level.WARN),
	ERROR(org.apache.log4j.Level.ERROR),
	FATAL(org.apache.log4j.Level.FATAL),
	OFF(org.apache.log4j.Level.OFF);

	private final org.apache.log4j.Level _log4jLevel;

	Level(org.apache.log4j.Level log4jLevel) {
		_log4jLevel = log4jLevel;
	}

	public org.apache.log4j.Level toLog4j() {
		return _log4jLevel;
	}
}
