// Stand-in for net.model3.chrono.DateTime (not served by any registry): an immutable local date and time (java.time.LocalDateTime underneath).
package net.model3.chrono;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import net.model3.lang.TimeDuration;

public class DateTime implements Serializable, Comparable<DateTime> {
	private static final long serialVersionUID = 1L;
	private static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateTimeFormatter FRIENDLY = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US);

	private final LocalDateTime _dateTime;

	/** Now, to the millisecond. */
	public DateTime() {
		this(System.currentTimeMillis());
	}

	public DateTime(long millis) {
		this(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
	}

	public DateTime(LocalDateTime dateTime) {
		_dateTime = dateTime.truncatedTo(ChronoUnit.MILLIS);
	}

	public DateTime(DateOnly date, TimeOnly time) {
		this(LocalDateTime.of(date.asLocalDate(), time.asLocalTime()));
	}

	public DateTime(int year, Month month, int day, int hour, int minute) {
		this(year, month, day, hour, minute, 0);
	}

	public DateTime(int year, Month month, int day, int hour, int minute, int second) {
		this(LocalDateTime.of(year, month.getNumber(), day, hour, minute, second));
	}

	/** Reads the form toString writes ("2024-03-05 09:30:15.250"); the milliseconds, or the seconds too, may be left out, and a "T" may separate date and time. */
	public static DateTime parse(String text) {
		String s = text.trim().replace('T', ' ');
		if (s.length() == 16) s += ":00";
		if (s.length() == 19) s += ".000";
		return new DateTime(LocalDateTime.parse(s, TEXT));
	}

	public long inMillis() {
		return _dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Adds the duration as elapsed time, so a daylight-saving change is taken into account. */
	public DateTime add(TimeDuration duration) {
		return new DateTime(inMillis() + duration.inMilliseconds());
	}

	public DateTime subtract(TimeDuration duration) {
		return new DateTime(inMillis() - duration.inMilliseconds());
	}

	/** The same local time, days calendar days later (earlier when negative). */
	public DateTime addDays(int days) {
		return new DateTime(_dateTime.plusDays(days));
	}

	public boolean before(DateTime other) {
		return _dateTime.isBefore(other._dateTime);
	}

	public boolean after(DateTime other) {
		return _dateTime.isAfter(other._dateTime);
	}

	public boolean lessThan(DateTime other) {
		return before(other);
	}

	public boolean isInTheFuture() {
		return inMillis() > System.currentTimeMillis();
	}

	/** The time between the two, never negative. */
	public TimeDuration absDiff(DateTime other) {
		return new TimeDuration(Math.abs(inMillis() - other.inMillis()));
	}

	/** e.g. "Mar 5, 2024 9:30:15 AM". */
	public String asFriendlyString() {
		return _dateTime.format(FRIENDLY);
	}

	@Override public int compareTo(DateTime o) {
		return _dateTime.compareTo(o._dateTime);
	}

	@Override public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o)._dateTime.equals(_dateTime);
	}

	@Override public int hashCode() {
		return _dateTime.hashCode();
	}

	/** e.g. "2024-03-05 09:30:15.250"; parse reads it back. */
	@Override public String toString() {
		return _dateTime.format(TEXT);
	}
}
