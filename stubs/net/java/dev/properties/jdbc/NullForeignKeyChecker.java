// Stand-in for net.java.dev.properties.jdbc.NullForeignKeyChecker (bean-properties, not served by any registry): decides which foreign key column values mean "no reference" and what to write for one.
package net.java.dev.properties.jdbc;

public class NullForeignKeyChecker {
	/** True when the key values read for a reference to type mean no reference: here, when any is null. */
	public boolean isNull(Class<?> type, Object[] values) {
		if (values == null) {
			return true;
		}
		for (Object value : values) {
			if (value == null) {
				return true;
			}
		}
		return false;
	}

	/** The value written to a key column of the given java type for a null reference: SQL NULL here. */
	public Object getNullValue(Class<?> type) {
		return null;
	}
}
