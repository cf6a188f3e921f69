// Stand-in for net.model3.chrono.DateTimeConverter (not served by any registry): converts DateTime values to and from text ("2024-03-05 09:30:15.250").
package net.model3.chrono;

import net.model3.bean.converters.AbstractGenericConverter;

public class DateTimeConverter extends AbstractGenericConverter<DateTime> {

	/** Blank text gives null. */
	@Override public DateTime stringToValue(Class<?> type, String value) {
		return value == null || value.trim().isEmpty() ? null : DateTime.parse(value);
	}

	@Override public String valueToString(DateTime value) {
		return value == null ? null : value.toString();
	}
}
