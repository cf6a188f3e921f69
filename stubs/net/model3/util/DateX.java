// Stand-in for net.model3.util.DateX (not served by any registry): an immutable timestamp with calendar helpers, written from this project's callers.
package net.model3.util;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import net.model3.lang.TimeDuration;

public class DateX implements Serializable, Comparable<DateX> {
	private static final long serialVersionUID = 1L;
	private static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private final long _millis;

	/** Now. */
	public DateX() {
		this(System.currentTimeMillis());
	}

	public DateX(long millis) {
		_millis = millis;
	}

	public DateX(Date date) {
		this(date.getTime());
	}

	/** The local calendar date of date combined with the local time of day of time. */
	public DateX(Date date, Date time) {
		this(LocalDateTime.of(local(date.getTime()).toLocalDate(), local(time.getTime()).toLocalTime()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	private static LocalDateTime local(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	/** The latest of the given timestamps, nulls ignored; null when all are null. */
	public static DateX getMostRecent(DateX... dates) {
		DateX latest = null;
		for (DateX d : dates) if (d != null && (latest == null || d._millis > latest._millis)) latest = d;
		return latest;
	}

	public long getTimeInMillis() {
		return _millis;
	}

	public int getYear() {
		return local(_millis).getYear();
	}

	/** 1 for January to 12 for December. */
	public int getMonth() {
		return local(_millis).getMonthValue();
	}

	/** The day of the month. */
	public int getDay() {
		return local(_millis).getDayOfMonth();
	}

	public java.sql.Date asSqlDate() {
		return java.sql.Date.valueOf(local(_millis).toLocalDate());
	}

	public java.sql.Time asSqlTime() {
		return java.sql.Time.valueOf(local(_millis).toLocalTime());
	}

	public DateX addMinutes(int minutes) {
		return new DateX(_millis + minutes * 60000L);
	}

	public boolean before(DateX other) {
		return _millis < other._millis;
	}

	/** The time from this timestamp until now (negative when it lies in the future). */
	public TimeDuration diff() {
		return new TimeDuration(System.currentTimeMillis() - _millis);
	}

	@Override public int compareTo(DateX o) {
		return Long.compare(_millis, o._millis);
	}

	@Override public boolean equals(Object o) {
		return o instanceof DateX && ((DateX) o)._millis == _millis;
	}

	@Override public int hashCode() {
		return Long.hashCode(_millis);
	}

	/** e.g. "2024-03-05 09:30:15.250" in the local time zone. */
	@Override public String toString() {
		return local(_millis).format(TEXT);
	}
}
