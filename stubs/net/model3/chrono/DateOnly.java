// Stand-in for net.model3.chrono.DateOnly (not served by any registry): an immutable calendar date without time (java.time.LocalDate underneath).
package net.model3.chrono;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateOnly implements Serializable, Comparable<DateOnly> {
	private static final long serialVersionUID = 1L;

	private final LocalDate _date;

	/** Today. */
	public DateOnly() {
		this(LocalDate.now());
	}

	public DateOnly(int year, Month month, int day) {
		this(LocalDate.of(year, month.getNumber(), day));
	}

	public DateOnly(LocalDate date) {
		_date = date;
	}

	public LocalDate asLocalDate() {
		return _date;
	}

	/** Local midnight at the start of this date, in epoch milliseconds. */
	public long inMillis() {
		return _date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Local midnight at the start of this date. */
	public Date asDate() {
		return new Date(inMillis());
	}

	public boolean lessThan(DateOnly other) {
		return _date.isBefore(other._date);
	}

	public boolean greaterThan(DateOnly other) {
		return _date.isAfter(other._date);
	}

	@Override public int compareTo(DateOnly o) {
		return _date.compareTo(o._date);
	}

	@Override public boolean equals(Object o) {
		return o instanceof DateOnly && ((DateOnly) o)._date.equals(_date);
	}

	@Override public int hashCode() {
		return _date.hashCode();
	}

	/** ISO form, e.g. "2024-03-05". */
	@Override public String toString() {
		return _date.toString();
	}
}
