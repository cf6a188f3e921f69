// Stand-in for net.model3.chrono.Month (not served by any registry): the months of the year, numbered 1 to 12.
package net.model3.chrono;

public enum Month {
	January, February, March, April, May, June, July, August, September, October, November, December;

	/** 1 gives January, 12 December; other numbers throw. */
	public static Month fromNumber(int number) {
		if (number < 1 || number > 12) throw new IllegalArgumentException("invalid month number " + number);
		return values()[number - 1];
	}

	public int getNumber() {
		return ordinal() + 1;
	}
}
