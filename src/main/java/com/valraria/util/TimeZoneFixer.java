package com.valraria.util;

import java.sql.Date;
import java.sql.Time;
import java.util.TimeZone;

/**
 * Convert a Date or a Time that does not have a TimeZone (random lost timezone
 * in the java world) to the correct Date (with timezone) for the JVM time zone
 * to convert correctly.
 */
public class TimeZoneFixer
{

	/**
	 * Computed once at class load from raw offsets, so daylight saving is ignored; a UTC JVM
	 * shifts values back five hours.
	 */
	private static int timezoneOffsetHack = TimeZone.getTimeZone("EST")
			.getRawOffset()
			- TimeZone.getDefault().getRawOffset();

	public static Date fixDate(Date date)
	{
		if (date != null)
		{
			date = new Date(date.getTime() + timezoneOffsetHack);
		}
		return date;
	}

	public static Time fixTime(Time time)
	{
		if (time != null)
		{
			time = new Time(time.getTime() + timezoneOffsetHack);
		}
		return time;
	}
}
