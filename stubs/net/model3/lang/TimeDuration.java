// Stand-in for net.model3.lang.TimeDuration (not served by any registry): an immutable span of time, parsed from text such as "5 minutes".
package net.model3.lang;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeDuration implements Serializable, Comparable<TimeDuration> {
	private static final long serialVersionUID = 1L;
	private static final Pattern PART = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*([a-z]+)");
	private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;

	private final long _millis;

	public TimeDuration(long millis) {
		_millis = millis;
	}

	/**
	 * Parses one or more "amount unit" parts, e.g. "5 minutes", "1.5 hours", "1 hour 30 minutes", "250ms".
	 * Units: ms/millisecond(s), s/sec/second(s), m/min/minute(s), h/hr/hour(s), d/day(s), w/week(s).
	 * A bare number is taken as milliseconds.
	 */
	public TimeDuration(String text) {
		_millis = parse(text);
	}

	public static TimeDuration fromSeconds(double seconds) {
		return new TimeDuration(Math.round(seconds * SECOND));
	}

	public static TimeDuration fromMilliseconds(long millis) {
		return new TimeDuration(millis);
	}

	static long parse(String text) {
		String s = text.trim().toLowerCase(Locale.ROOT);
		if (s.matches("-?\\d+")) return Long.parseLong(s);
		Matcher m = PART.matcher(s);
		double total = 0;
		int end = 0;
		while (m.find()) {
			if (!s.substring(end, m.start()).replace(",", "").trim().isEmpty()) break;
			total += Double.parseDouble(m.group(1)) * unit(m.group(2), text);
			end = m.end();
		}
		if (end == 0 || !s.substring(end).trim().isEmpty()) throw new IllegalArgumentException("invalid time duration '" + text + "'");
		return Math.round(total);
	}

	private static long unit(String u, String text) {
		switch (u) {
			case "ms": case "milli": case "millis": case "millisecond": case "milliseconds": return 1;
			case "s": case "sec": case "secs": case "second": case "seconds": return SECOND;
			case "m": case "min": case "mins": case "minute": case "minutes": return MINUTE;
			case "h": case "hr": case "hrs": case "hour": case "hours": return HOUR;
			case "d": case "day": case "days": return DAY;
			case "w": case "week": case "weeks": return WEEK;
			default: throw new IllegalArgumentException("invalid time unit '" + u + "' in '" + text + "'");
		}
	}

	public long inMilliseconds() {
		return _millis;
	}

	public double inSeconds() {
		return _millis / (double) SECOND;
	}

	public boolean greaterThan(TimeDuration other) {
		return _millis > other._millis;
	}

	/** Sleeps for this duration; an interrupt ends the sleep early and keeps the interrupt flag set. */
	public void sleep() {
		ThreadX.sleep(_millis);
	}

	@Override public int compareTo(TimeDuration o) {
		return Long.compare(_millis, o._millis);
	}

	@Override public boolean equals(Object o) {
		return o instanceof TimeDuration && ((TimeDuration) o)._millis == _millis;
	}

	@Override public int hashCode() {
		return Long.hashCode(_millis);
	}

	/** Text that the String constructor reads back, e.g. "5 minutes", "1.234 seconds", "250 milliseconds". */
	@Override public String toString() {
		long a = Math.abs(_millis);
		if (a == 0) return "0 milliseconds";
		long[] sizes = { WEEK, DAY, HOUR, MINUTE, SECOND };
		String[] names = { "week", "day", "hour", "minute", "second" };
		for (int i = 0; i < sizes.length; i++) {
			if (a % sizes[i] == 0) return plural(_millis / sizes[i], names[i]);
		}
		if (a < SECOND) return plural(_millis, "millisecond");
		if (a < MINUTE) return String.format(Locale.ROOT, "%.3f seconds", _millis / (double) SECOND);
		if (a < HOUR) return String.format(Locale.ROOT, "%.2f minutes", _millis / (double) MINUTE);
		if (a < DAY) return String.format(Locale.ROOT, "%.2f hours", _millis / (double) HOUR);
		return String.format(Locale.ROOT, "%.2f days", _millis / (double) DAY);
	}

	private static String plural(long n, String name) {
		return n + " " + name + (Math.abs(n) == 1 ? "" : "s");
	}
}
