// Stand-in for net.model3.util.StringJoiner (not served by any registry): joins values with a separator, written from this project's callers.
package net.model3.util;

import net.model3.bean.converters.Converter;
import net.model3.lang.StringX;

public class StringJoiner {
	private final String _text;

	public StringJoiner(Object[] values, String separator) {
		_text = StringX.join(values, separator);
	}

	public StringJoiner(Iterable<?> values, String separator) {
		_text = StringX.join(values, separator);
	}

	/** Values the converter turns into null are left out. */
	public <T> StringJoiner(Iterable<T> values, String separator, Converter<T> converter) {
		_text = StringX.join(values, separator, converter);
	}

	@Override public String toString() {
		return _text;
	}
}
