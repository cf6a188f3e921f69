/*
 * Formats values for display: a social security number grouped three-two-rest with dashes, and
 * dates as two-digit month/day/year through one shared formatter instance.
 */
package com.valraria.util;

import java.sql.Date;

import net.model3.chrono.DateOnly;
import net.model3.lang.StringX;
import net.model3.text.ThreadSafeSimpleDateFormat;

public class Formatters
{
	public static String formatSsn(String ssn)
	{
		if (ssn.length() == 0 || ssn.equals("0"))
			return "";
		else
		{
			// Padding to at least nine characters keeps the substrings in range; "123456789" gives
			// "123-45-6789", and anything past nine characters stays in the last group.
			ssn = StringX.padRight(ssn, 9);
			return ssn.substring(0, 3) + "-" + ssn.substring(3, 5) + "-"
					+ ssn.substring(5);
		}
	}

	static ThreadSafeSimpleDateFormat _dateFormatter = new ThreadSafeSimpleDateFormat(
			"MM/dd/yy");

	public static String formatMonthDayYear(DateOnly dateOnly)
	{
		return _dateFormatter.format(dateOnly.asDate());
	}
	
	public static String formatMonthDayYear(Date date)
	{
		return _dateFormatter.format(date);
	}
}
