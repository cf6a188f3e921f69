// Stand-in for net.model3.chrono.TimeOnly (not served by any registry): an immutable time of day (java.time.LocalTime underneath).
package net.model3.chrono;

import java.io.Serializable;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeOnly implements Serializable, Comparable<TimeOnly> {
	private static final long serialVersionUID = 1L;
	private static final Pattern TEXT = Pattern.compile("(\\d{1,2})(?::(\\d{2}))?(?::(\\d{2}))?(?:\\.(\\d{1,3}))?\\s*(am|pm|a|p)?", Pattern.CASE_INSENSITIVE);

	private final LocalTime _time;

	/** Now, to the second. */
	public TimeOnly() {
		this(LocalTime.now().withNano(0));
	}

	public TimeOnly(int hour, int minute, int second) {
		this(LocalTime.of(hour, minute, second));
	}

	public TimeOnly(LocalTime time) {
		_time = time;
	}

	/** Parses "1am", "1:30 pm", "13:45", "13:45:10", "12am" (midnight), "12pm" (noon). */
	public TimeOnly(String text) {
		Matcher m = TEXT.matcher(text.trim());
		if (!m.matches()) throw new IllegalArgumentException("invalid time '" + text + "'");
		int hour = Integer.parseInt(m.group(1));
		if (m.group(5) != null) {
			if (hour < 1 || hour > 12) throw new IllegalArgumentException("invalid time '" + text + "'");
			hour = hour % 12 + (m.group(5).toLowerCase(Locale.ROOT).startsWith("p") ? 12 : 0);
		}
		int nanos = m.group(4) == null ? 0 : Integer.parseInt((m.group(4) + "00").substring(0, 3)) * 1000000;
		_time = LocalTime.of(hour, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), nanos);
	}

	public LocalTime asLocalTime() {
		return _time;
	}

	@Override public int compareTo(TimeOnly o) {
		return _time.compareTo(o._time);
	}

	@Override public boolean equals(Object o) {
		return o instanceof TimeOnly && ((TimeOnly) o)._time.equals(_time);
	}

	@Override public int hashCode() {
		return _time.hashCode();
	}

	/** e.g. "13:45:10" (with ".SSS" when there are milliseconds); the String constructor reads it back. */
	@Override public String toString() {
		return _time.format(DateTimeFormatter.ofPattern(_time.getNano() == 0 ? "HH:mm:ss" : "HH:mm:ss.SSS"));
	}
}
